/*
 * Checks two pieces of SDK state kept on disk. The saved user record must survive a rebuilt
 * in-memory singleton and must not be changed by bad JSON. The device id must switch between two
 * stable values with the rule flag.
 */
package com.cyrelia.common.data.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;

import org.json.JSONException;
import org.junit.Test;

import java.lang.reflect.Field;

import testsupport.SdkTestBase;

public class DiskTest extends SdkTestBase {

    @Test
    public void userInfoReadBackAfterReloadAndKeptOnBadData() throws Exception {
        SpUserInfo info = SqSdkCommonDataRam.getInstance().getUserInfo();
        // A fresh test starts with no saved user, so the login type reads 0.
        assertEquals(0, info.getLoginType());
        // Stores uid, token and display name from the JSON, with login type 3.
        SpUserInfo.save("{\"uid\":42,\"token\":\"t1\",\"dname\":\"Dee\"}", info, 3);
        info.setSqAccount("acc", "pw");
        try {
            // JSON carrying only uid makes saveFromJson throw JSONException. The reload below
            // shows uid 42 and the rest were not replaced by this partial record.
            SpUserInfo.saveFromJson("{\"uid\":43}", info);
            fail();
        } catch (JSONException expected) {
        }

        // Clearing the private sInstance by reflection makes getInstance build a new singleton.
        // That singleton must read the user back from disk.
        Field ram = SqSdkCommonDataRam.class.getDeclaredField("sInstance");
        ram.setAccessible(true);
        ram.set(null, null);
        SpUserInfo again = SqSdkCommonDataRam.getInstance().getUserInfo();
        // All six fields are joined into one string, so a single assertion shows every mismatch.
        assertEquals("42 t1 Dee 3 acc pw", again.getUserId() + " " + again.getToken() + " " + again.getDisName()
                + " " + again.getLoginType() + " " + again.getSqCurrentAccount() + " " + again.getSqCurrentPwd());
    }

    @Test
    public void devManagerSwitchesBetweenTwoStableIds() {
        // Under the default rule, DevManager gives the same id as DeviceInfo.
        String old = DevManager.getDev();
        assertEquals(old, DeviceInfo.getDev());
        // The flag is reset in finally so a failed assertion cannot leave the new rule on for
        // other tests.
        DevManager.setUseNewDevRule(true);
        try {
            String newer = DevManager.getDev();
            assertNotEquals(old, newer);
            assertEquals(newer, DeviceInfo2.getInstance().getDev());
        } finally {
            DevManager.setUseNewDevRule(false);
        }
        // Switching back returns the very same old id, so neither id is regenerated.
        assertEquals(old, DevManager.getDev());
    }
}
