/*
 * Lists collected spots with the item_spot row, showing each spot's image, name, description and
 * the scenic area it belongs to. findView inflates the row into a SpotHolder, which looks up the
 * views once and fixes the image height. bindView fills them from the SpotCollectBean at the
 * position. Unlike RelativeSpotAdapter, the scenic name comes from each bean, so rows can show
 * different areas.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.SpotCollectBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.ViewUtils;

public class SpotCollectAdapter extends AbstractAdapter<SpotCollectBean> {

    private int imageHeight;

    public SpotCollectAdapter(Context context) {
        super(context);
        // Computed once and applied to every holder's image, so all rows share the same image
        // height.
        imageHeight = ViewUtils.getStandardHeight(context, 14);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int type) {
        View view = inflater.inflate(R.layout.item_spot, parent, false);
        return new SpotHolder(view);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, int type) {
        SpotHolder holder = (SpotHolder) viewHolder;
        SpotCollectBean bean = getItem(position);
        GlideHelper.displayImage(context, bean.pic, holder.img);
        holder.nameTv.setText(bean.name);
        holder.descTv.setText(bean.description);
        // Read per item, so this adapter needs no extra setData argument to supply a scenic name.
        holder.scenicTv.setText(bean.scenicName);
    }

    private class SpotHolder extends ViewHolder {

        private ImageView img;
        private TextView nameTv;
        private TextView descTv;
        private TextView scenicTv;

        private SpotHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.spot_item_img);
            // Only the height is replaced; the other layout values from the XML are kept.
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.height = imageHeight;
            img.setLayoutParams(params);
            nameTv = (TextView) view.findViewById(R.id.spot_item_name);
            descTv = (TextView) view.findViewById(R.id.spot_item_desc);
            scenicTv = (TextView) view.findViewById(R.id.spot_item_scenic);
        }
    }
}
