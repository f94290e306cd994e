/*
 * Runs one social-service call and reports it to its callback. If the request throws
 * SocialServiceException, onError is called; otherwise onResult gets the returned value.
 */
package app.map;

import mominis.gameconsole.services.SocialServiceException;

/**
 * One request: asks the social service and hands the answer or the failure to the callback, on
 * the thread that runs it.
 */
final class ServiceRequest implements Runnable {
    private final Object[] params;
    private final ServiceCallback callback;

    ServiceRequest(Object[] params, ServiceCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = ServiceHost.socialService.request(params);
        } catch (SocialServiceException e) {
            callback.onError(params, e);
            // Returning here keeps onResult from running after an error.
            return;
        }
        // This call sits outside the try, so an unchecked exception thrown by onResult goes up to
        // the caller of run and is never passed to onError.
        callback.onResult(params, result);
    }
}
