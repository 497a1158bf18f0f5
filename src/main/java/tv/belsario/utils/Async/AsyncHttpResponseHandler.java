package tv.belsario.utils.Async;

/**
 * Receives an AsyncHttp response on the main Looper: a 2xx status goes to onSuccess, any other
 * status, or a request that got no answer (status 0), to onFailure.
 */
public abstract class AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
