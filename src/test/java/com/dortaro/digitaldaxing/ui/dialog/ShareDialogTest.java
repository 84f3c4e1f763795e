/*
 * Robolectric test of sharing spot 1 from SpotDetailAct through the title bar's ShareDialog. A
 * share to a platform whose package is not installed only shows a toast; once the package is
 * installed, the share sends an ACTION_SEND intent for result with the spot's summary and share
 * link, and an OK result shows a success toast. Copying puts name, summary, link and an app tag on
 * the clipboard. Each choice goes through choose, which also checks that the dialog closes after
 * the button.
 */
package com.dortaro.digitaldaxing.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.SpotDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private static void choose(Activity activity, int buttonId) {
        // The first right title button opens the share dialog.
        activity.findViewById(R.id.titlebar_right_btn_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spotSharesToAnInstalledPlatformAndCopiesTheLink() throws Exception {
        TestSupport.server();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SpotDetailAct.startSelf(caller, 1);
        SpotDetailAct spot = Robolectric.buildActivity(SpotDetailAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View decor = spot.getWindow().getDecorView();
        // Waits for the spot's text from the server before sharing, since the shared text comes
        // from the loaded spot.
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(decor).contains("团河行宫南侧")));
        String url = TestSupport.SERVER.baseUrl() + "/page/share/spot?id=1";
        ShadowActivity shadow = shadowOf(spot);
        shadow.getNextStartedActivityForResult(); // the start of this screen itself

        choose(spot, R.id.share_dialog_wechat);
        assertEquals("没有安装微信客户端，不能分享", ShadowToast.getTextOfLatestToast());
        // No intent is sent while the package is missing.
        assertNull(shadow.getNextStartedActivityForResult());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a bare package entry under that name is enough for the next share to go
        // ahead.
        shadowOf(spot.getPackageManager()).installPackage(wechat);
        choose(spot, R.id.share_dialog_wechat_circle);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.tencent.mm", sent.intent.getPackage());
        // The text is the summary, a newline, then the share URL built from the server base and
        // the spot id.
        assertEquals("行宫正门，面阔五间。\n" + url, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The OK result is what brings the success toast.
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        choose(spot, R.id.share_dialog_copy);
        ClipboardManager clipboard = (ClipboardManager) spot.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text adds the spot name before, and the app tag after, what was shared.
        assertEquals("宫门\n行宫正门，面阔五间。\n" + url + "\n（数字大兴APP）",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
