/*
 * Marker built from a rounded text bubble stacked above a small downward triangle, coloured
 * together by setBgIV. Both drawables stay in fields so a later colour change reaches them without
 * rebuilding the views.
 */
package com.alrozo.renthouse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 小区覆盖物：气泡显示房源数和价格，下方小三角指向小区位置。不依附窗口，直接测量绘制。
 */
public class MapDistrictSmallView extends LinearLayout {
    private static final int COLOR_NORMAL = Color.parseColor("#3B8CF5");
    private static final int COLOR_SELECT = Color.parseColor("#FF8800");

    private GradientDrawable bubble = new GradientDrawable();
    private ShapeDrawable triangle;

    public MapDistrictSmallView(Context context, int houseCount, String price) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView = new TextView(context);
        // Two spaces separate count and price, e.g. 12 and "3000" give "12套  3000元".
        textView.setText(houseCount + "套  " + price + "元");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
        bubble.setCornerRadius(4 * density);
        textView.setBackground(bubble);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Triangle in a 10 by 6 unit box with its tip at bottom centre; PathShape scales it to the
        // arrow view's 10 by 6 dp.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(10, 0);
        path.lineTo(5, 6);
        path.close();
        triangle = new ShapeDrawable(new PathShape(path, 10, 6));
        View arrow = new View(context);
        arrow.setBackground(triangle);
        addView(arrow, new LayoutParams((int) (10 * density), (int) (6 * density)));
        // Starts in the normal colour.
        setBgIV(2);
    }

    /**
     * @param tag 1:选中(橙色) 2:普通(蓝色)
     */
    public void setBgIV(int tag) {
        // Any tag other than 1 gives the normal colour, not just 2.
        int color = tag == 1 ? COLOR_SELECT : COLOR_NORMAL;
        bubble.setColor(color);
        triangle.getPaint().setColor(color);
    }
}
