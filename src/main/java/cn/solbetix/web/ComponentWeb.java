/*
 * Registered with CC under the name component_web. onCall turns each action name into a title, url
 * and zoom flag, opens WebActivity and sends a success result for the call id. Unknown actions get
 * an error result instead. shouldActionRunOnMainThread puts every action on the main thread, where
 * WebView must be created and activities started.
 */
package cn.solbetix.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

/**
 * The web pages: opens WebActivity with a title and a url.
 */
public class ComponentWeb implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "component_web";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "web_init_webview":
                // Loads the WebView engine once, so the first page opens quickly.
                new WebView(context.getApplicationContext()).destroy();
                break;
            case "web_show_url":
                // The plain show action never allows zoom.
                open(context, cc.<String>getParamItem("web_key_title"), cc.<String>getParamItem("web_key_url"), false);
                break;
            case "web_show_url_fae":
                open(context, cc.<String>getParamItem("web_key_title"), cc.<String>getParamItem("web_key_url"),
                        cc.getParamItem("web_key_zoom", false));
                break;
            case "web_show_liuliangka":
                // The title always comes from the traffic card string, and any web_key_title
                // passed in is ignored.
                open(context, context.getString(R.string.web_traffic_card), cc.<String>getParamItem("web_key_url"), false);
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // Returning false tells CC the result has already been sent, so it is not waiting on a
        // later result.
        return false;
    }

    private void open(Context context, String title, String url, boolean zoom) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, title);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        intent.putExtra(WebActivity.EXTRA_ZOOM, zoom);
        // A context that is not an activity, such as the application context, can start an
        // activity only with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }
}
