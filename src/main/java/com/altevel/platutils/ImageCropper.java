/*
 * Launches a system crop activity on a local image file and reports the cropped file's path to an
 * optional Java callback and to native code. startCrop checks that no crop is pending, picks an
 * output file in the external cache, builds the crop intent and starts it. The host activity must
 * forward its results to onActivityResult, which calls notifyResult. cropOutputFile doubles as the
 * busy marker: startCrop sets it and notifyResult clears it, so a second crop is refused until the
 * first one finishes.
 */
package com.altevel.platutils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.epicgames.ue4.Logger;

import java.io.File;

public class ImageCropper {
    /**
     * Created lazily by getInstance. The single instance holds the state of the pending crop.
     */
    private static ImageCropper instance = null;

    private final Logger logger = new Logger("PlatformUtils", "ImageCropper");
    /**
     * Lets onActivityResult pick out this crop's result from other results the activity receives.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 22070701;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ImageCropper getInstance() {
        if (instance == null) {
            instance = new ImageCropper();
        }
        return instance;
    }

    /**
     * Receives the absolute output path on success, or an empty string on failure.
     */
    public interface CropResultCallback {
        void onResult(boolean isSuccess, String outputPath);
    }
    /**
     * Held from startCrop until notifyResult calls it once and clears it.
     */
    private CropResultCallback callback = null;
    /**
     * Non-null only while a crop is pending. It names the file the crop app writes into.
     */
    private File cropOutputFile = null;

    public boolean startCrop(Activity activity,
                             String inputPath, int aspectX, int aspectY,
                             int outputX, int outputY, String outputFormat,
                             boolean scaleFill, boolean circleCrop, boolean detectFace,
                             CropResultCallback callback) {
        // Make sure only one crop task: the new caller is told failure, the pending crop goes on
        if (cropOutputFile != null) {
            logger.error("There is another image cropping!");
            if (callback != null) {
                callback.onResult(false, "");
            }
            // Native code is told that this call failed. notifyResult is bypassed so the pending
            // crop keeps its callback and output file.
            nativeOnImageCropResult(false, "");
            return false;
        }

        logger.verbose("Start crop image: " + inputPath + ", aspect:(" + aspectX + ", " + aspectY + ")"
                + ", output:(" + outputX + ", " + outputY + "), output format:" + outputFormat
                + ", scale fill:" + (scaleFill ? "true " : "false, ")
                + "circle crop:" + (circleCrop ? "true" : "false") + "detect face:" + (detectFace ? "true" : "false"));

        // Stored before validation so the failures below reach this callback through notifyResult.
        this.callback = callback;

        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            logger.error("Input image " + inputPath + " doesn't exists!");
            notifyResult(false, "");
            return false;
        }

        // The timestamp makes each name distinct. For example, millis 1234 gives
        // CroppedAvatar1234.jpg.
        cropOutputFile = new File(activity.getExternalCacheDir(),
                String.format("CroppedAvatar%d.jpg", System.currentTimeMillis()));

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // These grants let the crop app read and write through the content URIs built below.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under a path that provider exposes, otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri input = FileProvider.getUriForFile(activity, "com.altevel.fearsurrounds.fileprovider", inputFile);
        logger.debug("Input uri: " + input.toString());
        cropIntent.setDataAndType(input, "image/*");
        // These extras are read by whichever crop app handles the intent, so how they are honoured
        // depends on that app.
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        cropIntent.putExtra("outputX", outputX);
        cropIntent.putExtra("outputY", outputY);
        cropIntent.putExtra("scale", scaleFill);
        cropIntent.putExtra("scaleUpIfNeeded", scaleFill);
        cropIntent.putExtra("outputFormat", outputFormat);
        cropIntent.putExtra("circleCrop", circleCrop ? "true" : "false");
        // No bitmap is requested in the result. The crop app writes to EXTRA_OUTPUT, so
        // onActivityResult reads cropOutputFile rather than data.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", !detectFace);
        // From API 24 the crop app can't write a file URI in this app's external cache, so it gets
        // a content URI, in the clip data that the write grant covers.
        Uri cropOutput = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.altevel.fearsurrounds.fileprovider", cropOutputFile)
                : Uri.fromFile(cropOutputFile);
        logger.debug("Output uri: " + cropOutput.toString());
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutput);
        cropIntent.setClipData(ClipData.newRawUri("", cropOutput));

        // A null result means no installed app handles the crop action. Failure is then reported
        // at once and the busy marker is reset.
        if (cropIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
            return true;
        } else {
            logger.error("Crop app doesn't installed!");
            notifyResult(false, "");
            return false;
        }
    }

    /**
     * The host activity must forward its results here. Other request codes are ignored, so several
     * helpers can share one activity.
     */
    public void onActivityResult(Activity activity, int req, int res,
                                 Intent data) {
        if (req == REQUEST_CODE_CROP_IMAGE) {
            logger.verbose("Receive crop result(" + res + "): " + data);
            if (res == Activity.RESULT_OK) {
                // The path comes from the file chosen in startCrop, not from the result intent.
                String outputPath = cropOutputFile.getAbsolutePath();
                logger.verbose("Cropped image has save to " + outputPath);
                notifyResult(true, outputPath);
            } else {
                logger.error("Failed to crop image: " + res);
                notifyResult(false, "");
            }
        }
    }

    /**
     * Every crop outcome ends here. The Java callback runs at most once and is then cleared,
     * native code is notified, and the busy marker is cleared so the next startCrop is accepted.
     */
    private void notifyResult(boolean isSuccess, String outputPath) {
        if (callback != null) {
            callback.onResult(isSuccess, outputPath);
            callback = null;
        }
        nativeOnImageCropResult(isSuccess, outputPath);
        cropOutputFile = null;
    }

    private native void nativeOnImageCropResult(boolean isSuccess, String outputPath);
}
