package ej.navigation.transition;

/**
 * Listener told by a {@link Transition} when it has finished.
 */
public interface TransitionListener {

	/**
	 * Called once the transition has brought the incoming content to its final place.
	 */
	void onTransitionEnd();

}
