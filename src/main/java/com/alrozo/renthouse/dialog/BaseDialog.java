/*
 * Base for dialogs whose whole content is one inflated layout. Every constructor runs the same
 * setup: it asks the subclass for the layout id through getDialoigLayout, lets it bind child views
 * through initViews, then installs the layout with no title and a transparent window background.
 * The dialog is left non-cancelable.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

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

    /**
     * The cancelable flag is applied after initDialogView, so it overrides the false that the
     * shared setup sets.
     */
    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogView(context);
        setTouchCancel(cancelable);
    }

    /**
     * Runs inside the BaseDialog constructor, before the subclass constructor body and its field
     * initializers. A subclass field with an initializer would overwrite whatever initViews stored
     * in it.
     */
    private void initDialogView(Context context) {
        this.context = context;

        // Android only accepts window feature requests before content is added, so this must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialoigLayout = inflater.inflate(getDialoigLayout(), null);
        initViews(dialoigLayout);
        setContentView(dialoigLayout);
        // Neither back nor an outside touch closes the dialog unless a subclass passes cancelable
        // true; otherwise callers must dismiss it.
        setTouchCancel(false);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private Dialog setTouchCancel(boolean can) {
        setCanceledOnTouchOutside(can);
        setCancelable(can);
        return this;
    }

    /**
     * The cast is unchecked. A view of the wrong type throws ClassCastException at the caller's
     * assignment, not here.
     */
    protected <T extends View> T findView(View container, int id) {
        return (T) container.findViewById(id);
    }

    /**
     * 布局资源 id
     */
    protected abstract int getDialoigLayout();

    /**
     * 初始化控件
     */
    protected abstract void initViews(View container);
}
