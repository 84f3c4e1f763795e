/*
 * Builds the request for each activity endpoint and sends it through HttpHelper, which adds the
 * user's token and resolves the server address. Each call returns the library's RequestHandle, and
 * the reply goes to the given ResponseHandler.
 */
package com.dortaro.digitaldaxing.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class ActivityApi {

    /**
     * @param organizer only this organizer's activities; null for all
     */
    public static RequestHandle activityList(int page, String organizer, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("organizer", organizer);
        return HttpHelper.get("/api/activity/list", params, handler);
    }

    public static RequestHandle activityDetail(int id, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return HttpHelper.get("/api/activity/detail", params, handler);
    }

    public static RequestHandle activityDate(int id, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return HttpHelper.get("/api/activity/dates", params, handler);
    }

    /**
     * The only POST in this class; id, date and count travel in the request body.
     */
    public static RequestHandle activityEnroll(int id, String date, int count, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("date", date);
        params.put("count", count);
        return HttpHelper.post("/api/activity/enroll", params, handler);
    }

    /**
     * Returns pages of the logged-in user's own enrollments. The user is identified only by the
     * token HttpHelper adds.
     */
    public static RequestHandle myEnroll(int page, ResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        return HttpHelper.get("/api/activity/my-enroll", params, handler);
    }
}
