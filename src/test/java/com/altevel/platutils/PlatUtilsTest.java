/*
 * Tests the image picker and the image cropper through a GameActivity whose onActivityResult hands
 * every result to both. Each test starts a pick or a crop and takes the started intent from the
 * shadow activity. It answers that intent with receiveResult and then checks three things: the
 * file written to the external cache, the lines recorded by the callback, and the calls in
 * NativeSide.received. Expected file names are rebuilt from ShadowSystem.currentTimeMillis(), and
 * the tests rely on Robolectric's clock not moving between the code's read of the time and the
 * test's.
 */
package com.altevel.platutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatUtilsTest {
  /**
   * The first four bytes open a PNG signature, but only byte-for-byte equality of the copies is
   * checked, so the rest need not form a valid image.
   */
  private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

  private GameActivity activity;
  private ContentResolver resolver;
  /**
   * Each callback adds one "isSuccess, path" line; a failure records "false, " because its path is
   * an empty string, not null, which would print as "null".
   */
  private final List<String> callbacks = new ArrayList<>();

  @Before
  public void startActivity() {
    // received is static, so it is emptied before each test.
    NativeSide.received.clear();
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    resolver = activity.getContentResolver();
    // acquireContentProviderClient returns null for an unknown authority, so this setup throws if
    // the FileProvider cannot be reached, before any test builds a URI under it.
    resolver.acquireContentProviderClient("com.altevel.fearsurrounds.fileprovider").close();
  }

  private void record(boolean isSuccess, String path) {
    callbacks.add(isSuccess + ", " + path);
  }

  /**
   * Answers the oldest still-unread started request with the given code and data and returns its
   * intent for checks; if nothing was started, started is null and this throws.
   */
  private Intent lastStarted(int resultCode, Intent data) {
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(started.intent, resultCode, data);
    return started.intent;
  }

  @Test
  public void pickedImageIsCopiedIntoTheExternalCache() throws Exception {
    ContentValues row = new ContentValues();
    row.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
    Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    try (OutputStream out = resolver.openOutputStream(picked)) {
      out.write(IMAGE);
    }

    // pick returns true once it has started its intent; the callback fires only when the result is
    // received on the next line.
    assertTrue(ImagePicker.getInstance().pick(activity, this::record));
    Intent pick = lastStarted(Activity.RESULT_OK, new Intent().setData(picked));

    assertEquals(Intent.ACTION_PICK, pick.getAction());
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    // The copy is named "PickedAvatar", then the time in milliseconds, then the source's
    // extension; with the time at 100 and "photo.png" it would be PickedAvatar100.png.
    File copy = new File(activity.getExternalCacheDir(), "PickedAvatar" + ShadowSystem.currentTimeMillis() + ".png");
    assertArrayEquals(IMAGE, Files.readAllBytes(copy.toPath()));
    assertEquals(List.of("true, " + copy.getAbsolutePath()), callbacks);
    // Native code receives the same success flag and path as the Java callback.
    assertEquals(List.of("nativeOnImagePickResult(true, " + copy.getAbsolutePath() + ")"), NativeSide.received);
  }

  @Test
  public void pickedImageNamedWithoutADotIsCopiedWithoutAnExtension() throws Exception {
    // A cache file named without a dot, offered through the FileProvider, gives the picker no
    // extension to keep.
    File named = new File(activity.getExternalCacheDir(), "photo");
    Files.write(named.toPath(), IMAGE);
    ImagePicker.getInstance().pick(activity, this::record);
    lastStarted(Activity.RESULT_OK, new Intent().setData(
        FileProvider.getUriForFile(activity, "com.altevel.fearsurrounds.fileprovider", named)));
    // Without an extension, the copy's name ends right after the milliseconds, with no trailing
    // dot.
    File copy = new File(activity.getExternalCacheDir(), "PickedAvatar" + ShadowSystem.currentTimeMillis());
    assertArrayEquals(IMAGE, Files.readAllBytes(copy.toPath()));
    assertEquals(List.of("true, " + copy.getAbsolutePath()), callbacks);
  }

  @Test
  public void cancelledPickFailsAndOtherRequestCodesAreIgnored() {
    ImagePicker.getInstance().pick(activity, this::record);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // An unrelated request with request code 5 is queued after the pick's, and lastStarted answers
    // it with RESULT_OK.
    activity.startActivityForResult(new Intent("other.action"), 5);
    lastStarted(Activity.RESULT_OK, new Intent());
    // No callback fired, so neither the picker nor the cropper took the result for request code 5.
    assertTrue(callbacks.isEmpty());

    // The pick's own intent, answered with RESULT_CANCELED and null data, is reported as a failure
    // with an empty path.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    assertEquals(List.of("false, "), callbacks);
    assertEquals(List.of("nativeOnImagePickResult(false, )"), NativeSide.received);
  }

  private void installCropApp() throws Exception {
    ComponentName cropApp = new ComponentName("test.crop", "test.crop.CropActivity");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cropApp);
    IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("image/*");
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cropApp, filter);
  }

  private File inputImage() throws Exception {
    // Writes IMAGE under a name of the kind a pick produces, PickedAvatar1.png, in the external
    // cache.
    File input = new File(activity.getExternalCacheDir(), "PickedAvatar1.png");
    Files.write(input.toPath(), IMAGE);
    return input;
  }

  private boolean startCrop(String inputPath) {
    // Every crop in these tests passes these same arguments; only the input path changes, and the
    // callback at one call.
    return ImageCropper.getInstance().startCrop(activity, inputPath, 1, 1, 64, 64, "JPEG",
        true, false, false, this::record);
  }

  @Test
  public void cropAppReadsTheInputThroughTheFileProviderAndWritesTheOutput() throws Exception {
    installCropApp();
    // true needs both an existing input and an installed crop app; the next test covers each case
    // that is missing.
    assertTrue(startCrop(inputImage().getPath()));

    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    Uri input = started.intent.getData();
    // The input is shared as a content URI under the FileProvider authority, not as a file path,
    // with the read-grant flag set on the intent.
    assertEquals("com.altevel.fearsurrounds.fileprovider", input.getAuthority());
    assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The output goes through the same FileProvider authority.
    assertEquals(input.getAuthority(), output.getAuthority());
    // The output URI is also put in ClipData because Android applies an intent's URI grant flags
    // to its data and its ClipData URIs.
    assertEquals(output, started.intent.getClipData().getItemAt(0).getUri());
    // Acting as the crop app, the test copies the input bytes unchanged to the output, so the
    // final file has to equal IMAGE.
    try (InputStream in = resolver.openInputStream(input); OutputStream out = resolver.openOutputStream(output)) {
      out.write(in.readAllBytes());
    }
    // An empty result Intent is enough, because the cropper reads the file it named itself, not
    // anything in the result data.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

    // The name is "CroppedAvatar" plus the milliseconds plus ".jpg", the extension following the
    // "JPEG" format argument.
    String path = new File(activity.getExternalCacheDir(),
        "CroppedAvatar" + ShadowSystem.currentTimeMillis() + ".jpg").getAbsolutePath();
    assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));
    assertEquals(List.of("true, " + path), callbacks);
    assertEquals(List.of("nativeOnImageCropResult(true, " + path + ")"), NativeSide.received);
  }

  @Test
  public void cropFailsOnMissingInputNoCropAppPendingCropAndCancel() throws Exception {
    // A missing input returns false and still reports a failure to the callback and to native
    // code, the first of the three recorded failures.
    assertFalse(startCrop(new File(activity.getExternalCacheDir(), "missing.png").getPath()));
    String input = inputImage().getPath();
    // The input exists but no activity handles CROP, so this returns false, starts nothing and
    // records the second failure.
    assertFalse(startCrop(input));
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    installCropApp();
    // With the app installed, the crop starts and stays pending until it is answered.
    assertTrue(startCrop(input));
    List<String> second = new ArrayList<>();
    // A second startCrop while one is pending returns false and reports failure only to its own
    // callback, leaving the pending crop's callback alone.
    assertFalse(ImageCropper.getInstance().startCrop(activity, input, 1, 1, 64, 64, "JPEG",
        true, false, false, (isSuccess, path) -> second.add(isSuccess + ", " + path)));
    assertEquals(List.of("false, "), second);
    // Cancelling the pending crop gives the third failure on the test's callback.
    lastStarted(Activity.RESULT_CANCELED, null);

    assertEquals(List.of("false, ", "false, ", "false, "), callbacks);
    // Four native calls: the three failures on the test's callback plus the one from the rejected
    // second crop.
    assertEquals(4, NativeSide.received.size());
    assertTrue(NativeSide.received.stream().allMatch("nativeOnImageCropResult(false, )"::equals));
  }
}
