/*
 * ListView adapter in which each row is a title with a coloured dot on its left. The dot comes
 * from a shared shape drawable that is copied and tinted with the model's colour.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.SignAlarmModel;

import java.util.List;

public class AlarmSignTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<SignAlarmModel> modelList;

    public AlarmSignTypeAdapter(Context context, List<SignAlarmModel> list) {
        mContext = context;
        modelList = list;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_type_listview, parent, false);
        TextView tv_alarm_type_title = rootView.findViewById(R.id.tv_alarm_type_title);
        SignAlarmModel model = modelList.get(position);
        tv_alarm_type_title.setText(model.ShowName);
        // mutate() gives this row its own drawable state, so setColor does not recolour other
        // users of the same drawable.
        GradientDrawable drawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
        drawable.setColor(model.Color);
        // setCompoundDrawables draws using the drawable's bounds, so bounds must be set. Using the
        // minimum width for both sides makes the dot square.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        tv_alarm_type_title.setCompoundDrawables(drawable, null, null, null);
        return rootView;
    }
}
