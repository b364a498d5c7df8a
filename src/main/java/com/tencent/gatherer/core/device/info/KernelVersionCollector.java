/*
 * Reads the first line of /proc/version and returns it as a SimpleResult with code 0; it needs no
 * context, so setContext ignores its argument. A file that is missing or cannot be opened gives
 * -401, a read failure gives -402, and the finally block closes the file whenever it was opened.
 */
package com.tencent.gatherer.core.device.info;

import android.content.Context;

import com.tencent.gatherer.core.CollectParam;
import com.tencent.gatherer.core.CollectResult;
import com.tencent.gatherer.core.KernelCollector;
import com.tencent.gatherer.core.internal.device.CollectItem;
import com.tencent.gatherer.core.internal.device.SimpleResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 内核版本采集器
 *
 */
public class KernelVersionCollector implements KernelCollector {

  @Override
  public void setContext(Context context) {
  }

  /**
   * 采集内核版本
   */
  @CollectItem(id = 404)
  @Override
  public CollectResult collect(CollectParam data) {
    SimpleResult result;
    RandomAccessFile fileread = null;
    try {
      fileread = new RandomAccessFile("/proc/version", "r");
      // readLine returns null on an empty file, which still yields code 0 with a null value.
      result = new SimpleResult(0, fileread.readLine());
    } catch (FileNotFoundException e) {
      result = new SimpleResult(-401, null);
    } catch (IOException e) {
      result = new SimpleResult(-402, null);
    }finally {
      try {
        if (fileread != null) {
          fileread.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
