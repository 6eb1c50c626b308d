/*
 * Starts BaseH5Activity, and once WebViewActivity, with the key_url and key_title extras, then
 * calls the WebViewClient, WebChromeClient and DownloadListener the activity set on its WebView.
 * The tests check the title bar, back handling, error views, the file chooser, how links leave the
 * app, SSL errors and APK downloads through the real DownloadService and Robolectric's
 * DownloadManager. setUp gives each test a fresh FakeServer and a fresh activity whose WebView is
 * kept in `web`. One test checks EncryptUtil's RSA decryption against a freshly generated key
 * pair.
 */
package com.syrinor.starcard.base;

import static com.syrinor.starcard.FakeServer.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.*;
import android.os.*;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;
import com.syrinor.huisheng.business.launch.DownloadService;
import com.syrinor.starcard.*;
import com.syrinor.starcard.business.loan.LoanFragment;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.entities.VersionInfo;
import com.syrinor.starcard.util.*;
import com.syrinor.starcard.view.WebViewActivity;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.Duration;
import java.util.*;
import javax.crypto.Cipher;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The H5 screen, its ExternalLinkWebViewClient and the downloads it starts. */
@RunWith(RobolectricTestRunner.class)
public class BaseH5ActivityTest {
    /**
     * PAGE is the URL each activity starts with; APK is the link handed to the download listener.
     */
    static final String PAGE = "http://h5.test/page", APK = "http://dl.test/app.apk";

    BaseH5Activity a;
    WebView web;

    @Before public void setUp() {
        FakeServer.reset(); // before ApkDownloader reads AppConfig
        a = start(BaseH5Activity.class, PAGE, null);
        web = a.getWvContent();
    }

    static <T extends BaseH5Activity> T start(Class<T> cls, String url, String title) {
        // setup() runs create, start and resume, so the URL has already been loaded when the
        // activity is returned.
        return Robolectric.buildActivity(cls, new Intent().putExtra("key_url", url).putExtra("key_title", title)).setup().get();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_middle_text)).getText().toString();
    }

    @Test public void loadsUrlShowsTitleAndDoneFinishes() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Before the page reports a title, the title bar shows a placeholder; onReceivedTitle then
        // replaces it with the page title.
        assertEquals("加载中", title(a));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        assertEquals("Page", title(a));
        TextView done = a.findViewById(R.id.title_right_text);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        assertTrue(a.isFinishing());

        // A URL that is not cipher text is loaded unchanged, and a title passed as an extra is
        // kept even after the page reports its own.
        WebViewActivity w = start(WebViewActivity.class, "not-a-cipher", "Fixed");
        assertEquals("not-a-cipher", shadowOf(w.getWvContent()).getLastLoadedUrl());
        shadowOf(w.getWvContent()).getWebChromeClient().onReceivedTitle(w.getWvContent(), "Page");
        assertEquals("Fixed", title(w));
    }

    /** Cipher text of the private key, in 117-byte blocks, comes back with the X.509 public key. */
    @Test public void encryptUtilDecryptsWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Eighty copies of "a=1&" give 320 ASCII bytes, more than one RSA block.
        String text = new String(new char[80]).replace("\0", "a=1&");
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1024-bit key has 128-byte blocks, and PKCS#1 v1.5 padding takes 11 bytes of each,
        // leaving 117. The 320 bytes therefore split into 117 + 117 + 86, which encrypt to three
        // 128-byte blocks, 384 bytes in all.
        for (int i = 0; i < plain.length; i += 117) out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        Base64.Encoder base64 = Base64.getEncoder();
        // Both the cipher text and the X.509-encoded public key are passed Base64 encoded.
        assertEquals(text, EncryptUtil.decryptByPublicKey(base64.encodeToString(out.toByteArray()), base64.encodeToString(keys.getPublic().getEncoded())));
    }

    @Test public void backArrowAndBackWalkWebHistoryFirst() {
        shadowOf(web).setCanGoBack(true);
        // With history available, both the title-bar arrow and the back key call goBack instead of
        // finishing, hence two invocations.
        a.findViewById(R.id.title_left_icon).performClick();
        a.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Once the history is empty, back finishes the activity.
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Only isForMainFrame varies; every request reports PAGE as its URL.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PAGE); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test public void mainFrameErrorShowsNoNetworkOrErrorViewAndTapReloads() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "failed"; }
        };
        View noNetwork = a.findViewById(R.id.state_no_network), failed = a.findViewById(R.id.state_error);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the activity shows the no-network view rather than the error
        // view.
        shadowOf(cm).setActiveNetworkInfo(null);
        // An error on a subresource leaves the screen unchanged.
        client.onReceivedError(web, request(false), error);
        assertEquals(View.GONE, noNetwork.getVisibility());
        client.onReceivedError(web, request(true), error);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        a.findViewById(R.id.no_network_setting).performClick();
        // Only the "android.settings." prefix is checked, not which settings screen opens.
        assertTrue(shadowOf(a).getNextStartedActivity().getAction().startsWith("android.settings."));

        shadowOf(cm).setActiveNetworkInfo(online);
        // When online, a main-frame error loads about:blank behind the error view. Tapping the
        // view reloads PAGE, and onPageFinished hides the view again.
        client.onReceivedError(web, request(true), error);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, failed.getVisibility());
    }

    /** Robolectric has no WebView provider behind FileChooserParams.parseResult: the platform's answer for one file. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ParseResult {
        @Implementation protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with data gives a one-element array holding data.getData(); any other
            // result gives null.
            return resultCode != Activity.RESULT_OK || data == null ? null : new Uri[]{data.getData()};
        }
    }

    @Config(shadows = ParseResult.class)
    @Test public void chosenFileGoesBackToThePageCancelGivesNull() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        // The params are null, and got::add collects each value passed to the callback, in order.
        chrome.onShowFileChooser(web, got::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The result for request code 2001 is the one routed back to the pending file callback.
        assertEquals(2001, chooser.requestCode);
        Uri file = Uri.parse("content://media/1");
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got.get(0));

        chrome.onShowFileChooser(web, got::add, null);
        // A cancel delivers null to the second callback and shows a toast.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(got.get(1));
        assertEquals("选择图片失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test public void appSchemeLinksGoOutAsIntentsOthersLoadSslErrorsCancel() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true keeps the WebView from loading the link, which is sent out as an
        // ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?id=1"));
        Intent weixin = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?id=1", weixin.getDataString());

        // The flags are cleared first so that the check after the loop shows these outgoing links
        // set both of them.
        LoanFragment.needReload = false;
        VipFragment.shouldReload = false;
        for (String url : new String[]{"alipays://platformapi/startapp?appId=1", "tbopen://m.taobao.example/x",
                "intent://start#Intent;scheme=demo;component=com.evil/.Steal;SEL;component=com.evil/.Sel;end", "openapp.jdmobile://virtual?p=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent out = shadowOf(a).getNextStartedActivity();
            assertEquals(url, Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString(), out.getDataString());
            assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertNull(out.getComponent());
            assertNull(out.getSelector());
        }
        assertTrue(LoanFragment.needReload && VipFragment.shouldReload);

        // Ordinary https links load in the same WebView, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.test/next"));
        assertNull(shadowOf(a).getNextStartedActivity());
        SslErrorHandler ssl = new SslErrorHandler();
        // The handler is cancelled rather than allowed to proceed; a null SslError is enough for
        // this client.
        client.onReceivedSslError(web, ssl, null);
        assertTrue(shadowOf(ssl).wasCancelCalled());
    }

    /** The page starts a download; Robolectric binds the real DownloadService. */
    DownloadManager download(String url) {
        // The property is set only around this call so that other tests keep Robolectric's default
        // of not binding real services, and finally clears it even if the listener throws.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // Arguments are url, userAgent, contentDisposition, mimetype and contentLength.
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 1);
            idle();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        // The service start is recorded on the application's shadow, not the activity's.
        Intent bound = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), bound.getComponent().getClassName());
        // The URL reaches the service inside a VersionInfo extra.
        assertEquals(url, ((VersionInfo) bound.getSerializableExtra(DownloadService.EXTRA_VERSION_INFO)).getDownloadUrl());
        return (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test public void downloadGoesToDownloadManagerReportsProgressAndOpensInstaller() {
        // as on a device, public directories lie under external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("x").getParentFile().toPath());
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // Installing the downloads provider package lets the download go through DownloadManager;
        // the last test leaves it out and gets the fallback.
        shadowOf(a.getPackageManager()).installPackage(provider);
        DownloadManager dm = download(APK);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The request id is kept as a string under download_id; with the default of -1 the
        // getRequest lookup would fail.
        long id = Long.parseLong(SpUtils.getInstance(a).getString("download_id", "-1"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Uri.parse(APK), request.getUri());

        Uri row = Uri.parse("content://downloads/my_downloads/" + id);
        a.getContentResolver().notifyChange(row, null); // total size not known yet
        idle();
        request.setTotalSize(2048);
        // 512 of 2048 bytes gives the 25% logged below.
        request.setBytesSoFar(512);
        a.getContentResolver().notifyChange(row, null);
        idle();
        assertTrue(ShadowLog.getLogsForTag("ApkDownloader").stream().anyMatch(l -> l.msg.equals("download progress 25%")));

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A successful completion broadcast opens the installer with a FileProvider URI under the
        // app's files authority.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.syrinor.starcard.files", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(".apk"));

        download(APK + "?2"); // the next link downloads too
        // The id is read again because each new download stores its own id.
        id = Long.parseLong(SpUtils.getInstance(a).getString("download_id", "-1"));
        assertEquals(Uri.parse(APK + "?2"), shadowOf(shadowOf(dm).getRequest(id)).getUri());
    }

    @Test public void withoutDownloadManagerUrlGoesToAnotherAppAndAppExits() {
        // Without the downloads provider no request is queued, and the URL is handed to another
        // app as ACTION_VIEW.
        assertEquals(0, shadowOf(download(APK)).getRequestCount());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
        assertFalse(a.isFinishing());
        // The activity does not finish at once but after a delay that 200 ms of main-looper time
        // covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(a.isFinishing());
    }
}
