/*
 * Keeps the SDK's process-wide state in one lazily made singleton. It holds the app key set by the
 * caller, the partner, game and host config read once from the manifest meta-data, and single
 * shared instances of the stored user info, GAID info and SDK version bean. Each lazy getter is
 * synchronized, so concurrent first calls still build only one object.
 */
package com.cyrelia.common.data.external;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.BelvaZoConfigBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.disk.SpGaidInfo;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.util.SqApplicationUtils;

/**
 * The SDK's shared state in memory. User and GAID info are read from SharedPreferences on first
 * use; the config from the manifest meta-data.
 */
public class SqSdkCommonDataRam {
    private static SqSdkCommonDataRam sInstance;

    /**
     * The app key has no default and stays null until setAppKey runs; until then SqRequestBean
     * signs with an empty key.
     */
    private String mAppKey;
    private BelvaZoConfigBean mBelvaZoConfig;
    private SpUserInfo mUserInfo;
    private SpGaidInfo mGaidInfo;
    private SqInfoBean mSqInfo;

    public static synchronized SqSdkCommonDataRam getInstance() {
        if (sInstance == null) {
            sInstance = new SqSdkCommonDataRam();
        }
        return sInstance;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    /** Meta-data sq_partner_id, sq_game_id, sq_platform_host; numbers arrive as Integer. */
    public synchronized BelvaZoConfigBean getBelvaZoConfig() {
        // The config is built once and cached even when meta-data is missing, so in that case its
        // values stay "" for the rest of the process.
        if (mBelvaZoConfig == null) {
            Bundle metaData = null;
            // The application context must have been set through SqApplicationUtils before the
            // first call, since it is dereferenced here.
            Context context = SqApplicationUtils.getInstance().getContext();
            try {
                metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                SqLogUtil.e("read meta-data failed: " + e);
            }
            if (metaData == null) {
                metaData = new Bundle();
            }
            mBelvaZoConfig = new BelvaZoConfigBean(meta(metaData, "sq_partner_id"),
                    meta(metaData, "sq_game_id"), meta(metaData, "sq_platform_host"));
        }
        return mBelvaZoConfig;
    }

    private static String meta(Bundle metaData, String key) {
        Object value = metaData.get(key);
        // An integer meta-data value such as 1001 becomes "1001", and an absent key becomes "".
        return value == null ? "" : String.valueOf(value);
    }

    public synchronized SpUserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new SpUserInfo();
        }
        return mUserInfo;
    }

    public synchronized SpGaidInfo getGaidInfo() {
        if (mGaidInfo == null) {
            mGaidInfo = new SpGaidInfo();
        }
        return mGaidInfo;
    }

    public synchronized SqInfoBean getSqInfo() {
        if (mSqInfo == null) {
            mSqInfo = new SqInfoBean();
        }
        return mSqInfo;
    }
}
