package com.cyrelia.common.data.disk;

import com.sq.sdk.tool.util.SpUtils;

/**
 * The Google advertising id as stored in SharedPreferences; "" when none is known.
 */
public class SpGaidInfo {

    public String getGaid() {
        return SpUtils.getInstance().getString("sq_gaid_info", "gaid", "");
    }
}
