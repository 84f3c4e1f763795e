/*
 * Shows a list of ActivityBean items as rows of item_activity. findView inflates a row and wraps
 * it in ActivityHolder, which looks up the child views once and forces the image height to a value
 * computed in the constructor. bindView then fills those views from the bean at the requested
 * position, loading the picture through GlideHelper.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.ViewUtils;

public class ActivityAdapter extends AbstractAdapter<ActivityBean> {
    /**
     * Pixel height given to every row image; computed once per adapter so all rows match.
     */
    private int imageHeight;

    public ActivityAdapter(Context context) {
        super(context);
        imageHeight = ViewUtils.getStandardHeight(context, 0);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        View itemView = inflater.inflate(R.layout.item_activity, parent, false);
        return new ActivityHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        // Each text field is overwritten on every bind, so a recycled row never keeps the previous
        // item's values.
        ActivityBean activityBean = getItem(position);
        ActivityHolder activityHolder = (ActivityHolder) holder;
        GlideHelper.displayImage(context, activityBean.pic, activityHolder.imageView);
        activityHolder.titleTv.setText(activityBean.title);
        activityHolder.startTimeTv.setText(activityBean.startDate);
        activityHolder.endTimeTv.setText(activityBean.endDate);
        activityHolder.addrTv.setText(activityBean.address);
    }

    /**
     * Created only by findView, so the height override below runs once per inflated row, not once
     * per bind.
     */
    private class ActivityHolder extends ViewHolder {
        ImageView imageView;
        TextView titleTv;
        TextView startTimeTv;
        TextView endTimeTv;
        TextView addrTv;

        ActivityHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.activity_item_img);
            // Replaces the layout's image height with imageHeight; the changed params must be set
            // back on the view to take effect.
            ViewGroup.LayoutParams ivparams = imageView.getLayoutParams();
            ivparams.height = imageHeight;
            imageView.setLayoutParams(ivparams);
            titleTv = (TextView) itemView.findViewById(R.id.activity_item_title);
            startTimeTv = (TextView) itemView.findViewById(R.id.activity_item_start_time);
            endTimeTv = (TextView) itemView.findViewById(R.id.activity_item_end_time);
            addrTv = (TextView) itemView.findViewById(R.id.activity_item_addr);
        }
    }
}
