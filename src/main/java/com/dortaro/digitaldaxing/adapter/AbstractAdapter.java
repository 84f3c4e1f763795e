/*
 * Base ListView adapter over a private list of items. getView either asks the subclass's findView
 * for a new ViewHolder and stores it as the item view's tag, or takes the holder back from a
 * recycled convertView. In both cases it then calls bindView for the position and returns the
 * holder's view. The data methods change the list in place and then call notifyDataSetChanged so
 * the list redraws.
 */
package com.dortaro.digitaldaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类，子类只需创建和绑定 ViewHolder
 */
public abstract class AbstractAdapter<E> extends BaseAdapter {
    protected Context context;
    private LayoutInflater inflater;
    private List<E> dataList = new ArrayList<>();

    public AbstractAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract ViewHolder findView(ViewGroup parent, LayoutInflater inflater, int viewType);

    public abstract void bindView(ViewHolder holder, int position, int viewType);

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public E getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // A recycled view carries the holder tagged on it when it was first made, so the cast
        // below depends on every item view coming from findView.
        if (convertView == null) {
            holder = findView(parent, inflater, viewType);
            holder.itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position, viewType);
        return holder.itemView;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed list do not
     * reach the adapter; null just empties it.
     */
    public void setData(List<E> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<E> data) {
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addTopData(E data) {
        dataList.add(0, data);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
