/*
 * Holds the current user in a static field, loaded from the "user_info" preferences when the class
 * is first initialised. The field is replaced and persisted on login, and it and all stored keys
 * are cleared on logout. Login and logout are announced with LocalBroadcastManager, so receivers
 * in this process can react. Getters fall back to "" or -1 only when the field is null.
 */
package com.dortaro.digitaldaxing.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dortaro.digitaldaxing.App;
import com.dortaro.digitaldaxing.bean.UserBean;
import com.dortaro.digitaldaxing.ui.LoginAct;

public class UserInfoManager {
    public static final String ACTION_USER_LOGIN = "digitaldaxing.action.USER_LOGIN";
    public static final String EXTRA_USER = "extra_user";
    public static final String ACTION_USER_LOGOUT = "digitaldaxing.action.USER_LOGOUT";
    private static final String SP_NAME = "user_info";
    private static UserBean userBean;

    static {
        // A bean is created even when nothing is stored, leaving id at -1 and token null, so
        // isLogin reports false until a real login.
        SharedPreferences sp = App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        userBean = new UserBean();
        userBean.id = sp.getInt("id", -1);
        userBean.phone = sp.getString("phone", null);
        userBean.avatar = sp.getString("avatar", null);
        userBean.registerDate = sp.getString("registerDate", null);
        userBean.token = sp.getString("token", null);
    }


    /**
     * A null user is ignored; otherwise the in-memory user is replaced, saved, and then sent in
     * the broadcast under EXTRA_USER.
     */
    public static void onUserLogin(UserBean userBean) {
        if (userBean == null) return;
        UserInfoManager.userBean = userBean;
        saveUserInfo();
        Intent loginAction = new Intent(ACTION_USER_LOGIN);
        loginAction.putExtra(EXTRA_USER, userBean);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(loginAction);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk asynchronously.
     */
    private static void saveUserInfo() {
        SharedPreferences sp = App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("id", userBean.id);
        editor.putString("avatar", userBean.avatar);
        editor.putString("phone", userBean.phone);
        editor.putString("registerDate", userBean.registerDate);
        editor.putString("token", userBean.token);
        editor.apply();
    }

    /**
     * Changes only the avatar, both stored and in memory, and sends no broadcast.
     */
    public static void updateHeader(String header) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("avatar",header);
        editor.apply();
        if(userBean != null){
            userBean.avatar = header;
        }
    }

    public static void onUserLogout() {
        userBean = null;
        SharedPreferences sp = App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this preferences file, so after a restart the static block
        // loads an empty user.
        editor.clear().apply();
        Intent loginAction = new Intent(ACTION_USER_LOGOUT);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(loginAction);
    }

    public static UserBean getUserInfo() {
        return userBean;
    }

    /**
     * After logout these return ""; a loaded user whose key was never stored still returns null.
     */
    public static String getToken() {
        return userBean == null ? "" : userBean.token;
    }

    public static String getPhone() {
        return userBean == null ? "" : userBean.phone;
    }
    public static String getAvatar() {
        return userBean == null ? "" : userBean.avatar;
    }

    public static int getId() {
        return userBean == null ? -1 : userBean.id;
    }

    /**
     * Requires a user object, an id other than -1 and a non-empty token.
     */
    public static boolean isLogin() {
        return userBean != null && userBean.id != -1 && !TextUtils.isEmpty(userBean.token);
    }

    public static void gotoLogin(Context context) {
        Intent gotoLogin = new Intent(context, LoginAct.class);
        context.startActivity(gotoLogin);
    }
}
