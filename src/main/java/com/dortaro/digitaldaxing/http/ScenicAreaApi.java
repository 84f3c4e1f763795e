/*
 * Builds requests for the scenic-area endpoints: Tuanhe tabs, the iBeacon list and detail, paged
 * lists, details, routes and recommendations. Each is sent through HttpHelper's GET with the
 * user's token. tuanheFreehandMapUrl sends nothing; it points at a local file under
 * Config.TUANHE_MAP_DIR.
 */
package com.dortaro.digitaldaxing.http;

import com.dortaro.digitaldaxing.Config;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class ScenicAreaApi {

    public static RequestHandle tuanheTabs(ResponseHandler handler) {
        return HttpHelper.get("/api/tuanhe/tabs", new RequestParams(), handler);
    }

    public static RequestHandle iBeaconList(ResponseHandler handler) {
        return HttpHelper.get("/api/tuanhe/ibeacons", new RequestParams(), handler);
    }

    /**
     * Takes no id, because the Tuanhe area is fixed by the endpoint itself.
     */
    public static RequestHandle tuanheDetail(ResponseHandler handler) {
        return HttpHelper.get("/api/tuanhe/detail", new RequestParams(), handler);
    }

    /**
     * Only this method and scenicList are paged here; the page number is the only parameter
     * besides the token.
     */
    public static RequestHandle operateTime(int page, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        return HttpHelper.get("/api/operate-time", params, handler);
    }

    public static RequestHandle scenicList(int page, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        return HttpHelper.get("/api/scenic/list", params, handler);
    }

    public static RequestHandle scenicDetail(int id, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return HttpHelper.get("/api/scenic/detail", params, handler);
    }

    public static RequestHandle spotDetail(int id, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return HttpHelper.get("/api/spot/detail", params, handler);
    }

    public static RequestHandle scenicRoute(int scenicId, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("scenicId", scenicId);
        return HttpHelper.get("/api/scenic/routes", params, handler);
    }

    /**
     * lat and lng are passed as strings, so the caller chooses their text form; the parameters run
     * latitude first.
     */
    public static RequestHandle ScenicRecommend(String lat, String lng, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("lat", lat);
        params.put("lng", lng);
        return HttpHelper.get("/api/scenic/recommend", params, handler);
    }

    /**
     * The hand-drawn map page unpacked from the map.zip asset.
     */
    public static String tuanheFreehandMapUrl() {
        return "file://" + Config.TUANHE_MAP_DIR + "/index.html";
    }
}
