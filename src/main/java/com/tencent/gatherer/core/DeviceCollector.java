/*
 * Collects device identifiers and build details as CollectResults, reading from the Context given
 * through setContext.
 */
package com.tencent.gatherer.core;

import android.content.Context;

/**
 * 设备信息采集器
 *
 */
public interface DeviceCollector {

  void setContext(Context context);

  CollectResult getImei(CollectParam data);

  CollectResult getAndroidId(CollectParam data);

  CollectResult getBrand(CollectParam data);

  CollectResult getModel(CollectParam data);

  CollectResult getSubscriberId(CollectParam data);
}
