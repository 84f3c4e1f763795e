/*
 * Tests the journey from the main screen into the user's own screen. While logged out the mine
 * button leads to login; after TestSupport.login it opens MineAct. The test then checks the masked
 * phone number, each shortcut, the share dialog's copy action and logout. After logging out from
 * MineAct, the main screen's mine button leads to login again.
 */
package com.dortaro.digitaldaxing.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.ui.dialog.ShareDialog;
import com.dortaro.digitaldaxing.utils.UserInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineActTest {

    @After
    public void logout() {
        // Logout after each test keeps this test's account from affecting other test classes.
        UserInfoManager.onUserLogout();
    }

    private static String opened(ShadowActivity shadow) {
        // Takes the next started intent out of the shadow's queue, so successive clicks are read
        // in order.
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainOpensMineOnlyWhenLoggedInAndMineOpensEachShortcut() throws Exception {
        TestSupport.server();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowActivity mainShadow = shadowOf(main);
        // Clears any intents MainAct started during setup so that the next read returns the intent
        // from this click.
        mainShadow.clearNextStartedActivities();
        main.findViewById(R.id.main_navi_mine).performClick();
        assertEquals(LoginAct.class.getName(), opened(mainShadow));

        TestSupport.login("13800000801");
        main.findViewById(R.id.main_navi_mine).performClick();
        Intent toMine = mainShadow.getNextStartedActivity();
        assertEquals(MineAct.class.getName(), toMine.getComponent().getClassName());
        MineAct mine = Robolectric.buildActivity(MineAct.class, toMine).setup().get();
        // The middle four digits are masked: 13800000801 is shown as 138****0801.
        assertEquals("手机号：138****0801", ((TextView) mine.findViewById(R.id.mine_phone)).getText().toString());
        ShadowActivity shadow = shadowOf(mine);
        // ids and screens are paired by index, so the two arrays must stay in the same order.
        int[] ids = {R.id.mine_store, R.id.mine_collect, R.id.mine_apply, R.id.mine_about, R.id.mine_feedback};
        Class<?>[] screens = {StoreAct.class, CollectAct.class, MyApplyAct.class, AboutAct.class, FeedBackAct.class};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), opened(shadow));
        }

        mine.findViewById(R.id.mine_recommend).performClick();
        // The recommend button shows a ShareDialog rather than starting an activity.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.findViewById(R.id.share_dialog_copy).performClick();
        String copied = mine.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with the app name and a newline, and it holds an invite link
        // under the test server's base URL.
        assertTrue(copied, copied.startsWith(mine.getString(R.string.app_name) + "\n"));
        assertTrue(copied, copied.contains(TestSupport.SERVER.baseUrl() + "/page/invite\n"));

        mine.findViewById(R.id.mine_logout).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(UserInfoManager.isLogin());
        // Logging out both clears the login and finishes MineAct.
        assertTrue(mine.isFinishing());
        main.findViewById(R.id.main_navi_mine).performClick();
        assertEquals(LoginAct.class.getName(), opened(mainShadow));
    }
}
