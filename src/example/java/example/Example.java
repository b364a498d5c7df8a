/*
 * Runs the library end to end under Robolectric and prints what it sees; it asserts nothing. It
 * builds and starts a GameActivity, seeds the Android ID and subscriber id, and hands the activity
 * as Context to the device, kernel and package collectors, printing each result's code and value.
 * It then runs the crypto, digest, hex, JSON-map, permission and executor utilities and fires the
 * registered connectivity callbacks. Finally it plays the gallery for an image pick and the crop
 * app for a crop. Order matters: the crop reads the file whose path the pick callback stored in
 * picked[0], and the closing print of NativeSide.received only holds calls made after the clear at
 * the start.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.altevel.platutils.ImageCropper;
import com.altevel.platutils.ImagePicker;
import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;
import com.tencent.gatherer.core.CollectParam;
import com.tencent.gatherer.core.CollectResult;
import com.tencent.gatherer.core.DeviceCollector;
import com.tencent.gatherer.core.KernelCollector;
import com.tencent.gatherer.core.PackageCollector;
import com.tencent.gatherer.core.device.info.DeviceInfoCollector;
import com.tencent.gatherer.core.device.info.KernelVersionCollector;
import com.tencent.gatherer.core.device.info.PackageInfoCollector;
import com.tencent.gatherer.core.util.AesCrypto;
import com.tencent.gatherer.core.util.DigestUtil;
import com.tencent.gatherer.core.util.ExecutorManager;
import com.tencent.gatherer.core.util.HexUtil;
import com.tencent.gatherer.core.util.JsonMapUtil;
import com.tencent.gatherer.core.util.PermissionUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The library's start, run under Robolectric by the README's example command (not part of the
 * test run). It starts the engine activity stand-in, hands its Context to the collectors, uses the
 * utilities, then drives Wi-Fi state, an image pick and a crop as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws Exception {
    // NativeSide.received is a static list shared by everything in the JVM, so clearing it first
    // keeps calls from earlier runs out of the final print.
    NativeSide.received.clear();
    // setup() drives the activity through create, start and resume, so GameActivity.onCreate has
    // already registered the Wi-Fi monitor by the time the callbacks are fired below.
    ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    GameActivity activity = controller.get();
    // Only ACCESS_NETWORK_STATE is granted, so hasPermission below prints true and
    // READ_PHONE_STATE is the entry getDeniedPermissions is expected to list, as UtilTest checks.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    // The device's part: the Android ID made at first boot and the SIM's subscriber id.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
        Long.toHexString(new SecureRandom().nextLong()));
    // nextInt(999999999) gives 0 to 999999998, so the appended number always has 10 digits and the
    // id 15 in all; for example, 234567 gives "46000" + "1000234567" = "460001000234567".
    shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("46000" + (1000000000L + new SecureRandom().nextInt(999999999)));

    System.out.println("== Collectors");
    // CollectParam has no fields, so one instance is shared by every collector call without
    // carrying state between them.
    CollectParam param = new CollectParam();
    // Each collector gets the activity through setContext right after construction, before any of
    // its items is read.
    DeviceCollector device = new DeviceInfoCollector();
    device.setContext(activity);
    // The number in each label is fixed text; print adds only the result's code and value,
    // whatever the code is.
    print("IMEI (101)", device.getImei(param));
    print("Android ID (115)", device.getAndroidId(param));
    print("model (117)", device.getModel(param));
    print("brand (118)", device.getBrand(param));
    print("IMSI (104)", device.getSubscriberId(param));
    KernelCollector kernel = new KernelVersionCollector();
    kernel.setContext(activity);
    // CollectorsTest expects this to be the first line of /proc/version on the machine running the
    // code.
    print("kernel version (404)", kernel.collect(param));
    PackageCollector pkg = new PackageInfoCollector();
    pkg.setContext(activity);
    // CollectorsTest expects these to come from the app manifest: the app's package name and
    // "1.0".
    print("package name (501)", pkg.getPackageName(param));
    print("version name (502)", pkg.getVersionName(param));

    System.out.println("== Utilities");
    // Sixteen ASCII characters, so key.getBytes() below yields the 16-byte AES-128 key length.
    String key = "0123456789abcdef";
    // UtilTest expects 32 hex digits for this 14-character text, that is 16 bytes of cipher text.
    String cipherHex = AesCrypto.encryptString(key, "hello gatherer");
    System.out.println("AesCrypto.encryptString: " + cipherHex);
    System.out.println("AesCrypto.decryptString: " + AesCrypto.decryptString(key, cipherHex));
    // The byte-level pair takes the raw key bytes instead of the String key; the round trip should
    // print [1, 2, 3, 4].
    byte[] cipher = AesCrypto.encrypt(key.getBytes(), new byte[] {1, 2, 3, 4});
    System.out.println("AesCrypto.decrypt(encrypt([1, 2, 3, 4])): "
        + Arrays.toString(AesCrypto.decrypt(key.getBytes(), cipher)));
    System.out.println("DigestUtil.md5(\"hello\"): " + DigestUtil.md5("hello"));
    // DigestUtil.toHex writes lowercase and HexUtil.bytesToHex uppercase, so these two lines print
    // "0fa0" and "0FA0" for the same two bytes.
    System.out.println("DigestUtil.toHex([0x0f, 0xa0]): " + DigestUtil.toHex(new byte[] {0x0f, (byte) 0xa0}));
    System.out.println("HexUtil.bytesToHex([0x0f, 0xa0]): " + HexUtil.bytesToHex(new byte[] {0x0f, (byte) 0xa0}));
    // The two parsed bytes 0x7F and 0x80 print as signed Java bytes, [127, -128].
    System.out.println("HexUtil.hexToBytes(\"7F80\"): " + Arrays.toString(HexUtil.hexToBytes("7F80")));
    // Map.of has no defined iteration order; copying into a TreeMap fixes the input map's order to
    // 101 before 404.
    Map<Integer, Integer> ints = new TreeMap<>(Map.of(101, 0, 404, -401));
    JSONObject intJson = JsonMapUtil.toJsonFromIntMap(ints);
    System.out.println("JsonMapUtil int map: " + intJson + " -> " + JsonMapUtil.toIntMapFromJson(intJson));
    JSONObject stringJson = JsonMapUtil.toJsonFromStringMap(Map.of("brand", android.os.Build.BRAND));
    System.out.println("JsonMapUtil string map: " + stringJson + " -> " + JsonMapUtil.toStringMapFromJson(stringJson));
    // A null JSONObject gives an empty map rather than an exception, as UtilTest also checks.
    System.out.println("JsonMapUtil.toStringMapFromJson(null): " + JsonMapUtil.toStringMapFromJson(null));
    System.out.println("PermissionUtil.hasPermission(ACCESS_NETWORK_STATE): "
        + PermissionUtil.hasPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE));
    System.out.println("PermissionUtil.getDeniedPermissions: " + Arrays.toString(PermissionUtil.getDeniedPermissions(
        activity, new String[] {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE})));
    // get() blocks until the task has run on the shared executor and returned its thread's name,
    // which UtilTest expects to match gatherer-N-threadM.
    System.out.println("ExecutorManager ran a task on: "
        + ExecutorManager.getInstance().getExecutor().submit(() -> Thread.currentThread().getName()).get());

    System.out.println("== Wi-Fi state");
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // WiFiStateMonitorTest expects exactly one callback here, so native code should be told true
    // and then false once each.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      callback.onAvailable(ShadowNetwork.newInstance(1));
      callback.onLost(ShadowNetwork.newInstance(1));
    }

    System.out.println("== Image pick");
    ContentResolver resolver = activity.getContentResolver();
    ContentValues row = new ContentValues();
    row.put(MediaStore.MediaColumns.DISPLAY_NAME, "avatar.png");
    // Inserting a row into Robolectric's MediaStore yields a content URI whose stream can be
    // written below, playing the gallery's part.
    Uri galleryImage = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    // A real 64x48 PNG is written so the crop app below can decode it; its read-back size of 64x48
    // shows the picked copy is the same image.
    Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (OutputStream out = resolver.openOutputStream(galleryImage)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Single-element arrays let the callbacks store the returned path, because a lambda may only
    // capture effectively final locals.
    String[] picked = new String[1];
    ImagePicker.getInstance().pick(activity, (ok, path) -> {
      System.out.println("pick callback: " + ok + ", " + path);
      picked[0] = path;
    });
    // Taking the started intent lets receiveResult answer that exact request, with its own request
    // code.
    ShadowActivity.IntentForResult pickRequest = shadowOf(activity).getNextStartedActivityForResult();
    System.out.println("started: " + pickRequest.intent);
    // receiveResult goes through GameActivity.onActivityResult, which passes the result to both
    // ImagePicker and ImageCropper; the picker's copy and picked[0] are ready when the next line
    // reads them.
    shadowOf(activity).receiveResult(pickRequest.intent, Activity.RESULT_OK, new Intent().setData(galleryImage));
    System.out.println("picked copy holds " + new File(picked[0]).length() + " bytes");

    System.out.println("== Image crop");
    ComponentName cropApp = new ComponentName("com.example.crop", "com.example.crop.CropActivity");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cropApp);
    IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("image/*");
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cropApp, filter);
    String[] cropped = new String[1];
    // The picked copy is the input; cropped[0] is only filled once the crop app's result is
    // received below.
    ImageCropper.getInstance().startCrop(activity, picked[0], 1, 1, 32, 32, "JPEG", true, false, false,
        (ok, path) -> {
          System.out.println("crop callback: " + ok + ", " + path);
          cropped[0] = path;
        });
    ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
    System.out.println("started: " + cropRequest.intent + " " + cropRequest.intent.getExtras());
    // The crop app: reads the input through the content URI and writes through the one EXTRA_OUTPUT names.
    Uri output = cropRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // Both streams open through the activity's resolver, so the URIs the cropper put into the
    // intent have to resolve within this app.
    try (InputStream in = resolver.openInputStream(cropRequest.intent.getData());
         OutputStream out = resolver.openOutputStream(output)) {
      Bitmap input = BitmapFactory.decodeStream(in);
      System.out.println("crop app read a " + input.getWidth() + "x" + input.getHeight() + " image");
      // The image is scaled to 32x32 and written as JPEG at quality 90 into the output URI, the
      // file the cropper reports on success.
      Bitmap.createScaledBitmap(input, 32, 32, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // An empty result Intent is enough: the image already sits behind EXTRA_OUTPUT, and the
    // cropper calls back with that file's path.
    shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent());
    System.out.println("cropped file holds " + new File(cropped[0]).length() + " bytes");

    // destroy() runs GameActivity.onDestroy, which unregisters the Wi-Fi monitor, so the next
    // print is expected to show 0.
    controller.pause().stop().destroy();
    System.out.println("== After destroy: Wi-Fi callbacks left registered: "
        + shadowOf(connectivity).getNetworkCallbacks().size());
    // Expected in order: Wi-Fi true, Wi-Fi false, the pick result, then the crop result.
    System.out.println("== Native side received: " + NativeSide.received);
  }

  /**
   * Only formats the result; nothing here checks the code.
   */
  private static void print(String item, CollectResult result) {
    System.out.println(item + ": code " + result.getCode() + ", value " + result.getValue());
  }
}
