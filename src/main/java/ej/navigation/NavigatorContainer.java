package ej.navigation;

import ej.annotation.Nullable;
import ej.microui.display.BufferedImage;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Painter;
import ej.mwt.Container;
import ej.mwt.Widget;
import ej.mwt.animation.Animation;
import ej.mwt.util.Size;
import ej.navigation.transition.TransitionContext;

/**
 * Container displaying the active page and hosting the pages driven by the transitions, allowing two pages to coexist
 * during the transitions.
 */
class NavigatorContainer extends Container implements TransitionContext {

	/**
	 * Any opacity below this value makes rendering go through the blended snapshot.
	 */
	private static final int FULL_OPACITY = 255;

	/** The leaving page, or {@code null} when no transition is running. */
	@Nullable
	private Widget outgoing;
	/** The arriving page, or the displayed page when no transition is running. */
	@Nullable
	private Widget incoming;
	/** The opacity applied to the {@link #incoming} page when drawn on top of the {@link #outgoing} one. */
	private int incomingOpacity = FULL_OPACITY;
	/** Snapshot of the {@link #incoming} page, only drawn when a transition blends it with the {@link #outgoing} one. */
	@Nullable
	private BufferedImage incomingSnapshot;
	private boolean transitionActive;
	@Nullable
	private Animation activeAnimation;

	@Override
	protected void computeContentOptimalSize(Size size) {
		// No optimal size of its own: the pages are laid out to fill the available space.
		size.setSize(0, 0);
	}

	@Override
	protected void layOutChildren(int contentWidth, int contentHeight) {
		// Each child gets the whole content area at (0, 0). During a transition both pages overlap
		// until positionContents moves them.
		Widget[] children = getChildren();
		final int childrenCount = children.length;
		for (int index = 0; index < childrenCount; index++) {
			Widget child = children[index];
			computeChildOptimalSize(child, contentWidth, contentHeight);
			layOutChild(child, 0, 0, contentWidth, contentHeight);
		}
	}

	@Override
	protected void renderContent(GraphicsContext g, int contentWidth, int contentHeight) {
		int opacity = this.incomingOpacity;
		BufferedImage snapshot = this.incomingSnapshot;
		// The blend path needs a snapshot. When none could be created (an incoming page of zero
		// size), the regular rendering is used instead.
		if (this.transitionActive && opacity < FULL_OPACITY && snapshot != null) {
			// The background still shows the outgoing page while fading the incoming one.
			renderFade(g, snapshot, opacity);
		} else {
			super.renderContent(g, contentWidth, contentHeight);
		}
	}

	/**
	 * Initializes the lay-out with the first displayed page.
	 *
	 * @param content
	 *            the {@link Page#getContent() content} of the first {@link Page}.
	 */
	void showFirst(Widget content) {
		removeAllChildren();
		addChild(content);
		this.incoming = content;
		this.outgoing = null;
		this.incomingOpacity = FULL_OPACITY;
		clearIncomingSnapshot();
		this.transitionActive = false;
		requestLayOut();
	}

	/**
	 * Brings the parts of the transition temporarily into the lay-out: the {@link #getOutgoingContent()} page is laid
	 * out as is while the given page joins it on top.
	 * <p>
	 * The pages may overlap until the {@link ej.navigation.transition.Transition} drives their position through the
	 * {@link TransitionContext}.
	 *
	 * @param content
	 *            the {@link Page#getContent() content} of the arriving page.
	 */
	void beginTransition(Widget content) {
		// The page displayed so far becomes the outgoing one and stays a child until
		// finishTransition removes it.
		this.outgoing = this.incoming;
		addChild(content);
		this.incoming = content;
		this.incomingOpacity = FULL_OPACITY;
		clearIncomingSnapshot();
		this.transitionActive = true;
		int contentWidth = getContentWidth();
		int contentHeight = getContentHeight();
		// The new child is laid out immediately so it has a size before the transition positions
		// or snapshots it.
		computeChildOptimalSize(content, contentWidth, contentHeight);
		layOutChild(content, 0, 0, contentWidth, contentHeight);
	}

	@Override
	@Nullable
	public Widget getOutgoingContent() {
		return this.outgoing;
	}

	@Override
	public Widget getIncomingContent() {
		Widget incoming = this.incoming;
		if (incoming == null) {
			throw new IllegalStateException();
		}
		return incoming;
	}

	@Override
	public void positionContents(int outgoingX, int outgoingY, int incomingX, int incomingY) {
		Widget outgoing = this.outgoing;
		if (outgoing != null) {
			outgoing.setPosition(outgoingX, outgoingY);
		}
		Widget incoming = this.incoming;
		if (incoming != null) {
			incoming.setPosition(incomingX, incomingY);
		}
		requestRender();
	}

	@Override
	public void blendIncoming(int opacity) {
		this.incomingOpacity = opacity;
		// The incoming widget rendering cannot be interleaved with the outgoing one, so it gets snapshotted on an
		// intermediate image as soon as it is not fully opaque and blended manually (see renderFade).
		if (opacity < FULL_OPACITY && this.incomingSnapshot == null) {
			this.incomingSnapshot = createIncomingSnapshot();
		}
		requestRender();
	}

	@Override
	public void animate(Animation animation) {
		this.activeAnimation = animation;
		getDesktop().getAnimator().startAnimation(animation);
	}

	/**
	 * Removes the outgoing page once the transition has completed.
	 */
	void finishTransition() {
		Widget outgoing = this.outgoing;
		if (outgoing != null) {
			removeChild(outgoing);
		}
		this.outgoing = null;
		this.activeAnimation = null;
		this.incomingOpacity = FULL_OPACITY;
		clearIncomingSnapshot();
		this.transitionActive = false;
		Widget incoming = this.incoming;
		if (incoming != null) {
			// The position is reset because the transition may have left the page anywhere through
			// positionContents.
			incoming.setPosition(0, 0);
		}
		requestLayOut();
	}

	/**
	 * Immediately brings a running transition to its end state: its animation is stopped, the outgoing page removed and
	 * the incoming one settled where the regular lay out expects it (its position reset to {@code (0,0)}).
	 * <p>
	 * Allows a navigation to be performed while a transition is still running; the incoming page is ready to be moved
	 * again with {@link #beginTransition(Widget)}.
	 */
	void snapToEnd() {
		if (!this.transitionActive) {
			return;
		}
		Animation activeAnimation = this.activeAnimation;
		if (activeAnimation != null) {
			// The animation is stopped so it no longer drives widgets that finishTransition has
			// already removed or reset.
			getDesktop().getAnimator().stopAnimation(activeAnimation);
		}
		finishTransition();
	}

	/**
	 * Indicates whether a transition is currently running.
	 *
	 * @return {@code true} if a transition is running, {@code false} otherwise.
	 */
	boolean isTransitionActive() {
		return this.transitionActive;
	}

	private void clearIncomingSnapshot() {
		BufferedImage incomingSnapshot = this.incomingSnapshot;
		if (incomingSnapshot != null) {
			// The image is closed so its resources are released; at most one snapshot exists at a
			// time.
			incomingSnapshot.close();
		}
		this.incomingSnapshot = null;
	}

	/**
	 * Snapshots the current arriving page on an intermediate image.
	 */
	@Nullable
	private BufferedImage createIncomingSnapshot() {
		Widget incoming = this.incoming;
		if (incoming == null) {
			return null;
		}
		int width = incoming.getWidth();
		int height = incoming.getHeight();
		// A page without positive width and height gets no image; null keeps rendering on the
		// regular path.
		if (width <= 0 || height <= 0) {
			return null;
		}
		BufferedImage snapshot = new BufferedImage(width, height);
		GraphicsContext snapshotGraphics = snapshot.getGraphicsContext();
		// renderChild shifts by the page's position, which renderFade applies when drawing the snapshot.
		snapshotGraphics.setTranslation(-incoming.getX(), -incoming.getY());
		renderChild(incoming, snapshotGraphics);
		return snapshot;
	}

	/**
	 * Blends the snapshot of the {@link #incoming} page on top of the {@link #outgoing} one, with a fade-in effect
	 * defined by the {@code opacity}.
	 * <p>
	 * The translation and clip of the {@code g} graphics context are restored after rendering the outgoing page, before
	 * drawing the incoming snapshot with {@link Painter#drawImage(GraphicsContext, ej.microui.display.Image, int, int, int)}.
	 */
	private void renderFade(GraphicsContext g, BufferedImage snapshot, int opacity) {
		int translateX = g.getTranslationX();
		int translateY = g.getTranslationY();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		Widget outgoing = this.outgoing;
		if (outgoing != null) {
			renderChild(outgoing, g);

			// Restoring the translation and clip altered by the child rendering.
			g.setTranslation(translateX, translateY);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}

		Widget incoming = this.incoming;
		int x = incoming != null ? incoming.getX() : 0;
		int y = incoming != null ? incoming.getY() : 0;
		// The snapshot is drawn at the incoming page's current position, so it follows the
		// positions set by positionContents.
		Painter.drawImage(g, snapshot, x, y, opacity);
	}

}
