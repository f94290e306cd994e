/*
 * A UI-thread step that dismisses the progress dialog and then, once only, builds the
 * GameRenderer, publishes it as PlatformBridge.screen for the frame loop and makes it the content
 * view.
 */
package platforms.Android;

import app.map.core.TimeConverter;
import platforms.common.PlatformBridge;

/**
 * Shows the game, on the UI thread, once the services are up.
 */
final class StartRunnable implements Runnable {
    private final SolonGame game;

    StartRunnable(SolonGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (game.progressDialog != null) {
            game.progressDialog.dismiss();
            ProgressCancelListener.shown = null;
        }
        // On a repeat run the dialog is still dismissed, but gameReady stops a second renderer
        // from being built.
        if (game.gameReady) {
            return;
        }
        if (TimeConverter.servicesRequired != 0) {
            game.exitService = new mominis.gameconsole.services.l(game);
        }
        game.renderer = new GameRenderer(game);
        PlatformBridge.screen = game.renderer;
        game.setContentView(game.renderer);
        // Set last, after the view is in place.
        game.gameReady = true;
    }
}
