/*
 * Checks each collector against values seeded into Robolectric's shadows, asserting both the code
 * and the value of each CollectResult. Success is code 0. The failures seen are -100 for a refused
 * IMSI, -101 for an IMEI read without READ_PHONE_STATE on API 26 to 28, and -102 for an IMEI read
 * outside that range, each with a null value. The test that lowers SDK_INT restores it in finally,
 * because the field is static.
 */
package com.tencent.gatherer.core.device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.gatherer.core.CollectParam;
import com.tencent.gatherer.core.CollectResult;
import com.tencent.gatherer.core.DeviceCollector;
import com.tencent.gatherer.core.KernelCollector;
import com.tencent.gatherer.core.PackageCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {
  private final Application context = RuntimeEnvironment.getApplication();
  private final CollectParam param = new CollectParam();

  /**
   * Both the code and the value are compared, so a failed item has to carry a null value, not an
   * empty string.
   */
  private static void assertResult(int code, String value, CollectResult result) {
    assertEquals(code, result.getCode());
    assertEquals(value, result.getValue());
  }

  @Test
  public void deviceItemsComeFromTheDevice() {
    // The Android ID is seeded in Settings.Secure, where the collector is expected to read it.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    ShadowBuild.setBrand("Xiaomi");
    ShadowBuild.setModel("Mi 9");
    // The seeded subscriber id comes back with code 0 while the shadow still allows reading phone
    // state.
    shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
    DeviceCollector collector = new DeviceInfoCollector();
    collector.setContext(context);

    assertResult(0, "9774d56d682e549c", collector.getAndroidId(param));
    assertResult(0, "Xiaomi", collector.getBrand(param));
    assertResult(0, "Mi 9", collector.getModel(param));
    assertResult(0, "460001234567890", collector.getSubscriberId(param));
    // From Android 10 a normal app is refused the IMSI.
    shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
    // Once the shadow refuses, the IMSI result is code -100 with a null value.
    assertResult(-100, null, collector.getSubscriberId(param));
    // API 35 is outside 26 to 28.
    shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // Even with READ_PHONE_STATE granted, the IMEI gives -102, so at this API level the permission
    // does not decide the outcome.
    assertResult(-102, null, collector.getImei(param));
  }

  @Test
  public void imeiOnApi26To28NeedsReadPhoneState() {
    shadowOf(context.getSystemService(TelephonyManager.class)).setImei("356938035643809");
    DeviceCollector collector = new DeviceInfoCollector();
    collector.setContext(context);
    // P is API 28, inside 26 to 28, so here the IMEI result depends on the permission alone.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
    try {
      // Without READ_PHONE_STATE the IMEI result is -101 with a null value.
      assertResult(-101, null, collector.getImei(param));
      shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
      // Once the permission is granted, the IMEI seeded in the shadow comes back with code 0.
      assertResult(0, "356938035643809", collector.getImei(param));
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }
  }

  @Test
  public void kernelVersionIsTheFirstLineOfProcVersion() throws Exception {
    KernelCollector collector = new KernelVersionCollector();
    collector.setContext(context);
    // The expected value is read from the same /proc/version, so the test follows whatever machine
    // it runs on and throws where that file is absent.
    assertResult(0, Files.readAllLines(Paths.get("/proc/version")).get(0), collector.collect(param));
  }

  @Test
  public void packageNameAndVersionNameComeFromTheManifest() {
    PackageCollector collector = new PackageInfoCollector();
    collector.setContext(context);
    // Both expected values come from the test app's manifest.
    assertResult(0, "com.altevel.fearsurrounds", collector.getPackageName(param));
    assertResult(0, "1.0", collector.getVersionName(param));
  }
}
