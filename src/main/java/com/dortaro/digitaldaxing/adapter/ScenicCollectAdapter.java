/*
 * Lists collected scenic areas using the same item_scenic row as the general scenic list, filled
 * from ScenicCollectBean. findView inflates the row, and ScenicHolder finds its image, name,
 * description and address views once and fixes the image height. bindView then writes the bean at
 * each position into those views. The holder class is private here, so it is separate from the
 * same-named class in ScenicAdapter.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ScenicCollectBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.ViewUtils;

public class ScenicCollectAdapter extends AbstractAdapter<ScenicCollectBean> {

    private int imageHeight;

    public ScenicCollectAdapter(Context context) {
        super(context);
        // One height for all row images, computed when the adapter is created and read by every
        // holder it builds.
        imageHeight = ViewUtils.getStandardHeight(context, 14);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int type) {
        View view = inflater.inflate(R.layout.item_scenic, parent, false);
        return new ScenicHolder(view);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, int type) {
        ScenicHolder holder = (ScenicHolder) viewHolder;
        ScenicCollectBean bean = getItem(position);
        // All four views are written on every bind, so a recycled row does not keep an earlier
        // item's content.
        GlideHelper.displayImage(context, bean.pic, holder.img);
        holder.nameTv.setText(bean.name);
        holder.descTv.setText(bean.description);
        holder.addrTv.setText(bean.address);
    }

    private class ScenicHolder extends ViewHolder {

        private ImageView img;
        private TextView nameTv;
        private TextView descTv;
        private TextView addrTv;

        private ScenicHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.scenic_item_img);
            // The height from the XML is overridden in code; the other layout values stay as
            // inflated.
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.height = imageHeight;
            img.setLayoutParams(params);
            nameTv = (TextView) view.findViewById(R.id.scenic_item_name);
            descTv = (TextView) view.findViewById(R.id.scenic_item_desc);
            addrTv = (TextView) view.findViewById(R.id.scenic_item_addr);
        }
    }
}
