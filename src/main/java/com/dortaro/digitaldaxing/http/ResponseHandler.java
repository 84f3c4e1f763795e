/*
 * Turns the text reply into one of two callbacks. The library's four-argument onSuccess parses the
 * envelope and then calls onSuccess(T) or the three-argument onFailure. The library's onFailure
 * maps transport errors to that same onFailure with code -1. onStart and onFinish do nothing
 * unless overridden.
 */
package com.dortaro.digitaldaxing.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the server's envelope {"code":int,"msg":string,"data":...}. Code 0 is success and data is
 * turned into T (null for Void); any other code is a failure carrying the server's code and msg.
 * Callbacks run on the looper of the thread that created the handler.
 */
public abstract class ResponseHandler<T> extends TextHttpResponseHandler {
    private static final Gson GSON = new Gson();
    private Type resultType;

    public ResponseHandler() {
        // Reads T from the direct superclass, so the handler must be a subclass that names a
        // concrete type, such as new ResponseHandler<UserBean>() {}. Otherwise, use the Type
        // constructor.
        resultType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public ResponseHandler(Type resultType) {
        this.resultType = resultType;
    }

    @Override
    public void onStart() {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(int statusCode, int errorCode, String errorMsg) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        int code;
        String msg;
        T result;
        try {
            JsonObject root = JsonParser.parseString(responseString).getAsJsonObject();
            code = root.get("code").getAsInt();
            JsonElement msgElement = root.get("msg");
            msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
            result = code == 0 && resultType != Void.class ? GSON.<T>fromJson(root.get("data"), resultType) : null;
        } catch (RuntimeException e) {
            onFailure(statusCode, -1, "数据解析失败");
            return;
        }
        if (code == 0) {
            onSuccess(result);
        } else {
            onFailure(statusCode, code, msg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Status 0 means no HTTP reply arrived at all.
        if (statusCode == 0) {
            onFailure(statusCode, -1, "网络连接失败，请检查网络");
        } else {
            onFailure(statusCode, -1, "服务器错误(" + statusCode + ")");
        }
    }
}
