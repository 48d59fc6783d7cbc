/*
 * Shows an agent hierarchy as an expandable list with a breadcrumb grid for climbing back up, and
 * returns the picked agent's id and name to the caller. Data arrives through AgentListViewModel.
 * Each load indexes every agent by id in mAgentModelMap, links children to parents and finds the
 * lowest-level agents to use as roots. A forced refresh or a change of user resets the view to
 * those roots. The first load of a session otherwise restores breadcrumbs, row states and scroll
 * position from AgentDatabase and SPUtil, and later loads swap fresh objects into the current
 * rows. finish() always writes that state back first, so the next opening resumes where this one
 * ended.
 */
package cn.solbetix.device.ui;

import android.animation.Animator;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.adapter.AgentListAdapter;
import cn.solbetix.device.adapter.ParentAgentAdapter;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.local.AgentBean;
import cn.solbetix.device.data.local.AgentDatabase;
import cn.solbetix.device.data.local.ParentBean;
import cn.solbetix.device.data.remote.model.AgentModel;
import cn.solbetix.device.viewmodel.AgentListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with the search request and checked in onActivityResult to recognise the search
     * screen's answer.
     */
    private static final int AGENT_SEARCH_REQUEST_CODE = 33125;
    private RecyclerView mRvAgentBranchNode;
    /**
     * Rows shown by mAgentListAdapter; the adapter holds this same list, so it is always changed
     * in place and followed by notifyDataSetChanged rather than replaced.
     */
    List<AgentModel> mAgentList = new ArrayList<>();
    private AgentListAdapter mAgentListAdapter;
    private GridView mGvAgentRootNode;
    private ParentAgentAdapter mParentAgentAdapter;
    /**
     * Breadcrumb chain shown by mParentAgentAdapter, ordered from the top ancestor to the level
     * whose children are listed; the last entry is the current level.
     */
    List<AgentModel> mParentAgentList = new ArrayList<>();
    /**
     * Every agent from the latest load keyed by AgentID; used to resolve ParentID links, to map
     * cached ids back to objects and as the data handed to the search screen.
     */
    HashMap<Integer, AgentModel> mAgentModelMap = new HashMap<>();
    /**
     * Mirrors the view model's loading flag so the search button is ignored while a load is
     * running.
     */
    private boolean mIsLoading = false;
    private TextView mTvReturnToPreviousLevel;
    private ImageView mIvBackToTop;
    private AgentListViewModel mAgentListViewModel;
    boolean forceRefresh = false;//放弃缓存标志
    boolean isF = true;//首次加载标志
    private ImageView mIvHeadAgent;
    /**
     * Multiplier for the refresh icon's target angle; it grows by one per animation so each run
     * ends one full turn further on.
     */
    private int count = 1;
    private boolean animEnd = true;//动画是否已结束标志
    private AnimationSet animationSet_out;
    private AnimationSet animationSet_in;
    /**
     * Static, so the value outlives this activity instance and a reopened screen can tell whether
     * the same user is loading again.
     */
    private static int runTemp = 0;//软件运行期间上次加载的UserId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        initView();
        addListener(R.id.rl_return, R.id.tv_return_to_previous_level, R.id.iv_back_to_top, R.id.iv_head_agent, R.id.iv_head_right);
        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.agentlist_title);
        ImageView mIvHeadRight = findViewById(R.id.iv_head_right);
        mIvHeadRight.setVisibility(View.VISIBLE);
        mIvHeadAgent = findViewById(R.id.iv_head_agent);
        mIvHeadAgent.setVisibility(View.VISIBLE);
        mIvHeadAgent.setImageResource(R.mipmap.icon_reload);

        mRvAgentBranchNode = findViewById(R.id.rv_agent_branch_node);
        mRvAgentBranchNode.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAgentListAdapter = new AgentListAdapter(this, mAgentList);
        mAgentListAdapter.setOnItemClickLitener(new AgentListAdapter.OnItemClickLitener() {
            @Override
            public void parentShow(AgentModel parent) {
                mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                mGvAgentRootNode.setVisibility(View.VISIBLE);
                for (AgentModel agent : mParentAgentList) {
                    // Old breadcrumb entries are reset to state 1 before the list is cleared, so
                    // agents dropped from the chain do not keep another state.
                    agent.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(parent);
                mParentAgentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemSearchClick(AgentModel agentModel) {
                Intent intent = new Intent();
                intent.putExtra("AgentID", agentModel.AgentID);
                intent.putExtra("AgentName", agentModel.AgentName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRvAgentBranchNode.setAdapter(mAgentListAdapter);
        mGvAgentRootNode = findViewById(R.id.gv_agent_root_node);
        mParentAgentAdapter = new ParentAgentAdapter(mParentAgentList, this);
        mGvAgentRootNode.setAdapter(mParentAgentAdapter);
        mGvAgentRootNode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last breadcrumb is the level already shown, so tapping it changes nothing.
                if (position == mParentAgentList.size() - 1) return;
                AgentModel clickAgent = mParentAgentList.get(position);
                // Collapses the rows being replaced, so their subtrees are marked state 1 before
                // they leave the list.
                for (AgentModel agentModel : mAgentList) {
                    closeChild(agentModel);
                }
                mAgentList.clear();
                mAgentList.addAll(clickAgent.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();
                for (AgentModel agentModel : mParentAgentList) {
                    agentModel.state = 1;
                }
                mParentAgentList.clear();
                // Rebuilds the chain so it ends at the tapped agent, dropping every deeper crumb.
                getParentAgents(clickAgent);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });
        mTvReturnToPreviousLevel = findViewById(R.id.tv_return_to_previous_level);

        //动画：用于显示和隐藏回到顶部按钮
        animationSet_out = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_out);
        animationSet_in = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_in);

        //回到顶部
        mIvBackToTop = findViewById(R.id.iv_back_to_top);
        mIvBackToTop.setVisibility(View.GONE);
        // Starts the hide animation right away, so the button begins in its hidden form as well as
        // GONE.
        mIvBackToTop.startAnimation(animationSet_out);
        mRvAgentBranchNode.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                if (dy < 0) {//向上
                    // Scrolling up shows the button only when more than ten rows are above the
                    // first visible one, for example from position 11 onward.
                    if (firstVisibleItemPosition > 10 && mIvBackToTop.getVisibility() == View.GONE) {
                        mIvBackToTop.setVisibility(View.VISIBLE);
                        mIvBackToTop.startAnimation(animationSet_in);
                    }
                } else {//向下
                    if (mIvBackToTop.getVisibility() == View.VISIBLE) {
                        mIvBackToTop.startAnimation(animationSet_out);
                        mIvBackToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Walks up through ParentID lookups, inserting each agent at the front, so the list reads root
     * first. For example, C with parent B and B with parent A, where A's ParentID is not in the
     * map, gives [A, B, C]. The return value is always null; only the side effect on
     * mParentAgentList matters.
     */
    private AgentModel getParentAgents(AgentModel agentModel) {
        if (agentModel != null) {
            agentModel.state = 1;
            mParentAgentList.add(0, agentModel);
            AgentModel parent = mAgentModelMap.get(agentModel.ParentID);
            return getParentAgents(parent);
        } else {
            return null;
        }
    }

    /**
     * Marks an agent with children as state 1 and recurses only into children whose state is 0, so
     * subtrees already in another state are left alone. Agents without a sub-list keep their
     * state.
     */
    public void closeChild(AgentModel agentModel) {
        if (agentModel.subAgentList == null) return;
        agentModel.state = 1;
        for (AgentModel agent : agentModel.subAgentList) {
            if (agent.state == 0) {
                closeChild(agent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            if (mIsLoading) return;
            Intent intent = new Intent(this, SearchActivity.class);
            // The whole id map goes to the search screen, whose answer comes back through
            // onActivityResult.
            intent.putExtra("AGENT_LIST", mAgentModelMap);
            startActivityForResult(intent, AGENT_SEARCH_REQUEST_CODE);
        } else if (id == R.id.tv_return_to_previous_level) {
            // With no breadcrumbs there is no level to return to, so the controls are hidden.
            if (mParentAgentList.isEmpty()) {
                mTvReturnToPreviousLevel.setVisibility(View.GONE);
                mGvAgentRootNode.setVisibility(View.GONE);
                return;
            }
            // One breadcrumb means the top is reached.
            if (mParentAgentList.size() <= 1) {
                // Back at the top, the list shows the root agent itself followed by its children,
                // and the root is set to state 0 so it appears opened.
                AgentModel firstAgent = mParentAgentList.get(0);
                for (AgentModel agentModel : mAgentList) {
                    closeChild(agentModel);
                }
                mAgentList.clear();
                mAgentList.add(firstAgent);
                mAgentList.addAll(firstAgent.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();
                for (AgentModel agentModel : mParentAgentList) {
                    agentModel.state = 1;
                }
                mParentAgentList.clear();
                firstAgent.state = 0;
                mTvReturnToPreviousLevel.setVisibility(View.GONE);
                mGvAgentRootNode.setVisibility(View.GONE);
            } else {
                // With two or more crumbs, the second-to-last is the level above the current one;
                // its children become the rows and the chain is rebuilt to end at it.
                AgentModel clickAgent = mParentAgentList.get(mParentAgentList.size() - 2);
                for (AgentModel agentModel : mAgentList) {
                    closeChild(agentModel);
                }
                mAgentList.clear();
                mAgentList.addAll(clickAgent.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();
                for (AgentModel agentModel : mParentAgentList) {
                    agentModel.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(clickAgent);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.iv_back_to_top) {
            mRvAgentBranchNode.scrollToPosition(0);
        }else if (id == R.id.iv_head_agent) {
            // The flag makes the list observer below reset to the root agents and drop the cached
            // view when the reloaded data arrives.
            forceRefresh = true;//放弃缓存标志
            mAgentListViewModel.getAgentList(mUser.AgentId, mUser.UserAccount);
            refreshAnim();//动画
        }
    }

    private void subscribeUI() {
        AgentListViewModel.Factory factory = new AgentListViewModel.Factory(new DeviceRepository());
        mAgentListViewModel = ViewModelProviders.of(this, factory).get(AgentListViewModel.class);
        // The loading flag drives the shared loading dialog and mIsLoading, which blocks the
        // search button.
        mAgentListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                mIsLoading = isLoading;
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mAgentListViewModel.getAgentList(mUser.AgentId, mUser.UserAccount).observe(this, new Observer<List<AgentModel>>() {
            @Override
            public void onChanged(List<AgentModel> agentModels) {
                // Collects the roots, meaning every agent with the smallest AgentLevel. For levels
                // 3, 2, 2 and 5 it keeps the two level-2 agents: the 3 starts the list, the first
                // 2 clears it, and the next 2 is added.
                List<AgentModel> list = new ArrayList<>();
                int minId = Integer.MAX_VALUE;
                for (AgentModel agent : agentModels) {
                    // Each agent starts at state 2; the next loop raises any agent that gains a
                    // child to state 1.
                    agent.state = 2;
                    mAgentModelMap.put(agent.AgentID, agent);
                    if (agent.AgentLevel < minId) {
                        minId = agent.AgentLevel;
                        list.clear();
                        list.add(agent);
                    } else if (agent.AgentLevel == minId) {
                        list.add(agent);
                    }
                }
                // Second pass, because a parent may appear after its child in the data; the first
                // pass must have filled the map before links can be resolved.
                for (AgentModel agent : agentModels) {
                    AgentModel parent = mAgentModelMap.get(agent.ParentID);
                    if (parent != null) {
                        if (parent.subAgentList == null) {
                            parent.subAgentList = new ArrayList<>();
                        }
                        parent.subAgentList.add(agent);
                        parent.state = 1;
                    }
                }

                // A forced refresh or a different user since the last load discards cached state;
                // empty data leaves the list empty.
                if (forceRefresh || runTemp != mUser.UserId) {
                    runTemp = mUser.UserId;
                    forceRefresh = false;
                    mAgentList.clear();
                    mParentAgentList.clear();
                    mAgentList.addAll(list);
                    mAgentListAdapter.notifyDataSetChanged();
                    mParentAgentAdapter.notifyDataSetChanged();
                    mTvReturnToPreviousLevel.setVisibility(View.GONE);
                    mGvAgentRootNode.setVisibility(View.GONE);
                    // The short delay lets the adapter lay out the new rows before the first one
                    // is expanded through the adapter's own click handling.
                    if (!mAgentList.isEmpty() && mAgentList.get(0).state != 0) {//第一个节点未展开时，模拟点击展开其子节点
                        mRvAgentBranchNode.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAgentListAdapter.itemClick(0, false);
                            }
                        }, 10);
                    }
                } else {
                    // On the first load of this instance for the same user, the saved view is
                    // restored; any later load keeps the current view and swaps in the fresh
                    // objects.
                    if (isF) {//首次加载
                        isF = false;
                        getParentCache(list);
                    } else {//刷新数据
                        refreshData();
                    }
                }
            }
        });
    }

    /**
     * Replaces each shown row with the newly loaded object of the same AgentID and copies the old
     * row's state onto it. Rows whose id no longer exists are dropped, and if none remain the old
     * rows are kept. The breadcrumbs are remapped the same way, and missing ids are simply
     * removed.
     */
    private void refreshData() {
        List<AgentModel> list = new ArrayList<>();
        for (AgentModel agent : mAgentList){
            if (mAgentModelMap.containsKey(agent.AgentID)){
                AgentModel newAgent = mAgentModelMap.get(agent.AgentID);
                newAgent.state = agent.state;
                list.add(newAgent);
            }
        }
        if (list.size() > 0) {
            mAgentList.clear();
            mAgentList.addAll(list);
        }

        list.clear();
        for (AgentModel agent : mParentAgentList) {
            if (mAgentModelMap.containsKey(agent.AgentID)) {
                list.add(mAgentModelMap.get(agent.AgentID));
            }
        }
        mParentAgentList.clear();
        mParentAgentList.addAll(list);

        mAgentListAdapter.notifyDataSetChanged();
        mParentAgentAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the breadcrumb chain from the stored ids that still exist in the new data, showing
     * the breadcrumb controls only when something was stored, then restores the rows.
     */
    private void getParentCache(List<AgentModel> list) {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.UserAccount);
        LiveData<List<ParentBean>> parentList = agentDatabase.getParentList();
        parentList.observe(this, new Observer<List<ParentBean>>() {
            @Override
            public void onChanged(List<ParentBean> parentBeans) {
                if (parentBeans != null && parentBeans.size() > 0) {
                    mParentAgentList.clear();
                    for (ParentBean agent : parentBeans) {
                        if (mAgentModelMap.containsKey(agent.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(agent.agentid);
                            mParentAgentList.add(agentModel);
                        }
                    }
                    mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                    mGvAgentRootNode.setVisibility(View.VISIBLE);
                }
            }
        });
        getAgentCache(list);
    }

    /**
     * Restores rows with their stored states and falls back to the computed root list when nothing
     * was cached. It then scrolls to the position saved for this account and expands the first row
     * when its state is not 0.
     */
    private void getAgentCache(List<AgentModel> list) {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.UserAccount);
        LiveData<List<AgentBean>> agentList = agentDatabase.getAgentList();
        agentList.observe(this, new Observer<List<AgentBean>>() {
            @Override
            public void onChanged(List<AgentBean> agentBeans) {
                if (agentBeans != null && agentBeans.size() > 0) {
                    for (AgentBean agent : agentBeans) {
                        if (mAgentModelMap.containsKey(agent.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(agent.agentid);
                            agentModel.state = agent.state;
                            mAgentList.add(agentModel);
                        }
                    }
                } else {
                    mAgentList.addAll(list);
                }
                mAgentListAdapter.notifyDataSetChanged();
                mParentAgentAdapter.notifyDataSetChanged();

                // The key includes the account, so each user's scroll position is kept apart; 0 is
                // used when nothing was saved.
                int firstVisiblePosition = SPUtil.getInt("firstVisibleItemPosition" + mUser.UserAccount, 0);
                mRvAgentBranchNode.scrollToPosition(firstVisiblePosition);
                if (mAgentList.size() > 0 && mAgentList.get(0).state != 0) {//第一个节点未展开时，模拟点击展开其子节点
                    mRvAgentBranchNode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAgentListAdapter.itemClick(0, false);
                        }
                    }, 10);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed search result is passed straight through to this screen's caller, and this
        // screen closes with it.
        if (requestCode == AGENT_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // State is saved before closing on every path that ends in finish(): the return button, a
        // picked row and a forwarded search result.
        saveCache();
        super.finish();
    }

    private void saveCache() {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.UserAccount);
        // The table is cleared first so rows from an earlier save do not mix with this one; an
        // empty list or chain leaves it empty.
        agentDatabase.cleanTable();

        List<ParentBean> parentList = new ArrayList<>();
        for (AgentModel agent : mParentAgentList) {
            parentList.add(new ParentBean(agent.AgentID));
        }
        if (parentList.size() > 0) {
            agentDatabase.insertParentList(parentList);
        }

        List<AgentBean> list = new ArrayList<>();
        for (AgentModel agent : mAgentList) {
            list.add(new AgentBean(agent.AgentID, agent.state));
        }
        if (list.size() > 0) {
            agentDatabase.insertAgentList(list);
        }

        LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRvAgentBranchNode.getLayoutManager();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        // Stored per account and read back in getAgentCache on the next restore.
        SPUtil.putInt("firstVisibleItemPosition" + mUser.UserAccount, firstVisibleItemPosition);
    }

    //刷新按钮旋转动画
    private void refreshAnim() {
        if (!animEnd) return;//防止双击引起动画错乱
        animEnd = false;//防止双击引起动画错乱
        ViewPropertyAnimator animate = mIvHeadAgent.animate();
        // rotation() sets an absolute angle, so aiming at 360 times a growing count makes every
        // run spin exactly one more full turn from where the last one stopped.
        animate.rotation(360 * count++).setDuration(1700).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-enables refreshAnim once the spin completes, so taps during a spin do not
                // restart it.
                animEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }
}
