/*
 * One collected item's result: a status code and a text value.
 */
package com.tencent.gatherer.core;

/**
 * 采集结果：返回码（0为成功）和采集到的值
 *
 */
public interface CollectResult {

  int getCode();

  String getValue();
}
