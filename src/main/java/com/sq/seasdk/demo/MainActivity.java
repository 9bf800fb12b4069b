/*
 * Demo activity that drives the Platform singleton. It initialises the singleton in onCreate with
 * itself as the result listener, offers click handlers for login, account change, payment, role
 * reporting and web pages, and forwards activity and permission results to it. Outcomes come back
 * asynchronously through onResult, which switches on requestCode. Two flags, isChangeAccount and
 * isLogin, carry state from a click to the later login result, so onResult can tell apart an
 * in-game account change, a switch while already logged in, and a first login.
 */
package com.sq.seasdk.demo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.ui.SqToast;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.official.function.login.activity.CustomerWebActivity;
import com.cyrelia.platform37.Platform;

public class MainActivity extends AppCompatActivity implements SqResultListener {

    /**
     * Set by changeAccount and cleared by the next login result, so it labels only that one
     * result.
     */
    private boolean isChangeAccount = false;
    /**
     * Tracks the last login outcome: resultCode 0 sets it, 1 clears it, and any other code leaves
     * it unchanged.
     */
    private boolean isLogin = false;

    private String appKey = "YOUR_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_actions_context_menu_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Passing this activity as the listener means the init, login and pay outcomes all arrive
        // in onResult.
        Platform.getInstance().init(this, appKey, this);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // requestCode: 0 init, 1 login, 2 pay
        switch (requestCode) {
            case 0:
                // Only 0 counts as success; any other code is reported as a failure, the same as
                // for pay.
                if (resultCode == 0) {
                    SqLogUtil.e("MainActivity初始化成功");
                    SqToast.show("MainActivity初始化成功");
                } else {
                    SqLogUtil.e("MainActivity初始化失败");
                    SqToast.show("MainActivity初始化失败");
                }
                break;
            case 1:
                // data may be null here, and the log guards against that.
                Log.d("login", data != null ? "loginType = " + data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_TYPE) + ", uid = " + data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID) : "null");

                // Order matters: an explicit changeAccount takes priority, then an earlier
                // successful login marks the result as a switch started elsewhere; otherwise it is
                // a first login.
                if (isChangeAccount) {
                    Log.e("debug", "游戏内切换账号");
                    isChangeAccount = false;
                } else if (isLogin) {
                    Log.e("debug", "悬浮窗切换账号");
                } else {
                    Log.e("debug", "普通登陆");
                }

                if (resultCode == 0) {
                    isLogin = true;
                } else if (resultCode == 1) {
                    isLogin = false;
                }

                break;
            case 2:
                if (resultCode == 0) {
                    SqLogUtil.e("支付成功");
                    SqToast.show("支付成功");
                    // Reads the extension field from the result bundle under "dext".
                    SqLogUtil.e("扩展字段: " + data.getString("dext"));
                } else {
                    SqLogUtil.e("支付失败");
                    SqToast.show("支付失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform receives every result after the superclass has handled it.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void login(View view) {
        Platform.getInstance().login();
    }

    public void pay(View view) {
        SqPayBean bean = new SqPayBean();
        // Example: a currentTimeMillis of 123456 gives the order id "A123456", which is also set
        // as the extend field.
        String orderId = "A" + System.currentTimeMillis();
        bean.setOrderId(orderId)
                .setProductName("一堆金币")
                .setServerId("S001")
                .setServerName("铁马金戈")
                .setExtend(orderId)
                .setRoleId(100000009L)
                .setRoleName("路人甲")
                .setProductDesc("一堆钱")
                .setProductId("com.tg.ysczgm.60")
                .setCurrencyName("HKD")
                .setMoney(6.0F)
                .setRadio(1)
                .setRoleLevel(1);
        Platform.getInstance().pay(bean);
    }

    /**
     * The three submit methods build the same bean and differ only in the int passed to
     * reportRoleInfo: 1 here, 0 for create and 2 for submit.
     */
    public void submitRoleInfoUpgrade(View view) {
        RoleInfoBean bean = new RoleInfoBean();
        // Times are seconds since the epoch truncated to int; for example, 5000 ms becomes 5.
        bean.setServerId("test_00")
                .setServerName("测试机一号")
                .setPartyName("亚历山大大工会")
                .setRoleId("001")
                .setRoleName("亚历山大大帝")
                .setRoleBalance("无限金币")
                .setRoleCreateTime((int) (System.currentTimeMillis() / 1000))
                .setRoleLevel(59)
                .setRoleLevelUpTime((int) (System.currentTimeMillis() / 1000))
                .setVipLevel(5);
        Platform.getInstance().reportRoleInfo(bean, 1);
    }

    public void submitRoleInfoTypeCreate(View view) {
        RoleInfoBean bean = new RoleInfoBean();
        bean.setServerId("test_00")
                .setServerName("测试机一号")
                .setPartyName("亚历山大大工会")
                .setRoleId("001")
                .setRoleName("亚历山大大帝")
                .setRoleBalance("无限金币")
                .setRoleCreateTime((int) (System.currentTimeMillis() / 1000))
                .setRoleLevel(59)
                .setRoleLevelUpTime((int) (System.currentTimeMillis() / 1000))
                .setVipLevel(5);
        Platform.getInstance().reportRoleInfo(bean, 0);
    }

    public void submitRoleInfoTypeSubmit(View view) {
        RoleInfoBean bean = new RoleInfoBean();
        bean.setServerId("test_00")
                .setServerName("测试机一号")
                .setPartyName("亚历山大大工会")
                .setRoleId("001")
                .setRoleName("亚历山大大帝")
                .setRoleBalance("无限金币")
                .setRoleCreateTime((int) (System.currentTimeMillis() / 1000))
                .setRoleLevel(59)
                .setRoleLevelUpTime((int) (System.currentTimeMillis() / 1000))
                .setVipLevel(5);
        Platform.getInstance().reportRoleInfo(bean, 2);
    }

    public void changeAccount(View view) {
        // The flag must be set before the call so that it is already true when the login result
        // reaches onResult.
        isChangeAccount = true;
        Platform.getInstance().changeAccount();
    }

    public void webClick(View view) {
        // Uses the portrait customer-service address when the screen is portrait and the landscape
        // one otherwise.
        if (SqDeviceUtil.isScreenOrientationPortrait(SqThreadHelper.getContext())) {
            SqLogUtil.e("当前为竖版，使用竖版的客服链接");
            CustomerWebActivity.startPage(this, UrlSqPlatform.CUSTOMER_SERVICE_V);
        } else {
            SqLogUtil.e("当前是横板，使用横板的客服链接");
            CustomerWebActivity.startPage(this, UrlSqPlatform.CUSTOMER_SERVICE);
        }
    }

    public void crashTest(View view) {
        SqLogUtil.e("空指针异常");
        // Dereferencing the null string throws a NullPointerException that this method does not
        // catch.
        String url = null;
        url.length();
    }

    public void actionWebClick(View view) {
        EditText etUrl = findViewById(com.tg.ysczgm.gp.R.id.getui_notification_icon2);
        // Whatever text the field holds, including an empty string, is passed on unchecked.
        String url = etUrl.getText().toString();
        Platform.getInstance().openActionWebView(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to Platform in the same way as activity results.
        Platform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
