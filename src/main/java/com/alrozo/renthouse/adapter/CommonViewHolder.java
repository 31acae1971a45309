/*
 * Inflates one list-item layout per holder and tags the root view with that holder, so a recycled
 * row hands back its existing holder and is not inflated again. Child views are looked up by id
 * once and cached, and the setters return the holder so calls can be chained.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrozo.renthouse.R;

/**
 * 公用的ViewHolder，配合{@link CommonAdapter}公用管理调用。
 */
public class CommonViewHolder {
    private SparseArray<View> mViews;

    private int position;

    private View mConventView;

    private Context mContext;

    /**
     * The layout is inflated without attaching it to parent, which leaves adding it to the
     * adapter. setTag(this) is what getViewHolder reads back.
     */
    public CommonViewHolder(Context context, int position, ViewGroup parent, int layoutId) {
        this.position = position;
        this.mContext = context;
        this.mViews = new SparseArray<>();
        this.mConventView = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
        mConventView.setTag(this);
    }

    /**
     * A reused convertView must carry a CommonViewHolder tag. layoutId is not applied to it, so it
     * must come from the same layout. Only the position is refreshed.
     */
    public static CommonViewHolder getViewHolder(Context context, int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, position, parent, layoutId);
        } else {
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }

    }

    public View getConventView() {
        return mConventView;
    }

    /**
     * The first lookup of an id searches the row with findViewById and stores the result, and
     * later calls read the SparseArray. The cast is unchecked, so the caller's target type must
     * match the real view class or the assignment throws ClassCastException.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConventView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置TextView
     *
     * @param viewId 显示内容的view
     * @param text   显示的内容
     * @return self
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setText(int viewId, Spanned text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置网络图片
     *
     * @param viewId 显示图片的控件
     * @param url    图片地址
     * @return self
     */
    public CommonViewHolder setImage(int viewId, String url) {
        ImageView imageView = getView(viewId);
        // Glide shows the app icon placeholder until the image at url loads, then crops the image
        // to fill the view.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.alrozo_icon_48)
                .centerCrop()
                .into(imageView);
        return this;
    }


    /**
     * 设置网络图片
     *
     * @param viewId  显示图片的控件
     * @param url     图片地址
     * @param imageId 占位图片id
     * @return self
     */
    public CommonViewHolder setImage(int viewId, String url, int imageId) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(imageId)
                .centerCrop()
                .into(imageView);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId     图片控件Id
     * @param drawableId 图片资源Id
     * @return self
     */
    public CommonViewHolder setImageView(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

}
