/*
 * Stand-in for the platform's ej.microui.MicroUI: only the serial calls, run on one daemon UI thread.
 */
package ej.microui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the user-interface platform.
 */
public class MicroUI {

	/** The UI thread: one daemon thread that runs the serial calls in the order they were made. */
	private static final ExecutorService UI_THREAD = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "UI pump");
		thread.setDaemon(true);
		return thread;
	});

	private MicroUI() {
		// static methods only
	}

	/**
	 * Runs the given runnable later on the UI thread, after those already asked for; never inside this call.
	 *
	 * @param run
	 *            the runnable to run.
	 */
	public static void callSerially(Runnable run) {
		UI_THREAD.execute(run);
	}

}
