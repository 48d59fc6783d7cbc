/*
 * Lists alarm subscriptions, each with a name and an on/off checkbox. The adapter keeps the list
 * passed to its constructor and writes PushTag as 1 or 0 into its elements when the user toggles a
 * box. The caller therefore reads the chosen settings from its own list, and no callback is
 * raised.
 */
package cn.solbetix.msg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.solbetix.msg.R;
import cn.solbetix.msg.data.remote.model.AlarmSubscriptionModel;

import java.util.List;

public class MsgSetAdapter extends RecyclerView.Adapter<MsgSetAdapter.ViewHolder> {
    Context mContext;
    List<AlarmSubscriptionModel> listShow;
    public MsgSetAdapter(Context context, List<AlarmSubscriptionModel> listshow) {
        this.mContext = context;
        this.listShow = listshow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout params are not resolved
        // against the RecyclerView.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_msg_set_list,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AlarmSubscriptionModel m=listShow.get(position);
        TextView tv= (TextView) holder.itemView.findViewById(R.id.tv_msg);
        CheckBox cb= (CheckBox) holder.itemView.findViewById(R.id.cb_onoff);
        tv.setText(m.AlarmName);
        // On a recycled holder the previous binding's listener is still attached at this point, so
        // this setChecked call triggers it with that binding's position.
        cb.setChecked(m.PushTag==1);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made while the box is pressed are written. This keeps the
                // programmatic setChecked above from writing a value into the wrong element.
                if (!buttonView.isPressed()) return;
                listShow.get(position).PushTag=isChecked?1:0;
            }
        });
    }

    @Override
    public int getItemCount() {
        return  listShow.size();
    }


    /**
     * Holds nothing of its own; onBindViewHolder looks up its views with findViewById on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
