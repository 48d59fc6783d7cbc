/*
 * Shows a flat list of agents as an expandable tree in a RecyclerView. Each row's indent and arrow
 * come from its AgentLevel relative to the first row's level. Clicks change the shared list in
 * place by inserting or removing a node's subAgentList entries, then refresh the whole list. Rows
 * more than one level below the top replace the list with their children and report the parent
 * through parentShow. The listener must be set before any click reaches itemClick or the search
 * row.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.data.remote.model.AgentModel;

import java.util.List;

public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.ViewHolder> {
    //实体类
    List<AgentModel> mAgentModelList;
    Context mContext;
    /**
     * AgentLevel of the first list item, recomputed in getItemCount; all depth, arrow and indent
     * choices are made relative to it.
     */
    int level = 0;
    private OnItemClickLitener mOnItemClickLitener;

    public AgentListAdapter(Context context, List<AgentModel> agentModeList) {
        mAgentModelList = agentModeList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(mContext, R.layout.item_agent_list_recyclerview, null);
        ViewHolder viewHolder = new ViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        AgentModel agentModel = mAgentModelList.get(position);
        // Depth below the top row: 0 for top rows, 1 for their children, 2 or more for deeper
        // ones. For example, a first item at level 1 and a row at level 3 give 2, which takes the
        // default branch.
        int nextLeve = agentModel.AgentLevel - level;
        switch (nextLeve) {
            case 0:
            case 1:
                // State 0 means expanded (down arrow), 1 means collapsed (right arrow), 2 means no
                // arrow is shown.
                switch (agentModel.state) {
                    case 0:
                        holder.iv_item_arrow.setVisibility(View.VISIBLE);
                        holder.iv_item_arrow.setImageResource(nextLeve == 0 ? R.mipmap.icon_one_down : R.mipmap.icon_two_down);

                        break;
                    case 1:
                        holder.iv_item_arrow.setVisibility(View.VISIBLE);
                        holder.iv_item_arrow.setImageResource(nextLeve == 0 ? R.mipmap.icon_one_right : R.mipmap.icon_two_right);

                        break;
                    case 2:
                        holder.iv_item_arrow.setVisibility(View.INVISIBLE);

                        break;
                }
                break;
            default:
                // Deeper rows show the same right arrow for states 0 and 1, because clicking them
                // drills into a new list instead of expanding in place.
                switch (agentModel.state) {
                    case 0:
                    case 1:
                        holder.iv_item_arrow.setVisibility(View.VISIBLE);
                        holder.iv_item_arrow.setImageResource(R.mipmap.icon_three_right);
                        break;
                    case 2:
                        holder.iv_item_arrow.setVisibility(View.INVISIBLE);
                        break;
                }
                break;
        }
        // The name is followed by grey online/total counts, so a row renders like "Name(3/10)".
        String agentName = agentModel.AgentName + "<font color='#999999'>(" + agentModel.TerOnlineCount + "/" + agentModel.TerAllCount + ")</font>";
        holder.tv_item_agentName.setText(Html.fromHtml(agentName));

        // The bound position is captured here and used as an index into the current list when the
        // row is clicked.
        holder.rl_item_listview_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是否 有子 。。。
                itemClick(position, true);


            }
        });
        holder.rl_item_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemSearchClick(mAgentModelList.get(position));
            }
        });
        // Indent is 21dp per level below the top row, so a row two levels deeper gets 42dp of left
        // padding.
        if (agentModel != null && agentModel.AgentLevel >= level)
            holder.rl_item_listview_agent.setPadding(ScreenUtil.dip2px(mContext, (agentModel.AgentLevel - level) * 21), 3, 3, 3);

    }

    /**
     * Rows with no sublist only fire the search callback, and only when canSearch is true.
     * Expanded rows collapse, and collapsed rows either expand in place or drill down. Any other
     * state changes nothing but still triggers the refresh.
     */
    public void itemClick(int position, boolean canSearch) {
        AgentModel agentModel = mAgentModelList.get(position);
        if (agentModel.subAgentList == null) {
            if (canSearch)
                mOnItemClickLitener.onItemSearchClick(agentModel);
            return;
        }

        if (agentModel.state == 0)//当前展开
        {
            closeChild(mAgentModelList.get(position));
        } else if (agentModel.state == 1) {
            // With a top level of 1, a collapsed row at level 3 gives 2 > 1, so the list is
            // replaced by its children.
            if (agentModel.AgentLevel - level > 1) {
                //直接显示 子菜单；
                mAgentModelList.clear();
                mAgentModelList.addAll(agentModel.subAgentList);
                mOnItemClickLitener.parentShow(agentModel);
            } else {
                // Children are inserted directly after their parent so they appear beneath it;
                // state 0 makes the next click collapse them.
                mAgentModelList.addAll(position + 1, agentModel.subAgentList);
                agentModel.state = 0;
            }
        }


        notifyDataSetChanged();
    }

    /**
     * Removes the direct children by equality and marks the node collapsed. It then recurses into
     * expanded children so that grandchildren inserted earlier are removed too.
     */
    public void closeChild(AgentModel agentModel) {
        if (agentModel.subAgentList == null) {
            return;
        }
        mAgentModelList.removeAll(agentModel.subAgentList);
        agentModel.state = 1;
        for (AgentModel model : agentModel.subAgentList) {
            if (model.state == 0)
                closeChild(model);
        }

    }


    @Override
    public int getItemCount() {
        // Keeps the previous level when the list is empty or its first entry is null.
        if (mAgentModelList.size() > 0 && mAgentModelList.get(0) != null) {
            level = mAgentModelList.get(0).AgentLevel;
        }
        return mAgentModelList.size();
    }

    public interface OnItemClickLitener {
        void parentShow(AgentModel agentModel);

        void onItemSearchClick(AgentModel agentModel);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_item_arrow;
        TextView tv_item_agentName;
        RelativeLayout rl_item_listview_agent, rl_item_rootview, rl_item_search;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_item_arrow = (ImageView) itemView.findViewById(R.id.iv_item_arrow);
            tv_item_agentName = (TextView) itemView.findViewById(R.id.tv_item_agentName);
            rl_item_search = (RelativeLayout) itemView.findViewById(R.id.rl_item_search);
            rl_item_listview_agent = (RelativeLayout) itemView.findViewById(R.id.rl_item_listview_agent);
            rl_item_rootview = (RelativeLayout) itemView.findViewById(R.id.rl_item_rootview);
        }
    }
}
