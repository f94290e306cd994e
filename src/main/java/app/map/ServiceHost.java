package app.map;

import android.content.Intent;
import mominis.gameconsole.services.SocialService;
import mominis.gameconsole.services.SocialServiceException;

/**
 * Entry point for the service requests made by the game.
 */
public final class ServiceHost {
    /**
     * Internal instance
     */
    static SocialService socialService = null;
    /**
     * Keeps track of if we've already initialized or not.
     */
    private static boolean initialized = false;
    /**
     * Worker that runs the requests.
     */
    private static ServiceWorker runner;

    /**
     * Will initialize services
     */
    public static final void initializeServices() {
        // Initializing twice throws; destroyServices must run in between.
        if (initialized)
            throw new RuntimeException(
                    "Cannot reinitialize services! Call destroyServices() first!");
        // A new worker is created each time because a stopped worker cannot be started again.
        runner = new ServiceWorker();
        runner.start();
        initialized = true;
    }

    /**
     * Sets the social service and initializes it from the intent.
     *
     * @param service
     * @param intent
     */
    public static void setSocialService(SocialService service,
                                         Intent intent) {
        // When initialize fails the service is unset again, so later requests report it.
        socialService = service;
        try {
            // initialize from data in the intent
            socialService.initialize(socialService.parseIntent(intent));
        } catch (SocialServiceException e) {
            socialService = null;
        }
    }

    /**
     * Will send a request and pick up the results in the callback methods from
     * the ServiceCallback implementation provided.
     *
     * @param params
     * @param callback
     */
    public static void sendRequest(Object params[],
                                   ServiceCallback callback) {
        // Checks run in this order: initialized, service set, then params not null. A null
        // callback is not checked.
        if (!initialized)
            throw new RuntimeException(
                    "Please call initializeServices() prior to requesting services.");
        if (socialService == null)
            throw new RuntimeException(
                    "Invoke setSocialService() before attempting requests.");
        if (params == null)
            throw new RuntimeException("Params cannot be null!");

        runner.submit(new ServiceRequest(params, callback));
    }

    /**
     * Stops the worker.
     */
    public static final void destroyServices() {
        if (!initialized)
            throw new IllegalStateException("Services were already destroyed!");

        // If the worker thread is no longer alive, stop throws and initialized stays true.
        runner.stop();
        initialized = false;
    }

    /**
     * Returns public access to internal status
     */
    public static final boolean isInitialized() {
        return initialized;
    }

}
