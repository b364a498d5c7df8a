/*
 * Immutable CollectResult whose code and value are fixed at construction; nothing stops the value
 * from being null, as on failed items.
 */
package com.tencent.gatherer.core.internal.device;

import com.tencent.gatherer.core.CollectResult;

/**
 * 采集结果的简单实现
 *
 */
public class SimpleResult implements CollectResult {

  private final int code;
  private final String value;

  public SimpleResult(int code, String value) {
    this.code = code;
    this.value = value;
  }

  @Override
  public int getCode() {
    return code;
  }

  @Override
  public String getValue() {
    return value;
  }
}
