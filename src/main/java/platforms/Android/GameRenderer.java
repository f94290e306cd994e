/*
 * A custom View that draws the board each time it is invalidated and turns touches into
 * BoardController slot calls. onSizeChanged derives the TimeConverter scales from the view size
 * over the fixed 240 by 400 game area; Sprite.draw and the touch conversion then use those scales.
 * pause and resume only toggle keeping the screen on. Drawing reads GameEngine.current, so the
 * engine must exist before the view draws.
 */
package platforms.Android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.map.BoardController;
import app.map.GameBoard;
import app.map.GameEngine;
import app.map.core.Cell;
import app.map.core.TimeConverter;

/**
 * The view the game is drawn in: 240 by 400 game pixels stretched over the view. Touches go to
 * BoardController as press (1), move (2) and release (4).
 */
final class GameRenderer extends View {

    GameRenderer(Context context) {
        super(context);
    }

    /**
     * The screen may dim while the game is paused.
     */
    void pause() {
        setKeepScreenOn(false);
    }

    void resume() {
        setKeepScreenOn(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A 480 by 800 view gives both scales as 2; a view with another aspect ratio stretches the
        // game unevenly.
        TimeConverter.scaleX = w / 240f;
        TimeConverter.scaleY = h / 400f;
        // reload runs after both scales are written, so it sees the new ones.
        BoardController.getInstance().reload();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GameBoard board = GameEngine.current.board;
        canvas.drawColor(GameEngine.current.background);
        // Cells are drawn in list order, so later cells paint over earlier ones; removed cells,
        // hidden cells and cells without a node are skipped.
        for (int i = 0; i < board.cells.size(); i++) {
            Cell cell = board.cells.get(i);
            if (!cell.removed && cell.visible && cell.node != null) {
                cell.node.draw(canvas, cell, board.palette);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // A move event carries every pointer, so each pointer is reported as a move.
            for (int i = 0; i < event.getPointerCount(); i++) {
                touch(event, i, 2);
            }
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // For a down event only the pointer at the action index changed.
            touch(event, event.getActionIndex(), 1);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // A cancel is reported as a release (4), like an up.
            touch(event, event.getActionIndex(), 4);
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    private static void touch(MotionEvent event, int index, int state) {
        // Passes view pixels truncated to int, together with the pointer id. The id stays the same
        // for a finger across events, while its index may change.
        BoardController.getInstance().setSlot((int) event.getX(index), (int) event.getY(index), state,
                event.getPointerId(index));
    }
}
