/*
 * Turns raw touch events into board actions. onTouch queues markers typed TOUCH_PRESS, TOUCH_UP or
 * TOUCH_DELTA in a five-slot ring, and update drains one marker per call. It converts that marker
 * to board coordinates and decides whether a gesture starts, continues or ends. When it does,
 * processTasks hit-tests the host's cells and runs the opcodes of the cell that claims each flag,
 * then applyActions runs board-wide handlers over GameBoard id lists. Both share state through
 * GameState ids and its delay and size maps, and their gameplay branches fire only at zoom 0.
 */
package app.map;

import app.map.core.Bucket;
import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.Rect;
import app.map.core.Scheduler;
import app.map.core.TimeConverter;

import java.util.Vector;

final class MapLoader {
	/**
	 * Marker types; the same values are the opcodes update passes to processTasks and
	 * applyActions. TOUCH_DELTA ends a gesture, since update clears started when it sees one.
	 */
	private static final int TOUCH_PRESS=1;
	private static final int TOUCH_UP=2;
	private static final int TOUCH_DELTA=4;
	/**
	 * Bits for the low half of priorityOf's value. ACTION_FLAG_PRESS and ACTION_FLAG_DELTA equal
	 * TOUCH_PRESS and TOUCH_DELTA, which lets applyOpcodes compare its flags argument against the
	 * TOUCH_ constants.
	 */
	private static final int ACTION_FLAG_PRESS=1;
	private static final int ACTION_FLAG_DELTA=4;
	private static final int ACTION_FLAG_FLAG=8;
	private static final int ACTION_FLAG_RESET=16;
	/**
	 * Cache bits for isVisible: checkedFlags records which test ran for the current bounds and
	 * resultFlags which passed; setBounds clears both.
	 */
	private static final int CHECKED_ON_SCREEN=1;
	private static final int ON_SCREEN_ON_SCREEN=1;
	private static final int CHECKED_ON_BOARD=4;
	private static final int ON_BOARD_ON_BOARD=4;
	/**
	 * Number of Marker slots in the ring; both ring indexes wrap modulo this size.
	 */
	private static final int TOUCH_QUEUE_SIZE=5;
	/**
	 * Id of the cell made pending; processTasks and clearPending act on pending only while its id
	 * still equals this value, and clearPending sets it to -1.
	 */
	int lastKey;
	private long lastTime;
	private int lastY		,lastX;
	/**
	 * Fixed at construction; (zoom+1)*2880 equals 2880 only for zoom 0, so at any other zoom every
	 * branch of applyOpcodes and applyActions that calls out is skipped.
	 */
	private final int zoom;
	/**
	 * offsetX/offsetY are the clamped, scaled point of the last polled marker; absX/absY add
	 * GameBoard scroll to place it in board space.
	 */
	private int absY		,absX		,offsetY	,offsetX;
	/**
	 * latest is the slot pushSlot wrote last, current the slot pollSlot returned last, and
	 * lastSlot a separate Marker holding the last press position.
	 */
	private Marker latest,lastSlot,current;
	/**
	 * Zeroed when a gesture starts and advanced on each TOUCH_UP update; markers needs at least
	 * 2*timers.length-1 entries because resetTimers writes its even indexes.
	 */
	private long[] timers;
	private Cell pending;
	private int[] markers;
	private Rect bounds;
	/**
	 * queuedActionCount counts slots written but not yet polled.
	 */
	private int readIndex		,writeIndex	,queuedActionCount;
	private int resultFlags		,checkedFlags;
	private BoardController host;
	private Marker[] slots;
	private boolean initialized,started,suspended;
	/**
	 * Raised when a TOUCH_PRESS is pushed and lowered when a TOUCH_DELTA is polled; onTouch drops
	 * input while it exceeds 1 and the newest marker is TOUCH_DELTA.
	 */
	private int activeActionCount;
	/**
	 * Squares the per-axis gaps after TimeConverter.unscale; onTouch compares the sum with 57600,
	 * so a gap over 240 units on one axis already passes (240*240=57600).
	 */
	private static int distanceSquared(int x,int y,Marker marker){
		int dx=TimeConverter.unscale(Math.abs(marker.x-x)),
			dy=TimeConverter.unscale(Math.abs(marker.y-y));
		return dx*dx+dy*dy;
	}
	/**
	 * groups[0] minus 10 indexes defaultLayout. Anything outside it yields 0, so the cell never
	 * reacts.
	 */
	private static int priorityOf(Cell cell) {
		int index=cell.groups[0]-10;
		if(index<BoardController.defaultLayout.length&&index>=0)
			return BoardController.defaultLayout[index];
		return 0;
	}
	/**
	 * Runs only for TOUCH_DELTA at zoom 0, after processTasks. Each block walks one GameBoard id
	 * list, skipping -1 entries and ids in GameBoard.hidden, and leaves GameState.currentId at the
	 * last id visited. The list's iterDepth is raised around the walk and clamped at 0 afterwards,
	 * so it cannot go negative.
	 */
	private void applyActions(int mode) {
		int i,j;
		int tileX=absX;
		int tileY=absY;
		int tileIndex=(zoom+1)*2880;
		IdList list,inner;
		if(mode==TOUCH_DELTA) {
			list=GameBoard.idLists[14];GameBoard.iterDepth[14]++;
			for(i=0;i<list.count;i++) {
				if(list.ids[i]!=-1) {
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880) {
							// the handler depends on where the gesture ended
							if(tileY>944640) {
								inner=GameBoard.idLists[22];GameBoard.iterDepth[22]++;
								for(j=0;j<inner.count;j++) {
									if(inner.ids[j]!=-1) {
										GameState.entityId=inner.ids[j];
										ScheduleController.pushDown(GameState.entityId);}}
								GameBoard.iterDepth[22]--;if(GameBoard.iterDepth[22]<0){GameBoard.iterDepth[22]=0;}
							}else if(tileY>2880*48){
								if(tileX<2880*120){
									inner=GameBoard.idLists[22];GameBoard.iterDepth[22]++;
									for(j=0;j<inner.count;j++){
										if(inner.ids[j]!=-1){
											GameState.entityId=inner.ids[j];
											ScheduleController.moveLeft(GameState.entityId);}}
									GameBoard.iterDepth[22]--;if(GameBoard.iterDepth[22]<0){GameBoard.iterDepth[22]=0;}
								}
								else{
									inner=GameBoard.idLists[22];GameBoard.iterDepth[22]++;
									for(j=0;j<inner.count;j++){
										if(inner.ids[j]!=-1){
											GameState.entityId=inner.ids[j];
											ScheduleController.moveRight(GameState.entityId);}}
									GameBoard.iterDepth[22]--;if(GameBoard.iterDepth[22]<0){GameBoard.iterDepth[22]=0;}
								}
							}
						}
					}
				}
			}
			GameBoard.iterDepth[14]--;if(GameBoard.iterDepth[14]<0){GameBoard.iterDepth[14]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[15];GameBoard.iterDepth[15]++;
			for(i=0;i<list.count;i++) {
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						// GameState.delays must hold an Integer for each id reaching here. Fires
						// only for a delay armed at 2880, and the delay is cleared before the
						// rescheduling below, so the id is not handled again on the next
						// TOUCH_DELTA unless something re-arms it.
						if(tileIndex==2880&&((Integer)GameState.delays.get(GameState.currentId)).intValue()==2880){
							inner=GameBoard.idLists[48];GameBoard.iterDepth[48]++;
							for(j=0;j<inner.count;j++){
								if(inner.ids[j]!=-1){
									GameState.entityId=inner.ids[j];
									ScheduleController.collectTicks(GameState.entityId);}}
							GameBoard.iterDepth[48]--;if(GameBoard.iterDepth[48]<0){GameBoard.iterDepth[48]=0;}

							inner=GameBoard.idLists[43];GameBoard.iterDepth[43]++;
							for(j=0;j<inner.count;j++){
								if(inner.ids[j]!=-1){
									GameState.entityId=inner.ids[j];
									Scheduler.destroy(host.resources,GameState.entityId);}}
							GameBoard.iterDepth[43]--;if(GameBoard.iterDepth[43]<0){GameBoard.iterDepth[43]=0;}

							GameState.delays.put(GameState.currentId,new Integer(0));

							inner=GameBoard.idLists[14];GameBoard.iterDepth[14]++;
							for(j=0;j<inner.count;j++){
								if(inner.ids[j]!=-1){
									GameState.entityId=inner.ids[j];
									GameState.currentCell=host.resources.cellAt(GameState.entityId);
									Scheduler.schedule(0,GameState.entityId,
											GameState.currentCell.id,1000,false);}}
							GameBoard.iterDepth[14]--;if(GameBoard.iterDepth[14]<0){GameBoard.iterDepth[14]=0;}

							GameState.currentCell=host.resources.cellAt(GameState.currentId);
							Scheduler.schedule(5,GameState.currentId,GameState.currentCell.id,1100,false);
						}
					}
				}
			}
			GameBoard.iterDepth[15]--;if(GameBoard.iterDepth[15]<0){GameBoard.iterDepth[15]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[35];GameBoard.iterDepth[35]++;
			for(i=0;i<list.count;i++){
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880){
							// GameState.sizes holds a Bucket for these ids; the bucket stays
							// locked while its set slots are walked, and entityId is saved because
							// the walk overwrites it.
							int prevEntId=GameState.entityId;
							Bucket bucket=(Bucket)GameState.sizes.get(GameState.currentId);
							bucket.lock();
							for(j=0;j<bucket.count();j++){
								if(bucket.isSet(j)){
									GameState.entityId=bucket.get(j);
									ScheduleController.applyModeFlag(GameState.entityId,0L);}}
							bucket.unlock();GameState.entityId=prevEntId;
						}
					}
				}
			}
			GameBoard.iterDepth[35]--;if(GameBoard.iterDepth[35]<0){GameBoard.iterDepth[35]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[45];GameBoard.iterDepth[45]++;
			for(i=0;i<list.count;i++){
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880){
							ScheduleController.applyAltModeFlag(GameState.currentId,0L);}}}}
			GameBoard.iterDepth[45]--;if(GameBoard.iterDepth[45]<0){GameBoard.iterDepth[45]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[46];GameBoard.iterDepth[46]++;
			for(i=0;i<list.count;i++){
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880){
							ScheduleController.applyToggleFlag(GameState.currentId);}}}}
			GameBoard.iterDepth[46]--;if(GameBoard.iterDepth[46]<0){GameBoard.iterDepth[46]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[12];GameBoard.iterDepth[12]++;
			for(i=0;i<list.count;i++){
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880){
							ScheduleController.refreshBase(GameState.currentId);
							GameState.delays.put(GameState.currentId,new Integer(0));}}}}
			GameBoard.iterDepth[12]--;if(GameBoard.iterDepth[12]<0){GameBoard.iterDepth[12]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[10];GameBoard.iterDepth[10]++;
			for(i=0;i<list.count;i++){
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880){
							ScheduleController.applyStartFlag(GameState.currentId);
							GameState.delays.put(GameState.currentId,new Integer(0));}}}}
			GameBoard.iterDepth[10]--;if(GameBoard.iterDepth[10]<0){GameBoard.iterDepth[10]=0;}
		}
		if(mode==TOUCH_DELTA){
			list=GameBoard.idLists[20];GameBoard.iterDepth[20]++;
			for(i=0;i<list.count;i++){
				if(list.ids[i]!=-1){
					if(!(GameBoard.hidden.contains(list.ids[i]))) {
						GameState.currentId=list.ids[i];
						if(tileIndex==2880){
							// The call does not depend on currentId; it runs once per visible id
							// in list 20.
							GameEngine.current.loadScene(TimeConverter.format(5760L),false);}}}}
			GameBoard.iterDepth[20]--;if(GameBoard.iterDepth[20]<0){GameBoard.iterDepth[20]=0;}
		}
	}
	/**
	 * Sets GameState.currentId to the cell's index in host.resources, leaving it set afterwards.
	 * Only flags equal to TOUCH_PRESS or TOUCH_DELTA match a branch, so the ACTION_FLAG_FLAG and
	 * ACTION_FLAG_RESET calls from processTasks and clearPending only set currentId. Each branch
	 * also needs zoom 0 and first calls Clock.mark then Clock.advance on the cell.
	 */
	private void applyOpcodes(Cell cell,int flags) {
		int i;
		int tileIndex=(zoom+1)*2880;
		IdList list;
		GameState.currentId=host.resources.indexOf(cell);
		// opcodes are handled from last to first
		for(int op=cell.groups.length-1;op>=0;op--){
			switch(cell.groups[op]){
			// Opcode 10: a press sets the rest flag and arms the delay at 2880; a TOUCH_DELTA
			// fires scheduleEffect and queues list 44 only while the delay is still 2880. This
			// case never clears the delay.
			case 10:
				if(flags==TOUCH_DELTA&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					if(((Integer)GameState.delays.get(GameState.currentId)).intValue()==2880){
						ScheduleController.scheduleEffect(GameState.currentId);
						list=GameBoard.idLists[44];GameBoard.iterDepth[44]++;
						for(i=0;i<list.count;i++){
							if(list.ids[i]!=-1){
								ScheduleController.queueIfIdle(GameState.entityId=list.ids[i]);}}
						GameBoard.iterDepth[44]--;if(GameBoard.iterDepth[44]<0){GameBoard.iterDepth[44]=0;}
					}
				}
				if(flags==TOUCH_PRESS&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					ScheduleController.applyRestFlag(GameState.currentId);
					GameState.delays.put(GameState.currentId,new Integer(2880));
				}
				break;
			// Opcode 12 follows opcode 10, with the resume flag on press and scheduleBonusEffect
			// on TOUCH_DELTA.
			case 12:
				if(flags==TOUCH_PRESS&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					ScheduleController.applyResumeFlag(GameState.currentId);
					GameState.delays.put(GameState.currentId,new Integer(2880));
				}
				if(flags==TOUCH_DELTA&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					if(((Integer)GameState.delays.get(GameState.currentId)).intValue()==2880) {
						ScheduleController.scheduleBonusEffect(GameState.currentId);
						list=GameBoard.idLists[44];GameBoard.iterDepth[44]++;
						for(i=0;i<list.count;i++){
							if(list.ids[i]!=-1){
								ScheduleController.queueIfIdle(GameState.entityId=list.ids[i]);}}
						GameBoard.iterDepth[44]--;if(GameBoard.iterDepth[44]<0){GameBoard.iterDepth[44]=0;}
					}
				}
				break;
			// Opcode 31 acts on press only, and only when the delay is armed at 2880 and
			// Clock.stateOf reports 24.
			case 31:
				if((flags==TOUCH_PRESS)&&(tileIndex==2880)) {
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					if(((Integer)GameState.delays.get(GameState.currentId)).intValue()==2880
							&&Clock.stateOf(host.resources,GameState.currentId)==24) {
						GameState.currentCell=host.resources.cellAt(GameState.currentId);
						Scheduler.setFlag(host.resources,GameState.currentCell,25);
						GameState.counters[8]=2880;
						list=GameBoard.idLists[22];GameBoard.iterDepth[22]++;
						for(i=0;i<list.count;i++){
							if(list.ids[i]!=-1){
								ScheduleController.pauseMotion(GameState.entityId=list.ids[i]);}}
						GameBoard.iterDepth[22]--;if(GameBoard.iterDepth[22]<0){GameBoard.iterDepth[22]=0;}
						// spawn returns the new cell's id, used below as both currentId and
						// entityId.
						int rTemp=host.resources.spawn(Cell.create(GameState.kinds[63],33,2,189,262,
								Clock.start(),Clock.end(),0x7fffffff,GameState.palettes[1],false));
						// the new cell becomes current while it is set up, then the ids are restored
						int temp_x=GameState.currentId;
						int temp_y=GameState.previousId;
						int temp_xx=GameState.entityId;
						GameState.previousId=GameState.currentId;
						GameState.currentId=rTemp;
						GameState.entityId=rTemp;
						host.resources.labelsOf(GameState.entityId).setTint(GameState.tints[42]);
						Renderer.show(rTemp);
						GameState.currentId=temp_x;GameState.previousId=temp_y;
						GameState.entityId=temp_xx;
					}
				}
				break;
			// Opcode 35: a press sets mode flag 2880 on each set bucket entry. A TOUCH_DELTA
			// clears the flag on all entries first and only then walks the bucket again for
			// handleLevelEvent, so no level event runs before every entry is cleared.
			case 35:
				if(flags==TOUCH_PRESS&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					int prevEntId=GameState.entityId;
					Bucket bucket=(Bucket)GameState.sizes.get(GameState.currentId);
					bucket.lock();
					for(i=0;i<bucket.count();i++){
						if(bucket.isSet(i)){
							GameState.entityId=bucket.get(i);
							ScheduleController.applyModeFlag(GameState.entityId,2880L);}}
					bucket.unlock();GameState.entityId=prevEntId;
				}
				if(flags==TOUCH_DELTA&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					int prevEntId=GameState.entityId;
					Bucket bucket=(Bucket)GameState.sizes.get(GameState.currentId);
					bucket.lock();
					for(i=0;i<bucket.count();i++){
						if(bucket.isSet(i)){
							GameState.entityId=bucket.get(i);
							ScheduleController.applyModeFlag(GameState.entityId,0L);}}
					bucket.unlock();GameState.entityId=prevEntId;
					Bucket released=(Bucket)GameState.sizes.get(GameState.currentId);
					released.lock();
					for(int c=0;c<released.count();++c)
						if(released.isSet(c)) {
							GameState.entityId=released.get(c);
							ScheduleController.handleLevelEvent(GameState.entityId);
						}
					released.unlock();
					GameState.entityId=prevEntId;
				}
				break;
			// Opcode 45: a press sets the alternate mode flag and queues list 44 at once; a
			// TOUCH_DELTA schedules the cell with the values 10 and 500.
			case 45:
				if(flags==TOUCH_PRESS&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					ScheduleController.applyAltModeFlag(GameState.currentId,2880L);
					list=GameBoard.idLists[44];GameBoard.iterDepth[44]++;
					for(i=0;i<list.count;i++){
						if(list.ids[i]!=-1){
							ScheduleController.queueIfIdle(GameState.entityId=list.ids[i]);}}
					GameBoard.iterDepth[44]--;if(GameBoard.iterDepth[44]<0){GameBoard.iterDepth[44]=0;}
				}
				if(flags==TOUCH_DELTA&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					GameState.currentCell=host.resources.cellAt(GameState.currentId);
					Scheduler.schedule(10,GameState.currentId,GameState.currentCell.id,500,false);
				}
				break;
			case 46:
				if(flags==TOUCH_PRESS&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					// Here GameState.sizes must hold an Integer for the cell, whereas opcode 35
					// reads a Bucket from the same map; a Bucket here makes the cast throw
					// ClassCastException.
					if(((Integer)GameState.sizes.get(GameState.currentId)).intValue()==2880){
						ScheduleController.applyDelayFlag(GameState.currentId);
						list=GameBoard.idLists[44];GameBoard.iterDepth[44]++;
						for(i=0;i<list.count;i++){
							if(list.ids[i]!=-1){
								ScheduleController.queueIfIdle(GameState.entityId=list.ids[i]);}}
						GameBoard.iterDepth[44]--;if(GameBoard.iterDepth[44]<0){GameBoard.iterDepth[44]=0;}
					}
				}
				if(flags==TOUCH_DELTA&&tileIndex==2880){
					Clock.mark(host.resources,GameState.currentId);
					Clock.advance(host.resources,GameState.currentId);
					if(((Integer)GameState.sizes.get(GameState.currentId)).intValue()==2880){
						list=GameBoard.idLists[17];GameBoard.iterDepth[17]++;
						for(i=0;i<list.count;i++){
							if(list.ids[i]!=-1){
								// Each id in list 17 gets changeLevel with this cell's delay, read
								// again for each id.
								ScheduleController.changeLevel(GameState.entityId=list.ids[i],
										((Integer)GameState.delays.get(GameState.currentId)).intValue());}}
						GameBoard.iterDepth[17]--;if(GameBoard.iterDepth[17]<0){GameBoard.iterDepth[17]=0;}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Called when a gesture starts; with the zero-length arrays the constructor creates, it does
	 * nothing.
	 */
	private void resetTimers() {
		for(int i=0;i<timers.length;++i) {
			timers[i]=0L;
			markers[(i<<1)]=-1;
		}
	}
	/**
	 * Walks host.resources.cells from last to first. mask holds the unclaimed flags: TOUCH_PRESS
	 * offers ACTION_FLAG_PRESS and ACTION_FLAG_FLAG, TOUCH_DELTA offers ACTION_FLAG_DELTA. The
	 * first visible cell reacting to a flag removes it, so each flag goes to at most one cell and
	 * the loop stops once mask is 0. TOUCH_UP offers nothing and only deals with pending.
	 */
	private void processTasks(int mode) {
		Vector files=host.resources.cells;
		int count=files.size(),mask=0;
		if(mode==TOUCH_PRESS)
			mask=ACTION_FLAG_PRESS|ACTION_FLAG_FLAG;
		else if(mode==TOUCH_UP) {
			// update repeats TOUCH_UP on each call while the last marker stays TOUCH_UP, so this
			// runs repeatedly during a gesture; a pending cell that was removed or no longer
			// matches lastKey is dropped.
			if(pending!=null) {
				if(lastKey==pending.id&&pending.removed==false)
				applyOpcodes(pending,ACTION_FLAG_FLAG);
				else pending=null;
			}
		}
		else if(mode==TOUCH_DELTA) {
			// The pending cell gets its ACTION_FLAG_RESET pass before the TOUCH_DELTA hit test.
			clearPending();
			mask=ACTION_FLAG_DELTA;
		}
		for(int i=count-1;i>=0&&mask!=0;--i) {
			Cell cell=(Cell)files.elementAt(i);
			Rect rect=cell.rect;
			if(rect==null||cell.removed==true)
				continue;
			// high half: hit test kind per flag, low half: flags this cell reacts to
			int rules=priorityOf(cell),flags=rules>>16,priority=(rules&0xffff)&mask;
			if(priority==0)
				continue;
			// New bounds clear the visibility cache, so two tests on one cell can share a result
			// but never reuse another cell's.
			setBounds(rect);
			if(mode==TOUCH_PRESS) {
				if((priority&ACTION_FLAG_PRESS)!=0) {
					if(isVisible((flags&ACTION_FLAG_PRESS))) {
						applyOpcodes(cell,ACTION_FLAG_PRESS);
						mask&=~ACTION_FLAG_PRESS;
					}
				}
				// A cell the host already has a slot for is not made pending, and the flag stays
				// offered to cells earlier in the vector.
				if((priority&ACTION_FLAG_FLAG)!=0) {
					if(isVisible((flags&ACTION_FLAG_FLAG))&&
							host.hasSlotFor(cell)==false) {
						setPending(cell);
						mask&=~ACTION_FLAG_FLAG;
					}
				}
			}
			else if(mode!=TOUCH_UP){
				if(mode==TOUCH_DELTA) {
					if((priority&ACTION_FLAG_DELTA)!=0) {
						if(isVisible((flags&ACTION_FLAG_DELTA))) {
							applyOpcodes(cell,ACTION_FLAG_DELTA);
							mask&=~ACTION_FLAG_DELTA;
						}
					}
				}
			}
		}
		// Leaves no stale cell bounds behind for later isVisible calls.
		setBounds((Rect)null);
	}
	/**
	 * Writes the next ring slot, makes it latest and records the raw touch point in lastX/lastY.
	 */
	private void pushSlot(int x,int y,int mode) {
		lastX=x;
		lastY=y;
		this.writeIndex=(this.writeIndex+1)%slots.length;
		latest=slots[this.writeIndex];
		latest.set(x,y,mode);
		if(mode==TOUCH_PRESS) {
			lastSlot.x=x;
			lastSlot.y=y;
		}
		queuedActionCount++;
		if(mode==TOUCH_PRESS)
			activeActionCount++;
	}
	/**
	 * Adds the value update receives to every timer.
	 */
	private void advanceTimers(long delta) {
		for(int i=0;i<timers.length;++i) {
			timers[i]+=delta;
		}
	}
	/**
	 * Passing null clears pending but leaves lastKey unchanged.
	 */
	private void setPending(Cell cell) {
		pending=cell;
		if(pending!=null)
			lastKey=pending.id;
	}
	/**
	 * Consumes at most one marker. Scaled coordinates are clamped to 0..691200 and 0..1152000,
	 * e.g. a scaled x of -30 becomes 0 and 900000 becomes 691200. absX/absY are recomputed even
	 * when nothing is polled, so they follow GameBoard scroll changes.
	 */
	private void updateOrigin() {
		Marker _origin;
		if((_origin=pollSlot())!=null) {
			offsetX=Math.min(691200,Math.max(TimeConverter.scaleX(_origin.x),0));
			offsetY=Math.min(1152000,Math.max(TimeConverter.scaleY(_origin.y),0));
			current=_origin;
		}
		absX=offsetX+GameBoard.scrollX;
		absY=offsetY+GameBoard.scrollY;
	}
	private void setBounds(Rect clip) {
		bounds=clip;
		checkedFlags=resultFlags=0;
	}
	/**
	 * Requires bounds set by setBounds. nativeBits 0 selects the screen test, nonzero a test
	 * against host.surface. The screen test puts a box reaching host.offsetX and host.offsetY each
	 * way around absX/absY and checks overlap: with absX 1000 and host.offsetX 50 it spans
	 * 950..1050, matching a rect whose left is at most 1050 and right at least 950.
	 */
	private boolean isVisible(int nativeBits) {
		boolean result;
		if(
				(nativeBits!=0)
				==false) {
			if((checkedFlags&CHECKED_ON_SCREEN)!=0) {
				result=(resultFlags&ON_SCREEN_ON_SCREEN)!=0;
			}
			else {
				int left=bounds.left(),right=left+bounds.width();
				int top=bounds.top(),bottom=top+bounds.height();
				int scrollX=offsetX+GameBoard.scrollX-host.offsetX,scrollY=offsetY+GameBoard.scrollY-host.offsetY;
				int viewportX=scrollX+host.offsetX*2,viewportY=scrollY+host.offsetY*2;
				result=viewportX>=left&&scrollX<=right&&scrollY<=bottom&&viewportY>=top;
				checkedFlags|=CHECKED_ON_SCREEN;
				if(result==true)
					resultFlags|=ON_SCREEN_ON_SCREEN;
			}
		}
		else {
			if((checkedFlags&CHECKED_ON_BOARD)!=0) {
				result=(resultFlags&ON_BOARD_ON_BOARD)!=0;
			}
			else {
				resultFlags|=CHECKED_ON_BOARD;
				// host.surface is moved so it starts host.offsetX and host.offsetY before the
				// touch point, then bounds is tested against it.
				host.surface.moveTo(absX-host.offsetX,absY-host.offsetY);
				result=bounds.intersects(host.surface,true);
				if(result==true)
					resultFlags|=ON_BOARD_ON_BOARD;
			}
		}
		return result;
	}
	/**
	 * Runs the reset pass only for a pending cell still matching lastKey and not removed, then
	 * forgets it; otherwise pending stays set until a press replaces it or a TOUCH_UP pass drops
	 * it.
	 */
	private void clearPending() {
		if(pending!=null) {
			if(pending.id==lastKey&&pending.removed==false) {
				applyOpcodes(pending,ACTION_FLAG_RESET);
				pending=null;
				lastKey=-1;
			}
		}
	}
	/**
	 * FIFO read, synchronized like reset. The returned Marker is the slot object itself, so a
	 * later pushSlot that wraps onto that slot also changes update's current.
	 */
	private synchronized Marker pollSlot() {
		if(queuedActionCount==0)
			return null;
		else {
			readIndex=(readIndex+1)%slots.length;
			Marker actionRef=slots[readIndex];
			queuedActionCount--;
			if(actionRef.type==TOUCH_DELTA)
				activeActionCount--;
		}
		return slots[readIndex];
	}
	/**
	 * Slots are preallocated and reused. Both cursors start at -1 and are pre-incremented, so the
	 * first push and poll use slot 0: (-1+1)%5 is 0.
	 */
	public MapLoader(BoardController bc,int zoom) {
		this.host=bc;
		this.checkedFlags=this.resultFlags=0;
		initialized=started=false;
		this.writeIndex=this.readIndex=-1;
		this.queuedActionCount=this.activeActionCount=0;
		lastTime=0L;
		this.slots=new Marker[TOUCH_QUEUE_SIZE];
		this.lastSlot=new Marker();
		this.timers=new long[0];
		this.markers=new int[0];
		this.zoom=zoom;
		for(int i=0;i<slots.length;++i)
			slots[i]=new Marker();
	}
	/**
	 * Drops queued markers and gesture state; suspended, lastKey and the origin offsets keep their
	 * values.
	 */
	public final synchronized void reset() {
		started=false;
		this.current=null;
		this.latest=null;
		this.writeIndex=this.readIndex=-1;
		this.activeActionCount=this.queuedActionCount=0;
		this.latest=null;
		this.setPending(null);
		setBounds((Rect)null);
	}
	/**
	 * next is added to the timers on TOUCH_UP. A TOUCH_PRESS yields its opcode once per gesture,
	 * TOUCH_UP on every call while current stays TOUCH_UP and the gesture is started, and
	 * TOUCH_DELTA once, ending the gesture. processTasks then applyActions run for that opcode.
	 */
	public final void update(long next) {
		int opcode;
		// a blocking dialog ends the gesture in progress and holds further input
		if(host.config.activeDialog()!=null&&
				host.config.activeDialog().isBlocking()==true) {
			// onTouch runs before suspended is set because it ignores input while suspended; the
			// other order would drop this TOUCH_DELTA.
			if(suspended==false&&current!=null)
				onTouch(current.x,current.y,TOUCH_DELTA);
			suspended=true;
		}
		else {
			// The injected TOUCH_DELTA waits while the dialog blocks and is polled on the first
			// unblocked call; suspension lifts on a later call once the queue is empty.
			if(suspended==true&&queuedActionCount==0)
				suspended=false;
			updateOrigin();
			if(current!=null) {
				opcode=0;
				if(current.type==TOUCH_PRESS) {
					if(!started) {
						started=true;
						opcode=TOUCH_PRESS;resetTimers();
					}
				}else if(current.type==TOUCH_UP) {
					advanceTimers(next);
					if(started)
						opcode=TOUCH_UP;
				}if(current.type==TOUCH_DELTA) {
					if(started)
						opcode=TOUCH_DELTA;
					// The gesture ends even if no press started it, so a stray TOUCH_DELTA yields
					// no opcode.
					started=false;
				}
				if(opcode!=0) {
					// lastX/lastY now hold scaled offsets rather than the raw values pushSlot
					// stored.
					processTasks(opcode);applyActions(opcode);lastX=offsetX;
					lastY=offsetY;
				}
			}
		}
	}
	/**
	 * Input is dropped while suspended, or while more than one press is outstanding and the newest
	 * marker is TOUCH_DELTA; activeActionCount exceeds 1 only after a push, so latest is set when
	 * that test reads it. TOUCH_UP or TOUCH_DELTA before any marker is ignored.
	 */
	public final void onTouch(int x,int y,int state) {
		boolean enough;
		lastTime=System.currentTimeMillis();
		enough=activeActionCount>1&&latest.type==TOUCH_DELTA;
		if(enough==false) {
			if(!suspended){
				if(state==TOUCH_PRESS) {
					// A press pushes a new entry after nothing or after TOUCH_DELTA. After another
					// press it moves that press if still unread, else it pushes TOUCH_UP. After
					// TOUCH_UP it is ignored.
					if(latest==null) {
						pushSlot(x,y,state);
					}
					else if(latest.type==TOUCH_DELTA) {
						pushSlot(x,y,state);
					}
					else if(latest.type==TOUCH_PRESS) {
						queueEntry(x,y,TOUCH_UP,false);
					}
				}
				else if(latest!=null) {
					if(state==TOUCH_UP) {
						if(latest.type<=TOUCH_UP) {
							// spaceLeft is 4 minus the unread count, so the split below needs at
							// most 2 unread slots.
							int spaceLeft=4-queuedActionCount;
							// a long jump while the queue has room is split into release and press
							if(host.slots.length==1&&
									spaceLeft>=2&&
									distanceSquared(x,y,latest)>57600) {
								// Example: an x gap of 250 unscaled units gives 62500 > 57600, so
								// with one host slot the previous marker is forced to TOUCH_DELTA
								// at its old point and a new press starts here.
								this.queueEntry(latest.x,latest.y,TOUCH_DELTA,true);
								this.pushSlot(x,y,TOUCH_PRESS);
							}
							else if(latest.type==TOUCH_UP) {
								// Consecutive TOUCH_UP events collapse into one unread entry;
								// after a press, TOUCH_UP gets its own entry.
								queueEntry(x,y,state,false);
							}else pushSlot(x,y,TOUCH_UP);
						}else if(latest.type==TOUCH_DELTA) {
							if(latest.type==TOUCH_UP)queueEntry(x,y,state,false);
							else pushSlot(x,y,TOUCH_UP);
						}
					}else if(state==TOUCH_DELTA) {
						// TOUCH_DELTA always gets its own entry, never merged.
						if(latest.type<=TOUCH_DELTA) {
							pushSlot(x,y,TOUCH_DELTA);
						}
					}
				}
			}
		}
	}
	/**
	 * Overwrites the newest unread marker rather than taking a slot, so a stream of events uses
	 * one slot; with nothing unread it pushes instead. force also changes the type, and a
	 * TOUCH_PRESS marker keeps lastSlot at its new position.
	 */
	private void queueEntry(int x,int y,int state,boolean force) {
		if(queuedActionCount>0) {
			latest.x=x;
			latest.y=y;
			if(force)
				latest.type=state;
			if(latest.type==TOUCH_PRESS) {
				lastSlot.x=latest.x;
				lastSlot.y=latest.y;
			}
		}else pushSlot(x,y,state);
	}

}
