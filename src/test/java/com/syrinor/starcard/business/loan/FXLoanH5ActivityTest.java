/*
 * Tests FXLoanH5Activity, a WebView page whose methods the page's script calls, by calling those
 * methods directly. Server responses are stubbed per path with the statically imported ok and
 * answer, and requests are read back with sent and awaited with await. Replies to the page show up
 * as the last javascript: URL loaded into the WebView, which js and answered read. Several flags
 * and the OCR instance are static and outlive one test, so tearDown puts each back.
 */
package com.syrinor.starcard.business.loan;

import static com.syrinor.starcard.FakeServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.*;
import com.google.gson.JsonParser;
import com.syrinor.starcard.R;
import com.syrinor.starcard.business.MainActivity;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.util.SystemInfoUtils;
import com.syrinor.starcard.view.WebViewActivity;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FXLoanH5ActivityTest {
    /**
     * LIST is the product list asked for when leaving a popup page; PAGE is only the address
     * loaded, checked as the first URL.
     */
    static final String LIST = "/public/loanMarket/listByType", PAGE = "http://127.0.0.1:1/page";
    /**
     * idCardFaceAndRegionAnswers presets a card and a face result on this instance; tearDown
     * clears both.
     */
    static final WbCloudOcrSDK OCR = WbCloudOcrSDK.getInstance();

    @After public void tearDown() {
        reset();
        FXLoanH5Activity.needReload = LoanFragment.needReload = VipFragment.shouldReload = false;
        FXLoanH5Activity.accessToken = null;
        OCR.setCardBeforeCamera(null); OCR.setFaceBeforeCamera(false);
    }

    /**
     * key_popup decides what leaving does: a popup page fetches LIST and offers a product.
     */
    static FXLoanH5Activity open(boolean popup) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FXLoanH5Activity.class);
        intent.putExtra("key_url", PAGE).putExtra("key_title", "T").putExtra("key_popup", popup);
        return Robolectric.buildActivity(FXLoanH5Activity.class, intent).setup().get();
    }

    /**
     * A throwaway activity whose finishing shows whether leaving also finished other activities.
     */
    static Activity other() { return Robolectric.buildActivity(WebViewActivity.class).setup().get(); }


    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Idles first so answers posted to the main thread have been loaded before the last URL is
     * read.
     */
    static String js(FXLoanH5Activity a) { idle(); return shadowOf(a.getWvContent()).getLastLoadedUrl(); }

    /** Asserts the page got javascript:fn('json') last (JSON compared as objects). */
    static void answered(FXLoanH5Activity a, String fn, String json) {
        // Keeps only the quoted argument. For example, javascript:commitContactInfo('{"a":1}')
        // becomes {"a":1}, which is compared as a JSON tree so key order and quote style don't
        // matter.
        String arg = js(a).replaceFirst("^javascript:" + fn + "\\('(.*)'\\)$", "$1");
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(arg));
    }

    /** Class, key_url, key_title and key_popup of the activity a started last. */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The regex keeps the simple class name, so com.syrinor.starcard.view.WebViewActivity
        // becomes WebViewActivity; missing extras print as null and false.
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("key_url") + " "
                + i.getStringExtra("key_title") + " " + i.getBooleanExtra("key_popup", false);
    }

    static Dialog nextDialog(Dialog before) throws Exception {
        // Waits for a dialog other than before, so a dialog from an earlier step is not mistaken
        // for the new one.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test public void leavingAPopupOffersTheFirstProduct() throws Exception {
        ok(LIST, "[{'id':7,'loanName':'Q','iconUrl':'" + address("/icon.png") + "','loanQuota':'1-5',"
                + "'loanRateDesc':'0.05%','loanIntroduce':'fast','jumpUrl':'http://h5/go'},{'id':8}]");
        ok("/public/loanMarket/countClick", "null");
        FXLoanH5Activity a = open(true);
        // The title bar shows key_title and the WebView loaded PAGE.
        assertEquals("T " + PAGE, ((TextView) a.findViewById(R.id.title_middle_text)).getText() + " " + js(a));
        a.onBackPressed(); a.onBackPressed(); // the second within 200 ms: ignored
        Dialog d = nextDialog(null);
        String shown = "";
        for (int id : new int[]{R.id.tv_product_name, R.id.tv_product_limit, R.id.tv_product_rate, R.id.tv_product_desc}) {
            shown += ((TextView) d.findViewById(id)).getText() + "|";
        }
        assertEquals("Q|额度范围：1-5|日利率：0.05%|fast|", shown);
        // The dialog fetches the product icon from the fake server.
        await(() -> !sent("/icon.png").isEmpty());
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("WebViewActivity http://h5/go null false", started(a));
        // Clicking the offer posts a count for adPosition 80 with the first product's id, 7.
        await(() -> sent("/public/loanMarket/countClick").toString().contains("adPosition=80, loanId=7}"));
        // Only one list request with type 10 was made, although back was pressed twice.
        assertEquals("[{PATH=" + LIST + ", type=10}]", sent(LIST).toString());
        assertFalse(a.isFinishing());

        FXLoanH5Activity b = open(true);
        // The left icon and the right text both leave the way back does; closing the offer
        // finishes the page.
        b.findViewById(R.id.title_left_icon).performClick();
        Dialog d2 = nextDialog(d);
        d2.findViewById(R.id.img_close).performClick();
        assertTrue(b.isFinishing() && !d2.isShowing());
        open(true).findViewById(R.id.title_right_text).performClick();
        nextDialog(d2);
    }

    /**
     * When the list is empty or the server answers with an error code, leaving a popup page
     * finishes it and other activities but not MainActivity. The error message is shown as a
     * toast.
     */
    @Test public void everyOtherLeaveFinishesAllButTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        for (String answer : new String[]{"{'code':0,'data':[]}", "{'code':500,'msg':'busy'}"}) {
            answer(LIST, 200, answer.replace('\'', '"'));
            FXLoanH5Activity a = open(true);
            Activity witness = other();
            a.onBackPressed();
            await(() -> a.isFinishing() && witness.isFinishing());
        }
        assertEquals("busy", toast());

        FXLoanH5Activity c = open(false);
        for (int id : new int[]{0, R.id.title_left_icon, R.id.title_right_text}) {
            Activity witness = other();
            // Waits past the 200 ms double-press guard so each leave counts.
            Thread.sleep(210);
            if (id == 0) c.onBackPressed(); else c.findViewById(id).performClick();
            assertTrue(witness.isFinishing());
        }
        assertFalse(main.isFinishing());
    }

    @Test public void pageAddressesAndNavigationCalls() throws Exception {
        FXLoanH5Activity a = open(false);
        WebView web = a.getWvContent();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The token is the part after #/loanIndex/, here tk1, which getToken then hands to the
        // page.
        client.onPageFinished(web, "http://h5/qubill.html#/loanIndex/tk1");
        a.getToken();
        assertEquals("javascript:getTokenFinish('{ \"accessToken\":\"tk1\"}')", js(a));
        shadowOf(web).setCanGoBack(true);
        // A #/orc page goes back after 2000 ms: no goBack at 1990 ms and one at 2000 ms.
        client.onPageFinished(web, "http://h5/qubill.html#/orc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        int early = shadowOf(web).getGoBackInvocations();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("0 1", early + " " + shadowOf(web).getGoBackInvocations());

        // This call stores tk2 in the static accessToken and opens a popup FXLoanH5Activity titled
        // T3. jumpToLoanSecondPage uses the fixed title seen in the expected string.
        a.thirdLoanTokenWebView("rt", "http://h5/3", "T3", "tk2");
        a.jumpToLoanSecondPage("http://h5/2");
        a.gotoPage("open", "http://h5/a");
        a.gotoPage("open", "T", "http://h5/b");
        a.gotoPage("login");
        String opened = FXLoanH5Activity.accessToken; // then newest first
        for (int n = 0; n < 5; n++) opened += "|" + started(a);
        assertEquals("tk2|LoginActivity null null false|WebViewActivity http://h5/b T false|WebViewActivity "
                + "http://h5/a null false|FXLoanH5Activity http://h5/2 星卡 false|FXLoanH5Activity http://h5/3 T3 true", opened);
        // "refresh" sets both fragments' reload flags.
        a.action("refresh");
        assertTrue(LoanFragment.needReload && VipFragment.shouldReload);

        FXLoanH5Activity b = open(false);
        // Sets FXLoanH5Activity.needReload and finishes, so the next instance reloads its WebView
        // once when resumed.
        b.getQuotaAndGoHome();
        assertTrue(FXLoanH5Activity.needReload && b.isFinishing());
        FXLoanH5Activity c = open(false); // resumed
        assertEquals(1, shadowOf(c.getWvContent()).getReloadInvocations());
        // "close" finishes only its own activity, while gotoPage("home") finishes the one it is
        // called on.
        c.action("close");
        assertTrue(c.isFinishing() && !a.isFinishing());
        a.gotoPage("home");
        assertTrue(a.isFinishing());
    }

    /**
     * Without OCR results, front capture and liveness show toasts with codes 200101 and 200102,
     * front failure sets LoanFragment.needReload, and the page gets nothing. With results the page
     * receives the parsed data.
     */
    @Test public void idCardFaceAndRegionAnswers() {
        FXLoanH5Activity a = open(false);
        a.goCaptureIdCardFront();
        assertEquals("证件识别失败(200101)，请重试", toast());
        assertTrue(LoanFragment.needReload);
        a.gotoLivenessDetect();
        assertEquals("人脸识别失败(200102)，请重试", toast());
        assertEquals(PAGE, js(a));

        EXIDCardResult card = new EXIDCardResult();
        card.name = "Zhang"; card.cardNum = "110101199001011234"; card.validDate = "2015.01.01-2035.01.01";
        OCR.setCardBeforeCamera(card); OCR.setFaceBeforeCamera(true);
        a.goCaptureIdCardFront();
        answered(a, "commitIdCardFrontInfo", "{realName:'Zhang',idNum:'110101199001011234',operationResult:true}");
        a.goCaptureIdCardBack();
        // The valid date is split at '-': "2015.01.01-2035.01.01" gives begin 2015.01.01 and end
        // 2035.01.01.
        answered(a, "commitIdCardBackInfo", "{validDateBegin:'2015.01.01',validDateEnd:'2035.01.01',displayInfo:'',operationResult:true}");
        a.gotoLivenessDetect();
        assertEquals("javascript:finishLivenessDetect()", js(a));

        a.getProCityDisInfo("2"); idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(2)).setValue(1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answered(a, "commitProCityDisInfo", "{address:'北京市-北京市-朝阳区',addressType:'2'}");
    }

    /** Contact 5 has a mobile number, 6 a landline. */
    public static class Contacts extends ContentProvider {
        /**
         * The row must match the caller's projection length. Without selection args, the row is
         * the contact id from the Uri and the name Li; with args, it is a phone number picked by
         * the first arg.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(args == null ? new Object[]{uri.getLastPathSegment(), "Li"}
                    : new Object[]{args[0].equals("5") ? "+86 (138) 0013-8000" : "010-8888 6666"});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void contactPickUploadsDeviceInfoFirst() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        FXLoanH5Activity a = open(false);
        // Runs off the main thread, as a JavaScript bridge call would. Without READ_CONTACTS it
        // toasts and opens the app's settings page.
        Thread bridge = new Thread(() -> a.getContactInfo("dad")); // as a WebView calls it
        bridge.start(); bridge.join(); idle();
        assertEquals("请手动授予读取通讯录的权限，以方便您选择常用联系人", toast());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        ok("/public/user/addDeviceInfo", "null");
        a.getContactInfo("dad");
        // With permission, device info is uploaded before the contact picker starts with request
        // code 1000.
        await(() -> shadowOf(a).peekNextStartedActivityForResult().requestCode == 1000);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.PICK content://com.android.contacts/contacts", pick.getAction() + " " + pick.getData());
        Map<String, String> info = sent("/public/user/addDeviceInfo").get(0);
        assertEquals("[PATH, appAmt, appVersionNumber, appVersionType, deviceId, deviceName, deviceType, freeDiskSpace, "
                + "freeRAM, gravityCommit, gravityInit, iccid, idfa, idfv, imei, imsi, ip, lat, lon, mac, make, osType, "
                + "osVer, osVersion, refid, systemDate, systemTime, systemTimezone, tokenId, totalDiskSpace]",
                info.keySet().toString());
        // Location is sent as 0 and 0 here.
        assertEquals(SystemInfoUtils.getModel() + " 0 0", info.get("deviceType") + " " + info.get("lat") + " " + info.get("lon"));

        Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5"));
        shadowOf(a).receiveResult(pick, -1, picked);
        // The mobile number is reduced to digits without the country code: "+86 (138) 0013-8000"
        // becomes 13800138000.
        answered(a, "commitContactInfo", "{name:'Li',mobileNo:'13800138000',relationType:'dad'}");
        String last = js(a);
        // A landline is refused with a toast, and a null result shows a failure toast. Neither
        // sends anything to the page.
        shadowOf(a).receiveResult(pick, -1, picked.setData(Uri.parse("content://com.android.contacts/contacts/6")));
        assertEquals("请选择一个正确的手机号", toast());
        shadowOf(a).receiveResult(pick, -1, null);
        assertEquals("选择联系人失败，请重试", toast());
        assertEquals(last, js(a));
    }

    /**
     * Hand-held ID capture opens CameraActivity for result 1001 with type IDCardHold, writing
     * holdingIdCard.jpg in the files directory. On result the file is uploaded as Base64 and the
     * page is told commitFinishHandCardInfo.
     */
    @Test public void handHeldIdPhotoGoesUpAsBase64() throws Exception {
        FXLoanH5Activity a = open(false);
        a.goCaptureHandIdCard();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Intent i = camera.intent;
        String path = i.getStringExtra("outputFilePath");
        assertEquals(CameraActivity.class.getName() + " 1001 IDCardHold " + a.getFilesDir() + "/holdingIdCard.jpg",
                i.getComponent().getClassName() + " " + camera.requestCode + " " + i.getStringExtra("contentType") + " " + path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ok("/public/id/card/holdingIdCard", "null");
        shadowOf(a).receiveResult(i, -1, null);
        await(() -> "javascript:commitFinishHandCardInfo()".equals(js(a)));
        // Flag 0 is Base64.DEFAULT; decoding back to an 8-pixel-wide image shows the photo itself
        // was sent.
        byte[] jpeg = android.util.Base64.decode(sent("/public/id/card/holdingIdCard").get(0).get("holdingIdCardBase64"), 0);
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
