/*
 * Reports the package name and version name of the Context given through setContext.
 */
package com.tencent.gatherer.core;

import android.content.Context;

/**
 * Application信息采集器
 *
 */
public interface PackageCollector {

  void setContext(Context context);

  CollectResult getPackageName(CollectParam data);

  CollectResult getVersionName(CollectParam data);
}
