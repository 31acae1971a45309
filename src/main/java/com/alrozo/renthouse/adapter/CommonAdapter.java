/*
 * Generic list adapter over the caller's own list. Each row view comes from CommonViewHolder for
 * the fixed layout, and the subclass fills it in convert. Later changes to that list show up once
 * notifyDataSetChanged is called.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 公用的Adapter，配合{@link CommonViewHolder}使用。列表为调用者的同一个引用，改动后 notifyDataSetChanged 即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list;
    private int layoutId;

    public CommonAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is obtained per row from convertView, so convert must set every view it uses,
        // because a recycled row keeps the previous item's contents.
        CommonViewHolder holder = CommonViewHolder.getViewHolder(context, position, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConventView();
    }

    protected abstract void convert(CommonViewHolder holder, T item);
}
