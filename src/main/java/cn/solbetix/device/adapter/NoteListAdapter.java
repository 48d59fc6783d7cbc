/*
 * Lists note strings one per row, with a vertical line above and below each row except above the
 * first and below the last. onBindViewHolder resets the lines and padding on the recycled view
 * before adjusting the two ends. A tap hands the row's string to the listener set by
 * setOnItemClickListener.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.device.R;

import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mDatalist;
    private OnItemClickListener mOnItemClickListener;

    public NoteListAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mDatalist = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the width and height attributes on the item
        // layout's root are not applied from the XML.
        View view = View.inflate(mContext, R.layout.item_note_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Padding and hidden lines are reset first, then set for the first and last positions.
        viewHolder.mVTopLine.setVisibility(View.VISIBLE);
        viewHolder.mVButtomLine.setVisibility(View.VISIBLE);
        viewHolder.itemView.setPadding(0, 0, 0, 0);
        // The two branches are exclusive, so a single-item list gets only the first-row treatment.
        // Its top line is hidden and 40dp of top padding is added, while its bottom line stays and
        // no bottom padding is set.
        if (position == 0) {
            viewHolder.mVTopLine.setVisibility(View.GONE);
            viewHolder.itemView.setPadding(0, ScreenUtil.dip2px(mContext, 40f), 0, 0);
        } else if (position == getItemCount() - 1) {
            viewHolder.mVButtomLine.setVisibility(View.GONE);
            viewHolder.itemView.setPadding(0, 0, 0, ScreenUtil.dip2px(mContext, 40f));
        }
        viewHolder.mTvAddNoteContent.setText(mDatalist.get(position));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is looked up at tap time using the position captured at bind, and the
                // listener must be set before any tap.
                mOnItemClickListener.onItemClick(mDatalist.get(position));
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the list size.
        return mDatalist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvAddNoteContent;
        private View mVTopLine;
        private View mVButtomLine;
        private LinearLayout mLlNoteMiddle;

        public ViewHolder(View view) {
            super(view);
            mTvAddNoteContent = (TextView) view.findViewById(R.id.tv_add_note_content);
            mVTopLine = view.findViewById(R.id.v_top_line);
            mVButtomLine = view.findViewById(R.id.v_buttom_line);
            mLlNoteMiddle = (LinearLayout) view.findViewById(R.id.ll_note_middle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String note);
    }
}
