/*
 * Stand-in for the platform's ej.mwt.animation.Animation.
 */
package ej.mwt.animation;

/**
 * An animation ticked by an {@link Animator} once a frame.
 */
public interface Animation {

	/**
	 * Moves the animation to the given time.
	 *
	 * @param platformTimeMillis
	 *            the time of the frame, in milliseconds.
	 * @return {@code false} when the animation has ended, {@code true} to be ticked again.
	 */
	boolean tick(long platformTimeMillis);

}
