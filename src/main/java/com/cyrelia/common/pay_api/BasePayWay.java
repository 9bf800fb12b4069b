package com.cyrelia.common.pay_api;

import android.app.Activity;
import android.content.Intent;

import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.SqPayBean;

/**
 * A payment channel: init once with the game's activity, then pay per server order. Results come
 * back through the listeners below.
 */
public abstract class BasePayWay {

    /**
     * Subclasses keep the activity and listener they need themselves.
     */
    public void init(Activity activity, InitListener initListener) {
    }

    public abstract void pay(SqPayBean sqPayBean, OrderBean orderBean, PayListener payListener);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Delivers purchases the user already owns.
     */
    public abstract void queryInventoryAndDiliver();

    public interface InitListener {
        void initSuccess();

        void initFail(String msg);
    }

    public interface PayListener {
        void paySuccess(String msg);

        void payFail(String msg);
    }

    /**
     * Result of one owned-purchase delivery.
     */
    public interface InitFlagListener {
        void callbackSuccess();

        void callbackFail(String msg);
    }
}
