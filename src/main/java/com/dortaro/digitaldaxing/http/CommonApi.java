/*
 * Wraps the shared endpoints: the version check, collecting and un-collecting, the collect and
 * comment lists, and posting a comment or feedback. Calls that take a ResponseHandler send through
 * HttpHelper's get or post. The url methods only join HttpHelper's base address with a path and
 * return the string, making no request.
 */
package com.dortaro.digitaldaxing.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CommonApi {

    public static RequestHandle checkUpdate(ResponseHandler handler) {
        return HttpHelper.get("/api/version", new RequestParams(), handler);
    }

    /**
     * type says which kind of target targetId belongs to, the same pair that collectList and
     * comment use; cancelCollect takes the identical pair.
     */
    public static RequestHandle collect(int targetId, int type, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("targetId", targetId);
        params.put("type", type);
        return HttpHelper.post("/api/collect", params, handler);
    }

    public static RequestHandle cancelCollect(int targetId, int type, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("targetId", targetId);
        params.put("type", type);
        return HttpHelper.post("/api/collect/cancel", params, handler);
    }

    public static RequestHandle collectList(int type, int page, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("page", page);
        return HttpHelper.get("/api/collect/list", params, handler);
    }

    public static RequestHandle comment(int targetId, int type, String content, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("targetId", targetId);
        params.put("type", type);
        params.put("content", content);
        return HttpHelper.post("/api/comment", params, handler);
    }

    public static RequestHandle commentList(int targetId, int type, int page, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("targetId", targetId);
        params.put("type", type);
        params.put("page", page);
        return HttpHelper.get("/api/comment/list", params, handler);
    }

    /**
     * RequestParams.put throws FileNotFoundException when a path names no existing file, so
     * nothing is sent for a bad path.
     */
    public static RequestHandle feedback(String suggest, String contact, List<String> picPaths, ResponseHandler handler)
            throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("suggest", suggest);
        params.put("contact", contact);
        // With no pictures, whether null or empty, the pics field is left out and only the text
        // fields are sent.
        if (picPaths != null && !picPaths.isEmpty()) {
            // All files go under the single key pics as one array, in the order of picPaths.
            File[] files = new File[picPaths.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(picPaths.get(i));
            }
            params.put("pics", files);
        }
        return HttpHelper.post("/api/feedback", params, handler);
    }

    public static String aboutUsUrl() {
        return HttpHelper.url("/page/about");
    }

    /**
     * The id is appended as a query value, and an int needs no escaping: id 12 gives
     * /page/share/activity?id=12 after the base address.
     */
    public static String activityShareUrl(int id) {
        return HttpHelper.url("/page/share/activity?id=" + id);
    }

    public static String newsShareUrl(int id) {
        return HttpHelper.url("/page/share/news?id=" + id);
    }

    public static String scenicShareUrl(int id) {
        return HttpHelper.url("/page/share/scenic?id=" + id);
    }

    public static String spotShareUrl(int id) {
        return HttpHelper.url("/page/share/spot?id=" + id);
    }

    public static String inviteShareUrl() {
        return HttpHelper.url("/page/invite");
    }
}
