/*
 * A Runnable that sets up the services and installs the game's own social service with the
 * launching intent, then starts the game on the UI thread.
 */
package platforms.Android;

import app.map.ServiceHost;

/**
 * Called back by the console services once they are ready: starts the services and the game.
 */
final class ServiceCallback implements Runnable {
    private final SolonGame game;

    ServiceCallback(SolonGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        ServiceHost.initializeServices();
        ServiceHost.setSocialService(new SocialServiceListener(game), game.getIntent());
        // Runs last, so the social service is already set when the game starts.
        game.startOnUiThread();
    }
}
