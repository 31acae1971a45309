/*
 * ViewHolder for one lock card; it looks up every child view once, and LockAdapter reads these
 * public fields when binding and attaching click listeners.
 */
package com.alrozo.renthouse.activity.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.renthouse.R;

public class LockViewHolder extends RecyclerView.ViewHolder{

    public ImageView logoIV;
    public LinearLayout topLayout;
    public TextView addressTV;
    public Button openBtn;
    public LinearLayout defaultLayout;
    public ImageView defaultIV;
    public TextView defaultTV;

    /**
     * The ids here must match item_lock_list, which LockAdapter inflates; a missing id leaves its
     * field null and the bind that uses it fails.
     */
    public LockViewHolder(View itemView) {
        super(itemView);
        logoIV = (ImageView)itemView.findViewById(R.id.iv_item_lock);
        topLayout = (LinearLayout) itemView.findViewById(R.id.layout_itemp_top);
        addressTV = (TextView)itemView.findViewById(R.id.tv_item_lock_homenum);
        openBtn = (Button)itemView.findViewById(R.id.btn_item_lock_open);
        defaultLayout = (LinearLayout)itemView.findViewById(R.id.layout_lock_default);
        defaultIV = (ImageView)itemView.findViewById(R.id.iv_item_lock_default);
        defaultTV = (TextView)itemView.findViewById(R.id.tv_item_lock_default);
    }
}
