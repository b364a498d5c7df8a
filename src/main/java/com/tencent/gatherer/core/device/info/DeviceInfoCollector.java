/*
 * Answers device-identity queries (IMEI, IMSI, Android ID, brand and model), each as a
 * SimpleResult that pairs a status code with a string value, where 0 means success. setContext
 * must be called before getImei, getAndroidId or getSubscriberId, because they read the stored
 * context; brand and model come from Build and need no context. The IMEI path goes through
 * getTelephonyManager, which checks READ_PHONE_STATE up front. getSubscriberId instead asks the
 * context for the service directly and relies on catching SecurityException.
 */
package com.tencent.gatherer.core.device.info;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.gatherer.core.CollectParam;
import com.tencent.gatherer.core.CollectResult;
import com.tencent.gatherer.core.DeviceCollector;
import com.tencent.gatherer.core.internal.device.CollectItem;
import com.tencent.gatherer.core.internal.device.SimpleResult;
import com.tencent.gatherer.core.util.PermissionUtil;

/**
 * 设备信息采集器
 *
 */
public class DeviceInfoCollector implements DeviceCollector {

  /**
   * Stays null until setContext is called; with a null context, getImei reports -101 and
   * getAndroidId falls into its catch and reports -100.
   */
  private Context context = null;

  /**
   * 获取imei
   */
  private CollectResult getImeiForSlot(int slot) {
    // Codes: -102 when the API level is outside the supported range, -101 when no TelephonyManager
    // is available, 0 otherwise; imei stays null unless the code is 0.
    int ret;
    String imei = null;
    // Only API levels 26 through 28 enter this branch; on 29 and later, or below 26, the method
    // returns -102 with a null value without touching telephony.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) &&
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
      TelephonyManager tm = getTelephonyManager(context);
      if (tm == null) {
        ret = -101;
      } else {
        ret = 0;
        // -1 selects the no-argument getImei, which reads the default slot; any other value is
        // passed through as a slot index.
        if (slot == -1) {
          imei = tm.getImei();
        } else {
          imei = tm.getImei(slot);
        }
      }
    } else {
      ret = -102;
    }
    return new SimpleResult(ret, imei);
  }

  /**
   * Returns null rather than throwing when the context is null, READ_PHONE_STATE is not granted,
   * there is no application context, or the service lookup fails or yields another type;
   * getImeiForSlot turns null into -101.
   */
  private static TelephonyManager getTelephonyManager(Context context) {
    if (context == null) {
      return null;
    }
    if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      return null;
    }
    Context appContext = context.getApplicationContext();
    if (appContext == null) {
      return null;
    }
    try {
      Object obj = appContext.getSystemService(Context.TELEPHONY_SERVICE);
      if (obj instanceof TelephonyManager) {
        return (TelephonyManager) obj;
      }
    } catch (Throwable e) {
    }
    return null;
  }

  @Override
  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * 获取imei
   */
  @CollectItem(id = 101, permissions = Manifest.permission.READ_PHONE_STATE)
  @Override
  public CollectResult getImei(CollectParam data) {
    // -1 tells getImeiForSlot to use the default-slot call.
    return getImeiForSlot(-1);
  }

  /**
   * 获取android id
   */
  @CollectItem(id = 115)
  @Override
  public CollectResult getAndroidId(CollectParam data) {
    int ret;
    String result = null;
    try {
      // Any failure here, including a null context, is caught and reported as -100 with a null
      // value.
      result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      ret = 0;
    } catch (Throwable e) {
      ret = -100;
    }

    return new SimpleResult(ret, result);
  }

  /**
   * 返回厂商名称，如Xiaomi，HUAWEI
   */
  @CollectItem(id = 118)
  @Override
  public CollectResult getBrand(CollectParam data) {
    return new SimpleResult(0, Build.BRAND);
  }

  /**
   * 返回设备型号名称
   */
  @CollectItem(id = 117)
  @Override
  public CollectResult getModel(CollectParam data) {
    return new SimpleResult(0, Build.MODEL);
  }

  /**
   * 获取IMSI
   */
  @CollectItem(id = 104, permissions = Manifest.permission.READ_PHONE_STATE)
  @Override
  public CollectResult getSubscriberId(CollectParam data) {
    SimpleResult result;
    // Unlike getImei, there is no permission pre-check; a missing permission surfaces as
    // SecurityException and becomes -100.
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (tm == null) {
      return new SimpleResult(-101, null);
    }
    try {
      result = new SimpleResult(0, tm.getSubscriberId());
    } catch (SecurityException e) {
      result = new SimpleResult(-100, null);
    }

    return result;
  }
}
