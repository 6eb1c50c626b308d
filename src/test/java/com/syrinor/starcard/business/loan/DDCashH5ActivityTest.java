/*
 * Tests DDCashH5Activity's WebView screen without loading pages. Each test calls the view's
 * WebViewClient and WebChromeClient callbacks directly through ShadowWebView and advances the main
 * looper clock to fire delayed work. open() replaces the a, v and w fields, so the helpers always
 * refer to the latest activity. The tests cover title and progress handling, back navigation, a
 * timed VIP offer dialog, a help dialog, app-scheme links, and the file chooser handing off to
 * CameraActivity through LoanManager.uploadCallback.
 */
package com.syrinor.starcard.business.loan;

import static com.syrinor.starcard.business.loan.DDCashH5Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.*;
import android.widget.*;
import com.syrinor.starcard.R;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.entities.UserInfo;
import com.syrinor.starcard.global.*;
import com.syrinor.starcard.view.*;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DDCashH5ActivityTest {
    /**
     * Finishing DD queues the VIP offer and, unlike PLAIN, shows the right title icon; PLAIN's
     * finish is ignored.
     */
    private static final String DD = "https://h5.example/ddcash/apply", PLAIN = "https://h5.example/plain";
    private DDCashH5Activity a;
    private WebView v;
    private ShadowWebView w;

    private void open(String url, String title) {
        a = Robolectric.buildActivity(DDCashH5Activity.class, new Intent(App.getInstance(), DDCashH5Activity.class)
                .putExtra(KEY_URL, url).putExtra(KEY_TITLE, title)).setup().get();
        v = a.findViewById(R.id.loan_webView);
        w = shadowOf(v);
    }

    private String title() { return ((TextView) a.findViewById(R.id.title_middle_text)).getText().toString(); }
    private WebViewClient c() { return w.getWebViewClient(); }
    private WebChromeClient cc() { return w.getWebChromeClient(); }
    /**
     * Moves the main looper clock forward by ms and runs every task that falls due within that
     * span.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * A title passed as an extra wins over the page title. With no extra the page title is shown,
     * and an empty one falls back to app_name.
     */
    @Test public void loadsPageTitlesProgressBackAndFinish() {
        open(PLAIN, "Loan");
        assertEquals(PLAIN, w.getLastLoadedUrl());
        assertTrue(w.getJavascriptInterface("Android") instanceof JsBridge);
        assertEquals(View.GONE, a.findViewById(R.id.title_right_icon).getVisibility());
        cc().onReceivedTitle(v, "Page");
        assertEquals("Loan", title());
        ProgressBar bar = a.findViewById(R.id.loan_webView_progressBar);
        // Progress 100 hides the bar; any lower value shows it with that progress.
        cc().onProgressChanged(v, 100);
        assertEquals(View.GONE, bar.getVisibility());
        cc().onProgressChanged(v, 40);
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getProgress() == 40);
        // While the page has history, the left icon goes back without finishing; with none, back
        // finishes the activity.
        w.setCanGoBack(true);
        a.findViewById(R.id.title_left_icon).performClick();
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(a.isFinishing());
        w.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        open(PLAIN, null);
        cc().onReceivedTitle(v, "Page");
        assertEquals("Page", title());
        cc().onReceivedTitle(v, "");
        assertEquals(a.getString(R.string.app_name), title());
        a.findViewById(R.id.title_right_text).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * The first offer appears 5000 ms after DD finishes: not at 4900 but by 5100, with the skip
     * link hidden. Later offers wait 30 s, and a VIP-level user gets none.
     */
    @Test public void vipOfferAfterCountdownThenRetryOnceAndOpensVipPage() {
        open(DD, "t");
        c().onPageFinished(v, PLAIN);
        c().onPageFinished(v, DD);
        idle(4900);
        assertNull(ShadowDialog.getLatestDialog());
        idle(200);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.tv_skip).getVisibility());

        c().onPageFinished(v, DD); // already showing: nothing queued
        // The open button dismisses the dialog and starts WebViewActivity on the VIP intro page.
        d.findViewById(R.id.btn_open_vip).performClick();
        assertFalse(d.isShowing());
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WebUrls.buildVipHtmlPageUrl("loanVipIntro"), page.getStringExtra("key_url"));
        idle(40000);
        assertFalse(d.isShowing());

        c().onPageFinished(v, DD); // not the first time any more
        // The repeat offer waits 30000 ms: still hidden at 29000 and shown after another 1000.
        idle(29000);
        assertFalse(d.isShowing());
        idle(1000);
        assertTrue(d.isShowing());

        d.cancel();
        UserInfo vip = new UserInfo();
        vip.setVipLevel(2);
        // Logging in a user with VIP level 2 stops any further offer, even after 60 s.
        App.getInstance().login(vip);
        c().onPageFinished(v, DD);
        idle(60000);
        assertFalse(d.isShowing());
    }

    @Test public void ddcashHoldExampleAppLinksAndFileChooser() {
        open(DD, "t");
        a.findViewById(R.id.title_right_icon).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.img_close).performClick();
        assertFalse(d.isShowing());

        // Reset so the checks below show which schemes set the flag. weixin comes first, so its
        // false cannot be left over from an earlier link.
        VipFragment.shouldReload = false;
        for (String link : new String[]{"weixin://wap/pay?x=1", "alipays://platformapi/startapp?a=1", "tbopen://m.taobao.com/x"}) {
            // Each app scheme is taken over and started as an intent with the link as its data;
            // alipays and tbopen also set VipFragment.shouldReload.
            assertTrue(c().shouldOverrideUrlLoading(v, link));
            Intent out = shadowOf(a).getNextStartedActivity();
            assertEquals(link, out.getDataString());
            assertEquals(!link.startsWith("weixin"), VipFragment.shouldReload);
        }
        assertFalse(c().shouldOverrideUrlLoading(v, PLAIN));

        ValueCallback<Uri[]> cb = value -> { };
        // The chooser returns true, keeps the callback in LoanManager and opens CameraActivity in
        // FILE_PATTERN mode writing upload.jpg in the files directory.
        assertTrue(cc().onShowFileChooser(v, cb, null));
        assertSame(cb, LoanManager.getInstance().uploadCallback);
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals(CameraActivity.FILE_PATTERN, cam.getStringExtra(CameraActivity.OUTPUT_PATTERN_KEY));
        assertEquals(new File(a.getFilesDir(), "upload.jpg").getPath(), cam.getStringExtra(CameraActivity.OUTPUT_FILE_PATH_KEY));
    }
}
