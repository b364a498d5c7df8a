/*
 * Reports the host app's package name and version name as SimpleResults, reading both from the
 * context stored by setContext, which must be called first.
 */
package com.tencent.gatherer.core.device.info;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.gatherer.core.CollectParam;
import com.tencent.gatherer.core.CollectResult;
import com.tencent.gatherer.core.PackageCollector;
import com.tencent.gatherer.core.internal.device.CollectItem;
import com.tencent.gatherer.core.internal.device.SimpleResult;

/**
 * Application信息采集器
 * 
 *
 */
public class PackageInfoCollector implements PackageCollector {

  private Context context;

  @Override
  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * 获取当前app包名
   */
  @CollectItem(id = 501)
  @Override
  public CollectResult getPackageName(CollectParam data) {
    return new SimpleResult(0, context.getPackageName());
  }

  /**
   * 获取当前app版本名
   */
  @CollectItem(id = 502)
  @Override
  public CollectResult getVersionName(CollectParam data) {
    SimpleResult result;
    try {
      // Flags of 0 request only the basic PackageInfo; any failure, including a missing context or
      // an unknown package, becomes -500 with a null value.
      PackageInfo info =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      result = new SimpleResult(0, info.versionName);
    } catch (Throwable e) {
      result = new SimpleResult(-500, null);
    }
    return result;
  }

}
