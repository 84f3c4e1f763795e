/*
 * Opens AboutAct with the local BackendServer set up and checks the title text and that the
 * WebView inside the widget loaded the server's about page.
 */
package com.dortaro.digitaldaxing.ui;

import android.webkit.WebView;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.TestSupport;
import com.dortaro.digitaldaxing.view.WebVieWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActTest {

    @Test
    public void aboutShowsTheBackendsAboutPage() {
        TestSupport.server();
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
        assertEquals("关于我们", about.getTitleTv().getText().toString());
        // Child 0 is the WebView, because WebVieWidget adds it before its ProgressBar.
        WebView web = (WebView) ((WebVieWidget) about.findViewById(R.id.about_web)).getChildAt(0);
        assertEquals(TestSupport.SERVER.baseUrl() + "/page/about", shadowOf(web).getLastLoadedUrl());
    }
}
