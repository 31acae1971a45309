/*
 * Fills one item_house_list row from a HouseListBean: the description, a type-and-area line, the
 * monthly price, the update time, a photo with a default placeholder, a coloured source label, and
 * up to three tag views built from the feature list and the rent type.
 */
package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.HouseListBean;

import java.util.List;

/**
 * 列表展示
 */
public class HouseListAdapter extends CommonAdapter<HouseListBean> {

    private Context mContext;

    @Override
    protected void convert(CommonViewHolder holder, HouseListBean houseListBean) {
        // Orientation is appended only when it is non-empty and not the text "null" after
        // trimming. With acreage 80 and orient "南" the line is houseType, a space, "80m", the
        // symbol_area string, a space and "南". With orient " null " the last two parts are
        // dropped.
        if (!TextUtils.isEmpty(houseListBean.getOrient())&& !"null".equals(houseListBean.getOrient().trim())) {

            holder.setText(R.id.tv_item_house_list_simpleDese, houseListBean.getSimpleDesc())
                    .setText(R.id.tv_item_house_list_houseType, houseListBean.getHouseType()
                            + " " + houseListBean.getAcreage() + "m" + mContext.getResources().getString(R.string.symbol_area) + " " + houseListBean.getOrient())
                    .setText(R.id.tv_item_house_list_price, houseListBean.getPrice() + "元/月")
                    .setText(R.id.tv_item_house_list_updateTime, houseListBean.getUpdateTime())
                    .setImage(R.id.iv_item_house_list, houseListBean.getUrl()
                            , R.drawable.ic_house_default)
                    .setText(R.id.tv_item_house_list_source, houseListBean.getSource().getSource());
        }else {
            holder.setText(R.id.tv_item_house_list_simpleDese, houseListBean.getSimpleDesc())
                    .setText(R.id.tv_item_house_list_houseType, houseListBean.getHouseType()
                            + " " + houseListBean.getAcreage() + "m" + mContext.getResources().getString(R.string.symbol_area) )
                    .setText(R.id.tv_item_house_list_price, houseListBean.getPrice() + "元/月")
                    .setText(R.id.tv_item_house_list_updateTime, houseListBean.getUpdateTime())
                    .setImage(R.id.iv_item_house_list, houseListBean.getUrl(), R.drawable.ic_house_default)
                    .setText(R.id.tv_item_house_list_source, houseListBean.getSource().getSource());
        }

        TextView tv = (TextView) holder.getView(R.id.tv_item_house_list_source);
        if (!TextUtils.isEmpty(houseListBean.getSource().getColor())) {
            // The colour string must be something Color.parseColor accepts, such as "#FF8800", or
            // it throws. When it is empty the label has no background, as in the layout.
            tv.setBackgroundColor(Color.parseColor(houseListBean.getSource().getColor()));
        } else {
            // Rows are recycled, so the background is reset here. Without this a row would keep
            // the previous item's colour.
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView f1 = (TextView) holder.getView(R.id.tv_item_house_list_feature1);
        TextView f2 = (TextView) holder.getView(R.id.tv_item_house_list_feature2);
        TextView f3 = (TextView) holder.getView(R.id.tv_item_house_list_feature3);
        String feature = houseListBean.getFeature();
        // With no features, the rent type goes in the first tag and the other two tags are hidden.
        if (TextUtils.isEmpty(feature)) {
            f1.setText(houseListBean.getRentType());
            f2.setVisibility(View.GONE);
            f3.setVisibility(View.GONE);
        } else {
            // Only the first two comma-separated features are shown, and the rent type always
            // comes after them. "a,b,c" gives a, b and the rent type. "a" gives a and the rent
            // type, with the third tag hidden.
            String[] value = feature.split(",");
            f1.setVisibility(View.VISIBLE);
            f1.setText(value[0]);
            if (value.length > 1) {
                f2.setText(value[1]);
                f2.setVisibility(View.VISIBLE);
                f3.setVisibility(View.VISIBLE);
                f3.setText(houseListBean.getRentType());
            } else {
                f2.setText(houseListBean.getRentType());
                f2.setVisibility(View.VISIBLE);
                f3.setVisibility(View.GONE);
            }

        }

    }


    /**
     * The context is kept so binding can read the area symbol string.
     */
    public HouseListAdapter(Context context, List<HouseListBean> list) {
        super(context, list, R.layout.item_house_list);
        mContext = context;
    }
}
