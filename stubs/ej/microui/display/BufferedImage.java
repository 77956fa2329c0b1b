/*
 * Stand-in for the platform's ej.microui.display.BufferedImage: an image whose pixels can be drawn into.
 */
package ej.microui.display;

/**
 * An image drawn through its own {@link GraphicsContext}.
 */
public class BufferedImage extends Image {

	private final GraphicsContext graphicsContext;

	/**
	 * Creates a black image.
	 *
	 * @param width
	 *            the width of the image.
	 * @param height
	 *            the height of the image.
	 */
	public BufferedImage(int width, int height) {
		super(width, height);
		this.graphicsContext = new GraphicsContext(this.pixels, width, height);
	}

	/**
	 * @return the graphics context drawing into the image.
	 */
	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}

	/**
	 * Releases the image; here its pixels are left to the garbage collector.
	 */
	public void close() {
		// nothing held beyond the Java heap
	}

}
