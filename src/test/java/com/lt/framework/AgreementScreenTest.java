/*
 * Robolectric tests of the user agreement screen and the web page it opens. Clicking the
 * privacy-policy link starts LTWebViewActivity with TITLE and URL extras. A given TITLE stays in
 * the title bar, while an absent one is replaced by the page title. Close finishes the page, and
 * back walks web history before finishing.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.mhzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AgreementScreenTest {

    @Test
    public void privacyPolicySpanOpensWebViewWithTitleAndUrl() {
        // Starting the game first sets static state, such as the channel activity held by
        // LTUnityCallNative, before the agreement screen is built; the game instance itself is not
        // used again.
        Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class).setup();
        LTUserAgreementActivity screen = Robolectric.buildActivity(LTUserAgreementActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.dialog_msg_txt);
        Spanned text = (Spanned) message.getText();
        String policy = screen.getString(R.string.privacy_policy);
        // The link is found by the position of the privacy-policy string inside the message text,
        // and the span lookup reads only the first character there.
        int start = text.toString().indexOf(policy);
        ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(message);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LTWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(policy, intent.getStringExtra("TITLE"));
        assertEquals("https://policy.studio.example/privacy", intent.getStringExtra("URL"));
    }

    @Test
    public void webViewShowsUrlAndTitleAndCloseFinishes() {
        Intent intent = new Intent().putExtra("TITLE", "隐私政策").putExtra("URL", "https://policy.studio.example/privacy");
        LTWebViewActivity page = Robolectric.buildActivity(LTWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://policy.studio.example/privacy", shadow.getLastLoadedUrl());

        // The page's own title arrives after the given TITLE was shown, and the test expects it to
        // be ignored.
        shadow.getWebChromeClient().onReceivedTitle(webView, "页面标题");
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.title_name_txt)).getText().toString());

        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webViewWithoutTitleUsesPageTitleAndBackWalksHistory() {
        Intent intent = new Intent().putExtra("URL", "https://policy.studio.example/service");
        LTWebViewActivity page = Robolectric.buildActivity(LTWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "页面标题");
        assertEquals("页面标题", ((TextView) page.findViewById(R.id.title_name_txt)).getText().toString());

        // a link was followed from the first page
        shadowOf(webView).setCanGoBack(true);
        page.findViewById(R.id.backward).performClick();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        page.findViewById(R.id.backward).performClick();
        // Finishing on back with no history only shows after the main looper runs its pending
        // work, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
