/*
 * Binds each BusLineBean name into an item_map_select_district row, with blue text when its colour
 * tag is 1 and black text otherwise.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.BusLineBean;

import java.util.List;

/**
 * 线路展示
 */
public class MapLineAdapter extends CommonAdapter<BusLineBean> {
    private Context mContext = null;

    public MapLineAdapter(Context context, List<BusLineBean> list) {
        super(context, list, R.layout.item_map_select_district);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, BusLineBean busLineBean) {
        holder.setText(R.id.tv_item_select_name, busLineBean.getName());
        TextView tv = (TextView) holder.getView(R.id.tv_item_select_name);
        // Both branches set a colour because rows are recycled. Any tag other than 1, such as 0 or
        // 2, gets black.
        if (1 == busLineBean.getColorTag()) {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_map_blue));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_map_black));
        }
    }
}
