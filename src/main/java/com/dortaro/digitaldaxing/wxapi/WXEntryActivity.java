/*
 * Extends the Umeng WeChat callback activity without adding any behaviour of its own.
 */
package com.dortaro.digitaldaxing.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
