/*
 * Posted by exitApp to run on the UI thread: ends the game session, shuts the platform bridge,
 * then kills the process.
 */
package platforms.Android;

import platforms.common.PlatformBridge;

final class ExitRunnable implements Runnable {
    private SolonGame game;

    ExitRunnable(SolonGame game) {
        this.game = game;
    }

    @Override
    public final void run() {
        game.exitGame();
        PlatformBridge.shutdown();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
