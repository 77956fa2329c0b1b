/*
 * Stand-in for the platform's ej.mwt.Container: a widget holding children in order, rendered bottom to top.
 */
package ej.mwt;

import java.util.ArrayList;
import java.util.List;

import ej.microui.display.GraphicsContext;
import ej.mwt.util.Size;

/**
 * A widget that lays out and renders children.
 */
public abstract class Container extends Widget {

	private final List<Widget> children = new ArrayList<>();

	/**
	 * Adds a child on top of the others.
	 *
	 * @param child
	 *            the child.
	 */
	protected void addChild(Widget child) {
		this.children.add(child);
		child.parent = this;
	}

	/**
	 * Removes a child.
	 *
	 * @param child
	 *            the child.
	 */
	protected void removeChild(Widget child) {
		if (this.children.remove(child)) {
			child.parent = null;
		}
	}

	/**
	 * Removes all the children.
	 */
	protected void removeAllChildren() {
		for (Widget child : this.children) {
			child.parent = null;
		}
		this.children.clear();
	}

	/**
	 * @return the children, bottom to top.
	 */
	public Widget[] getChildren() {
		return this.children.toArray(new Widget[this.children.size()]);
	}

	/**
	 * Computes the optimal size of a child within the given room.
	 *
	 * @param child
	 *            the child.
	 * @param availableWidth
	 *            the width available.
	 * @param availableHeight
	 *            the height available.
	 */
	protected void computeChildOptimalSize(Widget child, int availableWidth, int availableHeight) {
		// The containers of this project give each child explicit bounds, so the result is not kept.
		child.computeContentOptimalSize(new Size(availableWidth, availableHeight));
	}

	/**
	 * Sets the bounds of a child and lays out what it holds.
	 *
	 * @param child
	 *            the child.
	 * @param x
	 *            the x of the child.
	 * @param y
	 *            the y of the child.
	 * @param width
	 *            the width of the child.
	 * @param height
	 *            the height of the child.
	 */
	protected void layOutChild(Widget child, int x, int y, int width, int height) {
		child.layOut(x, y, width, height);
	}

	/**
	 * Renders a child, with g translated and clipped to it.
	 *
	 * @param child
	 *            the child.
	 * @param g
	 *            the graphics context.
	 */
	protected void renderChild(Widget child, GraphicsContext g) {
		g.setTranslation(g.getTranslationX() + child.getX(), g.getTranslationY() + child.getY());
		g.intersectClip(0, 0, child.getWidth(), child.getHeight());
		child.renderContent(g, child.getContentWidth(), child.getContentHeight());
	}

	@Override
	void layOut(int x, int y, int width, int height) {
		super.layOut(x, y, width, height);
		layOutChildren(width, height);
	}

	@Override
	protected void renderContent(GraphicsContext g, int contentWidth, int contentHeight) {
		int translationX = g.getTranslationX();
		int translationY = g.getTranslationY();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (Widget child : getChildren()) {
			renderChild(child, g);
			g.setTranslation(translationX, translationY);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Lays out the children within the content.
	 *
	 * @param contentWidth
	 *            the width of the content.
	 * @param contentHeight
	 *            the height of the content.
	 */
	protected abstract void layOutChildren(int contentWidth, int contentHeight);

}
