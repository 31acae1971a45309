/*
 * Shows MapSelectBean names in item_map_select_2 rows, with blue text when the colour tag is 1 and
 * black text otherwise. The background is left unchanged.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.MapSelectBean;

import java.util.List;

public class MapSelect2Adapter extends CommonAdapter<MapSelectBean> {
    private Context mContext = null;

    public MapSelect2Adapter(Context context, List<MapSelectBean> list) {
        super(context, list, R.layout.item_map_select_2);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, MapSelectBean mapSelectBean) {
        holder.setText(R.id.tv_item_select_name, mapSelectBean.getName());
        TextView tv = (TextView) holder.getView(R.id.tv_item_select_name);
        // Setting the colour in both branches clears any blue left over from the item the recycled
        // row showed before.
        if (1 == mapSelectBean.getColorTag()) {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_map_blue));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_map_black));
        }

    }
}
