/*
 * Stand-in for the platform's ej.microui.display.GraphicsContext: draws into an int[] of 0xRRGGBB pixels.
 */
package ej.microui.display;

/**
 * Draws into the pixels of the display or of an image, through a translation and a clip.
 */
public class GraphicsContext {

	/** The alpha of a fully opaque drawing. */
	static final int OPAQUE = 255;

	private final int[] pixels;
	private final int width;
	private final int height;
	private int color;
	private int translationX;
	private int translationY;
	/** The clip, in the pixels' own coordinates. */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	GraphicsContext(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
		this.clipWidth = width;
		this.clipHeight = height;
	}

	/**
	 * Sets the colour of the next drawings.
	 *
	 * @param color
	 *            the colour, as 0xRRGGBB.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	int getColor() {
		return this.color;
	}

	/**
	 * Reads the colour of a pixel.
	 *
	 * @param x
	 *            the x coordinate, translated.
	 * @param y
	 *            the y coordinate, translated.
	 * @return the colour, as 0xRRGGBB.
	 */
	public int readPixel(int x, int y) {
		return this.pixels[(y + this.translationY) * this.width + x + this.translationX];
	}

	/**
	 * Sets the translation of the next drawings.
	 *
	 * @param x
	 *            the x translation.
	 * @param y
	 *            the y translation.
	 */
	public void setTranslation(int x, int y) {
		this.translationX = x;
		this.translationY = y;
	}

	/**
	 * @return the x translation.
	 */
	public int getTranslationX() {
		return this.translationX;
	}

	/**
	 * @return the y translation.
	 */
	public int getTranslationY() {
		return this.translationY;
	}

	/**
	 * Sets the clip, in the current translation's coordinates.
	 *
	 * @param x
	 *            the x of the clip.
	 * @param y
	 *            the y of the clip.
	 * @param width
	 *            the width of the clip.
	 * @param height
	 *            the height of the clip.
	 */
	public void setClip(int x, int y, int width, int height) {
		this.clipX = x + this.translationX;
		this.clipY = y + this.translationY;
		this.clipWidth = width;
		this.clipHeight = height;
	}

	/**
	 * Reduces the clip to its intersection with the given rectangle, in the current translation's coordinates.
	 *
	 * @param x
	 *            the x of the rectangle.
	 * @param y
	 *            the y of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 */
	public void intersectClip(int x, int y, int width, int height) {
		int left = Math.max(this.clipX, x + this.translationX);
		int top = Math.max(this.clipY, y + this.translationY);
		int right = Math.min(this.clipX + this.clipWidth, x + this.translationX + width);
		int bottom = Math.min(this.clipY + this.clipHeight, y + this.translationY + height);
		this.clipX = left;
		this.clipY = top;
		this.clipWidth = Math.max(0, right - left);
		this.clipHeight = Math.max(0, bottom - top);
	}

	/**
	 * @return the x of the clip, in the current translation's coordinates.
	 */
	public int getClipX() {
		return this.clipX - this.translationX;
	}

	/**
	 * @return the y of the clip, in the current translation's coordinates.
	 */
	public int getClipY() {
		return this.clipY - this.translationY;
	}

	/**
	 * @return the width of the clip.
	 */
	public int getClipWidth() {
		return this.clipWidth;
	}

	/**
	 * @return the height of the clip.
	 */
	public int getClipHeight() {
		return this.clipHeight;
	}

	/**
	 * Blends a colour over one pixel, when it lies in the clip and the pixels.
	 */
	void blendPixel(int x, int y, int color, int alpha) {
		int pixelX = x + this.translationX;
		int pixelY = y + this.translationY;
		if (pixelX < Math.max(0, this.clipX) || pixelX >= Math.min(this.width, this.clipX + this.clipWidth)
				|| pixelY < Math.max(0, this.clipY) || pixelY >= Math.min(this.height, this.clipY + this.clipHeight)) {
			return;
		}
		int index = pixelY * this.width + pixelX;
		if (alpha == OPAQUE) {
			// The blend below would give the colour itself.
			this.pixels[index] = color;
			return;
		}
		int blended = 0;
		// Each channel of 8 bits is mixed on its own: color * alpha + destination * (255 - alpha).
		for (int shift = 0; shift < 24; shift += 8) {
			int source = (color >> shift) & 0xff;
			int destination = (this.pixels[index] >> shift) & 0xff;
			blended |= ((source * alpha + destination * (OPAQUE - alpha)) / OPAQUE) << shift;
		}
		this.pixels[index] = blended;
	}

}
