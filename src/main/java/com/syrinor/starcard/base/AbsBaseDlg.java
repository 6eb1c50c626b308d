/*
 * Wraps a titleless Dialog whose content is inflated from getLayout(); the constructor calls
 * getLayout() and then initData(), so both run before any subclass field is assigned.
 */
package com.syrinor.starcard.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing the layout from getLayout(); initData() sets up its views.
 */
public abstract class AbsBaseDlg {
    protected final Dialog dialog;
    protected final View contentView;

    public AbsBaseDlg(Context context) {
        dialog = new Dialog(context);
        // The title feature has to be requested before the content is set, or the framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(getLayout(), null);
        dialog.setContentView(contentView);
        initData();
    }

    protected abstract int getLayout();

    protected void initData() {
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Context getContext() {
        return dialog.getContext();
    }
}
