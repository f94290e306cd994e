/*
 * A background thread that polls the service client every 100 ms until the call returns true or
 * the shared cancel flag is set. If not cancelled, it sets the shared initialized flag and posts
 * initGame to the UI thread. The flags are AtomicBooleans shared with the activity and
 * ProgressCancelListener, so writes from one thread are seen by the others.
 */
package platforms.Android;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Waits for the service client to get ready, unless the wait is cancelled, then starts the game on
 * the UI thread.
 */
final class ServiceInitThread extends Thread {
    private static final long POLL_MS = 100L;
    private final SolonGame game;
    private final AtomicBoolean initialized, cancel;

    ServiceInitThread(SolonGame game, AtomicBoolean initialized, AtomicBoolean cancel) {
        this.game = game;
        this.initialized = initialized;
        this.cancel = cancel;
    }

    @Override
    public void run() {
        try {
            while (!cancel.get() && !game.serviceClient.c()) {
                Thread.sleep(POLL_MS);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the thread without setting initialized or starting the game.
            return;
        }
        // The loop ends on either condition, so cancel is read again to tell which one ended it.
        if (!cancel.get()) {
            initialized.set(true);
            game.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // a pause and resume during the wait leaves an older thread that gets here too
                    if (!game.gameReady) {
                        game.initGame();
                    }
                }
            });
        }
    }
}
