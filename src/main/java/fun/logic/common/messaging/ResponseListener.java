/*
 * Callbacks for a request timing out and for a response arriving.
 */
package fun.logic.common.messaging;

public interface ResponseListener {

    void onRequestTimeout(final Request request);
    void onResponseArrived(final Response response);

}
