/*
 * Shared base for login managers that drive the loading dialog and show success or failure toasts
 * after login. Every UI call is posted through SqThreadHelper to the UI thread, so subclasses can
 * call these methods from network callbacks. Each method uses the Context passed to the
 * constructor.
 */
package com.cyrelia.official.function.login.manager.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.SqResUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;

/**
 * 内部登陆管理器，用于登陆后的一些操作
 */
public class BaseLoginManager {

    /**
     * Used for the loading dialog, resource lookup and toasts, so it must stay valid until the
     * posted tasks run.
     */
    protected Context mContext;

    public BaseLoginManager(Context context) {
        mContext = context;
    }



    /**
     * loading
     */
    protected void loading() {
        SqThreadHelper.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().showLoading(mContext);
            }
        });
    }

    /**
     * 停止loading
     */
    public void stopLoading() {
        SqThreadHelper.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogManager.getInstance().hideLoading();
            }
        });
    }

    /**
     * 登陆结束后，登陆成功的有效信息显示
     */
    public void onTipsSuccess() {
        SqThreadHelper.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                // The user info is read when the task runs on the UI thread, so it reflects
                // whatever is stored at that moment; its display name fills the format placeholder
                // of the welcome string resource.
                SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();

                Toast.makeText(mContext, String.format(mContext.getResources().getString(SqResUtil.getStringId("str_sy37_login_welcome_fb", mContext)),
                        userInfo.getDisName()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 登陆后结束后，登陆失败的有效信息的显示
     * @param tipsStr
     */
    protected void onTipsFail(final String tipsStr) {
        // Null or empty text shows nothing and posts no task.
        if (!TextUtils.isEmpty(tipsStr)) {
            SqThreadHelper.postRunInUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, tipsStr, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
