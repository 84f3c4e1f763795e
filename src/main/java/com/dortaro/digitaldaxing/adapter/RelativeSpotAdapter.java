/*
 * Lists the spots of one scenic area, showing each spot's image, name and description plus one
 * scenic name shared by every row. The two-argument setData stores that name in the adapter before
 * passing the list to the base class. bindView reads the stored name for every row. SpotHolder is
 * an inner class, so it reads the adapter's imageHeight and scenicName directly.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.RelativeSpotBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.ViewUtils;

import java.util.List;

public class RelativeSpotAdapter extends AbstractAdapter<RelativeSpotBean> {

    /**
     * One value for all rows, changed only through the two-argument setData.
     */
    private String scenicName;

    /**
     * Computed once in the constructor and applied to every holder's image, so all rows get the
     * same image height.
     */
    private int imageHeight;

    public RelativeSpotAdapter(Context context) {
        super(context);
        imageHeight = ViewUtils.getStandardHeight(context, 14);
    }

    @Override
    public AbstractAdapter.ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int type) {
        View view = inflater.inflate(R.layout.item_spot, parent, false);
        return new SpotHolder(view);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, int type) {
        SpotHolder holder = (SpotHolder) viewHolder;
        RelativeSpotBean bean = getItem(position);
        GlideHelper.displayImage(context, bean.pic, holder.img);
        holder.nameTv.setText(bean.name);
        holder.descTv.setText(bean.description);
        // Comes from the adapter field, not from the bean, so every row shows the same text.
        holder.scenicTv.setText(scenicName);
    }

    public void setData(List<RelativeSpotBean> data, String scenicName) {
        // The name is assigned before the list is handed over, so rows bound after this call show
        // the new name.
        this.scenicName = scenicName;
        super.setData(data);
    }

    private class SpotHolder extends ViewHolder {

        private ImageView img;
        private TextView nameTv;
        private TextView descTv;
        private TextView scenicTv;

        private SpotHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.spot_item_img);
            // Only the height from the layout is replaced; the width and other layout values are
            // kept.
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.height = imageHeight;
            img.setLayoutParams(params);
            nameTv = (TextView) view.findViewById(R.id.spot_item_name);
            descTv = (TextView) view.findViewById(R.id.spot_item_desc);
            scenicTv = (TextView) view.findViewById(R.id.spot_item_scenic);
            // Set when the holder is created, and again by bindView for the current name.
            scenicTv.setText(scenicName);
        }
    }
}
