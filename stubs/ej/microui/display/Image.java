/*
 * Stand-in for the platform's ej.microui.display.Image: a rectangle of 0xRRGGBB pixels.
 */
package ej.microui.display;

/**
 * An image that can be drawn with {@link Painter#drawImage(GraphicsContext, Image, int, int, int)}.
 */
public class Image {

	private final int width;
	private final int height;
	final int[] pixels;

	Image(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/**
	 * @return the width of the image.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the height of the image.
	 */
	public int getHeight() {
		return this.height;
	}

}
