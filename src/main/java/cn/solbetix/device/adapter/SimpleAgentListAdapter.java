/*
 * Shows agents in a RecyclerView, each row giving the agent name followed by a grey
 * online-over-total count. A tap hands the AgentModel to the listener set by
 * setOnItemClickLitener.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.device.R;
import cn.solbetix.device.data.remote.model.AgentModel;

import java.util.List;

/**
 * @description: 多级代理查询Adapter
 */

public class SimpleAgentListAdapter extends RecyclerView.Adapter<SimpleAgentListAdapter.ViewHolder> {

    private Context mContext;
    private List<AgentModel> mAgentModelList;
    private OnItemClickLitener mOnItemClickLitener;

    public SimpleAgentListAdapter(Context context, List<AgentModel> agentModels) {
        this.mContext = context;
        this.mAgentModelList = agentModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout root's own width and height
        // attributes are not applied.
        View view = View.inflate(mContext, R.layout.item_listview_search_agent, null);
        SimpleAgentListAdapter.ViewHolder viewHolder = new SimpleAgentListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AgentModel agentModel = mAgentModelList.get(position);
        StringBuilder builder = new StringBuilder();
        //代理商名字
        builder.append(agentModel.AgentName);
        //代理商在线数/总数
        builder.append("<font color='#999999'>(");
        builder.append(agentModel.TerOnlineCount);
        builder.append("/");
        builder.append(agentModel.TerAllCount);
        builder.append(")</font>");
        // The string is parsed as HTML so that the font tag greys only the bracketed count. For
        // AgentName A with 3 online of 10, the row reads A(3/10), with (3/10) in #999999.
        holder.userName.setText(Html.fromHtml(builder.toString()));

        //添加点击事件
        holder.rl_rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it must be set by then. The AgentModel
                // passed is the one captured at this bind.
                mOnItemClickLitener.onItemSearchClick(agentModel);
            }
        });


    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, which is kept by reference, so after changing it
        // the adapter must be notified.
        return mAgentModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView userName;
        RelativeLayout rl_rootview;

        public ViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.tv_item_agentName);
            rl_rootview = (RelativeLayout) itemView.findViewById(R.id.rl_rootview);
        }
    }

    public interface OnItemClickLitener {
        void onItemSearchClick(AgentModel agentModel);
    }
}
