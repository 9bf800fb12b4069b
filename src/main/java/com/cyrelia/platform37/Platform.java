/*
 * Singleton facade the game calls to init, log in, switch account, pay and report roles. init must
 * come first: it stores the activity and listener, starts media event reporting and activates the
 * game; only a successful activation creates the SqLoginManager and GooglePayWay that login,
 * changeAccount and pay use. Results return through the stored listener; login results pass
 * through mLoginListener, which adds a media event on success. The game must forward activity
 * results through onActivityResult so both managers receive them.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.pay_api.BasePayWay;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.google.payway.googlepay.GooglePayWay;
import com.cyrelia.media.statistics.event.helper.SdkStatisticHelper;
import com.cyrelia.official.function.SqChannelHttpUtil;
import com.cyrelia.official.function.login.activity.CustomerWebActivity;
import com.cyrelia.official.function.login.manager.SqLoginManager;
import com.cyrelia.official.function.statistics.appsflyer.AppsFlyerHelper;
import com.cyrelia.official.function.statistics.event.reporter.EventHelper;
import com.cyrelia.official.function.statistics.event.reporter.RetentionEventReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry point. Results reach the game's listener with requestCode 0 init, 1 login,
 * 2 pay, and resultCode 0 success or 1 failure.
 */
public class Platform {

    private static Platform sInstance;

    private Activity mActivity;
    private SqResultListener mListener;
    /**
     * Set only inside the activation success callback, so this and mPayWay stay null until
     * activation succeeds.
     */
    private SqLoginManager mLoginManager;
    private GooglePayWay mPayWay;

    public static synchronized Platform getInstance() {
        if (sInstance == null) {
            sInstance = new Platform();
        }
        return sInstance;
    }

    /**
     * Activates the game on the platform, then creates the login manager and initializes the
     * Google Play pay way. Init succeeds once the pay way has delivered any owned purchases.
     */
    public void init(final Activity activity, String appKey, final SqResultListener listener) {
        mActivity = activity;
        mListener = listener;
        SqSdkCommonDataRam.getInstance().setAppKey(appKey);
        // The host is set before any request below, the activation included.
        UrlSqPlatform.updateUrlHost(SqSdkCommonDataRam.getInstance().getBelvaZoConfig().getHost());

        // Media config loading runs alongside activation and does not affect the init result;
        // retention is reported only when the config loaded.
        EventHelper.initReporter(activity, new EventHelper.InitCallBack() {
            @Override
            public void onInitSucc() {
                RetentionEventReporter.getInstance().reportRetention();
            }

            @Override
            public void onInitFail() {
                SqLogUtil.e("媒体事件配置获取失败");
            }
        });
        SdkStatisticHelper.initTrackControl();
        AppsFlyerHelper.getInstance().setCustomerIdAndTrack();

        SqChannelHttpUtil.activePlatform(activity, new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                // A nonzero state ends init with a failure (0, 1) and creates no managers.
                if (response.getState() != 0) {
                    SqLogUtil.e("激活失败: " + response.getMessage());
                    listener.onResult(0, 1, null);
                    return;
                }
                try {
                    // The urls object is optional: without it the URLs stay as they are, and
                    // malformed data is only printed while init continues.
                    JSONObject urls = new JSONObject(response.getData()).optJSONObject("urls");
                    if (urls != null) {
                        UrlSqPlatform.updateUrlWhenActive(urls.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new init (the game's activity made again) releases the manager it replaces.
                if (mLoginManager != null) {
                    mLoginManager.onDestroyed();
                }
                mLoginManager = new SqLoginManager(activity, mLoginListener);
                mPayWay = new GooglePayWay();
                // The init result the game receives comes from the pay way: success gives (0, 0),
                // failure (0, 1).
                mPayWay.init(activity, new BasePayWay.InitListener() {
                    @Override
                    public void initSuccess() {
                        listener.onResult(0, 0, null);
                    }

                    @Override
                    public void initFail(String msg) {
                        SqLogUtil.e("支付初始化失败: " + msg);
                        listener.onResult(0, 1, null);
                    }
                });
            }

            @Override
            public void onRequestError(String error) {
                SqLogUtil.e("激活失败: " + error);
                listener.onResult(0, 1, null);
            }
        });
    }

    /**
     * Reports each login result to the game, and a success to the media reporters.
     */
    private final SqResultListener mLoginListener = new SqResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Bundle data) {
            // Only a successful login emits the media event; failures pass straight through.
            if (resultCode == 0) {
                EventHelper.report("event_login");
            }
            // mListener is read at call time, so login results go to the listener of the latest
            // init.
            mListener.onResult(requestCode, resultCode, data);
        }
    };

    public void login() {
        // Needs a completed activation, because mLoginManager is created only then.
        mLoginManager.login();
    }

    /**
     * Signs the current account out, then opens the login dialog for another one.
     */
    public void changeAccount() {
        // The current account is cleared before the dialog opens, so the choice starts without the
        // old sign-in.
        mLoginManager.clearAccount();
        mLoginManager.showDialog(0);
    }

    /**
     * Places the m-layer order, then hands it to the Google Play pay way. A success carries the
     * game's extend field back as "dext".
     */
    public void pay(final SqPayBean payBean) {
        // Reported before the order request, so a checkout is counted even when ordering fails.
        EventHelper.report("event_initiated_checkout");
        SqSdkHttpUtil.mPayOrder(payBean, new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                if (response.getState() != 0) {
                    SqLogUtil.e("m层下单失败: " + response.getMessage());
                    mListener.onResult(2, 1, null);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.getData());
                    // The order takes moid and uuid from the server's reply and the product id
                    // from the game's bean; a missing key gives an empty string.
                    OrderBean orderBean = new OrderBean()
                            .setMOrderId(data.optString("moid"))
                            .setProductId(payBean.getProductId())
                            .setUuid(data.optString("uuid"));
                    mPayWay.pay(payBean, orderBean, new BasePayWay.PayListener() {
                        @Override
                        public void paySuccess(String msg) {
                            Map<String, String> params = new HashMap<>();
                            // Revenue and currency come from the game's pay bean, not from the
                            // store's answer.
                            params.put("af_revenue", String.valueOf(payBean.getMoney()));
                            params.put("af_currency", payBean.getCurrencyName());
                            EventHelper.report("event_purchased", params);
                            Bundle bundle = new Bundle();
                            // Only the game's extend string comes back; the order ids are not
                            // handed to the game.
                            bundle.putString("dext", payBean.getExtend());
                            mListener.onResult(2, 0, bundle);
                        }

                        @Override
                        public void payFail(String msg) {
                            SqLogUtil.e("支付失败: " + msg);
                            mListener.onResult(2, 1, null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed order data still gives the game a failure, so each pay call ends
                    // in one result.
                    mListener.onResult(2, 1, null);
                }
            }

            @Override
            public void onRequestError(String error) {
                SqLogUtil.e("m层下单失败: " + error);
                mListener.onResult(2, 1, null);
            }
        });
    }

    /**
     * type: 0 create, 1 level up, 2 submit. Every type goes to the server's enter endpoint.
     */
    public void reportRoleInfo(RoleInfoBean roleInfoBean, int type) {
        // Only a level up (type 1) emits a media event; every type is still sent to the server
        // below.
        if (type == 1) {
            EventHelper.report("event_level_achieved");
        }
        SqChannelHttpUtil.submitRoleInfo(mActivity, roleInfoBean, new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                // The server's answer is only logged; role reports never call the game's listener.
                SqLogUtil.i("角色信息上报(" + type + "): " + response.getState() + " " + response.getMessage());
            }

            @Override
            public void onRequestError(String error) {
                SqLogUtil.e("角色信息上报失败: " + error);
            }
        });
    }

    public void openActionWebView(String url) {
        // Opens the page from the activity stored by init.
        CustomerWebActivity.startPage(mActivity, url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed because the managers exist only after activation; every result is
        // passed to each of them.
        if (mLoginManager != null) {
            mLoginManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mPayWay != null) {
            mPayWay.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The SDK asks for no permission itself, so the result is only logged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SqLogUtil.i("onRequestPermissionsResult " + requestCode + ": " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
