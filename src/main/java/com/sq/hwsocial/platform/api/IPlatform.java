package com.sq.hwsocial.platform.api;

import android.content.Intent;

/**
 * A sign-in platform behind SocialApi.
 */
public interface IPlatform {
    /** Bundle keys of a successful sign-in: the platform token and the user's open id */
    String KEY_TOKEN = "token";
    String KEY_OPEN_ID = "open_id";

    void init();

    void signIn(ILoginCallback callback);

    void changeAccount(ILoginCallback callback);

    void checkAutoLogin(ILoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
