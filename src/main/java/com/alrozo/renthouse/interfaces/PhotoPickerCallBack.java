/*
 * Abstract DlgCallback that also carries two public WebView upload callbacks, one taking a single
 * Uri and one an Uri array, both null until set.
 */
package com.alrozo.renthouse.interfaces;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * @ClassName com.alrozo.renthouse.interfaces.PhotoPickerCallBack
 */
public abstract class PhotoPickerCallBack implements DlgCallback {

    public ValueCallback<Uri> uploadMsg = null;
    public ValueCallback<Uri[]> newUploadMsg = null;

}
