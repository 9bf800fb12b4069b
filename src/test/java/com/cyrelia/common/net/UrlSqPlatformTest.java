/*
 * Checks that the URL constants are first built from a host and then replaced by an online JSON
 * map.
 */
package com.cyrelia.common.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.SdkTestBase;

public class UrlSqPlatformTest extends SdkTestBase {

    @Test
    public void hostUrlsThenOnlineOverrides() {
        UrlSqPlatform.updateUrlHost("h.test");
        // With host h.test, the login URL uses the s-api subdomain and the enter URL uses m-api.
        assertEquals("https://s-api.h.test/sdk/login/", UrlSqPlatform.LOGIN);
        // Only non-empty values replace a URL. Login moves to o.test, while the empty enter value
        // keeps its host-built URL.
        UrlSqPlatform.updateUrlWhenActive("{\"login\":\"https://o.test/login\",\"enter\":\"\"}");
        assertEquals("https://o.test/login", UrlSqPlatform.LOGIN);
        assertEquals("https://m-api.h.test/sdk/enter", UrlSqPlatform.ENTER);
        // Unparseable JSON changes nothing, so the earlier login override stays.
        UrlSqPlatform.updateUrlWhenActive("not json");
        assertEquals("https://o.test/login", UrlSqPlatform.LOGIN);
        assertEquals("https://m-api.h.test/sdk/enter", UrlSqPlatform.ENTER);
    }
}
