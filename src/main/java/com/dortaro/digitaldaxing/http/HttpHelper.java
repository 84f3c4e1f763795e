package com.dortaro.digitaldaxing.http;

import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * The shared client. The backend's base URL is the system property digitaldaxing.server; every
 * request carries the logged-in user's token as the parameter "token".
 */
class HttpHelper {
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    static String url(String path) {
        return System.getProperty("digitaldaxing.server", "http://localhost:8080") + path;
    }

    static RequestHandle get(String path, RequestParams params, ResponseHandler<?> handler) {
        params.put("token", UserInfoManager.getToken());
        return CLIENT.get(url(path), params, handler);
    }

    static RequestHandle post(String path, RequestParams params, ResponseHandler<?> handler) {
        params.put("token", UserInfoManager.getToken());
        return CLIENT.post(url(path), params, handler);
    }
}
