/*
 * Host activity for a request made from a plain Context: permissionRequest keeps the callback in a
 * static field and starts this activity with the beans in its extras, and onCreate hands both to a
 * new PermissionFragment, which runs the request and finishes this activity.
 */
package com.fenvatia.permission.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;

import java.util.ArrayList;

/**
 * 用于发起权限请求的Activity
 */
public class PermissionActivity extends Activity {

    private static final String PERMISSIONS_KEY = "permissions_key";
    private static PermissionCallback sCallback;

    public static void permissionRequest(Context context, ArrayList<PermissionBean> permissions
            , PermissionCallback callback) {
        // Only one pending callback is kept, so a second request started before onCreate reads it
        // replaces the first.
        sCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(PERMISSIONS_KEY, permissions);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionFragment.newInstant(getIntent().getExtras().getParcelableArrayList(PERMISSIONS_KEY))
                .prepareRequest(this, sCallback);
    }
}
