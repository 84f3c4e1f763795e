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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows activities as a timeline grouped by the month of their start date. Whenever data enters
 * through setData, addData or addTopData, each bean's startMonth is computed from startDate.
 * getItemViewType compares it with the previous row: the first row and each row that starts a new
 * month use ShowMonthVH, whose layout shows a month label, and other rows use NormalVH. bindView
 * fills either holder and shows bottomSpace on the last row only.
 */
public class ActivityTimelineAdapter extends AbstractAdapter<ActivityBean> {
    /**
     * View types: first row, first row of a new month, and a row that continues the previous
     * month. Values 0 to 2 stay below TYPE_COUNT.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SHOW_MONTH = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_COUNT = 3;

    /**
     * Shared by every getMonth call, so parsing reuses one formatter and one Calendar instead of
     * making new ones per item.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private Calendar calendar = Calendar.getInstance();

    public ActivityTimelineAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        ViewHolder holder;
        // The first row and month-change rows share ShowMonthVH and differ only in layout; both
        // layouts must contain the month view and bottomSpace ids the holder looks up.
        if (viewType == TYPE_FIRST) {
            View itemView = inflater.inflate(R.layout.item_activity_timeline0, parent, false);
            holder = new ShowMonthVH(itemView);
        } else if (viewType == TYPE_SHOW_MONTH) {
            View itemView = inflater.inflate(R.layout.item_activity_timeline1, parent, false);
            holder = new ShowMonthVH(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_activity_timeline2, parent, false);
            holder = new NormalVH(itemView);
        }
        return holder;
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        ActivityBean activityBean = getItem(position);
        // Dispatches on the holder's class rather than viewType, so the result stays consistent
        // with the holder findView created.
        if (holder instanceof ShowMonthVH) {
            ShowMonthVH showMonthVH = (ShowMonthVH) holder;
            GlideHelper.displayImage(context, activityBean.pic, showMonthVH.imageView);
            showMonthVH.nameTv.setText(activityBean.title);
            showMonthVH.startTv.setText("开始：" + activityBean.startDate);
            showMonthVH.endTv.setText("结束：" + activityBean.endDate);
            // startMonth is the 1-based value from getMonth, or -1 if startDate failed to parse.
            showMonthVH.monthTv.setText(activityBean.startMonth + "月");
            // Only the last row shows bottomSpace. Hiding it on other rows is needed because recycled
            // views may still have it visible.
            if (position == getCount() - 1) {
                showMonthVH.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                showMonthVH.bottomSpace.setVisibility(View.GONE);
            }
        } else if (holder instanceof NormalVH) {
            NormalVH normalVH = (NormalVH) holder;
            GlideHelper.displayImage(context, activityBean.pic, normalVH.imageView);
            normalVH.nameTv.setText(activityBean.title);
            normalVH.startTv.setText("开始：" + activityBean.startDate);
            normalVH.endTv.setText("结束：" + activityBean.endDate);
            // Every row type needs this reset, because recycled NormalVH rows can also have
            // bottomSpace visible.
            if (position == getCount() - 1) {
                normalVH.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                normalVH.bottomSpace.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = TYPE_FIRST;
        } else {
            ActivityBean curActivity = getItem(position);
            ActivityBean preActivity = getItem(position - 1);
            if (curActivity.startMonth == preActivity.startMonth) {
                type = TYPE_NORMAL;
            } else {
                type = TYPE_SHOW_MONTH;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public void addData(List<ActivityBean> data) {
        // A null or empty list is dropped here and never reaches super.addData.
        if (data != null && !data.isEmpty()) {
            for (ActivityBean activityBean : data) {
                // Months must be set before the items join the list, because getItemViewType reads
                // them on the next layout.
                activityBean.startMonth = getMonth(activityBean.startDate);
            }
            super.addData(data);
        }
    }

    @Override
    public void addTopData(ActivityBean data) {
        if (data != null) {
            data.startMonth = getMonth(data.startDate);
            super.addTopData(data);
        }
    }

    @Override
    public void setData(List<ActivityBean> data) {
        if (data != null && !data.isEmpty()) {
            for (ActivityBean activityBean : data) {
                activityBean.startMonth = getMonth(activityBean.startDate);
            }
        }
        // Unlike addData, null or empty lists are still passed on, so they replace the current
        // data.
        super.setData(data);
    }

    /**
     * Calendar.MONTH is 0-based, so one is added. For example, a date in March gives 2 and returns
     * 3. A ParseException is printed and -1 is returned, so all unparsable dates share month -1.
     */
    private int getMonth(String date) {
        int month = -1;
        try {
            Date d = dateFormat.parse(date);
            calendar.setTime(d);
            month = calendar.get(Calendar.MONTH);
            month += 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * Holder for rows that show the month label as well as the activity details.
     */
    private class ShowMonthVH extends ViewHolder {
        private ImageView imageView;
        private TextView nameTv;
        private TextView startTv;
        private TextView endTv;
        private TextView monthTv;
        private View bottomSpace;

        private ShowMonthVH(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.activity_timeline_item_img);
            nameTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_name);
            startTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_start);
            endTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_end);
            monthTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_month);
            bottomSpace = itemView.findViewById(R.id.activity_timeline_item_fuck);
        }
    }

    /**
     * Holder for rows within the same month; it has no month label.
     */
    private class NormalVH extends ViewHolder {
        private ImageView imageView;
        private TextView nameTv;
        private TextView startTv;
        private TextView endTv;
        private View bottomSpace;

        private NormalVH(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.activity_timeline_item_img);
            nameTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_name);
            startTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_start);
            endTv = (TextView) itemView.findViewById(R.id.activity_timeline_item_end);
            bottomSpace = itemView.findViewById(R.id.activity_timeline_item_fuck);
        }
    }
}
