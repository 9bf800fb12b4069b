/*
 * Builds requests that carry the JSON_POST type instead of FORM_POST, passing it through
 * FormRequestBuilder's package-private constructor.
 */
package com.cyrelia.common.net.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * Like FormRequestBuilder, but the request is posted as a JSON object body.
 */
public class JsonRequestBuilder<T> extends FormRequestBuilder<T> {

    public JsonRequestBuilder(ISignGenerator signGenerator, IResponseParser<T> parser,
                              TreeMap<String, Object> commonParams) {
        super(BaseRequestBean.JSON_POST, signGenerator, parser, commonParams);
    }

    /**
     * Each override only narrows the return type, so a chain started from jsonBuilder() keeps
     * returning JsonRequestBuilder.
     */
    @Override
    public JsonRequestBuilder<T> addParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    @Override
    public JsonRequestBuilder<T> addParams(Map<String, String> params) {
        super.addParams(params);
        return this;
    }

    @Override
    public JsonRequestBuilder<T> useCommonParams(boolean use) {
        super.useCommonParams(use);
        return this;
    }
}
