// Stand-in for the Umeng share SDK class com.umeng.weixin.callback.WXCallbackActivity (not served by any registry).
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen the WeChat app returns to after a share; it has nothing to show and closes at once.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
