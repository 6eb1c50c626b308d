/*
 * Tests CameraActivity under Robolectric by standing in for the camera app. Each test opens the
 * activity with an output path, a content type and a pattern, takes the image-capture intent it
 * starts, writes a JPEG where the camera would, and delivers a result. It then checks the bytes on
 * disk, the result code and what reaches LoanManager's uploadCallback. The @Before method clears
 * FileProvider's cache, advertises a camera and registers a handler for capture intents. It also
 * grants CAMERA and points uploadCallback at the got list.
 */
package com.syrinor.starcard.business.loan;

import static android.Manifest.permission.CAMERA;
import static com.syrinor.starcard.business.loan.CameraActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.syrinor.starcard.R;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/**
 * Native graphics makes Bitmap compression and decoding produce real JPEG bytes, which the
 * byte-for-byte comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test uses this one file; shoot expects its content Uri to end in files/x.jpg.
     */
    private final File out = new File(app.getFilesDir(), "x.jpg");
    /**
     * Records each value handed to uploadCallback in call order, so got.get(0) is the first call
     * and got.get(1) the second.
     */
    private final List<Object> got = new ArrayList<>();

    @Before public void camera() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache"); // holds an earlier test's files dir
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "cam";
        ri.activityInfo.name = "cam.Capture";
        // Registers a handler under package "cam" so a capture intent resolves;
        // noCameraAppHandsUploadCallbackNull removes it by that package name.
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
        shadowOf(app).grantPermissions(CAMERA);
        // Tests that expect a second callback must set this again, because the activity leaves it
        // null after each call.
        LoanManager.getInstance().uploadCallback = got::add;
    }

    /**
     * setup() runs the lifecycle through resume, so when this returns the activity has already
     * started capture or asked for permission; a null pattern is passed through as given.
     */
    private CameraActivity open(String pattern) {
        return Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)
                .putExtra(OUTPUT_FILE_PATH_KEY, out.getPath()).putExtra(CONTENT_TYPE_KEY, ID_CARD_FRONT)
                .putExtra(OUTPUT_PATTERN_KEY, pattern)).setup().get();
    }

    /** The camera app saves a photo for the capture Uri; returns it re-encoded at the expected quality. */
    private byte[] shoot(CameraActivity a, int resultCode, int quality) throws Exception {
        Intent cap = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.getAction());
        Uri uri = cap.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority is the package name plus ".files", and the files directory is mapped under
        // the path name "files".
        assertEquals("content://" + app.getPackageName() + ".files/files/x.jpg", uri.toString());
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Gives each pixel its own colour so recompression at 50 and at 80 yields different bytes.
        // For i = 300 (x 44, y 4) the colour is rgb(49, 92, 18).
        for (int i = 0; i < 64 * 64; i++) bm.setPixel(i % 64, i / 64, Color.rgb(i % 251, i % 127 * 2, i / 16));
        try (OutputStream os = new FileOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        ByteArrayOutputStream exp = new ByteArrayOutputStream();
        // The expected output is the saved photo decoded and recompressed at the given quality,
        // which is what the activity must leave in out.
        BitmapFactory.decodeFile(out.getPath()).compress(Bitmap.CompressFormat.JPEG, quality, exp);
        // Data is null because a capture app writes to EXTRA_OUTPUT instead of returning the
        // image.
        shadowOf(a).receiveResult(cap, resultCode, null);
        assertTrue(a.isFinishing());
        return exp.toByteArray();
    }

    /**
     * Covers both a null pattern and PHOTO_PATTERN. On OK the file is recompressed at quality 50
     * and the content type is echoed back; on cancel the result code is passed through.
     */
    @Test public void photoPatternCompressesAtFiftyAndReturnsOkOrCanceled() throws Exception {
        CameraActivity a = open(null);
        assertArrayEquals(shoot(a, RESULT_OK, 50), Files.readAllBytes(out.toPath()));
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ID_CARD_FRONT, shadowOf(a).getResultIntent().getStringExtra(CONTENT_TYPE_KEY));

        a = open(PHOTO_PATTERN);
        shoot(a, RESULT_CANCELED, 50);
        assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /**
     * With FILE_PATTERN the photo is recompressed at 80. On OK the callback gets a one-element
     * array holding photoUri, on cancel it gets null, and it is cleared both times.
     */
    @Test public void filePatternHandsUploadCallbackUrisOrNull() throws Exception {
        CameraActivity a = open(FILE_PATTERN);
        assertArrayEquals(shoot(a, RESULT_OK, 80), Files.readAllBytes(out.toPath()));
        assertArrayEquals(new Uri[]{a.photoUri}, (Uri[]) got.get(0));
        assertNull(LoanManager.getInstance().uploadCallback);

        LoanManager.getInstance().uploadCallback = got::add;
        shoot(open(FILE_PATTERN), RESULT_CANCELED, 80);
        assertNull(got.get(1));
        assertNull(LoanManager.getInstance().uploadCallback);
    }

    @Test public void recreatedWhileCameraIsOpenKeepsThePhotoFile() throws Exception {
        CameraActivity a = open(null);
        shadowOf(a).getNextStartedActivityForResult(); // the camera app is in front
        // A 3-byte marker that would change if the recreated activity rewrote or re-captured the
        // file.
        Files.write(out.toPath(), new byte[]{1, 2, 3});
        Bundle state = new Bundle();
        a.onSaveInstanceState(state);
        // Restores from the saved bundle. The checks below show that no second capture starts, the
        // file is untouched and photoUri survives.
        CameraActivity b = Robolectric.buildActivity(CameraActivity.class, a.getIntent()).setup(state).get();
        assertNull(shadowOf(b).getNextStartedActivityForResult());
        assertEquals(3, out.length());
        assertEquals(a.photoUri, b.photoUri);
    }

    /**
     * With no app able to take the capture intent, the activity finishes at once and hands the
     * callback null.
     */
    @Test public void noCameraAppHandsUploadCallbackNull() {
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "cam");
        assertTrue(open(FILE_PATTERN).isFinishing());
        assertNull(got.get(0));
    }

    @Test public void withoutPermissionAsksAndRefusedCancels() {
        shadowOf(app).denyPermissions(CAMERA);
        CameraActivity a = open(null);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, req.requestedPermissions);
        // Answers with the request code the activity used. A refusal must show the toast, set
        // RESULT_CANCELED and finish.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_required), ShadowToast.getTextOfLatestToast());
        assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
