/*
 * Applies a title style to NativeH5WebActivity from a JSON value parsed into TitleColorBean. An
 * image url takes precedence over a colour. The url is URL-decoded as UTF-8 and loaded
 * asynchronously, then a strip from its top is handed to the activity and a "title" event is
 * posted. Without an image, a non-empty background colour is set on the activity and a "color"
 * event is posted at once.
 */
package com.alrozo.renthouse.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.bean.TitleColorBean;
import com.alrozo.renthouse.listener.MessageEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName com.alrozo.renthouse.manager.TitleManager
 */
public class TitleManager {

    private NativeH5WebActivity mContext = null;
    private TitleColorBean bean = null;
    private Bitmap mBitmap = null;

    public TitleManager(NativeH5WebActivity context, String value) {
        mContext = context;
        Gson gson = new Gson();
        bean = gson.fromJson(value, TitleColorBean.class);
        if (null != bean && !TextUtils.isEmpty(bean.getImgUrl())) {
            try {
                String url = URLDecoder.decode(bean.getImgUrl(), "UTF-8");
                setBackDrawable(url);
            } catch (UnsupportedEncodingException e) {
                // If decoding fails, nothing is loaded and the colour branch is not tried either.
                e.printStackTrace();
            }

        } else if (null != bean && !TextUtils.isEmpty(bean.getBackgroundColor())) {
            mContext.setColorStr(bean.getBackgroundColor());
            EventBus.getDefault().post(new MessageEvent("color"));
        }
    }

    /**
     * 获取图片
     */
    private void setBackDrawable(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The listener fires after the constructor has returned, so the "title" event always
            // comes later than construction.
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Crops to the full width and the first 50 rows, e.g. a 1080x400 image becomes
                    // 1080x50.
                    mBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), 50);
                    mContext.setmBitmap(mBitmap);
                    EventBus.getDefault().post(new MessageEvent("title"));
                }
            });
        }
    }

}
