/*
 * Shows a spinner dialog with no title and a transparent window, and keeps at most one on screen
 * through a shared instance.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One loading dialog (a spinner) at a time; call on the main thread.
 */
public class LoadingDialogManager {
    private static LoadingDialogManager sInstance;
    private Dialog mDialog;

    public static synchronized LoadingDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialogManager();
        }
        return sInstance;
    }

    public void showLoading(Context context) {
        // Any earlier dialog is dismissed first, so repeated calls replace it instead of stacking.
        hideLoading();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(new ProgressBar(context));
        // Not cancelable, so the back key does not close it; only hideLoading does.
        mDialog.setCancelable(false);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.show();
    }

    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing, so a second hide does
        // nothing.
        mDialog = null;
    }
}
