/*
 * Backs a list of car brands, with each row showing the brand name and logo. A letter header
 * appears on the first row of each run of brands that share the same pinyin initial. Rows reuse
 * their inflated views through a ViewHolder kept in the view's tag. Only the previous row's
 * initial is compared, so the headers form one group per letter only when the list is ordered by
 * pinyin. updata swaps in a new list and redraws.
 */
package cn.solbetix.obd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.obd.R;
import cn.solbetix.obd.data.remote.model.BrandModel;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {
    /**
     * Must not be null, because getCount and getView index it without a check; updata replaces it
     * by reference.
     */
    private List<BrandModel> brands;
    private Context context;


    public BrandListAdapter(Context context, List<BrandModel> brands) {
        this.brands = brands;
        this.context = context;
    }


    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int i) {
        // Neither getItem nor getItemId identifies the row, so code that needs the brand for a
        // position must index the list it supplied.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_man, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final BrandModel brandModel = brands.get(i);
        String s = brandModel.pinyin;
        // pinyin must be non-empty, or charAt(0) throws.
        String currentLetter = "" + s.charAt(0);
        // The first row has no previous item, so letter stays null and that row always shows a
        // header.
        String letter = (i == 0) ? null : ("" + (brands.get(i - 1).pinyin.charAt(0)));

        // 首项或首字母与上一项不同时显示字母索引
        String showLetter = (letter != null && letter.equalsIgnoreCase(currentLetter)) ? null : currentLetter;
        // The comparison ignores case. For example, a previous "aodi" and a current "Audi" share
        // one group, while a previous "aodi" and a current "baoma" give "b", shown as "B".
        holder.mTvBandIndex.setVisibility(showLetter==null?View.GONE:View.VISIBLE);
        if(showLetter!=null){
            holder.mTvBandIndex.setText(showLetter.toUpperCase());
            // Gravity is changed only for right-to-left layouts; otherwise the header keeps the
            // gravity set in the layout.
            if(MultilingualUtil.rtlLayout()){
                holder.mTvBandIndex.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }

        holder.mTvBandName.setText(brandModel.Name);
        // The logo URL is taken from the same list entry as brandModel and is loaded straight into
        // the recycled ImageView.
        ImageLoader.get().loadInto(context, brands.get(i).Logo, holder.mIvBandLogo);
        return view;
    }

    /**
     * 更新列表
     */
    public void updata(List<BrandModel> brandModels) {
        // The list is stored by reference, so later changes to it by the caller show up on the
        // next redraw.
        this.brands = brandModels;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView mTvBandIndex;
        ImageView mIvBandLogo;
        TextView mTvBandName;

        ViewHolder(View view) {

            mTvBandIndex = (TextView) view.findViewById(R.id.tv_band_index);
            mIvBandLogo = (ImageView) view.findViewById(R.id.iv_band_logo);
            mTvBandName = (TextView) view.findViewById(R.id.tv_band_name);
        }


    }
}
