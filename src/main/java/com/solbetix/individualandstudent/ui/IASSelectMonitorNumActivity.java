/*
 * Shows the family members from the intent in a vertical list and lets the user pick one as the
 * listening number. Tapping a member returns its chosen number under the extra selectListeningNum
 * with result code 112, then closes the screen. The back row closes the screen without setting a
 * result.
 */
package com.solbetix.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.ToastHelper;

import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.adapter.SelectMonitorNumAdapter;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.interfaces.OnAdapterItemClickLisener;

import java.util.ArrayList;

public class IASSelectMonitorNumActivity extends BaseActivity {
    private ArrayList<FamilyModel> mFamilyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_monitor_select);
        // Read as a Parcelable list. The same list backs both the adapter and the tap handler, so
        // positions match the entries shown.
        mFamilyList = getIntent().getParcelableArrayListExtra("mFamilyList");
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        SelectMonitorNumAdapter mSelectMonitorNumAdapter = new SelectMonitorNumAdapter(this, mFamilyList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mSelectMonitorNumAdapter);
        mSelectMonitorNumAdapter.setOnItemClickLitener(new OnAdapterItemClickLisener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                if (mFamilyList != null && position < mFamilyList.size()) {
                    // Tel decides whether a member can be chosen. A member with ShortNum 6 but no
                    // Tel is refused with a toast, and the screen stays open.
                    if (TextUtils.isEmpty(mFamilyList.get(position).Tel)) {
                        ToastHelper.showToast(getResources().getString(R.string.toast_not_set_listening_num));
                    } else {
                        Intent intent = new Intent();
                        // ShortNum takes priority over Tel, so a member with Tel 555 and ShortNum
                        // 6 returns 6.
                        if(!TextUtils.isEmpty(mFamilyList.get(position).ShortNum)){
                            intent.putExtra("selectListeningNum", mFamilyList.get(position).ShortNum);
                        }else{
                            intent.putExtra("selectListeningNum", mFamilyList.get(position).Tel);
                        }
                        setResult(112, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onAdapterItemLongClick(View view, int position) {
            }
        });

        // Only rl_return is registered here, so onClick handles no other view ids.
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_return == v.getId()) {
            finish();
        }
    }
}
