/*
 * Builds a menu list from parallel arrays of string resource IDs and drawable IDs. Row views are
 * reused through a ViewHolder stored in each view's tag. The item count comes from the title array
 * alone, so the image array must be at least as long.
 */
package cn.solbetix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.user.R;

public class MainAdapter extends BaseAdapter {
    private Context mContext;
    private int mTitle[];
    private int mImgs[];
    private int mParamItem;

    public MainAdapter(Context context, int title[], int[] imgs, int mParamItem) {
        mContext = context;
        mTitle = title;
        mImgs = imgs;
        this.mParamItem = mParamItem;
    }

    @Override
    public int getCount() {
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the parent but without attaching, so the parent's layout params apply.
            // The holder is tagged onto the view so the else branch can find it on reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_adapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.v_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The icon shows only when mParamItem is 0. The image resource is set either way, so
        // mImgs[position] must exist even while the icon is hidden.
        holder.iv_icon.setVisibility(mParamItem == 0 ? View.VISIBLE : View.GONE);
        holder.iv_icon.setImageResource(mImgs[position]);
        holder.tv_title.setText(mContext.getResources().getString(mTitle[position]));
        return convertView;
    }

    class ViewHolder {
        View v_line;
        ImageView iv_icon;
        TextView tv_title;

        private ViewHolder(View view) {
            v_line = view.findViewById(R.id.v_line);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }

}
