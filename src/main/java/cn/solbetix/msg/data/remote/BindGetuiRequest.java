/*
 * Request that binds this device for push delivery on the server. Its constructor fills in the
 * device, app and system identifiers, and the caller adds the user and client ids before sending.
 */
package cn.solbetix.msg.data.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.solbetix.base.network.StringRequest;
import cn.solbetix.msg.utils.Tools;

import java.net.URLEncoder;

public class BindGetuiRequest extends StringRequest {

    public BindGetuiRequest() {

        String versionName = null;
        String appId = null;
        try {
            // The version name is URL-encoded before it is sent. If the package lookup fails, it
            // stays null.
            versionName = URLEncoder.encode(Tools.getCurrentVersion(sApplicationContext));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            final ApplicationInfo appInfo = sApplicationContext.getPackageManager().getApplicationInfo(sApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // PUSH_APPID is read from the manifest's application meta-data. If the lookup fails,
            // appId stays null and is still added as a parameter below.
            appId = appInfo.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        addParams("DeviceId", Tools.getMyUUID(sApplicationContext));
        // DeviceType is fixed at 1 for every bind made through this request.
        addParams("DeviceType", "1");
        addParams("AppId", appId);
        addParams("AppVer", versionName);
        addParams("SysId", Tools.getSysId(sApplicationContext));
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "3.6 绑定个推消息";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/BindGetuiInfo";
    }
}
