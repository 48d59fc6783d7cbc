/*
 * Lets the user pick a server entry from a list and applies it at once: the tap sets the static
 * NetRequest.sBaseUrl, saves the chosen index under "ip_selected" with SPUtil, returns RESULT_OK
 * to the caller and closes. The list entries come from initData, which must fill ipList before the
 * adapter is built in onCreate.
 */
package cn.solbetix.user.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.R;
import cn.solbetix.user.adapter.IPListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeIPActivity extends BaseActivity {

    /**
     * Filled once by initData; positions in it are the indexes stored under "ip_selected".
     */
    private List<String> ipList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_ip);
        initData();
        RecyclerView recyclerview = findViewById(R.id.rv_ip_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        IPListAdapter adapter = new IPListAdapter(ipList);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new IPListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the 0-based index into ipList, 0 to 16 for the 17 entries; index 1
                // takes the first branch and every other index the second.
                if (position == 1) {
                    NetRequest.sBaseUrl = "https://www.tracker-vendor.example/";
                } else {
                    NetRequest.sBaseUrl = "https://www.tracker-vendor.example/";
                }
                // Only the index is saved, not the URL.
                SPUtil.putInt("ip_selected", position);
                // RESULT_OK tells the calling screen a choice was made; the back button finishes
                // without setting it.
                setResult(RESULT_OK);
                finish();
            }
        });
        addListener(R.id.rl_return);
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(R.string.user_select_language_title);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        }
    }


    /**
     * Adds the display strings in a fixed order; that order defines which index each entry gets.
     */
    private void initData() {
        ipList.add(getString(R.string.user_language_ar));
        ipList.add(getString(R.string.user_language_zh));
        ipList.add(getString(R.string.user_language_hk));
        ipList.add(getString(R.string.user_language_en));
        ipList.add(getString(R.string.user_language_fr));
        ipList.add(getString(R.string.user_language_de));
        ipList.add(getString(R.string.user_language_hi));
        ipList.add(getString(R.string.user_language_id));
        ipList.add(getString(R.string.user_language_ja));
        ipList.add(getString(R.string.user_language_ko));
        ipList.add(getString(R.string.user_language_fa));
        ipList.add(getString(R.string.user_language_pt));
        ipList.add(getString(R.string.user_language_ru));
        ipList.add(getString(R.string.user_language_es));
        ipList.add(getString(R.string.user_language_th));
        ipList.add(getString(R.string.user_language_vi));
        ipList.add(getString(R.string.user_language_other));
    }
}
