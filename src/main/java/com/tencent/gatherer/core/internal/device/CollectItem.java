/*
 * Runtime-visible method annotation that pairs a collect item's numeric id with the permissions it
 * needs, none by default.
 */
package com.tencent.gatherer.core.internal.device;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个采集项：id 及其所需的权限
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollectItem {

  int id();

  String[] permissions() default {};
}
