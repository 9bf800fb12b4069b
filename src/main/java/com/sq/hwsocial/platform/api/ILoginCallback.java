package com.sq.hwsocial.platform.api;

import android.os.Bundle;

/**
 * Result of a platform sign-in; type is the call that started it.
 */
public interface ILoginCallback {
    int TYPE_LOGIN = 1;
    int TYPE_CHANGE_ACCOUNT = 2;
    int TYPE_AUTO_LOGIN = 3;

    void onSuccess(int type, String message, Bundle extraData);

    void onFail(int type, String message);

    void onCancel(int type);
}
