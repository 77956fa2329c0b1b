/*
 * Stand-in for the platform's ej.microui.display.Display: a screen of 480x272 pixels held in memory.
 */
package ej.microui.display;

/**
 * The screen.
 */
public class Display {

	private static final int WIDTH = 480;
	private static final int HEIGHT = 272;
	private static final Display DISPLAY = new Display();

	private final GraphicsContext graphicsContext = new GraphicsContext(new int[WIDTH * HEIGHT], WIDTH, HEIGHT);

	private Display() {
		// one display
	}

	/**
	 * @return the display.
	 */
	public static Display getDisplay() {
		return DISPLAY;
	}

	/**
	 * @return the width of the display.
	 */
	public int getWidth() {
		return WIDTH;
	}

	/**
	 * @return the height of the display.
	 */
	public int getHeight() {
		return HEIGHT;
	}

	/**
	 * @return the graphics context drawing onto the display.
	 */
	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}

}
