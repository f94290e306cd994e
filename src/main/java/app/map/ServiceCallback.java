/*
 * Two outcome hooks. Each gets the request's parameters back, so one callback can serve several
 * requests.
 */
package app.map;

/**
 * Receives the outcome of a request sent through ServiceHost.sendRequest.
 */
public interface ServiceCallback {
    void onResult(Object[] params, Object result);

    void onError(Object[] params, Exception e);
}
