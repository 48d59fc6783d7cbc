/*
 * Logout request whose result is always an empty string: both the success and the error callbacks
 * ignore their input, so callers learn nothing from the response body.
 */
package cn.solbetix.user.data.remote;

import cn.solbetix.base.network.NetRequest;

public class LoginOutRequest extends NetRequest<String> {

    @Override
    protected String getRequestDiscribe() {
        return "3.2 登出";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/LoginOut";
    }

    @Override
    protected String onRequestError(int code, String msg) {
        return "";
    }

    @Override
    protected String onRequestFinish(String jsonData) {
        return "";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
}
