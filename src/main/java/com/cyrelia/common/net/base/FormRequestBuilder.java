/*
 * Gathers the params, post type, signer and parser for one request and turns them into a
 * BaseRequestBean in build. Both maps are TreeMaps, so params stay sorted by key for a signer that
 * walks them in order.
 */
package com.cyrelia.common.net.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * Collects the params of one form POST. Common params go in first, so an explicit param of the
 * same name wins.
 */
public class FormRequestBuilder<T> {
    private final int mPostType;
    private final ISignGenerator mSignGenerator;
    private final IResponseParser<T> mResponseParser;
    private final TreeMap<String, Object> mCommonParams;
    /**
     * A TreeMap using natural key order throws NullPointerException on a null key, so
     * addParam(null, v) fails here; null values are kept.
     */
    private final TreeMap<String, Object> mParams = new TreeMap<>();
    private boolean mUseCommonParams = true;

    public FormRequestBuilder(ISignGenerator signGenerator, IResponseParser<T> parser,
                              TreeMap<String, Object> commonParams) {
        this(BaseRequestBean.FORM_POST, signGenerator, parser, commonParams);
    }

    FormRequestBuilder(int postType, ISignGenerator signGenerator, IResponseParser<T> parser,
                       TreeMap<String, Object> commonParams) {
        mPostType = postType;
        mSignGenerator = signGenerator;
        mResponseParser = parser;
        mCommonParams = commonParams;
    }

    public FormRequestBuilder<T> addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public FormRequestBuilder<T> addParams(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public FormRequestBuilder<T> useCommonParams(boolean use) {
        mUseCommonParams = use;
        return this;
    }

    public BaseRequestBean<T> build() {
        BaseRequestBean<T> bean = new BaseRequestBean<>();
        bean.mPostType = mPostType;
        // Common params are skipped when useCommonParams(false) was called or when none were
        // passed in. They are handed over before the explicit params are copied in.
        if (mUseCommonParams && mCommonParams != null) {
            bean.addCommonParams(mCommonParams);
        }
        bean.mParams.putAll(mParams);
        bean.setSignGenerator(mSignGenerator);
        bean.setResponseParser(mResponseParser);
        return bean;
    }
}
