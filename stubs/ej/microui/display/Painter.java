/*
 * Stand-in for the platform's ej.microui.display.Painter: fills and blends pixels one by one.
 */
package ej.microui.display;

/**
 * Draws shapes and images with a {@link GraphicsContext}, translated and clipped.
 */
public class Painter {

	private Painter() {
		// static methods only
	}

	/**
	 * Fills a rectangle with the colour of the graphics context.
	 *
	 * @param g
	 *            the graphics context.
	 * @param x
	 *            the x of the rectangle.
	 * @param y
	 *            the y of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 */
	public static void fillRectangle(GraphicsContext g, int x, int y, int width, int height) {
		int color = g.getColor();
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				g.blendPixel(x + column, y + row, color, GraphicsContext.OPAQUE);
			}
		}
	}

	/**
	 * Draws an image, each of its pixels blended over the destination with the given alpha.
	 *
	 * @param g
	 *            the graphics context.
	 * @param image
	 *            the image.
	 * @param x
	 *            the x of the image's top left corner.
	 * @param y
	 *            the y of the image's top left corner.
	 * @param alpha
	 *            the opacity of the image, from 0 (transparent) to 255 (opaque).
	 */
	public static void drawImage(GraphicsContext g, Image image, int x, int y, int alpha) {
		int width = image.getWidth();
		for (int row = 0; row < image.getHeight(); row++) {
			for (int column = 0; column < width; column++) {
				g.blendPixel(x + column, y + row, image.pixels[row * width + column], alpha);
			}
		}
	}

}
