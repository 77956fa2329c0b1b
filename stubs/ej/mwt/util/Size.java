/*
 * Stand-in for the platform's ej.mwt.util.Size.
 */
package ej.mwt.util;

/**
 * A width and a height, as a widget's optimal size.
 */
public class Size {

	private int width;
	private int height;

	/**
	 * Creates a size.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public Size(int width, int height) {
		setSize(width, height);
	}

	/**
	 * Sets the width and the height.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
