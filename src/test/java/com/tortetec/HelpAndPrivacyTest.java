/*
 * Opens the help list and the privacy and agreement pages from intents built the way the app
 * builds them, then checks the texts shown or the URL loaded. No camera is involved.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortetec.Lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help topics and privacy pages, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndPrivacyTest {

    @Test
    public void helpTopicOpensItsPage() {
        // Clicking the second topic must start AppHelpActivity; that same intent then builds the
        // help screen, so its extras match.
        HelpTitleActivity titles = Robolectric.setupActivity(HelpTitleActivity.class);
        titles.findViewById(R.id.title2).performClick();
        Intent next = shadowOf(titles).getNextStartedActivity();
        assertEquals(AppHelpActivity.class.getName(), next.getComponent().getClassName());

        AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class, next).setup().get();
        assertEquals(help.getString(R.string.app_use2), ((TextView) help.findViewById(R.id.help_title)).getText().toString());
        assertEquals(help.getString(R.string.app_help2), ((TextView) help.findViewById(R.id.help_content)).getText().toString());
    }

    @Test
    public void privacyAndAgreementShowTheirShippedPages() {
        // Each type maps to its own asset under android_asset: "privacy" to privacy-en.html,
        // "agreement" to useragreement-en.html.
        for (String type : new String[]{"privacy", "agreement"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroductionActivity.class).putExtra("type", type);
            IntroductionActivity page = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
            // The WebView's shadow records the last URL loaded instead of rendering the page.
            String url = shadowOf((WebView) page.findViewById(R.id.wv_faq)).getLastLoadedUrl();
            String asset = "privacy".equals(type) ? "privacy-en.html" : "useragreement-en.html";
            assertEquals("file:///android_asset/" + asset, url);
        }
    }
}
