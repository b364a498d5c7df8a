/*
 * Checks runtime permissions through the application context: hasPermission answers for a single
 * permission, and getDeniedPermissions filters a requested list down to those not granted. When
 * nothing is missing, getDeniedPermissions returns a shared empty array.
 */
package com.tencent.gatherer.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 校验权限工具包
 *
 */
public class PermissionUtil {

  private static final String[] EMPTY_ARRAY = new String[]{};

  public static boolean hasPermission(Context context, String perm) {
    boolean hasPerm = false;
    try {
      // A null context, a missing application context or any thrown error all count as not
      // granted.
      if (context != null && context.getApplicationContext() != null) {
        hasPerm = context.getApplicationContext().checkCallingOrSelfPermission(perm)
            == PackageManager.PERMISSION_GRANTED;
      }
    } catch (Throwable e) {
    }
    return hasPerm;
  }

  public static String[] getDeniedPermissions(Context context, String[] req) {
    // Null or empty requests get the shared empty array, which callers must not write into.
    if (req == null || req.length == 0) {
      return EMPTY_ARRAY;
    }

    List<String> needPerm = new CopyOnWriteArrayList<String>();

    for (int i = 0; i < req.length; ++i) {
      String r = req[i];
      if (!hasPermission(context, r)) {
        needPerm.add(r);
      }
    }

    // Denied permissions keep the order of req, and duplicates are kept, e.g. {A, B, A} with none
    // granted gives {A, B, A}.
    return needPerm.isEmpty() ? EMPTY_ARRAY
        : needPerm.toArray(new String[0]);
  }
}
