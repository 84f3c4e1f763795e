/*
 * Pages through routes, one page per RouteBean, each with an image, a name and a vertical column
 * of spot names. setRoute replaces the list and notifies the pager. Until setRoute is called
 * getCount is 0, so no page is requested. instantiateItem returns the inflated page view itself as
 * the page's key object. That is why isViewFromObject compares by identity and destroyItem can
 * cast the object back to a View.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.RouteBean;
import com.dortaro.digitaldaxing.utils.DisplayUtils;
import com.dortaro.digitaldaxing.utils.GlideHelper;

import java.util.List;

public class RouteAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RouteBean> routeList;
    /**
     * 20dp converted to pixels once, used as the gap between spot names.
     */
    private int size20dp;

    public RouteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.size20dp = DisplayUtils.dp2px(context, 20);
    }

    @Override
    public int getCount() {
        return routeList == null ? 0 : routeList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RouteBean bean = routeList.get(position);
        View pagerView = inflater.inflate(R.layout.pager_route, container, false);
        ImageView img = (ImageView) pagerView.findViewById(R.id.route_pager_image);
        GlideHelper.displayImage(context, bean.pic, img);
        TextView nameTv = (TextView) pagerView.findViewById(R.id.route_pager_name);
        nameTv.setText(bean.name);
        LinearLayout ll = (LinearLayout) pagerView.findViewById(R.id.route_pager_spots);
        List<String> spotNames = bean.spotNames;
        // One TextView is created per spot name; an empty spotNames list leaves the spot column
        // with no children.
        for (int i = 0; i < spotNames.size(); i++) {
            TextView tv = new TextView(context);
            tv.setTextColor(0xFF666666);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setText(spotNames.get(i));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only names after the first get a top margin, so three names sit 0, 20dp and 20dp
            // below the view above them.
            if (i != 0)
                params.setMargins(0, size20dp, 0, 0);
            ll.addView(tv, params);
        }
        // The page is attached to the container here; the pager itself only keeps the returned
        // object.
        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // PagerAdapter's default result is POSITION_UNCHANGED, so pages already created are kept
        // as they are after setRoute notifies a change.
        return super.getItemPosition(object);
    }

    public void setRoute(List<RouteBean> routeList) {
        // The list is held by reference and read again whenever a page is instantiated.
        this.routeList = routeList;
        notifyDataSetChanged();
    }
}
