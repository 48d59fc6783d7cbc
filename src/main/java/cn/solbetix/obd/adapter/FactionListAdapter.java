/*
 * Shows car series, with each row holding a series title and an inner list of the model names in
 * that series. Tapping a model puts BrandId, SeriesId, ObdCode and a brand-plus-model label into a
 * result Intent, sets that Intent as the result and finishes the page. Because the context is cast
 * on every tap, the adapter must be created with a VehicleBrandAndModelActivity. The adapter
 * starts empty and gets its data through updata.
 */
package cn.solbetix.obd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solbetix.base.widget.MyListView;
import cn.solbetix.obd.R;
import cn.solbetix.obd.data.remote.model.SecBrandModel;
import cn.solbetix.obd.ui.VehicleBrandAndModelActivity;

import java.util.ArrayList;
import java.util.List;

public class FactionListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced as a whole by updata, and never copied.
     */
    List<SecBrandModel> mDataList;


    public FactionListAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    @Override
    public SecBrandModel getItem(int i) {
        // Returns null only when there is no data; otherwise the position must be in range.
        if (mDataList != null && mDataList.size() > 0) {
            return mDataList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are stable only while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // getView is only asked for positions below getCount, so the list is non-null and the
        // index is valid here.
        SecBrandModel dataBean = mDataList.get(i);

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sec_brand, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The title and the inner list are bound only when SeriesName is set. In that case
        // ModelList must be non-null, because getChildName iterates over it.
        if (dataBean.SeriesName != null) {
            holder.mTitle.setText(dataBean.SeriesName);
            getChildName(dataBean.ModelList, holder);

        }

        return view;
    }

    /**
     * Builds a fresh ArrayAdapter of model names each time a row is bound. childList follows the
     * order of dataList, so a position in the inner list picks the same ModelsBean in the click
     * listener.
     */
    private void getChildName(final List<SecBrandModel.ModelsBean> dataList, ViewHolder holder) {
        List<String> childList = new ArrayList<>();
        for (SecBrandModel.ModelsBean modelsBean : dataList) {
            childList.add(modelsBean.ModelName);
        }

        // simple_expandable_list_item_1 is a platform layout that shows each string in a single
        // TextView.
        holder.mSrcBrandList.setAdapter(new ArrayAdapter<>(
                mContext, android.R.layout.simple_expandable_list_item_1, childList));
        //点击车型时把所选结果返回并关闭页面
        holder.mSrcBrandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // dataList is the list captured for this row, so recycled rows each use their own
                // series' models.
                SecBrandModel.ModelsBean modelsBean = dataList.get(i);
                Intent intent = new Intent();
                intent.putExtra("BrandId", modelsBean.BrandId);
                intent.putExtra("SeriesId", modelsBean.SeriesId);
                intent.putExtra("ObdCode", modelsBean.ObdCode);
                // The two names are joined with no separator. For example, "Audi" and "A4" become
                // "AudiA4".
                intent.putExtra("BMDL",modelsBean.BrandName+modelsBean.ModelName);
                ((VehicleBrandAndModelActivity) mContext).setResult(Activity.RESULT_OK, intent);
                ((VehicleBrandAndModelActivity) mContext).finish();
            }
        });
    }

    class ViewHolder {
        TextView mTitle;
        MyListView mSrcBrandList;

        ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.title);
            mSrcBrandList = (MyListView) view.findViewById(R.id.src_brand_list);

        }


    }

    /**
     * 更新列表
     */
    public void updata(List<SecBrandModel> dataList) {
        // Takes the caller's list by reference; passing null makes getCount report zero.
        this.mDataList = dataList;
        notifyDataSetChanged();

    }


}
