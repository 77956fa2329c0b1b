/*
 * Stand-in for the platform's ej.mwt.animation.Animator: a daemon timer posts each frame to the UI thread.
 */
package ej.mwt.animation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ej.microui.MicroUI;

/**
 * Ticks the started animations on the UI thread, about one frame every {@value #FRAME_PERIOD} ms.
 */
public class Animator {

	private static final long FRAME_PERIOD = 16;
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Animator timer");
		thread.setDaemon(true);
		return thread;
	});

	private final List<Animation> animations = new CopyOnWriteArrayList<>();
	/** Whether a frame is already on its way, guarded by this. */
	private boolean frameScheduled;

	/**
	 * Starts ticking the given animation, from the next frame on.
	 *
	 * @param animation
	 *            the animation.
	 */
	public void startAnimation(Animation animation) {
		if (!this.animations.contains(animation)) {
			this.animations.add(animation);
		}
		scheduleFrame();
	}

	/**
	 * Stops ticking the given animation.
	 *
	 * @param animation
	 *            the animation.
	 */
	public void stopAnimation(Animation animation) {
		this.animations.remove(animation);
	}

	private synchronized void scheduleFrame() {
		if (!this.frameScheduled && !this.animations.isEmpty()) {
			this.frameScheduled = true;
			TIMER.schedule(() -> MicroUI.callSerially(this::tick), FRAME_PERIOD, TimeUnit.MILLISECONDS);
		}
	}

	private void tick() {
		synchronized (this) {
			this.frameScheduled = false;
		}
		long now = System.currentTimeMillis();
		for (Animation animation : this.animations) {
			// One animation's tick may have stopped another one of this frame.
			if (this.animations.contains(animation) && !animation.tick(now)) {
				this.animations.remove(animation);
			}
		}
		scheduleFrame();
	}

}
