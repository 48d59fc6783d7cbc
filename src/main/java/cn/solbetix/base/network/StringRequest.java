/*
 * Hands on the raw reply text; because a failure yields "", an empty body and a failed call look
 * the same to the subscriber. With getUrl returning "", it requests the base URL itself.
 */
package cn.solbetix.base.network;

/**
 * A request whose reply is handed on as it came; a failure gives "".
 */
public class StringRequest extends NetRequest<String> {

    @Override
    protected String onRequestFinish(String body) {
        return body;
    }

    @Override
    protected String onRequestError(int code, String msg) {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    protected String getRequestDiscribe() {
        return getClass().getName();
    }
}
