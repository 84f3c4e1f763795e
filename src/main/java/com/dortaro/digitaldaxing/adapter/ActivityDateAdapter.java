package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.ActivityBean;
import com.dortaro.digitaldaxing.bean.ActivityDateBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the dates of one activity, each row being a single TextView. bindView writes the date, a
 * line break, the weekday worked out by getWeek, and the activity's joinTime. The activity is
 * passed in the constructor, so every row shares its joinTime.
 */
public class ActivityDateAdapter extends AbstractAdapter<ActivityDateBean> {
    private ActivityBean activityBean;
    /**
     * Seven weekday labels indexed 0 to 6 starting from Sunday, matching Calendar.DAY_OF_WEEK
     * minus one.
     */
    private String[] weekDays = new String[]{
            "星期日",
            "星期一",
            "星期二",
            "星期三",
            "星期四",
            "星期五",
            "星期六"
    };

    public ActivityDateAdapter(Context context, ActivityBean activityBean) {
        super(context);
        this.activityBean = activityBean;
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        View itemView = inflater.inflate(R.layout.item_activity_date, parent, false);
        return new DateHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        ActivityDateBean dateBean = getItem(position);
        DateHolder dateHolder = (DateHolder) holder;
        // Shows the date string as given, so a date getWeek cannot parse still appears, with an
        // empty weekday.
        dateHolder.dateTv.setText(dateBean.date + "\n" + getWeek(dateBean.date) + " " + activityBean.joinTime);
    }

    /**
     * Parses a yyyy-MM-dd string and maps Calendar.DAY_OF_WEEK (1 for Sunday up to 7 for Saturday)
     * to weekDays. For example, a Monday gives 2, index 1, the second label. On a ParseException
     * the error is printed and an empty string is returned.
     */
    private String getWeek(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String weekDay = "";
        try {
            Date date = dateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // Keeps the array index from going below 0.
            if (day<0){
                day = 0;
            }
            weekDay = weekDays[day];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return weekDay;
    }

    private class DateHolder extends ViewHolder {
        private TextView dateTv;

        private DateHolder(View itemView) {
            super(itemView);
            // The inflated layout's root is itself the TextView, so no child lookup is needed.
            dateTv = (TextView) itemView;
        }
    }
}
