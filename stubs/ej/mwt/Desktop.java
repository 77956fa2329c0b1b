/*
 * Stand-in for the platform's ej.mwt.Desktop: lays its widget out on the whole display and renders it there.
 */
package ej.mwt;

import ej.annotation.Nullable;
import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.mwt.animation.Animator;

/**
 * The root of a widget tree, shown on the display.
 */
public class Desktop {

	private final Animator animator = new Animator();
	@Nullable
	private Widget widget;
	private boolean shown;

	/**
	 * Sets the root widget.
	 *
	 * @param widget
	 *            the widget.
	 */
	public void setWidget(Widget widget) {
		Widget previous = this.widget;
		if (previous != null) {
			previous.desktop = null;
		}
		widget.desktop = this;
		this.widget = widget;
	}

	/**
	 * @return the root widget, or {@code null} before one is set.
	 */
	@Nullable
	public Widget getWidget() {
		return this.widget;
	}

	/**
	 * Shows the desktop: lays its widget out on the whole display and renders it.
	 */
	public void requestShow() {
		this.shown = true;
		layOut();
	}

	/**
	 * @return the animator of this desktop.
	 */
	public Animator getAnimator() {
		return this.animator;
	}

	void layOut() {
		Widget widget = this.widget;
		if (this.shown && widget != null) {
			Display display = Display.getDisplay();
			widget.layOut(0, 0, display.getWidth(), display.getHeight());
			render();
		}
	}

	void render() {
		Widget widget = this.widget;
		if (this.shown && widget != null) {
			Display display = Display.getDisplay();
			GraphicsContext g = display.getGraphicsContext();
			g.setTranslation(0, 0);
			g.setClip(0, 0, display.getWidth(), display.getHeight());
			widget.renderContent(g, widget.getContentWidth(), widget.getContentHeight());
		}
	}

}
