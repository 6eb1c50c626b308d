/*
 * Hosts a loan web page in a WebView and gives it an "Android" JavaScript bridge for native steps:
 * ID card OCR, a liveness check, region picking, contact picking, a hand-held ID photo and token
 * handoff. Each native step answers by loading a javascript: URL that calls a named page function,
 * usually with a JSON string in single quotes. Static fields are shared across instances and with
 * other screens: accessToken is captured from the page URL or from thirdLoanTokenWebView, and the
 * OCR, liveness and getToken calls read it. Contact picking runs in a fixed order: permission
 * check, device-info upload, system contact picker, then onActivityResult. Leaving a popup-flagged
 * instance first fetches one product to offer in a dialog; otherwise every screen except the main
 * one is closed.
 */
package com.syrinor.starcard.business.loan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import com.syrinor.starcard.R;
import com.syrinor.starcard.callback.FaceCallback;
import com.syrinor.starcard.callback.ContactCallback;
import com.syrinor.starcard.callback.RegionSelectListener;
import com.syrinor.starcard.base.AbsBaseDlg;
import com.syrinor.starcard.base.BaseActivity;
import com.syrinor.starcard.base.BaseH5Activity;
import com.syrinor.starcard.base.ExternalLinkWebViewClient;
import com.syrinor.starcard.network.ApiClient;
import com.syrinor.starcard.network.callback.ApiErrorCallback;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.business.loan.region.ContactsUploader;
import com.syrinor.starcard.business.loan.region.FaceVerifier;
import com.syrinor.starcard.business.loan.region.IdCardScanner;
import com.syrinor.starcard.business.loan.region.RegionPicker;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.util.BitmapUtils;
import com.syrinor.starcard.util.FileUtils;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.SystemInfoUtils;
import com.syrinor.starcard.util.ToastUtils;
import com.syrinor.starcard.util.ValidateUtils;
import com.syrinor.starcard.entities.IdentityCardInfo;
import com.syrinor.starcard.entities.ProductBean;
import com.syrinor.starcard.global.ActivityStack;
import com.syrinor.starcard.view.WebViewActivity;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FXLoanH5Activity extends BaseH5Activity {

    /**
     * Request code matched in onActivityResult for the contact picker that uploadDeviceInfo opens;
     * the hand-held ID photo uses the literal 1001 instead.
     */
    private static final int REQUEST_CONTACT_PICK = 1000;

    /**
     * Set by getQuotaAndGoHome before it finishes; the next instance of this activity to resume
     * reloads its page once and clears it. Static, so every instance shares it.
     */
    public static boolean needReload = false;
    /**
     * Shared token, filled from the loanIndex URL segment in onPageFinished or by
     * thirdLoanTokenWebView, and read by the OCR, liveness and getToken calls. While it is null,
     * getToken's string concatenation sends the text null.
     */
    public static String accessToken;

    /**
     * Read by uploadDeviceInfo; when it is null the lat and lon fields are sent as "0".
     */
    private AMapLocation location;

    /**
     * Intent extra read in initData into isPopup; when true, leaving the screen offers a loan
     * product before closing. thirdLoanTokenWebView sets it, and the dialog's submit button clears
     * it.
     */
    public static final String KEY_POPUP = "key_popup";
    public boolean isPopup = false;

    /**
     * Argument the page gave to getContactInfo, handed to the contact helper with the picked
     * contact. Static, so a later call from any instance replaces it.
     */
    private static String contactInfo;

    /**
     * Output path given to CameraActivity and read back when request 1001 returns; it must be set
     * before the camera starts.
     */
    private String holdingIdCardPath;

    /**
     * Latest sensor reading in m/s^2, overwritten on every event and sent as gravityCommit.
     */
    private float gravityX;
    private float gravityY;
    private float gravityZ;
    /**
     * Earlier reading latched once initGravityZ becomes non-zero; sent as gravityInit.
     */
    private float initGravityX;
    private float initGravityY;
    private float initGravityZ;

    /**
     * Registered in initSensors and unregistered in onDestroy; sensor stays null when the device
     * has neither a matching gravity sensor nor an accelerometer.
     */
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private Sensor sensor;

    private ContactsUploader contactPicker;
    /**
     * Created on first use and kept for the life of the activity; onDestroy drops the reference.
     */
    private ContactsUploader getContactPicker() {
        if (contactPicker == null) {
            contactPicker = new ContactsUploader(this);
        }

        return contactPicker;
    }

    private RegionPicker addressPicker;
    /**
     * Also called from the background thread started in onPageFinished, so that the picker exists
     * before the page asks for it.
     */
    private RegionPicker getAddressPicker() {
        if (addressPicker == null) {
            addressPicker = new RegionPicker(this);
        }
        return addressPicker;
    }

    private FaceVerifier livenessDetector;
    private FaceVerifier getLivenessDetector() {
        if (livenessDetector == null) {
            livenessDetector = new FaceVerifier(this);
        }
        return livenessDetector;
    }

    private IdCardScanner idCardOcr;
    private IdCardScanner getIdCardOcr() {
        if (idCardOcr == null) {
            idCardOcr = new IdCardScanner(this);
        }
        return idCardOcr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            getWvContent().reload();
            needReload = false;
        }
    }


    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData and defaults to false when the extra is absent.
        this.isPopup = getIntent().getBooleanExtra(KEY_POPUP, false);
    }

    @Override
    protected void dataBind() {

        super.dataBind();

        // Both title-bar buttons act like the back key: a popup instance offers a product first,
        // and any other instance closes every screen except the main one. isFastClick drops rapid
        // repeat taps.
        getTitleBar().setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                if (isPopup) {
                    fetchLoanProduct();
                } else {
                    ActivityStack.finishAllExceptMain();
                }
            }
        }).setLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                if (isPopup) {
                    fetchLoanProduct();
                } else {
                    ActivityStack.finishAllExceptMain();
                }
            }
        });

        // Exposes this activity to page scripts as window.Android, so each @JavascriptInterface
        // method below can be called from the page. Those calls arrive on a WebView background
        // thread, which is why most replies are posted back to the WebView before loadUrl.
        getWvContent().addJavascriptInterface(this, "Android");
        getWvContent().setWebViewClient(new ExternalLinkWebViewClient(this){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.log(this.getClass(), "dbg++++onPageFinished" + url);

                // Pages with no URL skip all three branches below.
                if (TextUtils.isEmpty(url)) return;
                // On the OCR result page, a Handler created on the main thread steps the WebView
                // back one history entry after 2000 ms.
                if (url.contains("qubill.html#/orc")) {
                    // 2秒后自动返回上一页
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWvContent().goBack();
                        }
                    }, 2000);
                } else if (url.contains("sdOtherInfomation")) {
                    LogUtils.log(this.getClass(), "dbg+++sdOtherInfomation");
                    // 在后台线程预先创建地区选择器
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAddressPicker();
                        }
                    }).start();

                } else if (url.contains("qubill.html#/loanIndex")) {
                    // 获取AccessToken
                    String regex = "loanIndex/([^/]*)";
                    // For a URL containing loanIndex/abc123/x the group captures abc123, and for
                    // loanIndex/ with nothing after it the group captures an empty string. With no
                    // match, accessToken keeps its earlier value.
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()) {
                        accessToken = matcher.group(1);
                    }
                    // Logs only whether a token is held, not its value.
                    LogUtils.log(this.getClass(), "dbg+++++pattern:" + (accessToken == null ? null : "***"));
                }
            }
        });

        // Runs after the bridge and the client are in place; initSensors starts the readings that
        // uploadDeviceInfo reports later.
        initViews();
        initSensors();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same popup rule as the title-bar buttons.
        if (isFastClick()) return;
        if (isPopup) {
            fetchLoanProduct();
        } else {
            ActivityStack.finishAllExceptMain();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the helper references and unregisters the sensor listener so that events stop
        // reaching this activity after it is destroyed.
        super.onDestroy();

        if (livenessDetector != null) {
            livenessDetector = null;
        }

        if (idCardOcr != null) {
            idCardOcr = null;
        }

        if (contactPicker != null) {
            contactPicker = null;
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }
    }

    @JavascriptInterface
    public void jumpToLoanSecondPage(String url) {
        Intent intent = new Intent(this, FXLoanH5Activity.class);
        intent.putExtra("key_title", getString(R.string.app_name));
        intent.putExtra("key_url", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void getLocation() {
    }

    @JavascriptInterface
    public void updateGpsInfo(String gpsInfo) {
    }

    @JavascriptInterface
    public void jumpToLoanSecondPageAndRefresh(String url) {
        // Delegates to jumpToLoanSecondPage unchanged.
        jumpToLoanSecondPage(url);
    }

    @JavascriptInterface
    public void getQuotaAndGoHome() {
        needReload = true;
        finish();
    }

    @JavascriptInterface
    public void goCaptureIdCardFront() {
        // Flags the loan tab for reload, runs front-side OCR with the shared token, and sends name
        // and card number as JSON to commitIdCardFrontInfo.
        LoanFragment.needReload = true;
        // 证件照前照
        // 调起OCR SDK
        getIdCardOcr().startScan(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide, new FaceCallback() {
            @Override
            public void onResult(EXIDCardResult result) {
                String json = String.format("javascript:commitIdCardFrontInfo('%s')",
                        JsonUtils.toJson(new IdentityCardInfo(result.name, result.cardNum + "", true)));
                getWvContent().loadUrl(json);
            }
        }, accessToken);
    }

    @JavascriptInterface
    public void goCaptureIdCardBack() {
        // 证件照反照
        // 调起OCR SDK
        getIdCardOcr().startScan(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide, new FaceCallback() {
            @Override
            public void onResult(EXIDCardResult result) {
                // validDate is split at its first hyphen: for ab-cd foundIndex is 2, giving start
                // ab and end cd. Without a hyphen indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                int foundIndex = result.validDate.indexOf("-");
                LogUtils.log(this.getClass(), "dbg+++++" + String.format("javascript:commitIdCardBackInfo('%s')",
                        JsonUtils.toJson(new IdentityCardInfo(result.validDate.substring(0, foundIndex), result.validDate.substring(foundIndex + 1), "", true))));
                String json = String.format("javascript:commitIdCardBackInfo('%s')",
                        JsonUtils.toJson(new IdentityCardInfo(result.validDate.substring(0, foundIndex), result.validDate.substring(foundIndex + 1), "", true)));
                getWvContent().loadUrl(json);
            }
        }, accessToken);
    }

    @JavascriptInterface
    public void gotoLivenessDetect() {
        // The OCR result object is not read; any callback only tells the page to go on via
        // finishLivenessDetect, posted to the WebView.
        getLivenessDetector().startVerify(accessToken, new FaceCallback() {
            @Override
            public void onResult(EXIDCardResult result) {
                getWvContent().post(new Runnable() {
                    @Override
                    public void run() {
                        String json = "javascript:finishLivenessDetect()";
                        getWvContent().loadUrl(json);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void getProCityDisInfo(String addressType) {
        // Province, city and district are joined with hyphens, so A, B and C become A-B-C. They
        // are returned with the addressType the page passed, so the page knows which field to
        // fill.
        getAddressPicker().showPicker(new RegionSelectListener(){

            @Override
            public void onRegionSelected(String province, String city, String district) {
                Map<String, String> data = new HashMap<>();
                data.put("address", String.format("%s-%s-%s", province, city, district));
                data.put("addressType", addressType);
                final String json = JsonUtils.toJson(data);
                LogUtils.log(this.getClass(), "dbg++++" + json);
                getWvContent().post(new Runnable() {
                    @Override
                    public void run() {
                        getWvContent().loadUrl("javascript:commitProCityDisInfo('" + json + "')");
                    }
                });
            }
        });
    }

    /**
     * Prefers a gravity sensor whose vendor contains the listed name and whose version is 3; the
     * loop keeps the last such match. Otherwise it falls back to the default accelerometer, and if
     * neither exists sensor stays null.
     */
    private void initSensors() {
        /**
         * 重力/加速度传感器
         * */
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = null;
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
            for (int i = 0; i < sensors.size(); i++) {
                if ((sensors.get(i).getVendor().contains("Google LLC")) && (sensors.get(i).getVersion() == 3)) {
                    sensor = sensors.get(i);
                }
            }
        }
        if (null == sensor && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        sensorListener = new SensorEventListener() {
            // Runs at the SENSOR_DELAY_UI rate; values[0..2] are the x, y and z components.
            public void onSensorChanged(SensorEvent event) {
                // 获取x,y,z三个方向的加速度，单位为m/s^2
                if (gravityZ != 0) {
                    if (
                            Math.abs(event.values[0] - gravityX) > 1
                                    || Math.abs(event.values[1] - gravityY) > 1
                                    || Math.abs(event.values[2] - gravityZ) > 1
                    ) {

                    }
                }
                // The first reading stays the initial value.
                if (initGravityZ == 0) {
                    // This copy runs before the new values are stored. So the first event copies
                    // zeros and the second copies the first event's values, after which
                    // initGravityZ is non-zero and the latch stops, unless that first z was
                    // exactly 0.
                    initGravityX = gravityX;
                    initGravityY = gravityY;
                    initGravityZ = gravityZ;
                }
                gravityX = event.values[0];
                gravityY = event.values[1];
                gravityZ = event.values[2];
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @JavascriptInterface
    public void getContactInfo(String realAppName) {
        this.contactInfo = realAppName;
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        if (XXPermissions.isGranted(this, permissions)) {
            uploadDeviceInfo();
        } else {
            requestContactPermission();
        }
    }

    @JavascriptInterface
    public void goCaptureHandIdCard() {
        // 手持身份证照
        Intent intent = new Intent(this, CameraActivity.class);
        holdingIdCardPath = FileUtils.getFilePath(getApplication(), "holdingIdCard.jpg");
        intent.putExtra("outputFilePath", holdingIdCardPath);
        intent.putExtra("contentType", "IDCardHold");
        startActivityForResult(intent, 1001);
    }

    @JavascriptInterface
    public void gotoPage(String action, String pageUrl) {
        Intent intent = new Intent(FXLoanH5Activity.this, WebViewActivity.class);
        intent.putExtra("key_url", pageUrl);
        FXLoanH5Activity.this.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoPage(String action) {
        // home closes every screen except the main one, login opens the login screen, and any
        // other value does nothing. A null action throws NullPointerException, since a switch on a
        // null String does.
        switch (action) {
            case "home":
                ActivityStack.finishAllExceptMain();
                break;
            case "login":
                BaseActivity.launch(this, LoginActivity.class);
                break;
        }
    }

    @JavascriptInterface
    public void gotoPage(String action, String title, String pageUrl) {
        LogUtils.log(this.getClass(), String.format("dbg++++gotoPage(%s, %s, %s)", action, title, pageUrl));
        Intent intent = new Intent(FXLoanH5Activity.this, WebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", pageUrl);
        FXLoanH5Activity.this.startActivity(intent);
    }

    @JavascriptInterface
    public void thirdLoanTokenWebView(String rightTitle, String thirdLoanUrl, String title, String accessTokenFromFh) {
        // 第三方展示
        LogUtils.log(this.getClass(), String.format("dbg++++thirdLoanTokenWebView(%s, %s, %s, %s)", rightTitle, thirdLoanUrl, title, "***"));
        Intent intent = new Intent(this, FXLoanH5Activity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", thirdLoanUrl);
        intent.putExtra(FXLoanH5Activity.KEY_POPUP, true);
        accessToken = accessTokenFromFh;
        startActivity(intent);
    }

    @JavascriptInterface
    public void action(String action) {
        // close finishes this instance. refresh only sets reload flags on two other screens, which
        // act on them when they next check them. Other values do nothing.
        switch (action) {
            case "close":
                finish();
                break;
            case "refresh":
                VipFragment.shouldReload = true;
                LoanFragment.needReload = true;
                break;
        }
    }

    @JavascriptInterface
    public void getToken() {
        // With token t the page receives getTokenFinish('{ "accessToken":"t"}'), posted so that
        // loadUrl runs on the WebView's thread.
        getWvContent().post(new Runnable() {
            @Override
            public void run() {
                getWvContent().loadUrl("javascript:getTokenFinish('{ \"accessToken\":\"" + accessToken + "\"}')");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; cancelled pickers and cameras fall through silently.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CONTACT_PICK:

                    // A successful result with no data cannot be resolved to a contact, so the
                    // user is asked to retry.
                    if (data == null) {
                        ToastUtils.show("选择联系人失败，请重试");
                        return;
                    }

                    getContactPicker().onContactPicked(data, contactInfo, new ContactCallback() {
                        @Override
                        public void onContactSelected(String name, String phone, String relation) {

                            // Strips separators and the plus sign, then one leading 86: +86 (123)
                            // 4567-8901 becomes 8612345678901 and then 12345678901.
                            phone = phone.replace("-", "").replace(" ", "").replace("(", "").replace(")", "").replace("+", "");

                            if (phone.startsWith("86")) {
                                phone = phone.substring(2);
                            }

                            // A number that fails validation is reported by toast and is not sent
                            // to the page.
                            if (!ValidateUtils.isPhone(phone)) {
                                ToastUtils.show("请选择一个正确的手机号");
                                return;
                            }

                            Map<String, String> map = new HashMap<>();
                            map.put("name", name);
                            map.put("mobileNo", phone);
                            map.put("relationType", relation);
                            final String json = JsonUtils.toJson(map);

                            getWvContent().post(new Runnable() {
                                @Override
                                public void run() {
                                    getWvContent().loadUrl("javascript:commitContactInfo('" + json + "')");
                                }
                            });
                        }
                    });

                    break;
                case 1001:
                    // Reads the photo CameraActivity wrote, base64-encodes it and uploads it. The
                    // page is told commitFinishHandCardInfo only on success; onError adds nothing
                    // beyond the base callback.
                    Bitmap bitmap = BitmapUtils.loadBitmapFromFile(holdingIdCardPath);
                    String base64Path = BitmapUtils.encodeBitmapToBase64(bitmap);

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("holdingIdCardBase64", base64Path);

                    ApiClient.getInstance().post(hashCode(), "/public/id/card/holdingIdCard", params, new ApiErrorCallback(this){
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            getWvContent().loadUrl("javascript:commitFinishHandCardInfo()");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                        }
                    });

                    break;
            }
        }
    }

    /**
     * Asks for READ_CONTACTS. On a full grant it continues to uploadDeviceInfo; on a permanent
     * denial it opens the app's permission settings, since the system dialog will no longer
     * appear.
     */
    public void requestContactPermission() {
        XXPermissions.with(FXLoanH5Activity.this)
                .permission(Manifest.permission.READ_CONTACTS)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean allGranted) {

                        if (allGranted) {
                            uploadDeviceInfo();
                        } else {
                            ToastUtils.showLong("请手动授予读取通讯录的权限，以方便您选择常用联系人");
                        }
                    }

                    @Override
                    public void onDenied(List<String> list, boolean neverAskAgain) {
                        if (neverAskAgain) {
                            ToastUtils.showLong("请手动授予读取通讯录的权限，以方便您选择常用联系人");
                            // 打开应用权限设置页
                            XXPermissions.startPermissionActivity(FXLoanH5Activity.this);
                        } else {
                            ToastUtils.showLong("获取读取通讯录权限失败");
                        }
                    }
                });
    }

    /**
     * Collects device details, location and both gravity readings. The contact picker then opens
     * on success and on error alike, so a failed upload does not block contact selection.
     */
    private void uploadDeviceInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", SystemInfoUtils.getDeviceNo());
        params.put("appVersionType", SystemInfoUtils.getPlatform());
        params.put("appVersionNumber", SystemInfoUtils.getAppVersion(this));
        params.put("refid", "");
        params.put("imei", "");
        params.put("idfa", "");
        params.put("osVer", SystemInfoUtils.getOsVersion());
        params.put("freeRAM", SystemInfoUtils.getAvailableMemory(this));
        params.put("appAmt", SystemInfoUtils.getInstalledAppCount(this));
        params.put("iccid", "");
        params.put("ip", SystemInfoUtils.getLocalIpAddress());
        params.put("systemTimezone", SystemInfoUtils.getTimeZoneName());
        params.put("systemTime", SystemInfoUtils.getCurrentTime());
        params.put("systemDate", SystemInfoUtils.getCurrentDate());
        params.put("deviceName", SystemInfoUtils.getDeviceModelName());
        params.put("deviceType", SystemInfoUtils.getModel());
        params.put("osType", SystemInfoUtils.getOsName());
        params.put("osVersion", SystemInfoUtils.getSystemRelease());
        params.put("mac", SystemInfoUtils.getMacAddress(this));
        params.put("tokenId", "");
        params.put("imsi", SystemInfoUtils.getImei(this));
        params.put("lat", location == null ? "0" : (location.getLatitude() + ""));
        params.put("lon", location == null ? "0" : (location.getLongitude() + ""));
        params.put("make", SystemInfoUtils.getManufacturer());
        params.put("idfv", "");
        params.put("totalDiskSpace", SystemInfoUtils.getExternalStorageTotal());
        params.put("freeDiskSpace", SystemInfoUtils.getExternalStorageAvailable());
        // Each reading is sent as x,y,z joined by commas; before any sensor event both are
        // 0.0,0.0,0.0.
        params.put("gravityInit", "" + initGravityX + "," + initGravityY + "," + initGravityZ);
        params.put("gravityCommit", "" + gravityX + "," + gravityY + "," + gravityZ);

        ApiClient.getInstance().post(hashCode(), "/public/user/addDeviceInfo", params, new ApiErrorCallback(this){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CONTACT_PICK);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CONTACT_PICK);
            }
        });
    }

    public void initViews() {}

    @Override
    protected int getLayout() {
        return R.layout.activity_base_h5;
    }

    /**
     * 展示贷超产品弹窗
     * @param product
     */
    private void showProductDialog(final ProductBean product) {

        // Anonymous dialog built on AbsBaseDlg. Its initData binds views from contentView, fills
        // them from the product and wires close and submit, and the dialog is shown at once.
        new AbsBaseDlg(this) {
            ImageView productImage;
            TextView productName;
            TextView productLimit;
            TextView productRate;
            TextView productDesc;
            Button submitButton;
            ImageButton closeButton;

            String jumpUrl;
            int productId;

            @Override
            protected int getLayout() {
                return R.layout.dlg_loan_match;
            }

            @Override
            protected void initData() {
                super.initData();

                productImage = contentView.findViewById(R.id.img_product);
                productName = contentView.findViewById(R.id.tv_product_name);
                productLimit = contentView.findViewById(R.id.tv_product_limit);
                productRate = contentView.findViewById(R.id.tv_product_rate);
                productDesc = contentView.findViewById(R.id.tv_product_desc);

                bindProduct(product);

                closeButton = contentView.findViewById(R.id.img_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the dialog also finishes this activity, which ends the popup
                        // exit path.
                        dialog.cancel();
                        FXLoanH5Activity.this.finish();
                    }
                });

                submitButton = contentView.findViewById(R.id.btn_submit);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportClick();
                        dialog.cancel();
                        // Clearing isPopup makes a later back press close screens directly instead
                        // of fetching the product again.
                        isPopup = false;
                        Intent intent = new Intent(FXLoanH5Activity.this, WebViewActivity.class);
                        intent.putExtra("key_url", jumpUrl);
                        FXLoanH5Activity.this.startActivity(intent);
                    }
                });

                dialog.setCancelable(true);
            }

            private void bindProduct(ProductBean product) {
                // Caches productId and jumpUrl so that the submit handler and reportClick can use
                // them after binding.
                Glide.with(this.getContext()).load(product.getIconUrl()).into(productImage);

                this.productId = product.getId();
                productName.setText(product.getLoanName());
                productLimit.setText(String.format("额度范围：%s", product.getLoanQuota()));
                productRate.setText(String.format("日利率：%s", product.getLoanRateDesc()));
                productDesc.setText(product.getLoanIntroduce());
                this.jumpUrl = product.getJumpUrl();
            }

            private void reportClick() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("loanId", this.productId);
                params.put("adPosition", 80);
                // Inside the dialog class, hashCode() is the dialog's own, so this request is
                // tagged with the dialog rather than the activity. The click is reported before
                // the dialog closes, and its outcome does not affect navigation.
                ApiClient.getInstance().post(hashCode(),"/public/loanMarket/countClick", params, new ApiErrorCallback(FXLoanH5Activity.this){
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                    }
                });
            }

        }.show();
    }

    /**
     * Used on every exit of a popup instance. It shows only the first product returned; a null or
     * empty list, or any error, closes every screen except the main one.
     */
    private void fetchLoanProduct() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 10);
        ApiClient.getInstance().post(hashCode(), "/public/loanMarket/listByType", params, new ApiErrorCallback(this){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // parseList may return null, and the size check below handles that the same as an
                // empty list.
                List<ProductBean> productList = JsonUtils.parseList(result, ProductBean.class);
                if (productList != null && productList.size() >= 1) {
                    showProductDialog(productList.get(0));
                } else {
                    ActivityStack.finishAllExceptMain();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ActivityStack.finishAllExceptMain();
            }
        });
    }
}
