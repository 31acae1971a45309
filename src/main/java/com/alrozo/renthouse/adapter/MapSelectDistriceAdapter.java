/*
 * Binds HouseSearchBean names into item_map_select_district rows, with blue text for colour tag 1
 * and black text for every other tag.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.HouseSearchBean;

import java.util.List;

public class MapSelectDistriceAdapter extends CommonAdapter<HouseSearchBean> {
    private Context mContext = null;

    public MapSelectDistriceAdapter(Context context, List<HouseSearchBean> list) {
        super(context, list, R.layout.item_map_select_district);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, HouseSearchBean houseSearchBean) {
        holder.setText(R.id.tv_item_select_name, houseSearchBean.getName());
        TextView tv = (TextView)holder.getView(R.id.tv_item_select_name);
        // context is not declared in this class, so it is a field supplied by CommonAdapter. Both
        // branches set a colour, so recycled rows are reset.
        if (1 == houseSearchBean.getColorTag()) {
            tv.setTextColor(context.getResources().getColor(R.color.text_map_blue));
        }else {
            tv.setTextColor(context.getResources().getColor(R.color.text_map_black));
        }
    }
}
