package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ActivityCollectBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.ViewUtils;

/**
 * Shows the user's collected activities as rows of item_activity_collect. It works like the plain
 * activity list: findView inflates a row and ActivityHolder caches its views and fixes the image
 * height once, and bindView fills the views from the ActivityCollectBean at each position. It also
 * adds an enrolment status label whose visibility follows the bean's isEnroll flag.
 */
public class ActivityCollectAdapter extends AbstractAdapter<ActivityCollectBean> {
    /**
     * Pixel height applied to every row image, computed once in the constructor.
     */
    private int imageHeight;

    public ActivityCollectAdapter(Context context) {
        super(context);
        imageHeight = ViewUtils.getStandardHeight(context, 0);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        View itemView = inflater.inflate(R.layout.item_activity_collect, parent, false);
        return new ActivityHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        ActivityCollectBean activityBean = getItem(position);
        ActivityHolder activityHolder = (ActivityHolder) holder;
        GlideHelper.displayImage(context, activityBean.pic, activityHolder.imageView);
        activityHolder.titleTv.setText(activityBean.title);
        activityHolder.startTimeTv.setText(activityBean.startDate);
        activityHolder.endTimeTv.setText(activityBean.endDate);
        activityHolder.addrTv.setText(activityBean.address);
        // Only the value 1 shows the status label; any other value, including 0, hides it. Both
        // branches must set visibility, because a recycled row may still show the label from an
        // earlier item.
        if (activityBean.isEnroll == 1) {
            activityHolder.statusTv.setVisibility(View.VISIBLE);
        } else {
            activityHolder.statusTv.setVisibility(View.GONE);
        }
    }

    /**
     * Same view lookup as the plain activity list, plus statusTv for the enrolment label.
     */
    private class ActivityHolder extends ViewHolder {
        ImageView imageView;
        TextView titleTv;
        TextView statusTv;
        TextView startTimeTv;
        TextView endTimeTv;
        TextView addrTv;

        ActivityHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.activity_item_img);
            ViewGroup.LayoutParams ivparams = imageView.getLayoutParams();
            // Set once when the holder is built, so every row image has the same height however
            // its picture loads.
            ivparams.height = imageHeight;
            imageView.setLayoutParams(ivparams);
            titleTv = (TextView) itemView.findViewById(R.id.activity_item_title);
            statusTv = (TextView) itemView.findViewById(R.id.activity_item_status);
            startTimeTv = (TextView) itemView.findViewById(R.id.activity_item_start_time);
            endTimeTv = (TextView) itemView.findViewById(R.id.activity_item_end_time);
            addrTv = (TextView) itemView.findViewById(R.id.activity_item_addr);
        }
    }
}
