/*
 * Round marker label: a circle with a semi-transparent blue fill and white two-line text, name
 * above the count and its unit 套.
 */
package com.alrozo.renthouse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 区域/商圈覆盖物：圆形气泡，显示名称和房源数。不依附窗口，直接测量绘制。
 */
public class MapDistrictBigView extends TextView {

    public MapDistrictBigView(Context context, String name, String countText) {
        super(context);
        // 72 dp in pixels, e.g. 216 at density 3; used for both width and height so the oval stays
        // a circle.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#E63B8CF5"));
        setBackground(circle);
        setWidth(size);
        setHeight(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setText(name + "\n" + countText + "套");
    }
}
