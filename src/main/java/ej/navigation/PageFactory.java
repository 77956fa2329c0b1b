package ej.navigation;

import ej.annotation.Nullable;

/**
 * Creates the {@link Page} pages required by the {@link Navigator}. A page is created on each navigation to its
 * navigation key.
 */
public interface PageFactory {

	/**
	 * Creates the {@link Page} identified by the given navigation key.
	 *
	 * @param key
	 *            the navigation key identifying the page.
	 * @param argument
	 *            the argument passed to the navigation call (may be {@code null}).
	 * @return the {@link Page}, must not be {@code null}.
	 * @throws IllegalArgumentException
	 *             if no page is associated with the given navigation key.
	 */
	Page create(int key, @Nullable Object argument) throws IllegalArgumentException;

}
