/*
 * Captures one photo through the system camera app into a file path given by the caller, then
 * hands the result back in one of two ways. onCreate reads the path, content type and output
 * pattern from the launching intent. checkCameraPermission then opens the camera, asks for the
 * CAMERA permission, or gives up, and both the permission answer and the camera result funnel into
 * finishCapture. In photo pattern the caller gets RESULT_OK or RESULT_CANCELED with the content
 * type echoed back. In file pattern the photo Uri goes to the upload callback held on
 * LoanManager's instance, which a web page's file chooser set before starting this activity.
 */
package com.syrinor.starcard.business.loan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.BaseActivity;
import com.syrinor.starcard.util.ImageCompressor;

import java.io.File;
import java.io.IOException;

public class CameraActivity extends BaseActivity {
    // 返回的内容类型
    public static final String OUTPUT_FILE_PATH_KEY = "outputFilePath";
    /**
     * The caller passes one of the ID card values under CONTENT_TYPE_KEY, and finishPhotoResult
     * copies it unchanged into the result intent so the caller can tell which shot came back.
     */
    public static final String CONTENT_TYPE_KEY = "contentType";
    public static final String ID_CARD_FRONT = "IDCardFront";
    public static final String ID_CARD_BACK = "IDCardBack";
    public static final String ID_CARD_HOLD = "IDCardHold";
    // 返回的类型
    public static final String OUTPUT_PATTERN_KEY = "outputPattern";
    /**
     * These values pick finishFileResult or finishPhotoResult; any other non-empty value matches
     * neither branch in finishCapture, so finish() is never called.
     */
    public static final String FILE_PATTERN = "file";
    public static final String PHOTO_PATTERN = "photo";

    /**
     * Tags the permission dialog; REQUEST_IMAGE_CAPTURE separately tags the camera launch in
     * onActivityResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private String outputFilePath;
    private String contentType;
    private String outputPattern;
    public static final int REQUEST_IMAGE_CAPTURE = 1001;
    private Context appContext;
    /**
     * Target file and the Uri handed to the camera app. openCamera or onRestoreInstanceState sets
     * them, and both finish methods read them.
     */
    public File photoFile;
    public Uri photoUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // A null path makes new File throw inside openCamera's try, which ends as a cancelled
        // capture.
        outputFilePath = getIntent().getStringExtra(OUTPUT_FILE_PATH_KEY);
        contentType = getIntent().getStringExtra(CONTENT_TYPE_KEY);
        outputPattern = getIntent().getStringExtra(OUTPUT_PATTERN_KEY);

        // Defaulting here keeps outputPattern non-null, so the equals calls in finishCapture
        // cannot hit a null.
        if (TextUtils.isEmpty(outputPattern))
            outputPattern = PHOTO_PATTERN;

        // Recreated while the camera app is open: the saved photo file waits for its result.
        if (savedInstanceState == null)
            checkCameraPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检测是否有照相机、是否授权应用使用相机权限
     */
    private void checkCameraPermission() {
        // The camera opens at once only when LoanManager.isCameraAvailable() passes and CAMERA is
        // granted. Below API 23 permissions cannot be requested at runtime, so the code shows a
        // toast and cancels; otherwise it asks, and onRequestPermissionsResult continues.
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (LoanManager.isCameraAvailable() && hasPermission) {
            openCamera();
        } else if (Build.VERSION.SDK_INT < 23) {
            Toast.makeText(appContext, getString(R.string.camera_permission_required), Toast.LENGTH_LONG).show();
            finishCapture(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial, as does a failed camera check.
            if (!LoanManager.isCameraAvailable() || grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    // 如果用户没有授权，那么应该说明意图
                    ) {
                // The toast appears only when the system would not show a rationale, for example
                // after the user chose not to be asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    Toast.makeText(appContext, getString(R.string.camera_permission_required), Toast.LENGTH_LONG).show();
                }
                finishCapture(false);
            } else {
                openCamera();
            }
        }
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Any old file at the path is replaced by an empty one, so the camera app writes into
            // a fresh file.
            photoFile = new File(outputFilePath);
            if (photoFile.exists()) {
                photoFile.delete();
            }
            photoFile.createNewFile();

            if (Build.VERSION.SDK_INT > 23) {
                photoUri = FileProvider.getUriForFile(appContext, getPackageName() + ".files", photoFile);
                grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // resolveActivity returns null when no app handles image capture; the capture is then
            // cancelled rather than launched.
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                finishCapture(false);
            }
        } catch (Exception e) {
            // Every exception from building the file or Uri ends as a cancelled capture; the toast
            // is added only when the permission is missing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(appContext, getString(R.string.camera_permission_required), Toast.LENGTH_LONG).show();
            }
            finishCapture(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // Only RESULT_OK counts as success; backing out of the camera app ends as a
            // cancellation.
            finishCapture(resultCode == RESULT_OK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the target survives recreation; photoUri is not saved and is
        // rebuilt in onRestoreInstanceState.
        if (photoFile != null)
            outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The Uri is rebuilt the same way as in openCamera, so the finish methods compress and
        // deliver the same target the camera wrote to.
        if (photoFile == null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            if (photoFile == null) {
                return;
            }
            if (Build.VERSION.SDK_INT > 23) {
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".files", photoFile);
                grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
        }
    }

    private void finishCapture(boolean success) {
        if (outputPattern.equals(PHOTO_PATTERN)) {
            finishPhotoResult(success);
        } else if (outputPattern.equals(FILE_PATTERN)) {
            finishFileResult(success);
        }
    }

    private void finishPhotoResult(boolean success) {
        Intent intent = new Intent();
        intent.putExtra(CONTENT_TYPE_KEY, contentType);
        if (success) {
            try {
                // A compression IOException is only logged and the result is still RESULT_OK. This
                // path passes 50. where finishFileResult passes 80.
                ImageCompressor.compressUriToFile(getApplicationContext(), photoFile, photoUri, 50.);
            } catch (IOException e) {
                e.printStackTrace();
            }
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    private void finishFileResult(boolean success) {
        if (success) {
            try {
                ImageCompressor.compressUriToFile(getApplicationContext(), photoFile, photoUri, 80.);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The callback is answered once and then cleared, so the next chooser request sets a
            // new one. The array form matches the ValueCallback<Uri[]> from onShowFileChooser, and
            // the single Uri matches the older openFileChooser callbacks.
            if (LoanManager.getInstance().uploadCallback != null) {
                if (Build.VERSION.SDK_INT > 19) {
                    LoanManager.getInstance().uploadCallback.onReceiveValue(new Uri[]{photoUri});
                } else {
                    LoanManager.getInstance().uploadCallback.onReceiveValue(photoUri);
                }
                LoanManager.getInstance().uploadCallback = null;
            }
        } else {
            if (LoanManager.getInstance().uploadCallback != null) {
                // Delivering null answers the page's file chooser as cancelled.
                LoanManager.getInstance().uploadCallback.onReceiveValue(null);
                LoanManager.getInstance().uploadCallback = null;
            }
        }
        finish();
    }

}
