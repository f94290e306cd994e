/*
 * Checks SolonGame's activity lifecycle: the installation record and tracked pages on launch,
 * score submission, exit, pause and resume, waiting for services that are not ready, activity
 * results and touch routing. Results are read from the d tracker and the g client, which record
 * what the game gives them. The tracker is one shared instance, so its lists are cleared before
 * each test, and `close` restores `g.ready`, the progress listener and the engine.
 */
package platforms.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.map.GameEngine;
import app.map.ServiceHost;
import app.map.core.Cell;

import com.google.android.apps.analytics.d;

import java.time.Duration;
import java.util.Collections;
import java.util.Hashtable;

import mominis.gameconsole.services.g;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SolonGameTest {
    /**
     * `d.a()` always returns the same instance, the one SolonGame reports to, so its contents
     * would carry over between tests without clearing.
     */
    private final d analytics = d.a();
    private ActivityController<SolonGame> controller;
    private SolonGame game;

    @Before
    public void clearTracker() {
        analytics.pages.clear();
        analytics.customVariables.clear();
    }

    /** Pausing tears the static services down, so the next test can start them again. */
    @After
    public void close() {
        // Restores readiness, which a test may have cleared, before tearing down. The engine is
        // resumed afterwards because pausing stops it.
        g.ready = true;
        controller.pause().stop().destroy();
        ProgressCancelListener.shown = null;
        GameEngine.current.resume();
    }

    private SolonGame launch() {
        controller = Robolectric.buildActivity(SolonGame.class).setup();
        return game = controller.get();
    }

    /** Loads the menu, scene 2. */
    private static void menu() {
        GameEngine.current.loadScene(2, false);
        // `update(0)` applies the pending switch at once, without waiting for a frame.
        GameEngine.current.update(0);
    }

    private static boolean killed() {
        // Robolectric records that the process was killed, and the test asks it here.
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    private SharedPreferences installation() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("installation", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchRecordsTheInstallation() {
        long before = System.currentTimeMillis();
        launch();
        SharedPreferences prefs = installation();
        // For a missing count, gameLaunches reports 1 while 2 is stored; the next test reports a
        // stored 5 and stores 6. So the count reported is the one read before this launch's
        // increment.
        long firstRun = prefs.getLong("installation.first_run", -1);
        assertTrue(firstRun >= before && firstRun <= System.currentTimeMillis());
        assertEquals(2, prefs.getInt("installation.launches", 0));
        String uuid = prefs.getString("installation.uuid", null);
        assertNotNull(uuid);
        assertArrayEquals(new String[]{"installationUuid", uuid}, analytics.customVariables.get(1));
        assertArrayEquals(new String[]{"gameLaunches", "1"}, analytics.customVariables.get(2));
        assertArrayEquals(new String[]{"daysSinceFirstLaunch", "0"}, analytics.customVariables.get(3));
        // Only a first launch tracks the activation page, under `/game/<package>/`.
        assertEquals(Collections.singletonList("/game/" + game.getPackageName() + "/activation"), analytics.pages);
    }

    @Test
    public void laterLaunchCountsOnFromTheStoredInstallation() {
        // The first run is 36 hours earlier, and the tracker gets 1 as days since first launch, so
        // partial days are dropped.
        long firstRun = System.currentTimeMillis() - 36 * 3600000L;
        installation().edit().putLong("installation.first_run", firstRun).putInt("installation.launches", 5)
                .putString("installation.uuid", "uuid-1").commit();
        launch();
        SharedPreferences prefs = installation();
        assertEquals(firstRun, prefs.getLong("installation.first_run", -1));
        assertEquals(6, prefs.getInt("installation.launches", 0));
        assertEquals("uuid-1", prefs.getString("installation.uuid", null));
        assertArrayEquals(new String[]{"installationUuid", "uuid-1"}, analytics.customVariables.get(1));
        assertArrayEquals(new String[]{"gameLaunches", "5"}, analytics.customVariables.get(2));
        assertArrayEquals(new String[]{"daysSinceFirstLaunch", "1"}, analytics.customVariables.get(3));
        assertTrue(analytics.pages.isEmpty());
    }

    @Test
    public void trackPageStripsLeadingSlashesAndIgnoresEmptyPages() {
        launch();
        analytics.pages.clear();
        // All leading slashes are dropped before the `/game/<package>/` prefix. Null and "///" add
        // no page.
        game.trackPage("//menu");
        game.trackPage(null);
        game.trackPage("///");
        assertEquals(Collections.singletonList("/game/" + game.getPackageName() + "/menu"), analytics.pages);
    }

    @Test
    public void submitScoresSendsEachScoreInWholeUnits() {
        launch();
        Hashtable<String, Integer> scores = new Hashtable<String, Integer>();
        // Each score goes out divided by 2880: 5760 is sent as 2.0 and 1440 as 0.5.
        scores.put("best", 5760);
        scores.put("last", 1440);
        game.submitScores(scores);
        assertEquals(2, game.serviceClient.scores.size());
        assertEquals(2.0f, game.serviceClient.scores.get("best"), 0f);
        assertEquals(0.5f, game.serviceClient.scores.get("last"), 0f);
    }

    @Test
    public void exitAppReportsTheExitStopsTheLoopAndKillsTheProcess() {
        launch();
        menu();
        game.exitApp();
        // Idling the looper runs whatever `exitApp` left queued before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The exit is announced as a home-category intent that carries the package name and the
        // event.
        Intent event = shadowOf(game).getNextStartedActivity();
        assertTrue(event.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(game.getPackageName(), event.getStringExtra("packageName"));
        assertEquals("launchEvent_exitGame", event.getStringExtra("event"));
        assertTrue(game.exitService.exited);
        assertTrue(killed());
        // the frame loop no longer runs the engine
        GameEngine.current.loadScene(4, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, GameEngine.current.scene);
        GameEngine.current.update(0); // leaves no switch pending
    }

    @Test
    public void pauseStopsServicesScreenAndEngineAndResumeStartsThemAgain() {
        launch();
        menu();
        // Pausing shuts ServiceHost down, clears keep-screen-on and holds the engine. Even a
        // direct `update(33)` leaves the requested switch to scene 4 pending.
        controller.pause();
        assertFalse(ServiceHost.isInitialized());
        assertFalse(game.renderer.getKeepScreenOn());
        GameEngine.current.loadScene(4, false);
        GameEngine.current.update(33);
        assertEquals(2, GameEngine.current.scene);

        // After resume, the same pending switch takes effect on the next update.
        controller.resume();
        assertTrue(ServiceHost.isInitialized());
        assertTrue(game.renderer.getKeepScreenOn());
        GameEngine.current.update(33);
        assertEquals(4, GameEngine.current.scene);
    }

    @Test
    public void gameWaitsBehindADialogUntilTheServicesAreReady() throws InterruptedException {
        // With the client not ready, launch shows a ProgressDialog and builds no renderer.
        g.ready = false;
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertFalse(game.gameReady);
        assertNull(game.renderer);

        g.ready = true;
        // The wait uses real sleeps of 100 ms, up to 50 of them (5 s). The looper is idled after
        // each one so posted work runs.
        for (int i = 0; i < 50 && !game.gameReady; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(game.gameReady);
        assertNotNull(game.renderer);
        assertTrue(ServiceHost.isInitialized());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheServicesDialogExits() {
        g.ready = false;
        launch();
        // Cancelling the waiting dialog kills the process, and the game never becomes ready.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(killed());
        assertFalse(game.gameReady);
    }

    @Test
    public void activityResultStartsTheGameOrExits() {
        // created only, so not started
        controller = Robolectric.buildActivity(SolonGame.class).create();
        game = controller.get();
        // With request code 1, RESULT_OK starts the game and keeps the process alive.
        // RESULT_CANCELED afterwards kills it.
        game.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(game.gameReady);
        assertNotNull(game.renderer);
        assertFalse(killed());

        game.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(killed());
    }

    @Test
    public void aTouchOnTheViewReachesTheButtonUnderIt() {
        launch();
        menu();
        Cell play = null;
        for (Cell cell : GameEngine.current.board.cells) {
            // The last cell of type 10 on the menu is taken as the button.
            if (cell.type == 10) {
                play = cell;
            }
        }
        // The coordinates below are scaled from a 240 by 400 game area to the renderer's actual
        // size.
        long now = SystemClock.uptimeMillis();
        // game pixel (170, 190), near a corner of the menu's Play button
        game.renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                170 * game.renderer.getWidth() / 240f, 190 * game.renderer.getHeight() / 400f, 0));
        // After one 33 ms update that handles the down event, the button's state must be 25.
        GameEngine.current.update(33);
        assertEquals(25, play.state);
    }
}
