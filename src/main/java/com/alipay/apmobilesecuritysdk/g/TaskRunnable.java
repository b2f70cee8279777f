/*
 * Runs a TaskQueue's tasks one at a time on a single worker thread. Each task is taken from the
 * head of the queue's list while holding the queue's monitor, then run with the monitor released.
 * When the list is found empty, the worker sets the queue's thread to null and ends.
 */
package com.alipay.apmobilesecuritysdk.g;

/**
 * Worker of a {@link TaskQueue}: runs its tasks in order until the list is empty
 * 
 */
final class TaskRunnable implements Runnable {

  private final TaskQueue queue;

  TaskRunnable(TaskQueue queue) {
    this.queue = queue;
  }

  @Override
  public void run() {
    while (true) {
      Runnable task;
      // Taken under the queue's lock; once the list is empty the thread is cleared so that the
      // next addTask starts a new worker.
      synchronized (queue) {
        if (queue.tasks.isEmpty()) {
          queue.thread = null;
          return;
        }
        task = queue.tasks.removeFirst();
      }
      // An exception from one task is printed and the loop goes on to the next task. The test
      // shows "b" still running after a task that throws.
      try {
        task.run();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
