package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.NewsBean;
import com.dortaro.digitaldaxing.utils.GlideHelper;

/**
 * Shows news items as rows of item_news. findView inflates a row and NewsHolder caches its image,
 * title and description views. bindView copies the NewsBean at each position into them, loading
 * the picture through GlideHelper.
 */
public class NewsAdapter extends AbstractAdapter<NewsBean> {
    public NewsAdapter(Context context) {
        super(context);
    }

    @Override
    public NewsHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        View itemView = inflater.inflate(R.layout.item_news, parent, false);
        return new NewsHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        NewsBean newsBean = getItem(position);
        // The cast works because findView is the only place these holders are created.
        NewsHolder newsHolder = (NewsHolder) holder;
        GlideHelper.displayImage(context, newsBean.pic, newsHolder.imageView);
        newsHolder.titleTv.setText(newsBean.title);
        newsHolder.descTv.setText(newsBean.description);
    }

    /**
     * Caches the image, title and description views so each bind just sets content.
     */
    private class NewsHolder extends ViewHolder {
        ImageView imageView;
        TextView titleTv;
        TextView descTv;

        NewsHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.news_item_img);
            titleTv = (TextView) itemView.findViewById(R.id.news_item_title);
            descTv = (TextView) itemView.findViewById(R.id.news_item_desc);
        }
    }
}
