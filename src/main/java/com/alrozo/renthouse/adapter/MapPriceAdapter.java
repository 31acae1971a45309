/*
 * Shows each MapSelectBean name in an item_map_price row, with blue text when the bean's colour
 * tag is 1 and black text for any other value.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.MapSelectBean;

import java.util.List;

public class MapPriceAdapter extends CommonAdapter<MapSelectBean> {
    private Context mContext = null;

    public MapPriceAdapter(Context context, List<MapSelectBean> list) {
        super(context, list, R.layout.item_map_price);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, MapSelectBean mapSelectBean) {
        holder.setText(R.id.tv_item_info, mapSelectBean.getName());
        TextView tv = (TextView) holder.getView(R.id.tv_item_info);
        // The colour is set on every bind, because a recycled row would otherwise keep the
        // previous item's colour.
        if (1 == mapSelectBean.getColorTag()) {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_map_blue));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_map_black));
        }
    }
}
