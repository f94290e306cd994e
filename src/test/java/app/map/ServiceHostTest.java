/*
 * Robolectric tests of ServiceHost against a launched SolonGame, whose resume has already
 * initialised the services and set the game's SocialServiceListener. They check that a request
 * reaches the listener and reports on the caller's thread. They also check the order of
 * ServiceHost's checks before a request and the rules for initialising and destroying the
 * services. After each test the activity is torn down and the engine resumed.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.apps.analytics.d;

import java.util.Collections;

import mominis.gameconsole.services.SocialService;
import mominis.gameconsole.services.SocialServiceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platforms.Android.SolonGame;

/**
 * Runs on a launched game, whose resume starts the services with the game's own social service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHostTest {
    private ActivityController<SolonGame> game;

    /** Records one outcome and the thread it came on. */
    private static final class Outcome implements ServiceCallback {
        Object result;
        Exception error;
        Thread thread;

        @Override
        public void onResult(Object[] params, Object result) {
            this.result = result;
            // The thread is kept so a test can show the callback came on the caller's own thread.
            thread = Thread.currentThread();
        }

        @Override
        public void onError(Object[] params, Exception e) {
            error = e;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void launch() {
        game = Robolectric.buildActivity(SolonGame.class).setup();
        // Clears the pages list reached through d.a(), so the assertion later sees only this
        // test's entry.
        d.a().pages.clear();
    }

    /** The pause stops the services if a test left them running. */
    @After
    public void close() {
        game.pause().stop().destroy();
        // GameEngine.current is static and survives the destroy, so it is resumed for the next
        // test.
        GameEngine.current.resume();
    }

    private static void expect(String message, Object[] params) {
        // Catches RuntimeException, so an IllegalStateException, which extends it, matches too.
        assertEquals(message, assertThrows(RuntimeException.class,
                () -> ServiceHost.sendRequest(params, new Outcome())).getMessage());
    }

    @Test
    public void requestReachesTheServiceAndItsCallbackOnTheCallersThread() throws InterruptedException {
        Outcome page = new Outcome();
        // The request is sent from a new thread and join waits for it, so the callback has run
        // before the asserts.
        Thread caller = new Thread(() -> ServiceHost.sendRequest(new Object[]{"trackPage", "/menu"}, page));
        caller.start();
        caller.join();
        assertEquals("trackPage", page.result);
        assertNull(page.error);
        assertSame(caller, page.thread);
        // The path "/menu" reaches the page list prefixed with "/game/" and the package name.
        assertEquals(Collections.singletonList("/game/" + game.get().getPackageName() + "/menu"), d.a().pages);

        Outcome unknown = new Outcome();
        ServiceHost.sendRequest(new Object[]{"nothing"}, unknown);
        // An unknown name is reported through onError, not thrown to the caller as the checks in
        // expect are.
        assertTrue(unknown.error instanceof SocialServiceException);
        assertNull(unknown.result);
    }

    @Test
    public void requestChecksStateThenServiceThenParams() {
        // The launched listener is kept so it can be installed again later.
        SocialService own = ServiceHost.socialService;
        ServiceHost.destroyServices();
        ServiceHost.socialService = null;
        // With both the services and the social service missing, the initialisation check comes
        // first.
        expect("Please call initializeServices() prior to requesting services.", null);

        ServiceHost.initializeServices();
        // After init, the missing social service is reported before the null params.
        expect("Invoke setSocialService() before attempting requests.", null);

        ServiceHost.setSocialService(own, game.get().getIntent());
        // Null params are reached only once the state and the service are in place.
        expect("Params cannot be null!", null);
    }

    @Test
    public void servicesStartAgainAfterDestroyButNotTwice() {
        // The launch has already initialised the services, so a second init fails.
        assertEquals("Cannot reinitialize services! Call destroyServices() first!",
                assertThrows(RuntimeException.class, ServiceHost::initializeServices).getMessage());
        ServiceHost.destroyServices();
        assertFalse(ServiceHost.isInitialized());
        ServiceHost.initializeServices();
        Outcome page = new Outcome();
        ServiceHost.sendRequest(new Object[]{"trackPage", "menu"}, page);
        assertEquals("trackPage", page.result);

        ServiceHost.destroyServices();
        // A second destroy throws IllegalStateException.
        assertEquals("Services were already destroyed!",
                assertThrows(IllegalStateException.class, ServiceHost::destroyServices).getMessage());
    }
}
