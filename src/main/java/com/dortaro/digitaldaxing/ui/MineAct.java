/*
 * Shows the signed-in user's profile screen: a header image handled by HeaderController, a masked
 * phone number, a row of entries that open other screens, a share action and a logout action.
 * Header state and activity results are forwarded to HeaderController, and share results go to
 * ShareUtils. A local broadcast receiver is registered in onCreate and removed in onDestroy. It
 * closes this screen whenever the logout action arrives.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.ui.controller.HeaderController;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.dortaro.umeng.ShareBean;
import com.dortaro.umeng.ShareUtils;

/**
 * Each clickable entry is routed through the single onClick below, so adding an entry means both
 * registering it in onCreate and adding a case there.
 */
public class MineAct extends BaseActivity implements View.OnClickListener {

    private HeaderController headerController;
    /**
     * Kept as a field so onDestroy can unregister the same instance that registerBroadcast
     * registered.
     */
    private LogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        findViewById(R.id.mine_back).setOnClickListener(this);

        findViewById(R.id.mine_store).setOnClickListener(this);

        findViewById(R.id.mine_collect).setOnClickListener(this);

        findViewById(R.id.mine_apply).setOnClickListener(this);

        findViewById(R.id.mine_about).setOnClickListener(this);

        findViewById(R.id.mine_feedback).setOnClickListener(this);

        findViewById(R.id.mine_recommend).setOnClickListener(this);

        findViewById(R.id.mine_logout).setOnClickListener(this);

        /**
         * 用户头像 在我的页面设置头像则为当前用户设置头像
         */
        ImageView headerIv = (ImageView)findViewById(R.id.mine_header);
        headerController = new HeaderController(this, headerIv);
        // savedInstanceState is null on first creation and holds what onSaveInstanceState wrote
        // when the activity is recreated.
        headerController.onRestoreInstanceState(savedInstanceState);

        TextView phoneTv = (TextView)findViewById(R.id.mine_phone);
        String phone = UserInfoManager.getPhone();
        // An empty or null phone shows a fixed placeholder instead of a masked number.
        if (TextUtils.isEmpty(phone)) {
            phoneTv.setText("手机号：无");
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("手机号：");
            // Keeps the first three and the last four of eleven characters, for example
            // 13812345678 becomes 手机号：138****5678.
            sb.append(phone.substring(0, 3));
            sb.append("****");
            sb.append(phone.substring(7, 11));
            phoneTv.setText(sb.toString());
        }

        // Registered last, after the views exist, so a logout broadcast can only finish a fully
        // built screen.
        registerBroadcast();

    }

    private void registerBroadcast() {
        logoutReceiver = new LogoutReceiver();
        // The filter accepts only the logout action, and onReceive checks the action again before
        // acting.
        IntentFilter filter = new IntentFilter(UserInfoManager.ACTION_USER_LOGOUT);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        headerController.onActivityResult(requestCode, resultCode, data);

        // Both handlers get every result and each is left to decide whether the request code is
        // its own.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mine_back:
                // 返回
                finish();
                break;

            case R.id.mine_store:
                // 收藏页面
                startActivity(new Intent(this, StoreAct.class));
                break;

            case R.id.mine_collect:
                // 我的打卡
                startActivity(new Intent(this, CollectAct.class));
                break;

            case R.id.mine_apply:
                // 我的报名
                startActivity(new Intent(this, MyApplyAct.class));
                break;

            case R.id.mine_about:
                /**
                 *   关于我们
                 */
               startActivity(new Intent(this,AboutAct.class));
                break;

            case R.id.mine_feedback:
                // 问题反馈
                startActivity(new Intent(this, FeedBackAct.class));
                break;

            case R.id.mine_recommend:
                // 推荐给朋友
                ShareBean shareBean = new ShareBean();
                shareBean.title = getString(R.string.app_name);
                shareBean.desc = "一款介绍大兴区21处遗址旅游导览的手机应用，支持语音讲解，视频介绍，" +
                        "360全景介绍，vr体验，新老景点照片对比，大兴头条资讯，民族活动等";
                shareBean.thumbResId = R.mipmap.ic_launcher;
                shareBean.url = CommonApi.inviteShareUrl();
                ShareDialog.show(this, shareBean);
                break;

            case R.id.mine_logout:
                // 退出登录
                UserInfoManager.onUserLogout();
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the controller adds its own state to the same bundle that onCreate
        // later restores.
        headerController.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        headerController.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

        // Share resources are released when this screen is destroyed.
        ShareUtils.release();
    }

    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isFinishing guards against calling finish again if the screen is already closing.
            if (UserInfoManager.ACTION_USER_LOGOUT.equals(intent.getAction()) && !isFinishing()) {
                finish();
            }
        }
    }
}
