// Stand-in for the Umeng share SDK class com.umeng.socialize.media.WBShareCallBackActivity (not served by any registry).
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen the Weibo app returns to after a share; it has nothing to show and closes at once.
 */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
