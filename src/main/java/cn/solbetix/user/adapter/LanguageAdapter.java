/*
 * Renders LanguageModel rows, highlights each entry whose mSelected flag is set, and passes the
 * tapped model to a listener. Each bind sets visibility, color and size for both states, so a
 * recycled row never keeps another row's styling. Selection state lives in the models: the caller
 * flips the flags and notifies the adapter to restyle the rows.
 */
package cn.solbetix.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.bean.LanguageModel;
import cn.solbetix.user.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHodler> {
    private Context mContext;
    private List<LanguageModel> mLanguageModelList;
    private OnItemClickListener mOnItemClickListener;

    public LanguageAdapter(Context context, List<LanguageModel> languageModelList) {
        mContext = context;
        mLanguageModelList = languageModelList;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false);
        ViewHodler hodler = new ViewHodler(view);
        return hodler;
    }

    @Override
    public void onBindViewHolder(ViewHodler hodler, final int position) {
        final LanguageModel languageModel = mLanguageModelList.get(position);
        // The divider is hidden on the first row only, so separators appear between entries but
        // never above the list.
        hodler.mVDeliver.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // A selected row shows the check image, sets the description to size 16 in the primary
        // color, and hides the characters label. An unselected row uses gray at size 14 and shows
        // the label. INVISIBLE keeps the image's space, so the row layout does not shift.
        if (languageModel.mSelected) {
            hodler.mIvEngSelected.setVisibility(View.VISIBLE);
            hodler.mTvLanguageDesc.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            hodler.mTvLanguageDesc.setTextSize(16.0f);
            hodler.mTvLanguageType.setVisibility(View.GONE);
        } else {
            hodler.mIvEngSelected.setVisibility(View.INVISIBLE);
            hodler.mTvLanguageDesc.setTextColor(Color.parseColor("#333333"));
            hodler.mTvLanguageDesc.setTextSize(14.0f);
            hodler.mTvLanguageType.setVisibility(View.VISIBLE);
        }
        hodler.mTvLanguageType.setText(languageModel.mCharacters);
        hodler.mTvLanguageDesc.setText(languageModel.mAnnotation);
        hodler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model captured at bind time is passed, not the position. A listener must be
                // set before any row is tapped.
                mOnItemClickListener.onItemClick(languageModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLanguageModelList.size();
    }

    public static class ViewHodler extends RecyclerView.ViewHolder {
        private final View mVDeliver;
        private final ImageView mIvEngSelected;
        private final TextView mTvLanguageType;
        private final TextView mTvLanguageDesc;

        public ViewHodler(View itemView) {
            super(itemView);
            mVDeliver = itemView.findViewById(R.id.v_deliver);
            mIvEngSelected = itemView.findViewById(R.id.iv_eng_selected);
            mTvLanguageType = itemView.findViewById(R.id.tv_language_type);
            mTvLanguageDesc = itemView.findViewById(R.id.tv_language_desc);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LanguageModel languageModel);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
