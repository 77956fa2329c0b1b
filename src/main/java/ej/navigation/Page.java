package ej.navigation;

import ej.mwt.Widget;

/**
 * A simple <code>Page</code> to use in the {@link Navigator}.
 * <p>
 * A page content is kept by the {@link Page} object but laid-out into the {@link Navigator}. The {@link Page} insertion
 * and removal trigger onEntered()/onExited() callbacks.
 */
public abstract class Page {

	/**
	 * Returns the page content. The content is kept by the page but laid-out into a unique parent into the
	 * {@link Navigator}.
	 *
	 * @return the page content.
	 */
	protected abstract Widget getContent();

	/**
	 * Method called when the page is entered into the {@link Navigator}. (default implementation is empty)
	 */
	protected void onEntered() {
		// nothing to do by default
	}

	/**
	 * Method called when the page is exited from the {@link Navigator}. (default implementation is empty)
	 */
	protected void onExited() {
		// nothing to do by default
	}

}
