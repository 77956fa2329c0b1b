package ej.navigation.transition;

/**
 * Drives the visual passage from the outgoing content of a {@link TransitionContext} to its incoming one.
 */
public abstract class Transition {

	/**
	 * The transition that switches at once: the incoming content is shown as soon as it is run.
	 */
	public static final Transition IMMEDIATE = new Transition() {
		@Override
		public void run(TransitionContext context, TransitionListener listener) {
			// Nothing to move: the end leaves the incoming content alone, in its place.
			listener.onTransitionEnd();
		}
	};

	/**
	 * Runs the transition: moves or blends the contents of the context, then calls
	 * {@link TransitionListener#onTransitionEnd()} once done.
	 *
	 * @param context
	 *            the contents to drive.
	 * @param listener
	 *            the listener to tell at the end.
	 */
	public abstract void run(TransitionContext context, TransitionListener listener);

}
