/*
 * Searches in one of three modes chosen from the launching Intent: a local filter over a passed-in
 * agent map, a remote device search for location picking, or a remote device search that also
 * loads menu data. onCreate fixes the mode first, then builds views, wires listeners, loads saved
 * history and observes the view model's loading flag. search() is the single entry point for the
 * keyboard search key, the search button and history taps. A picked agent or device is returned
 * through setResult, or, when a callId was passed, the device is sent through CC in onDestroy.
 * finish() saves at most 50 history entries under a per-mode, per-account key.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.device.R;
import cn.solbetix.device.adapter.DeviceListAdapter;
import cn.solbetix.device.adapter.DeviceLocationAdapter;
import cn.solbetix.device.adapter.SimpleAgentListAdapter;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.AgentModel;
import cn.solbetix.device.data.remote.model.DeviceListModel;
import cn.solbetix.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索设备列表界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private DeviceListViewModel mDeviceListViewModel;
    private EditText mEtHeadSearchBody;
    private DeviceListAdapter mDeviceListAdapter;
    private List<Device> mDeviceList = new ArrayList<>();
    private Map<String, Menu> menuMap = new HashMap<>();
    /**
     * Backs SimpleAgentListAdapter by reference, so it is cleared and refilled in place and then
     * the adapter is notified; it is never replaced.
     */
    private List<AgentModel> mAgentSearchResult = new ArrayList<>();//搜索结果的数据

    private SimpleAgentListAdapter mSimpleAgentListAdapter;

    private List<String> mSearchHistory = new ArrayList<>();
    private ArrayAdapter<String> mHistoryAdapter;
    private View mRlHistoryContent;
    private View mIvClean;
    /**
     * Mirrors the view model's loading flag; search() and the clean button do nothing while it is
     * true.
     */
    private boolean mIsLoading;
    private boolean mIsAgentList = false;
    /**
     * Present only in agent mode; it is the whole set that searchAgent filters locally.
     */
    private Map<Integer, AgentModel> mAgentModelMap;

    /**
     * Holds the LiveData from the first remote search; the observer is attached only in that first
     * call.
     */
    private LiveData<DeviceListModel> mVirSortField;  // 列表数据
    /**
     * Set only by an item tap on a device that has coordinates; onDestroy reads it to build the CC
     * result.
     */
    private Device mDevice = null;
    // 定位
    private DeviceLocationAdapter locAdapter;
    private boolean isFromDevivceLoc;
    /**
     * When non-null, item taps set no Activity result, and the selected device is delivered
     * through CC instead.
     */
    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Intent intent = getIntent();
        mCallId = intent.getStringExtra("callId");
        // Stays null when the extra is absent, which leaves agent mode off.
        mAgentModelMap = (HashMap<Integer, AgentModel>) intent.getSerializableExtra("AGENT_LIST");
        mIsAgentList = (mAgentModelMap != null);
        // Any non-empty FromDeviceLoc value turns on location mode, but agent mode wins when both
        // are present, both here and in search().
        isFromDevivceLoc = !TextUtils.isEmpty(intent.getStringExtra("FromDeviceLoc"));
        // initView must run first, because addListener uses mEtHeadSearchBody and mIvClean, and
        // initData uses mHistoryAdapter and mRlHistoryContent. subscribeUI creates the view model
        // that the remote searches need.
        initView();
        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.iv_delete_history, R.id.iv_clean);
        initData();
        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);

        mEtHeadSearchBody =  findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.setHint(mIsAgentList ? R.string.agentlist_hint_input_agent_name : R.string.search_device_list_hint);
        mRlHistoryContent =  findViewById(R.id.rl_history_content);
        ListView lvHistoryList = findViewById(R.id.lv_search_history_list);

        mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSearchHistory);
        lvHistoryList.setAdapter(mHistoryAdapter);
        lvHistoryList.setOnItemClickListener(mOnHistoryItemClickListener);

        mIvClean = findViewById(R.id.iv_clean);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mIsAgentList) {
            mSimpleAgentListAdapter = new SimpleAgentListAdapter(this, mAgentSearchResult);
            recyclerView.setAdapter(mSimpleAgentListAdapter);
            mSimpleAgentListAdapter.setOnItemClickLitener(new SimpleAgentListAdapter.OnItemClickLitener() {
                @Override
                public void onItemSearchClick(AgentModel model) {
                    // Agents with a total device count of zero are refused with a toast, and the
                    // screen stays open.
                    if (model.TerAllCount == 0) {
                        ToastHelper.showToast(getString(R.string.agentlist_click_as_no_devices));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("AgentID", model.AgentID);
                        intent.putExtra("AgentName", model.AgentName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else if (isFromDevivceLoc) {
            //当来自定位，则显示定位搜索适配器
            locAdapter = new DeviceLocationAdapter(this);
            recyclerView.setAdapter(locAdapter);
            locAdapter.setOnItemClickListener(new DeviceLocationAdapter.OnItemClickListener() {
                @Override
                public void onClick(final Device item) {
                    // Taps are ignored while a request is in flight, so a selection cannot be made
                    // from a list about to be replaced.
                    if (mLoadingDialog.isShow()) {
                        return;
                    }
                    // Only when both coordinates are exactly 0.0 is the device rejected; a device
                    // with LA 0.0 and LO 12.5 is accepted.
                    if (item.LA == 0.0 && item.LO == 0.0) {//error point
                        ToastHelper.showToast(getString(R.string.device_no_location));
                        return;
                    }
                    mDevice = item;
                    // Without a callId the device goes back through setResult; with one, finish()
                    // leads to onDestroy, which sends mDevice through CC.
                    if (mCallId == null) {
                        Intent intent = new Intent();
                        intent.putExtra("device_selected", item);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });
        } else {
            // The adapter shares mDeviceList and menuMap with this class, so clearing or refilling
            // them followed by notifyDataSetChanged refreshes the list.
            mDeviceListAdapter = new DeviceListAdapter(this, mDeviceList, menuMap, mUser);
            recyclerView.setAdapter(mDeviceListAdapter);
            mDeviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(final Device item) {
                    if (mLoadingDialog.isShow()) {
                        return;
                    }
                    if (item.LA == 0.0 && item.LO == 0.0) {//error point
                        ToastHelper.showToast(getString(R.string.device_no_location));
                        return;
                    }
                    mDevice = item;
                    if (mCallId == null) {
                        Intent intent = new Intent();
                        intent.putExtra("device_selected", item);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public void addListener(int... viewIds) {
        super.addListener(viewIds);
        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clean icon is shown only while the box holds text, so clearing the text by
                // any route hides it again.
                if (s.length() > 0) {
                    mIvClean.setVisibility(View.VISIBLE);
                } else {
                    mIvClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /*键盘上的搜索键*/
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // The search key runs the same search() as the button and history taps.
                    search();
                }
                // Returning false leaves the IME's default handling of the action in place.
                return false;
            }
        });
    }

    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String s = mSearchHistory.get(position);
            mEtHeadSearchBody.setText(s);
            mEtHeadSearchBody.setSelection(s.length());
            mIvClean.setVisibility(View.VISIBLE);
            search();
        }
    };

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.rl_return) {
            finish();

        } else if (id == R.id.tv_head_search_btn) {
            search();

        } else if (id == R.id.iv_clean) {
            // Clearing is refused during loading so that a pending response is not mixed with a
            // reset screen.
            if (mIsLoading) {
                return;
            }
            // Device results are cleared only when the device-list adapter exists; otherwise agent
            // results are cleared. Location-mode results are left as they are.
            if ((mDeviceList.size() > 0) && (mDeviceListAdapter != null)) {
                mDeviceList.clear();
                menuMap.clear();
                mDeviceListAdapter.notifyDataSetChanged();
            } else if (mAgentSearchResult.size() > 0) {
                mAgentSearchResult.clear();
                mSimpleAgentListAdapter.notifyDataSetChanged();
            }
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            // The history panel reappears only if there is something to show.
            if (mSearchHistory.size() > 0) {
                mRlHistoryContent.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.iv_delete_history) {
            // This key expression must match the one in initData and finish, or deleting would
            // clear a different entry from the one that is loaded and saved.
            String key = mIsAgentList ? "agentSearchHistory" : isFromDevivceLoc ? "deviceLocHistory" : getLocalClassName();
            // An empty string is read back by initData as no history, so the panel stays hidden on
            // the next launch.
            SPUtil.putString(key + mUser.UserAccount, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }


    private void initData() {
        String key = mIsAgentList ? "agentSearchHistory" : isFromDevivceLoc ? "deviceLocHistory" : getLocalClassName();
        String history = SPUtil.getString(key + mUser.UserAccount, null);
        if (history != null && !history.isEmpty()) {
            // A stored "abc,def," splits to ["abc","def"], because String.split drops the trailing
            // empty string left by the comma that finish() appends.
            String[] split = history.split(",");
            mRlHistoryContent.setVisibility(View.VISIBLE);
            final boolean rtlLayout = MultilingualUtil.rtlLayout();
            for (String s : split) {
                if (rtlLayout) {
                    mSearchHistory.add("\u200f" + s);
                } else {
                    mSearchHistory.add(s);
                }
            }
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void subscribeUI() {
        DeviceRepository repository = new DeviceRepository();
        mDeviceListViewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(repository)).get(DeviceListViewModel.class);
        // The loading flag drives both the shared dialog and mIsLoading, which gates search(), the
        // clean button and item taps.
        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    private void search() {
        if (mIsLoading) {
            return;
        }
        // Old results are cleared before the new query, so stale rows do not stay visible while
        // waiting; the adapter null checks skip modes whose adapter was never created.
        if ((mDeviceList.size() > 0) && (mDeviceListAdapter != null)) {
            mDeviceList.clear();
            menuMap.clear();
            mDeviceListAdapter.notifyDataSetChanged();
        } else if ((mAgentSearchResult.size() > 0) && (mSimpleAgentListAdapter != null)) {
            mAgentSearchResult.clear();
            mSimpleAgentListAdapter.notifyDataSetChanged();
        }
        // The keyboard is closed even when the query turns out blank.
        closeKeyboard();
        String s = mEtHeadSearchBody.getText().toString().trim();
        if (s.isEmpty()) {
            return;
        }
        if (mIsAgentList) {
            searchAgent(s.contains("\u200f") ? s.replace("\u200f", "") : s);
        } else if (isFromDevivceLoc) {
            searchDeviceLoc(s.contains("\u200f") ? s.replace("\u200f", "") : s);
        } else {
            searchDevice(s.contains("\u200f") ? s.replace("\u200f", "") : s);
        }
        // Both the plain and the prefixed form are removed before re-inserting, so one search
        // leaves a single entry. With history ["a","b"], searching "b" gives ["b","a"].
        if (mSearchHistory.contains(s)) {
            mSearchHistory.remove(s);
        }
        if (mSearchHistory.contains("\u200f" + s)) {
            mSearchHistory.remove("\u200f" + s);
        }
        mSearchHistory.add(0, s);
        mHistoryAdapter.notifyDataSetChanged();
        // The history panel is hidden once results are requested.
        mRlHistoryContent.setVisibility(View.GONE);
    }

    private void searchDevice(String searchValue) {
        // The first query creates the LiveData and registers an observer bound to this Activity's
        // lifecycle.
        if (mVirSortField == null) {
            mVirSortField = mDeviceListViewModel.getDeviceList(1, 30,
                    mUser.UserId, "0", searchValue,
                    String.valueOf(mUser.AgentId));
            mVirSortField.observe(this, new Observer<DeviceListModel>() {
                @Override
                public void onChanged(DeviceListModel deviceListModel) {
                    // Each emission replaces the whole list instead of appending to it.
                    mDeviceList.clear();
                    menuMap.clear();
                    // Success needs Code 1, non-null Data, and non-empty TerItems and FunItems;
                    // any other response empties the list and shows an error toast.
                    if (deviceListModel.Code == 1 && deviceListModel.Data != null && deviceListModel.Data.TerItems.size() > 0 && deviceListModel.Data.FunItems.size() > 0) {
                        mDeviceList.addAll(deviceListModel.Data.TerItems);
                        for (Menu menu : deviceListModel.Data.FunItems) {
                            // Menus are keyed by menu.FC + menu.TTID, and a later menu with the
                            // same key overwrites an earlier one.
                            menuMap.put(menu.FC + menu.TTID, menu);
                        }
                    } else {
                        ToastHelper.showToast(getString(R.string.search_device_list_error_text));
                    }
                    mDeviceListAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mVirSortField = mDeviceListViewModel.getDeviceList(1, 30,
                    mUser.UserId, "0", searchValue,
                    String.valueOf(mUser.AgentId));
        }
    }

    //搜索定位
    private void searchDeviceLoc(String searchValue) {
        if (mVirSortField == null) {
            mVirSortField = mDeviceListViewModel.getDeviceList(1, 30,
                    mUser.UserId, "0", searchValue,
                    String.valueOf(mUser.AgentId));
            mVirSortField.observe(this, new Observer<DeviceListModel>() {
                @Override
                public void onChanged(DeviceListModel deviceListModel) {
                    mDeviceList.clear();
                    // Location mode needs only TerItems; FunItems and menuMap are not used.
                    if (deviceListModel.Code == 1 && deviceListModel.Data != null && deviceListModel.Data.TerItems.size() > 0) {
                        mDeviceList.addAll(deviceListModel.Data.TerItems);
                    } else {
                        ToastHelper.showToast(getString(R.string.search_device_list_error_text));
                    }
                    // The location adapter receives the list through setData, not through a notify
                    // call.
                    locAdapter.setData(mDeviceList);
                }
            });
        } else {
            mVirSortField = mDeviceListViewModel.getDeviceList(1, 30,
                    mUser.UserId, "0", searchValue,
                    String.valueOf(mUser.AgentId));
        }
    }

    /**
     * 在本地搜索代理列表
     *
     * @param searchValue 搜索关键字
     */
    private void searchAgent(String searchValue) {
        if (mAgentModelMap == null) {
            ToastHelper.showToast(getString(R.string.no_data));
        }
        // Results are cleared first, so each local search starts from the full agent map.
        mAgentSearchResult.clear();
        for (AgentModel agentModel : mAgentModelMap.values()) {
            LogUtil.e(searchValue + ":" + agentModel.AgentName);
            // Matching is a case-insensitive full match or a case-sensitive substring match. For
            // the name "Alpha", the query "alpha" matches, "Alp" matches, and "alp" does not.
            if (agentModel.AgentName.equalsIgnoreCase(searchValue) || agentModel.AgentName.contains(searchValue)) {
                mAgentSearchResult.add(agentModel);
            }
        }
        // A toast is shown when nothing matches, and the empty list is still pushed to the
        // adapter.
        if (mAgentSearchResult.size() == 0) {
            ToastHelper.showToast(getString(R.string.agentlist_not_find_you_need_agent_name));
        }
        mSimpleAgentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        List<String> history;
        /*保留50条*/
        if (mSearchHistory.size() > 50) {
            // Because the newest entries come first, this keeps the 50 most recent; subList is a
            // view of mSearchHistory.
            history = mSearchHistory.subList(0, 50);
        } else {
            history = mSearchHistory;
        }
        // Each entry is followed by a comma, so ["x","y"] is saved as "x,y,", which initData reads
        // back as two entries.
        StringBuffer sb = new StringBuffer();
        for (String s : history) {
            // Only plain text is stored; initData adds the prefix again when the layout is RTL at
            // load time.
            if (s.contains("\u200f")) {
                s = s.replace("\u200f", "");
            }
            sb.append(s);
            sb.append(",");
        }
        String key = mIsAgentList ? "agentSearchHistory" : isFromDevivceLoc ? "deviceLocHistory" : getLocalClassName();
        // Saving here means every way of leaving the screen, whether the return button, an item
        // pick or a system back that reaches finish(), writes the history.
        SPUtil.putString(key + mUser.UserAccount, sb.toString());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 注册的 callId 存在时, 则需要为 ccResult 中的 callId 赋对应值
        String callId = mCallId;
        if (callId != null && isFinishing()) {

            // Null when the user left without tapping a device that has coordinates, which leads
            // to the error result below.
            Device data = mDevice;
            if (data != null) {
                // The selected device is returned only when the activity is destroyed for good,
                // not when the system recreates it. Leaving without a selection sends an error
                // result, so the caller is always answered once.
                CC.sendCCResult(callId, CCResult.success("map_key_selected_device", data));
            } else {
                CC.sendCCResult(callId, CCResult.error(""));
            }
        }
        super.onDestroy();
    }
}
