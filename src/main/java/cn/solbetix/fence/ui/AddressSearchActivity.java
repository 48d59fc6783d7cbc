/*
 * Screen for looking up an address by keyword and returning the chosen one to the caller. A
 * search, started from the button or the keyboard's search key, asks the "component_map" CC
 * component for matches on the main thread. The results replace the contents of mAddressList,
 * which the adapter shares, and the adapter is then refreshed. On a tap, an address without
 * coordinates is first resolved by placeId through the same component. A resolved or ready address
 * is then returned under ADDRESS with RESULT_OK.
 */
package cn.solbetix.fence.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Address;
import cn.solbetix.fence.R;
import cn.solbetix.fence.adapter.AddressSearchAdapter;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchActivity extends BaseActivity {
    private ImageView mIvClean;//清除搜索内容按钮
    private EditText mEtHeadSearchBody;//搜索内容
    private AddressSearchAdapter mAddressSearchAdapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place and then notified,
     * never reassigned.
     */
    private List<Address> mAddressList = new ArrayList<>();
    /**
     * Intent extra key for the selected Address in the result.
     */
    public static final String ADDRESS = "address";//传递的地址信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        initView();
        // Must run after initView, because the addListener override uses mEtHeadSearchBody, which
        // would still be null before that.
        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.iv_clean);
    }

    private void initView() {
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        mIvClean = (ImageView) findViewById(R.id.iv_clean);

        mEtHeadSearchBody = (EditText) findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only while the box has text.
                if (charSequence.length() > 0) {
                    mIvClean.setVisibility(View.VISIBLE);
                } else {
                    mIvClean.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        RecyclerView rvSearchResult = (RecyclerView) findViewById(R.id.rv_search_result);
        rvSearchResult.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAddressSearchAdapter = new AddressSearchAdapter(this, mAddressList);
        mAddressSearchAdapter.setOnItemClickListener(new AddressSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Address address) {
                // Latitude and longitude of exactly 0 and 0 are treated as "no coordinates yet",
                // so the map component is asked to resolve them from placeId before the address is
                // returned.
                if(address.latitude == 0 && address.longitude == 0){
                    mLoadingDialog.show();
                    CC.obtainBuilder("component_map")
                            .setActionName("map_search_address_for_latlon")
                            .addParam("map_search_address_placeid",address.placeId)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    mLoadingDialog.dismiss();
                                    if (result.isSuccess()) {
                                        // The coordinates are written into the tapped Address
                                        // itself, which is the same object held in mAddressList.
                                        Address addressBack = (Address) result.getDataItem("map_search_address_placeid_result");
                                        address.latitude = addressBack.latitude;
                                        address.longitude = addressBack.longitude;
                                        Intent intent = new Intent();
                                        intent.putExtra(ADDRESS, address);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }else{
                                        // No setResult happens on failure, so the caller gets the
                                        // default RESULT_CANCELED with no data.
                                        finish();
                                    }
                                }
                            });
                }else{
                    // The coordinates are already known, so the address is returned at once.
                    Intent intent = new Intent();
                    intent.putExtra(ADDRESS, address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        rvSearchResult.setAdapter(mAddressSearchAdapter);
    }

    @Override
    protected void addListener(int... ids) {
        super.addListener(ids);
        // The keyboard's search key calls search() without the empty-text and busy-dialog checks
        // that the search button applies.
        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (EditorInfo.IME_ACTION_SEARCH == i) {
                    search();
                }
                // Returning false lets the system go on with its default handling of the editor
                // action.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_clean) {
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
        } else if (id == R.id.tv_head_search_btn) {
            // Ignores a tap while a request is still showing the loading dialog, so searches do
            // not overlap.
            if (mLoadingDialog.isShow()) {
                return;
            }
            // Text that is blank once trimmed starts no search.
            if (mEtHeadSearchBody.getText().toString().trim().length() == 0) {
                return;
            }
            search();
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // The keyboard is hidden first so the loading dialog and the results are not covered.
        closeKeyboard();
        mLoadingDialog.show();
        CC.obtainBuilder("component_map")
                .setActionName("map_search_address")
                .addParam("fence_key_search_keyword", mEtHeadSearchBody.getText().toString().trim())
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        // On failure the old results stay in the list unchanged; only the dialog
                        // is dismissed.
                        if (result.isSuccess()) {
                            List<Address> result1 = (List<Address>) result.getDataItem("map_key_address_search_result");
                            // Clearing and then calling addAll replaces the shared list's contents
                            // in place, and notifyDataSetChanged then redraws every row.
                            mAddressList.clear();
                            mAddressList.addAll(result1);
                            mAddressSearchAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
