/*
 * Lets the user choose and order the functions of the home grid. The incoming selected list, empty
 * if absent, feeds the top grid, and the full list comes from HomeViewModel. Each entry of the
 * full list has isSelected set by whether its FC is in the selected list, and the "GD" entry is
 * left out. Adding or removing in the lower grid edits mSelectedList, and removing from the top
 * grid clears isSelected in the lower one, so both grids stay in step through FC. The static
 * isEdit flag switches both grids between viewing and editing: the edit button first turns it on,
 * then saves.
 */
package com.solbetix.lander.tracker.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.login.LoginUserManager;
import cn.solbetix.base.utils.ToastHelper;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;
import com.solbetix.lander.tracker.data.remote.model.SaveUserAPPFuns;
import com.solbetix.lander.tracker.edittab.DefaultItemCallback;
import com.solbetix.lander.tracker.edittab.FunctionAdapter;
import com.solbetix.lander.tracker.edittab.FunctionBlockAdapter;
import com.solbetix.lander.tracker.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the home function grid: the selected functions on top (reordered by long-press drag, the
 * "GD" tile fixed at the end), all functions below with add and remove buttons. Saving sends the
 * new order with SaveUserAPPFuns and tells the home page to reload.
 */
public class ComFunEditActivity extends BaseActivity {

    /**
     * Edit mode, read by the adapters and the drag callback.
     */
    public static boolean isEdit;

    /**
     * Selected functions in grid order; indexOf searches this list and save() numbers it.
     */
    private ArrayList<AppFunModel> mSelectedList;
    /**
     * Filled only by the observer; it exists from the start so the adapter can be built before
     * data arrives.
     */
    private List<AppFunModel> mAllList = new ArrayList<>();
    private FunctionBlockAdapter mBlockAdapter;
    private FunctionAdapter mAllAdapter;
    private TextView mTvEdit;
    private HomeViewModel mHomeViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_fun_edit);
        // The field is static and outlives instances, so it is reset here and every screen starts
        // in view mode.
        isEdit = false;
        mSelectedList = getIntent().getParcelableArrayListExtra(HomeFragment.NEW_FUN_LIST);
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }
        initView();
        addListener(R.id.rl_return, R.id.tv_fun_edit);
        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_fun_edit);
        mTvEdit = findViewById(R.id.tv_fun_edit);

        RecyclerView rvSelected = findViewById(R.id.rv_selected_fun);
        rvSelected.setLayoutManager(new GridLayoutManager(this, 4));
        mBlockAdapter = new FunctionBlockAdapter(this, mSelectedList);
        rvSelected.setAdapter(mBlockAdapter);
        new ItemTouchHelper(new DefaultItemCallback(mBlockAdapter)).attachToRecyclerView(rvSelected);
        mBlockAdapter.setOnItemRemoveListener(new FunctionBlockAdapter.OnItemRemoveListener() {
            @Override
            public void remove(AppFunModel model) {
                // The full list holds its own copies, so the removed function is found by code.
                for (AppFunModel fun : mAllList) {
                    if (fun.FC.equals(model.FC)) {
                        fun.isSelected = false;
                    }
                }
                mAllAdapter.notifyDataSetChanged();
            }
        });

        RecyclerView rvAll = findViewById(R.id.rv_all_fun);
        rvAll.setLayoutManager(new GridLayoutManager(this, 4));
        mAllAdapter = new FunctionAdapter(this, mAllList);
        rvAll.setAdapter(mAllAdapter);
        mAllAdapter.setOnItemAddListener(new FunctionAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(AppFunModel model) {
                if (model.isSelected) {
                    // A selected function is removed by its position, e.g. FC "B" at index 1 of
                    // [A, B, GD] leaves [A, GD].
                    mSelectedList.remove(indexOf(model.FC));
                } else {
                    // New functions go before the fixed "GD" tile.
                    int gd = indexOf("GD");
                    // With no GD in the list the function is appended: [A, GD] plus C gives [A, C,
                    // GD], while [A] plus C gives [A, C].
                    mSelectedList.add(gd < 0 ? mSelectedList.size() : gd, model);
                }
                mBlockAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Linear search by FC that returns -1 when the code is absent; the add branch turns -1 into an
     * append.
     */
    private int indexOf(String fc) {
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).FC.equals(fc)) {
                return i;
            }
        }
        return -1;
    }

    private void subscribeUI() {
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository()))
                .get(HomeViewModel.class);
        mHomeViewModel.getAllAPPFuns(mUser.UserId).observe(this, new Observer<List<AppFunModel>>() {
            @Override
            public void onChanged(@Nullable List<AppFunModel> appFunModels) {
                // The list is cleared and refilled rather than replaced, because the adapter was
                // built with this instance and the LiveData may deliver again.
                mAllList.clear();
                for (AppFunModel model : appFunModels) {
                    if ("GD".equals(model.FC)) {
                        continue;
                    }
                    // The mark is taken from the selected list as it stands when the data arrives,
                    // so every delivery redraws the lower grid's marks from it.
                    model.isSelected = indexOf(model.FC) >= 0;
                    mAllList.add(model);
                }
                mAllAdapter.notifyDataSetChanged();
            }
        });
    }

    private void save() {
        // The home grid is sorted by FNO, so the numbers follow the edited order.
        for (int i = 0; i < mSelectedList.size(); i++) {
            // Numbers start at 1 in grid order, so [A, C, GD] gets FNO 1, 2 and 3.
            mSelectedList.get(i).FNO = i + 1;
        }
        SaveUserAPPFuns saveUserAPPFuns = new SaveUserAPPFuns();
        saveUserAPPFuns.UserId = mUser.UserId;
        // The whole selected list is sent, so any GD entry goes along with its number.
        saveUserAPPFuns.APPFuns = mSelectedList;
        mLoadingDialog.show();
        // One observer for every save, so a later save does not add another.
        mHomeViewModel.saveUserAppFuns(saveUserAPPFuns).observe(this, mSaveObserver);
    }

    private final Observer<BaseModel> mSaveObserver = new Observer<BaseModel>() {
        @Override
        public void onChanged(@Nullable BaseModel model) {
            mLoadingDialog.dismiss();
            // Code 1 is the only success. Edit mode ends only then, so after a failure the user
            // stays in edit mode and can save again.
            if (model.Code == 1) {
                setEdit(false);
                ToastHelper.showToast(getString(R.string.toast_save_success));
                // The home page reloads its grid when it is told about the user again.
                LoginUserManager.refreshLoginUser(mUser);
            } else {
                ToastHelper.showToast(model.Message);
            }
        }
    };

    private void setEdit(boolean edit) {
        isEdit = edit;
        // Both grids are redrawn so the button label and every tile switch mode together.
        mTvEdit.setText(edit ? R.string.text_fun_edit_finish : R.string.text_fun_edit);
        mBlockAdapter.notifyDataSetChanged();
        mAllAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;
            case R.id.tv_fun_edit:
                // One button does both jobs: the first tap enters edit mode and the second saves.
                // Leaving edit mode waits for the save to succeed.
                if (isEdit) {
                    save();
                } else {
                    setEdit(true);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag so the next screen that reads it does not find it left on.
        isEdit = false;
        super.onDestroy();
    }
}
