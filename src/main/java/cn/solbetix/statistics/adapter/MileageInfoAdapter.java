/*
 * Shows a fixed list of ten identical rows from item_mileage_info with nothing bound to them. Each
 * ViewHolder recolors the backgrounds of its two point views once, at creation, with two fixed
 * colors.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.solbetix.statistics.R;

public class MileageInfoAdapter extends RecyclerView.Adapter<MileageInfoAdapter.ViewHolder> {

    private Context mContext;

    public MileageInfoAdapter(Context context){
        mContext = context;
    }

    @Override
    public MileageInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root's layout params are dropped.
        View inflater = View.inflate(mContext, R.layout.item_mileage_info, null);
        ViewHolder holder = new ViewHolder(inflater);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
    }

    @Override
    public int getItemCount() {
        // Constant count with no data source behind it; onBindViewHolder has nothing to set.
        return 10;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

            View view1 = itemView.findViewById(R.id.v_point1);
            // Both point views' backgrounds must be GradientDrawable shapes, or this cast throws
            // ClassCastException.
            GradientDrawable drawble1 = (GradientDrawable) view1.getBackground();
            drawble1.setColor(Color.parseColor("#1E90FF"));

            View view2 = itemView.findViewById(R.id.v_point2);
            GradientDrawable drawble2 = (GradientDrawable) view2.getBackground();
            drawble2.setColor(Color.parseColor("#FD9E23"));
        }
    }
}
