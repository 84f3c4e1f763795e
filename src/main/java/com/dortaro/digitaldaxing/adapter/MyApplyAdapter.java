package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ApplyBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the user's activity applications as rows of item_my_apply. When a list arrives through
 * setData or addData, preprocessData compares each item's endDate with today and sets isPastDue.
 * bindView then fills the row and picks the status text and colour from that flag. addTopData is
 * not supported, so items can only enter through those two list methods.
 */
public class MyApplyAdapter extends AbstractAdapter<ApplyBean> {
    /**
     * Used both to format today's date and to parse endDate, so comparisons run at whole-day
     * precision.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

    public MyApplyAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        View itemView = inflater.inflate(R.layout.item_my_apply, parent, false);
        return new ApplyHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        ApplyHolder applyHolder = (ApplyHolder) holder;
        ApplyBean applyBean = getItem(position);
        applyHolder.timeTv.setText(applyBean.createTime);
        GlideHelper.displayImage(context, applyBean.pic, applyHolder.image);
        applyHolder.nameTv.setText(applyBean.title);
        // A null or empty start or end date is shown as an empty string on its side of the
        // separator.
        String startDate = TextUtils.isEmpty(applyBean.startDate) ? "" : applyBean.startDate;
        String endDate = TextUtils.isEmpty(applyBean.endDate) ? "" : applyBean.endDate;
        applyHolder.duringTv.setText(startDate + " 至 " + endDate);
        applyHolder.addrTv.setText(applyBean.address);
        // number and num are shown as given, each with a fixed unit suffix.
        applyHolder.totalTv.setText(applyBean.number + "人/天");
        applyHolder.joinTv.setText(applyBean.joinTime);
        applyHolder.countTv.setText(applyBean.num + "人");
        // Both branches set text and colour, so a recycled row never keeps the other state's
        // colour. The colours are opaque ARGB values.
        if (applyBean.isPastDue) {
            applyHolder.statusTv.setText("已过期");
            applyHolder.statusTv.setTextColor(0xff999999);
        } else {
            applyHolder.statusTv.setText("报名成功");
            applyHolder.statusTv.setTextColor(0xffc69c58);
        }
    }

    @Override
    public void addData(List<ApplyBean> data) {
        // Flags are computed before super.addData, so they are already set when the new rows bind.
        // A null list skips this step and is passed on unchanged.
        if (data != null) {
            preprocessData(data);
        }
        super.addData(data);
    }

    @Override
    public void addTopData(ApplyBean data) {
        // Always throws, so a single item can't be inserted at the top.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setData(List<ApplyBean> data) {
        if (data != null) {
            preprocessData(data);
        }
        super.setData(data);
    }

    /**
     * Formatting today and parsing it back drops the time of day, so an activity whose endDate is
     * today is not past due; only an endDate strictly before today sets the flag. Any exception,
     * such as a malformed or missing endDate, is caught for that item alone, and its flag is left
     * unchanged.
     */
    private void preprocessData(List<ApplyBean> data) {
        for (ApplyBean applyBean : data) {
            try {
                String curDateStr = dateFormat.format(new Date());
                Date curDate = dateFormat.parse(curDateStr);
                Date endDate = dateFormat.parse(applyBean.endDate);
                if (curDate.getTime() > endDate.getTime()) {
                    applyBean.isPastDue = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the nine child views of a row, looked up once when the holder is built.
     */
    private class ApplyHolder extends ViewHolder {
        private TextView timeTv;
        private TextView statusTv;
        private ImageView image;
        private TextView nameTv;
        private TextView duringTv;
        private TextView addrTv;
        private TextView totalTv;
        private TextView joinTv;
        private TextView countTv;

        private ApplyHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.my_apply_item_time);
            statusTv = (TextView) itemView.findViewById(R.id.my_apply_item_status);
            image = (ImageView) itemView.findViewById(R.id.my_apply_item_image);
            nameTv = (TextView) itemView.findViewById(R.id.my_apply_item_name);
            duringTv = (TextView) itemView.findViewById(R.id.my_apply_item_during);
            addrTv = (TextView) itemView.findViewById(R.id.my_apply_item_addr);
            totalTv = (TextView) itemView.findViewById(R.id.my_apply_item_total);
            joinTv = (TextView) itemView.findViewById(R.id.my_apply_item_join);
            countTv = (TextView) itemView.findViewById(R.id.my_apply_item_count);
        }
    }
}
