package ej.navigation.transition;

import ej.annotation.Nullable;
import ej.mwt.Widget;
import ej.mwt.animation.Animation;

/**
 * What a {@link Transition} drives: the contents of the outgoing and incoming pages, both laid out on the whole area
 * of the navigation.
 */
public interface TransitionContext {

	/**
	 * Returns the content of the page that is left.
	 *
	 * @return the outgoing content, or {@code null} when there is none.
	 */
	@Nullable
	Widget getOutgoingContent();

	/**
	 * Returns the content of the page that is arriving.
	 *
	 * @return the incoming content.
	 */
	Widget getIncomingContent();

	/**
	 * Places both contents and renders them at their new positions.
	 *
	 * @param outgoingX
	 *            the x coordinate of the outgoing content.
	 * @param outgoingY
	 *            the y coordinate of the outgoing content.
	 * @param incomingX
	 *            the x coordinate of the incoming content.
	 * @param incomingY
	 *            the y coordinate of the incoming content.
	 */
	void positionContents(int outgoingX, int outgoingY, int incomingX, int incomingY);

	/**
	 * Draws the incoming content over the outgoing one with the given opacity.
	 *
	 * @param opacity
	 *            the opacity of the incoming content, from 0 (transparent) to 255 (opaque).
	 */
	void blendIncoming(int opacity);

	/**
	 * Starts the given animation on the animator of the desktop; a navigation performed while it runs stops it.
	 *
	 * @param animation
	 *            the animation driving the transition.
	 */
	void animate(Animation animation);

}
