/*
 * Lists MapSelectBean names in item_map_select_1 rows. The entry whose colour tag is 1 gets blue
 * text on a colorGray2 background, and the rest get black text on a colorTranslate background.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.MapSelectBean;

import java.util.List;

public class MapSelect1Adapter extends CommonAdapter<MapSelectBean> {
    private Context mContext = null;

    public MapSelect1Adapter(Context context, List<MapSelectBean> list) {
        super(context, list, R.layout.item_map_select_1);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, MapSelectBean mapSelectBean) {
        holder.setText(R.id.tv_item_select_name, mapSelectBean.getName());
        TextView tv = (TextView)holder.getView(R.id.tv_item_select_name);
        // Text colour and background are both reset on every bind, so recycled rows do not keep an
        // old highlight.
        if (1 == mapSelectBean.getColorTag()) {
            // context is not declared in this class, so it is a field supplied by CommonAdapter.
            tv.setTextColor(context.getResources().getColor(R.color.text_map_blue));
            tv.setBackgroundResource(R.color.colorGray2);
        }else {
            tv.setTextColor(context.getResources().getColor(R.color.text_map_black));
            tv.setBackgroundResource(R.color.colorTranslate);
        }
    }
}
