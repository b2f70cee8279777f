/*
 * Defers tasks until the game activity is in front, using a static resumed flag that GameActivity
 * flips in onPause and onResume. It starts false, so tasks added before the first onResume wait.
 */
package com.meldelia.wuhujiang.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks once the game activity is resumed: the SDK's own screens pause it while they are shown.
 */
public class SDKHelper {

	private static boolean resumed = false;
	private static final List<Runnable> waiting = new ArrayList<Runnable>();

	public static void runAfterResume(Runnable task) {
		if (resumed) {
			task.run();
		} else {
			waiting.add(task);
		}
	}

	public static void onPause() {
		resumed = false;
	}

	public static void onResume() {
		resumed = true;
		// Each task is removed before it runs, and resumed is already true. A task that calls
		// runAfterResume again therefore runs at once rather than re-queuing.
		while (!waiting.isEmpty()) {
			waiting.remove(0).run();
		}
	}
}
