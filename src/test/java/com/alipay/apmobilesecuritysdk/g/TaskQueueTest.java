/*
 * Checks three things about TaskQueue: one worker runs its tasks in the order added, that worker
 * survives a throwing task, and the worker clears itself once the list is empty. A later addTask
 * must still get run.
 */
package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskQueueTest {

  /**
   * A Vector, because tasks append to it on the worker thread while the test thread reads it.
   */
  private final List<String> ran = new Vector<String>();

  private Runnable record(String name) {
    return () -> ran.add(name + " on " + Thread.currentThread().getName());
  }

  @Test
  public void runsTasksInOrderOnOneWorkerAndStartsNewWorkerAfterDraining() throws Exception {
    TaskQueue queue = TaskQueue.getInstance();
    CountDownLatch release = new CountDownLatch(1);
    // This task blocks on the latch, keeping the worker busy while the next three are queued
    // behind it. Order and worker identity are then deterministic.
    queue.addTask(() -> {
      try {
        release.await();
      } catch (InterruptedException e) {
      }
    });
    // Read right after the first addTask, so this is the worker that later runs "a" and "b".
    Thread worker = queue.thread;
    queue.addTask(record("a"));
    queue.addTask(() -> {
      throw new IllegalStateException("a failing task");
    });
    queue.addTask(record("b"));
    release.countDown();
    // Returns once run() finds the list empty and sets thread to null.
    worker.join(5000);
    assertEquals(List.of("a on " + worker.getName(), "b on " + worker.getName()), ran);

    CountDownLatch ranAgain = new CountDownLatch(1);
    // The previous worker has ended, so this addTask must start a new one; otherwise the latch
    // times out.
    queue.addTask(ranAgain::countDown);
    assertTrue(ranAgain.await(5, TimeUnit.SECONDS));
  }
}
