/*
 * Shows a short toast using the shared application Context, so no Activity is needed.
 */
package com.sq.sdk.tool.ui;

import android.widget.Toast;

import com.cyrelia.common.util.SqApplicationUtils;

public class SqToast {

    public static void show(String msg) {
        Toast.makeText(SqApplicationUtils.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
