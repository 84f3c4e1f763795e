/*
 * Requests one page of the news list through HttpHelper, whose GET adds the user's token.
 */
package com.dortaro.digitaldaxing.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class NewsApi {

    public static RequestHandle newsList(int page, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        return HttpHelper.get("/api/news/list", params, handler);
    }
}
