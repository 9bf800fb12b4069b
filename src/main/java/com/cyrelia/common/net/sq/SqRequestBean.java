/*
 * Supplies ready-made builders for platform requests. Each builder gets a fresh common-param map,
 * an MD5 signer keyed by the app key, and a parser that wraps the body in Response. Form and JSON
 * builders share the same signer, parser and common params.
 */
package com.cyrelia.common.net.sq;

import com.sq.sdk.tool.util.MD5Util;
import com.cyrelia.common.data.bean.BelvaZoConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.FormRequestBuilder;
import com.cyrelia.common.net.base.ISignGenerator;
import com.cyrelia.common.net.base.IResponseParser;
import com.cyrelia.common.net.base.JsonRequestBuilder;

import java.util.Map;
import java.util.TreeMap;

/**
 * Requests to the platform: signed with the app key, answers parsed into Response, and the common
 * params pid, gid, dev, os, time (seconds) and sversion added unless turned off.
 */
public class SqRequestBean {

    /** sign = md5("k1=v1&k2=v2..." + appKey) over the params sorted by key. */
    private static final ISignGenerator SIGN = new ISignGenerator() {
        @Override
        public String generate(TreeMap<String, String> params) {
            // Example: params {b=2, a=1} iterate as a, b and give "a=1&b=2", then the app key is
            // appended before hashing; an empty map hashes the app key alone.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            // A null app key is treated as empty rather than appended as the text null.
            String appKey = SqSdkCommonDataRam.getInstance().getAppKey();
            return MD5Util.encode(sb + (appKey == null ? "" : appKey));
        }

        @Override
        public String getSignName() {
            return "sign";
        }
    };

    private static final IResponseParser<Response> PARSER = Response::new;

    public static FormRequestBuilder<Response> builder() {
        return new FormRequestBuilder<>(SIGN, PARSER, commonParams());
    }

    public static JsonRequestBuilder<Response> jsonBuilder() {
        return new JsonRequestBuilder<>(SIGN, PARSER, commonParams());
    }

    /**
     * Runs once per builder, so time is taken when builder() is called, not when the request is
     * posted.
     */
    private static TreeMap<String, Object> commonParams() {
        SqSdkCommonDataRam ram = SqSdkCommonDataRam.getInstance();
        BelvaZoConfigBean config = ram.getBelvaZoConfig();
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("pid", config.getPartner());
        params.put("gid", config.getGameId());
        params.put("dev", DevManager.getDev());
        params.put("os", DevManager.getOS());
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sversion", ram.getSqInfo().sdkVersion);
        return params;
    }
}
