package ej.navigation.example;

import java.util.Arrays;

import ej.annotation.Nullable;
import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Painter;
import ej.mwt.Desktop;
import ej.mwt.Widget;
import ej.mwt.util.Size;
import ej.navigation.Navigator;
import ej.navigation.Page;

/**
 * A caller's part of the navigation: a desktop, a factory of three pages and a listener, then one navigation of each
 * kind, printing the history, the active key and the colour on the screen after each.
 */
public class NavigationExample {

	/** Key of the red home page. */
	public static final int HOME = 1;
	/** Key of the blue settings page. */
	public static final int SETTINGS = 2;
	/** Key of the page whose colour is the navigation argument. */
	public static final int COLOR = 3;

	private static final int RED = 0xff0000;
	private static final int BLUE = 0x0000ff;
	private static final int UNKNOWN_KEY = 99;

	private NavigationExample() {
		// main only
	}

	/**
	 * Runs the example.
	 *
	 * @param args
	 *            not used.
	 */
	public static void main(String[] args) {
		Navigator.initialize(new Desktop(), NavigationExample::createPage);
		Navigator navigator = Navigator.getInstance();
		navigator.addNavigationListener(
				(outgoing, incoming) -> System.out.println("navigation: " + outgoing + " -> " + incoming));

		navigator.navigateTo(HOME);
		printState("navigateTo(HOME)");
		navigator.navigateTo(SETTINGS);
		printState("navigateTo(SETTINGS)");
		navigator.navigateTo(COLOR, Integer.valueOf(0x00ff00));
		printState("navigateTo(COLOR, green)");
		navigator.navigateBackTo(SETTINGS);
		printState("navigateBackTo(SETTINGS)");
		navigator.replaceWith(COLOR, Integer.valueOf(0xffff00));
		printState("replaceWith(COLOR, yellow)");
		navigator.navigateBack();
		printState("navigateBack()");

		try {
			navigator.navigateBack();
		} catch (IllegalStateException e) {
			System.out.println("navigateBack() on the last page: " + e);
		}
		try {
			navigator.navigateTo(UNKNOWN_KEY);
		} catch (IllegalArgumentException e) {
			System.out.println("navigateTo(" + UNKNOWN_KEY + "): " + e);
		}
	}

	private static void printState(String step) {
		Navigator navigator = Navigator.getInstance();
		int color = Display.getDisplay().getGraphicsContext().readPixel(0, 0);
		System.out.println(step + ": history " + Arrays.toString(navigator.getHistoryKeys()) + ", active key "
				+ navigator.getActiveKey() + ", screen " + String.format("#%06x", Integer.valueOf(color)));
	}

	private static Page createPage(int key, @Nullable Object argument) {
		switch (key) {
		case HOME:
			return new ColorPage("home", RED);
		case SETTINGS:
			return new ColorPage("settings", BLUE);
		case COLOR:
			return new ColorPage("color", ((Integer) argument).intValue());
		default:
			throw new IllegalArgumentException("no page for key " + key);
		}
	}

	/**
	 * A page showing one colour.
	 */
	private static class ColorPage extends Page {

		private final String name;
		private final Widget content;

		ColorPage(String name, int color) {
			this.name = name;
			this.content = new ColorWidget(color);
		}

		@Override
		protected Widget getContent() {
			return this.content;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	/**
	 * A widget that fills all of itself with one colour.
	 */
	public static class ColorWidget extends Widget {

		private final int color;

		/**
		 * Creates the widget.
		 *
		 * @param color
		 *            its colour, as 0xRRGGBB.
		 */
		public ColorWidget(int color) {
			this.color = color;
		}

		@Override
		protected void computeContentOptimalSize(Size size) {
			// It takes whatever room it is given, which the size already holds.
		}

		@Override
		protected void renderContent(GraphicsContext g, int contentWidth, int contentHeight) {
			g.setColor(this.color);
			Painter.fillRectangle(g, 0, 0, contentWidth, contentHeight);
		}
	}
}
