package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

/**
 * Global {@link TaskQueue}: task queue thread
 * 
 */
public final class TaskQueue {

  private static TaskQueue instance = new TaskQueue();

  Thread thread = null;

  LinkedList<Runnable> tasks = new LinkedList<Runnable>();

  /**
   * get global TaskQueue instance
   * 
   * @return instance
   */
  public static TaskQueue getInstance() {
    return instance;
  }

  /**
   * add runnable task to queue
   * 
   * @param task to be add
   */
  public final void addTask(Runnable task) {
    // One lock covers both the list and the thread field, so concurrent callers queue safely and
    // cannot start two worker threads.
    synchronized (this) {
      tasks.add(task);
      if (null == thread) {
        thread = new Thread(new TaskRunnable(this));
        thread.start();
      }
    }
  }

}
