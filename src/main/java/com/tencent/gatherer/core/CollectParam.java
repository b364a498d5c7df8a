package com.tencent.gatherer.core;

/**
 * 采集参数，由调用方传给每个采集项
 *
 */
public class CollectParam {
}
