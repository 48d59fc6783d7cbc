/*
 * Hosts one fragment obtained at run time from another CC component, chosen by the int extra
 * user_key_main_fragment_type. Each branch makes a synchronous CC call and casts the returned data
 * item to a Fragment. On first creation that fragment is added to the container in activity_blank.
 */
package cn.solbetix.qiweishi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.qiweishi.R;

import com.billy.cc.core.component.CC;

/**
 * Package Name:cn.solbetix.qiweishi.ui
 * Description: 用于嵌套Fragment的Activity(非泛型Activity)
 */

public class QiweishiBlankActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        Fragment fragment = null;

        // 1 asks component_user, 2 asks component_msg and 3 asks component_app for its location
        // fragment; the default 0, or any other value, matches no case, so the screen stays empty.
        switch (getIntent().getIntExtra("user_key_main_fragment_type", 0)) {
            case 1:
                // Every branch passes type 2 to the callee, whatever type selected the branch
                // here.
                fragment = (Fragment) CC.obtainBuilder("component_user")
                        .setActionName("user_get_main_fragment")
                        .addParam("user_key_main_fragment_type", 2)
                        .build()
                        .call()
                        .getDataItem("user_key_main_fragment");
                break;
            case 3:
                fragment = (Fragment) CC.obtainBuilder("component_app")
                        .setActionName("app_get_location_fragment")
                        .addParam("user_key_main_fragment_type", 2)
                        .build()
                        .call()
                        .getDataItem("app_key_location_fragment");
                break;
            case 2:
                fragment = (Fragment) CC.obtainBuilder("component_msg")
                        .setActionName("get_message_fragment")
                        .addParam("user_key_main_fragment_type", 2)
                        .build()
                        .call()
                        .getDataItem("msg_key_msg_fragment");
                break;
        }

        // The CC call above still runs on recreation; its result is simply not used then.
        if (fragment != null && savedInstanceState == null) {
            // Added only on the first onCreate; after recreation the fragment manager restores
            // the existing fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
