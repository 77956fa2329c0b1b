/*
 * Stand-in for the platform's ej.mwt.Widget: bounds, and a lay-out and render of the whole desktop on each request.
 */
package ej.mwt;

import ej.annotation.Nullable;
import ej.microui.display.GraphicsContext;
import ej.mwt.util.Size;

/**
 * A rectangle of the user interface that renders its own content.
 */
public abstract class Widget {

	private int x;
	private int y;
	private int width;
	private int height;
	/** The container holding this widget, set by the container. */
	@Nullable
	Container parent;
	/** The desktop this widget is the root of, set by the desktop. */
	@Nullable
	Desktop desktop;

	/**
	 * Moves the widget within its parent, its size unchanged.
	 *
	 * @param x
	 *            the new x.
	 * @param y
	 *            the new y.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the x of the widget within its parent.
	 */
	public int getX() {
		return this.x;
	}

	/**
	 * @return the y of the widget within its parent.
	 */
	public int getY() {
		return this.y;
	}

	/**
	 * @return the width of the widget.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the height of the widget.
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * @return the width of the content, the whole widget here.
	 */
	public int getContentWidth() {
		return this.width;
	}

	/**
	 * @return the height of the content, the whole widget here.
	 */
	public int getContentHeight() {
		return this.height;
	}

	/**
	 * Returns the desktop of the root of this widget's tree.
	 *
	 * @return the desktop, or {@code null} when the tree is on none.
	 */
	@Nullable
	public Desktop getDesktop() {
		Widget root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root.desktop;
	}

	/**
	 * Lays out and renders the desktop at once, when it is shown.
	 */
	public void requestLayOut() {
		Desktop desktop = getDesktop();
		if (desktop != null) {
			desktop.layOut();
		}
	}

	/**
	 * Renders the desktop at once, when it is shown.
	 */
	public void requestRender() {
		Desktop desktop = getDesktop();
		if (desktop != null) {
			desktop.render();
		}
	}

	/**
	 * Sets the bounds of the widget and lays out what it holds.
	 */
	void layOut(int x, int y, int width, int height) {
		setPosition(x, y);
		this.width = width;
		this.height = height;
	}

	/**
	 * Computes the optimal size of the content.
	 *
	 * @param size
	 *            the available size on entry, the optimal size on exit.
	 */
	protected abstract void computeContentOptimalSize(Size size);

	/**
	 * Renders the content, with g translated to the widget and clipped to it.
	 *
	 * @param g
	 *            the graphics context.
	 * @param contentWidth
	 *            the width of the content.
	 * @param contentHeight
	 *            the height of the content.
	 */
	protected abstract void renderContent(GraphicsContext g, int contentWidth, int contentHeight);

}
