package com.alrozo.renthouse.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.alrozo.renthouse.R;

import java.util.List;

public class MapSearchAdapter extends CommonAdapter<PoiInfo> {
    private String key;
    private ForegroundColorSpan graySpan;
    private ForegroundColorSpan blueSpan;

    public MapSearchAdapter(Context context, List<PoiInfo> list) {
        super(context, list, R.layout.item_map_search);
        // Colours are resolved once here, and the same span objects are reused for every row (a
        // gray tail after a gray head gets a copy).
        graySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.bg_gray_color3));
        blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_map_blue));
    }

    @Override
    protected void convert(CommonViewHolder holder, PoiInfo bean) {
        holder.setText(R.id.tv_item_select_name, bean.name)
                .setText(R.id.tv_item_select_info, bean.address);
        ImageView ivImg = (ImageView) holder.getView(R.id.iv_item_map_search_logo);
        // Only POINT entries get the point icon; every other POI type gets the bus icon.
        if (PoiInfo.POITYPE.POINT == bean.type) {
            ivImg.setImageResource(R.drawable.ic_map_search_point);
        } else {
            ivImg.setImageResource(R.drawable.ic_map_search_bus);
        }
        // Highlighting runs only while key is non-empty. A new key from setKey shows once rows are
        // bound again.
        if ( !TextUtils.isEmpty(key)) {
            TextView tv = (TextView) holder.getView(R.id.tv_item_select_name);
            // Built from the text just set from bean.name, so indices in name line up with the
            // spans.
            SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString());
            String name = bean.name;
            // Only the first occurrence is marked. With no match (keyStart == -1) the plain text
            // set above stays. Example: name "ABCD", key "BC" gives keyStart=1 and the blue range
            // 1..3.
            int keyStart = name.indexOf(key);
            if (keyStart > 0) {
                style.setSpan(graySpan, 0, keyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(blueSpan, keyStart, key.length() + keyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (key.length() + keyStart < name.length()) {
                    // A span object set twice on one text only moves, so the tail gets its own.
                    style.setSpan(new ForegroundColorSpan(graySpan.getForegroundColor()), key.length() + keyStart, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (keyStart == 0) {
                style.setSpan(blueSpan, keyStart, key.length() + keyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (key.length() + keyStart < name.length()) {
                    style.setSpan(graySpan, key.length() + keyStart, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tv.setText(style);
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
