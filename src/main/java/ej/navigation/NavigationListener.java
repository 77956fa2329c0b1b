package ej.navigation;

import ej.annotation.Nullable;

/**
 * Listener of the navigation events triggered by the {@link Navigator}.
 * <p>
 * Every listener is called on a successful navigation.
 */
public interface NavigationListener {

	/**
	 * Called after a successful navigation, once the lifecycle callbacks of the involved pages have been executed.
	 *
	 * @param outgoing
	 *            the page that has been exited, or {@code null} when this is the very first navigation.
	 * @param incoming
	 *            the page that has been entered.
	 */
	void onNavigation(@Nullable Page outgoing, Page incoming);

}
