package com.cyrelia.common.net.base;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.sq.net.HttpRequestCallBack;
import com.sdk.sq.net.HttpUtil;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Sends one HTTP POST built from a sorted parameter map and hands the parsed reply to a caller's
 * callback. Callers fill mParams and set the optional signer, translator and parser before post.
 * post stringifies the parameters, signs them if it can, and sends a form or JSON body through
 * HttpUtil. Replies reach the callback only while it is still set, so cancel stops delivery.
 */
public class BaseRequestBean<T> implements ICancelable {

    public static final int FORM_POST = 0;
    public static final int JSON_POST = 1;

    protected Context mContext;
    protected int mPostType;
    /**
     * TreeMap keeps keys ascending, fixing the order the signer and form body see.
     */
    protected TreeMap<String, Object> mParams = new TreeMap<>();
    private ISignGenerator mSignGenerator;
    private IParamWrapper mParamWrapper;
    private IResponseParser<T> mResponseParser;
    private HttpCallBack<T> mCallBack;

    public BaseRequestBean() {
        mContext = SQContextWrapper.getApplicationContext();
    }

    /**
     * Clears the callback so a later reply is dropped; the HTTP call itself is not touched.
     */
    @Override
    public void cancel() {
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    /**
     * Same-named keys already in mParams are replaced.
     */
    public void addCommonParams(TreeMap<String, Object> params) {
        mParams.putAll(params);
    }

    public ICancelable post(final String url, final HttpCallBack<T> callBack) {
        SqLogUtil.i("post : " + url);
        TreeMap<String, String> params = formParamsWrapper();

        // The sign is computed before its own key is added, then stored in both maps so form and
        // JSON bodies carry it; on a repeated post the earlier sign is already in mParams and
        // enters the signer's input.
        if (mSignGenerator != null) {
            String sign = mSignGenerator.generate(params);
            mParams.put(mSignGenerator.getSignName(), sign);

            params.put(mSignGenerator.getSignName(), sign);
        }
        mCallBack = callBack;

        // mPostType defaults to 0, FORM_POST; a value other than the two constants sends nothing
        // and never calls back.
        if (mPostType == FORM_POST) {
            HttpUtil.getInstance(mContext).post(url, params, new HttpRequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    SqLogUtil.i("BaseRequestBean post : " + result);
                    handleRequestSucc(result);
                }

                @Override
                public void onRequestError(String message) {
                    SqLogUtil.i("网络请求失败 msg --> " + message);
                    handleRequestFail(message);
                }
            });
        } else if (mPostType == JSON_POST) {
            HashMap<String, String> headerMap = new HashMap<>();

            JSONObject json;
            // The JSON body uses mParams with original value types, not the stringified copy.
            if (mParamWrapper != null) {
                json = JsonUtil.mapToJson(mParamWrapper.translate(mParams));
            } else {
                json = JsonUtil.mapToJson(mParams);
            }

            HttpUtil.getInstance(mContext).postJson(url, json, headerMap, new HttpRequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    SqLogUtil.i("BaseRequestBean postJson : " + result);
                    handleRequestSucc(result);
                }

                @Override
                public void onRequestError(String message) {
                    SqLogUtil.i("网络请求失败 msg --> " + message);
                    handleRequestFail(message);
                }
            });
        }


        return this;
    }

    public void setSignGenerator(ISignGenerator mSignGenerator) {
        this.mSignGenerator = mSignGenerator;
    }

    public void setParamsWrapper(IParamWrapper paramsWrapper) {
        mParamWrapper = paramsWrapper;
    }

    public void setResponseParser(IResponseParser<T> parser) {
        mResponseParser = parser;
    }

    private void handleRequestSucc(String result) {
        if (!TextUtils.isEmpty(result)) {
            // A non-empty reply with no parser set reaches no callback.
            if (mCallBack != null && mResponseParser != null) {
                T requestResult = mResponseParser.parse(result);

                mCallBack.onRequestSuccess(requestResult);
            }
        } else {
            if (mCallBack != null) {
                mCallBack.onRequestError("Data is Empty");
            }
        }
    }

    private void handleRequestFail(String message) {
        if (mCallBack != null) {
            mCallBack.onRequestError(message);
        }
    }

    private TreeMap<String, String> formParamsWrapper() {
        TreeMap<String, String> parsedParams = new TreeMap<>();

        if (mParams != null) {
            Set<String> paramKeys = mParams.keySet();
            for (String key : paramKeys) {
                // Null values become empty strings so neither the signer nor the form body gets a
                // null.
                if (mParams.get(key) == null) {
                    parsedParams.put(key, "");
                } else {
                    parsedParams.put(key, mParams.get(key).toString());
                }
            }
        }
        return parsedParams;
    }
}
