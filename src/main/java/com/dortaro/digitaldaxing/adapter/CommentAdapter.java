package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.bean.CommentBean;

/**
 * Shows comments as rows of item_comment. findView inflates a row and CommentHolder looks up the
 * phone, date and content text views once, and bindView copies the CommentBean at each position
 * into them. No formatting is applied; each field is shown exactly as stored.
 */
public class CommentAdapter extends AbstractAdapter<CommentBean> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        View itemView = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType) {
        CommentHolder commentHolder = (CommentHolder) holder;
        CommentBean commentBean = getItem(position);
        // All three fields are set on every bind, so a recycled row never shows text left from
        // another comment.
        commentHolder.phoneTv.setText(commentBean.userPhone);
        commentHolder.dateTv.setText(commentBean.createTime);
        commentHolder.contentTv.setText(commentBean.content);
    }

    /**
     * Caches the three text views so bindView doesn't search the view tree on each bind.
     */
    private class CommentHolder extends ViewHolder {
        private TextView phoneTv;
        private TextView dateTv;
        private TextView contentTv;

        private CommentHolder(View itemView) {
            super(itemView);
            phoneTv = (TextView) itemView.findViewById(R.id.comment_item_phone);
            dateTv = (TextView) itemView.findViewById(R.id.comment_item_date);
            contentTv = (TextView) itemView.findViewById(R.id.comment_item_content);
        }
    }
}
