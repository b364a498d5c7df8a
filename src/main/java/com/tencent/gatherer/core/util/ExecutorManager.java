/*
 * Holds the process-wide ExecutorService for background work: getInstance returns a lazily created
 * singleton, and getExecutor returns the executor passed to setExecutor when one is set, otherwise
 * a built-in pool created on first need. A set executor takes precedence from then on, and setting
 * null falls back to the default pool again. Threads of the default pool come from
 * NamedThreadFactory.
 */
package com.tencent.gatherer.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池执行器管理器
 * 
 *
 */
public class ExecutorManager {

  /**
   * volatile so that the double-checked locking in getInstance publishes a fully constructed
   * object.
   */
  private volatile static ExecutorManager instance = null;

  /**
   * 由外界指定
   */
  private ExecutorService executor = null;

  /**
   * 内部默认
   */
  private ExecutorService defaultExecutor = null;

  public static ExecutorManager getInstance() {
    if (instance == null) {
      synchronized (ExecutorManager.class) {
        if (instance == null) {
          instance = new ExecutorManager();
        }
      }
    }
    return instance;
  }

  public ExecutorService getExecutor() {
    // Copies the field into a local so that the null check and the return see the same value.
    ExecutorService executor = this.executor;
    if (executor != null) {
      return executor;
    }
    if (this.defaultExecutor == null) {
      // Cached pool: a core size of 0 plus a SynchronousQueue means each task goes straight to an
      // idle thread or to a newly started one, with no queueing; idle threads end after 10
      // seconds.
      this.defaultExecutor = new ThreadPoolExecutor(
          0, Integer.MAX_VALUE,
          10, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(),
          new NamedThreadFactory()
      );
    }
    return this.defaultExecutor;
  }

  public void setExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  public static class NamedThreadFactory implements ThreadFactory {

      /**
       * Shared by all factories so that each factory gets its own pool number in its names, e.g.
       * the first factory names its threads gatherer-1-thread1, gatherer-1-thread2.
       */
      private static final AtomicInteger poolNumber = new AtomicInteger(1);
      private final ThreadGroup group;
      private final AtomicInteger threadNumber = new AtomicInteger(1);
      private final String namePrefix;

      public NamedThreadFactory() {
          SecurityManager s = System.getSecurityManager();
          group = (s != null) ? s.getThreadGroup() :
                  Thread.currentThread().getThreadGroup();
          namePrefix = "gatherer-" + poolNumber.getAndIncrement() + "-thread";
      }

      @Override
      public Thread newThread(Runnable r) {
          Thread t = new Thread(group, r,
                                namePrefix + threadNumber.getAndIncrement(),
                                0);
          // Threads are forced to non-daemon and normal priority, whatever they inherit from the
          // creating thread.
          if (t.isDaemon())
              t.setDaemon(false);
          if (t.getPriority() != Thread.NORM_PRIORITY)
              t.setPriority(Thread.NORM_PRIORITY);
          return t;
      }
  }
}
