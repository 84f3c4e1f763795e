/*
 * Sends the login-related requests, all as POSTs through HttpHelper: asking for a code for a
 * phone, logging in with phone and code, and uploading a header picture.
 */
package com.dortaro.digitaldaxing.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UserApi {

    public static RequestHandle getCode(String phone, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        return HttpHelper.post("/api/user/code", params, handler);
    }

    public static RequestHandle login(String phone, String code, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        return HttpHelper.post("/api/user/login", params, handler);
    }

    /**
     * Uploads the picture at path as the user's header; the reply's data is its URL.
     */
    public static RequestHandle modifyHeader(String path, ResponseHandler handler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        // Putting a File throws FileNotFoundException when the file is missing, so no request
        // starts for a bad path.
        params.put("header", new File(path));
        return HttpHelper.post("/api/user/header", params, handler);
    }
}
