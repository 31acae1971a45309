/*
 * First-run welcome screen that shows five full-screen guide images in a swipeable pager, with a
 * row of dots marking the current page and a bottom bar of two buttons that appears only on the
 * last page. onCreate builds the dots before the pager, so onPageSelected can rebuild them from
 * the existing dot count. Each page change redraws the dots, logs the page number to
 * ZhugeEventManager and toggles the bottom bar. Either button stores the device id, opens
 * LoginActivity or NativeH5WebActivity, and finishes this screen. The device id is also stored
 * from onCreate and from the phone-state permission result.
 */
package com.alrozo.renthouse.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.manager.SystemBarTintManager;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.manager.ZhugeEventManager;
import com.alrozo.renthouse.util.BitmapUtils;
import com.alrozo.renthouse.util.DeviceUtil;
import com.alrozo.renthouse.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 初次启动欢迎界面
 */
public class StartActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; a result with this code starts location
     * tracking.
     */
    public final int PESSION_LOCATION_CODE = 10002;//请求定位权限

    /**
     * Request code passed to PermissionUtil.queryPession and matched again in
     * onRequestPermissionsResult.
     */
    public final int PESSION_READ_PHONE_CODE = 10003;///请求设备信息

    private ViewPager guidVp;
    private LinearLayout layoutDotView;//导航点
    private LinearLayout bottomLayout;//底部登录注册层
    /**
     * The dot row is sized from this count while the pages come from imageId, so the two stay
     * equal only while imageId holds five entries.
     */
    private static int TOTAL_COUNT = 5;

    private TextView loginTV;
    private TextView scanTV;


    private RelativeLayout vp_contener_rl;

    /**
     * One pager page per drawable, shown in array order.
     */
    private int[] imageId = new int[]{
            R.drawable.start_1_1,
            R.drawable.start_2_2,
            R.drawable.start_3_3,
            R.drawable.start_4_4,
            R.drawable.start_5_5,};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Only a false result from the query stores the device id here; the granted branch of
        // onRequestPermissionsResult stores it too.
        if (!PermissionUtil.queryPession(
                this,
                Manifest.permission.READ_PHONE_STATE,
                PESSION_READ_PHONE_CODE,
                "应用需要获取手机状态，请确认是否允许获取状态信息"

        )) {
            UserManager.saveEimi(DeviceUtil.getDeviceId(this));
        }

        //导航视图
        initNavigationDotView();

        // FLAG_TRANSLUCENT_STATUS and the status-bar tint exist only from KitKat on, so older
        // devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            setTitleColor("#323232");
        }

        vp_contener_rl = findViewById(R.id.vp_contener_rl);

        initViewPager();//设置滑动层

        // A limit equal to the page count keeps every page attached, so the pager does not call
        // destroyItem while the user swipes.
        guidVp.setOffscreenPageLimit(TOTAL_COUNT);
        guidVp.setPageMargin(0);

        // Touches on the surrounding container are forwarded to the pager, so a swipe that starts
        // outside the pager area still turns the page.
        vp_contener_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return guidVp.dispatchTouchEvent(event);
            }
        });

    }

    /**
     * 初始化小圆点导航
     */
    private void initNavigationDotView() {

        layoutDotView = findViewById(R.id.layoutDotView);
        for (int i = 0; i < TOTAL_COUNT; i++) {
            // Each dot is its own inflated layout; only the first starts as point_top because the
            // pager opens on page 0.
            View view = LayoutInflater.from(this).inflate(R.layout.navigation_imageview, null);
            ImageView img = view.findViewById(R.id.imageView);
            if (i == 0) {
                img.setBackgroundResource(R.drawable.point_top);
            } else
                img.setBackgroundResource(R.drawable.point_bottom);
            layoutDotView.addView(view);
        }
    }

    /**
     * 初始化滑动层
     */
    private void initViewPager() {
        guidVp = findViewById(R.id.start_vp);

        List<View> views = new ArrayList<View>();

        for (int i = 0; i < imageId.length; i++) {
            // Each bitmap is decoded once here and kept for the life of the activity, since the
            // adapter reuses these views and never recreates them.
            View iv = LayoutInflater.from(this).inflate(R.layout.item_new_guide_image, null);
            final ImageView imageView = (ImageView) iv.findViewById(R.id.iv_new_guide_image);
            imageView.setImageBitmap(BitmapUtils.readBitMap(this, imageId[i]));
            views.add(iv);
        }

        bottomLayout = findViewById(R.id.layout_start_bottom);
        loginTV = findViewById(R.id.tv_login);
        loginTV.setOnClickListener(this);
        scanTV = findViewById(R.id.tv_scan);
        scanTV.setOnClickListener(this);

        guidVp.setAdapter(new ViewPagerAdapter(views));
        // Logs page "1" up front, because onPageSelected fires only on later page changes.
        ZhugeEventManager.setStartEvent(this, "APP引导图-滑动引导图", "1");
        guidVp.setOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        guidVp.getBottom();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageSelected(int position) {
        // The dots are removed and inflated again rather than restyled; with 5 dots and position
        // 2, the third dot gets point_top and the event logs "3".
        int num = layoutDotView.getChildCount();
        layoutDotView.removeAllViews();
        for (int i = 0; i < num; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.navigation_imageview, null);
            ImageView img = view.findViewById(R.id.imageView);
            if (position == i) {
                img.setBackgroundResource(R.drawable.point_top);
            } else
                img.setBackgroundResource(R.drawable.point_bottom);
            layoutDotView.addView(view);
        }
        ZhugeEventManager.setStartEvent(this, "APP引导图-滑动引导图", (position + 1) + "");
        layoutDotView.setVisibility(View.VISIBLE);
        // Only the last page (position 4 of 5) shows the login and scan buttons; INVISIBLE rather
        // than GONE keeps the layout from shifting on other pages.
        if (position == num - 1) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * viewpager的适配器
     */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * The page views built in initViewPager; each view is both the page and its key object.
         */
        private final List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_login://注册,登录
                //没有登录过，先存入imei
                UserManager.saveEimi(DeviceUtil.getDeviceId(this));
                intent.setClass(this, LoginActivity.class);
                ZhugeEventManager.setEvent(this, "APP引导图-点击登录／注册按钮");
                break;
            case R.id.tv_scan://开始扫房
                UserManager.saveEimi(DeviceUtil.getDeviceId(this));
                // The H5 index URL is saved only while getFirstSetup is empty, so an existing
                // value is left untouched.
                if (TextUtils.isEmpty(UserManager.getFirstSetup())) {
                    UserManager.saveURL_H5(ApiConfig.getH5Index());
                }
                intent.setClass(this, NativeH5WebActivity.class);
                ZhugeEventManager.setEvent(this, "APP引导图-点击开始找房");
                break;
        }
        // The welcome screen is finished after the new screen starts, so Back does not return to
        // it.
        startActivity(intent);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit and AND with its complement clears it, leaving
            // the other window flags unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PESSION_LOCATION_CODE:
                BaseApplication.getInstance().startLocation();
                break;
            case PESSION_READ_PHONE_CODE:
                // An empty or missing result array counts as a denial; only a granted first entry
                // stores the device id.
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                } else {
                    UserManager.saveEimi(DeviceUtil.getDeviceId(this));//权限请求成功，存imei
                }
                break;
        }
    }

    public void setTitleColor(String color) {
        SystemBarTintManager tintManager = new SystemBarTintManager(
                this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading "#".
        tintManager.setStatusBarTintColor(Color.parseColor(color));
    }

}
