/*
 * Hosts a single fragment fetched from another component through a CC call and chosen by the int
 * extra user_key_main_fragment_type. Type 1 asks component_user and type 2 asks component_msg, and
 * each result is read back from the call's data under its own key. The fragment is added to
 * fl_fragment_container only on a first creation.
 */
package cn.solbetix.shouhu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.shouhu.R;

import com.billy.cc.core.component.CC;

/**
 * 用于嵌套Fragment的Activity: the guardian's "more" page (type 1, the user page) and message centre
 * (type 2), both asked for in the guardian style (type 1 of the other component).
 */
public class BlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        Fragment fragment = null;

        // A missing extra reads as 0, which, like any number other than 1 or 2, leaves fragment
        // null and the container empty.
        switch (getIntent().getIntExtra("user_key_main_fragment_type", 0)) {
            case 1:
                fragment = (Fragment) CC.obtainBuilder("component_user")
                        .setActionName("user_get_main_fragment")
                        .addParam("user_key_main_fragment_type", 1)
                        .build()
                        .call()
                        .getDataItem("user_key_main_fragment");
                break;
            case 2:
                fragment = (Fragment) CC.obtainBuilder("component_msg")
                        .setActionName("get_message_fragment")
                        .addParam("user_key_main_fragment_type", 1)
                        .build()
                        .call()
                        .getDataItem("msg_key_msg_fragment");
                break;
        }

        // On recreation the fragment manager restores the fragment it added before, so adding the
        // newly fetched one would show two; the fetched one is then dropped.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
