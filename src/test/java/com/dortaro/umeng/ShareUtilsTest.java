/*
 * Opens the share panel for a filled ShareBean and checks that it lists six items, with the copy
 * entry last. Clicking that entry must put the title, the description, the url and a fixed app
 * suffix on the clipboard, one per line, and show a confirmation toast.
 */
package com.dortaro.umeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void sharePanelOffersPlatformsAndCopy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareBean bean = new ShareBean();
        bean.title = "数字大兴";
        bean.desc = "大兴文化遗产导览";
        bean.url = "http://example.test/invite";

        ShareUtils.openSharePanel(activity, bean);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadowBoard = shadowOf(board);
        // The copy entry must sit at index 5, so adding or removing an item before it breaks the
        // clickOnItem(5) below.
        assertEquals(6, shadowBoard.getItems().length);
        assertEquals("复制链接", shadowBoard.getItems()[5].toString());
        shadowBoard.clickOnItem(5);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is title, newline, desc, newline, url, newline, then the suffix, with
        // no trailing newline.
        assertEquals("数字大兴\n大兴文化遗产导览\nhttp://example.test/invite\n（数字大兴APP）",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
