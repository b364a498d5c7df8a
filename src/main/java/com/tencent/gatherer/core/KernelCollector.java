/*
 * Collects one kernel item from the Context given through setContext.
 */
package com.tencent.gatherer.core;

import android.content.Context;

/**
 * 内核信息采集器
 *
 */
public interface KernelCollector {

  void setContext(Context context);

  CollectResult collect(CollectParam data);
}
