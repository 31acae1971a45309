/*
 * Base for dialogs whose content comes from a subclass layout. Each constructor hands the context
 * to initDialogView, which removes the title bar, inflates getDialoigLayout(), lets initViews bind
 * the controls, then sets the content and turns cancelling off. Only the three-argument
 * constructor turns cancelling back on, by applying its cancelable flag after that default.
 */
package com.alrozo.intelligentlock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 类描述:自定义Dialog
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        initDialogView(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialogView(context);
    }

    protected BaseDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogView(context);
        // This call must follow initDialogView, which forces cancelling off; reversing the order
        // would lose the cancelable flag.
        setTouchCancel(cancelable);
    }

    /**
     * 功能描述：inflate引入布局文件
     */
    private void initDialogView(Context context) {
        this.context = context;
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(getDialoigLayout(), null);
        // This runs inside the super constructor, before a subclass's own field initializers. A
        // field set here must not also have an initializer, or the initializer will overwrite it.
        initViews(v);
        setContentView(v);
        // Neither the back key nor an outside touch dismisses the dialog unless a subclass passes
        // cancelable true; otherwise the caller must dismiss it.
        setTouchCancel(false);
    }

    /**
     * 功能描述：设置外部点击是否可触消失
     */
    private Dialog setTouchCancel(boolean touch) {
        setCanceledOnTouchOutside(touch);
        setCancelable(touch);
        return this;
    }

    /**
     * 功能描述：寻找子类布局中的控件
     */
    @SuppressWarnings({"unchecked"})
    protected <T extends View> T findView(View parentV, int id) {
        return (T) parentV.findViewById(id);
    }

    /**
     * 功能描述：获取布局文件
     */
    protected abstract int getDialoigLayout();

    /**
     * 功能描述：初始化控件
     */
    protected abstract void initViews(View rootV);

}
