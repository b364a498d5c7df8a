/*
 * Lets the user pick an image from the media store and copies it into a file in the external
 * cache. The path of that copy goes to an optional Java callback and to native code. pick launches
 * the picker, and the host activity forwards the result to onActivityResult. That method reads the
 * item's display name for a file extension, copies the bytes and notifies once. No busy guard
 * exists, so a second pick replaces the stored callback.
 */
package com.altevel.platutils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.epicgames.ue4.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    private static ImagePicker instance = null;

    private final Logger logger = new Logger("PlatformUtils", "ImagePicker");
    /**
     * Lets onActivityResult recognise this picker's result.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 22070501;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public interface PickResultCallback {
        void onResult(boolean isSuccess, String outputPath);
    }
    /**
     * Replaced on each pick and cleared after notifyResult calls it.
     */
    private PickResultCallback callback = null;

    public boolean pick(Activity activity, PickResultCallback callback) {
        logger.verbose("Start pick image");

        this.callback = callback;

        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        // The normalizing setter lowercases the URI scheme and the MIME type before the picker
        // receives them.
        pickIntent.setDataAndTypeAndNormalize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // Returning true only means the picker was launched. The outcome arrives later through
        // onActivityResult.
        activity.startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE);
        return true;
    }

    public void onActivityResult(Activity activity, int req, int res,
                                 Intent data) {
        if (req != REQUEST_CODE_PICK_IMAGE) {
            return;
        }

        logger.verbose("Receive pick result(" + res + "): " + data);
        if (res == Activity.RESULT_OK) {
            String outputPath = null;
            Cursor cursor = null;

            try {
                Uri picked = data.getData();
                logger.verbose("Pick up image: " + picked);

                ContentResolver cr = activity.getContentResolver();
                // A null projection returns all columns, but only the display name is read.
                cursor = cr.query(picked, null, null,null,null);
                // getColumnIndex returns -1 when the provider has no display-name column.
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(nameIndex);
                    // For example, "photo.jpg" at millis 1234 becomes PickedAvatar1234.jpg; a name
                    // without a dot gives PickedAvatar1234.
                    File outputFile = new File(activity.getExternalCacheDir(),
                            String.format("PickedAvatar%d%s", System.currentTimeMillis(),
                                    name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'))));
                    // try-with-resources closes both streams even if the copy throws. Mode "wt"
                    // truncates any existing content.
                    try (InputStream inStream = cr.openInputStream(picked);
                         OutputStream outStream = cr.openOutputStream(Uri.fromFile(outputFile), "wt")) {
                        byte []buf = new byte[16384];
                        for (;;) {
                            int size = inStream.read(buf, 0, buf.length);
                            // read returns -1 at end of stream. The loop copies in 16384-byte
                            // chunks until then.
                            if (size <= 0) {
                                break;
                            }
                            outStream.write(buf, 0, size);
                        }
                        // Set only after the whole copy, so an exception leaves it null and the
                        // finally block reports failure.
                        outputPath = outputFile.getAbsolutePath();
                        logger.verbose("Picked up image has copy to " + outputPath);
                    }
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The finally block runs whether the copy succeeds or throws, so an OK result
                // always produces one notification.
                notifyResult(outputPath != null, outputPath != null ? outputPath : "");
            }
        } else {
            logger.error("Failed to pick image: " + res);
            notifyResult(false, "");
        }
    }

    /**
     * The Java callback runs at most once and is then cleared. Native code is notified on every
     * call.
     */
    private void notifyResult(boolean isSuccess, String outputPath) {
        if (callback != null) {
            callback.onResult(isSuccess, outputPath);
            callback = null;
        }
        nativeOnImagePickResult(isSuccess, outputPath);
    }

    private native void nativeOnImagePickResult(boolean isSuccess, String outputPath);
}
