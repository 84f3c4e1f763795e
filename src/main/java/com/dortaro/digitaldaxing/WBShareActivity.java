/*
 * Empty subclass of the share library's WBShareCallBackActivity; all behaviour comes from that
 * class.
 */
package com.dortaro.digitaldaxing;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
