/*
 * Backs an AdapterView with a list of AgentModel entries held by reference from the constructor.
 * Each item shows an agent name followed by an arrow.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.device.R;
import cn.solbetix.device.data.remote.model.AgentModel;

import java.util.List;

public class ParentAgentAdapter extends BaseAdapter {
    private List<AgentModel> mParentAgentList;
    private Context mContext;

    public ParentAgentAdapter(List<AgentModel> list, Context mContext) {
        this.mParentAgentList = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mParentAgentList.size();
    }

    @Override
    public AgentModel getItem(int position) {
        return mParentAgentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no colour or arrow
        // state carries over from another item. Only the last position departs from the layout
        // defaults.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_agent_list_gridview, parent, false);
        TextView name = (TextView) view.findViewById(R.id.tv_gv_item_agentName);
        ImageView arrow = (ImageView) view.findViewById(R.id.iv_gv_item_arrow);
        AgentModel agentModel = mParentAgentList.get(position);
        name.setText(agentModel.AgentName);
        // 最后一级高亮显示,且不显示箭头
        if ((mParentAgentList.size() - 1) == position) {
            name.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_color));
            arrow.setVisibility(View.GONE);
        }
        return view;
    }


}
