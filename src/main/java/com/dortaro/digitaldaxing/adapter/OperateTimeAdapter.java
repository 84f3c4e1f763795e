/*
 * Shows a list of operating-hour rows. findView inflates the item_operate_time row into an
 * OperateTimeHolder, which looks up its four views once. bindView then fills those views from the
 * bean at a position, read through getItem.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.OperateTimeBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;

public class OperateTimeAdapter extends AbstractAdapter<OperateTimeBean> {

    public OperateTimeAdapter(Context context) {
        super(context);
    }

    @Override
    public OperateTimeHolder findView(ViewGroup parent, LayoutInflater inflater, int type) {
        View view = inflater.inflate(R.layout.item_operate_time, parent, false);
        return new OperateTimeHolder(view);
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, int type) {
        OperateTimeBean bean = getItem(position);
        // The cast holds because findView is the only place holders are created, and it always
        // returns an OperateTimeHolder.
        OperateTimeHolder holder = (OperateTimeHolder) viewHolder;
        // Every view in the holder is written on each bind, so a reused row never keeps the
        // previous item's image or text.
        GlideHelper.displayImage(context, bean.pic, holder.img);
        holder.nameTv.setText(bean.name);
        // Each time string gets a fixed label and a space in front of it; Java string
        // concatenation turns a null seasonTime into the label followed by "null".
        holder.peakTv.setText("旺季 " + bean.seasonTime);
        holder.slackTv.setText("淡季 " + bean.offSeasonTime);
    }

    private class OperateTimeHolder extends ViewHolder {

        ImageView img;
        TextView nameTv;
        TextView peakTv;
        TextView slackTv;

        OperateTimeHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.operate_time_item_img);
            nameTv = (TextView) view.findViewById(R.id.operate_time_item_scenic);
            peakTv = (TextView) view.findViewById(R.id.operate_time_item_peak);
            slackTv = (TextView) view.findViewById(R.id.operate_time_item_slack);
        }
    }
}
