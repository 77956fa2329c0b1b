package ej.navigation;

import ej.annotation.Nullable;
import ej.microui.MicroUI;
import ej.mwt.Desktop;
import ej.navigation.transition.Transition;
import ej.navigation.transition.TransitionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton navigation stack managing full-screen pages created by a {@link PageFactory}.
 *
 * The transitions between pages are delegated to the {@link Transition} class.
 * <p>
 * The navigation keys are integers (typically {@code static final int} constants) identifying the pages.
 * <p>
 * {@link #initialize(Desktop, PageFactory)} must be called at application start-up in order to plug the navigation into
 * the widget tree; the navigation operations otherwise throw an {@link IllegalStateException}.
 * <p>
 * The navigation is performed as follows:
 * <ul>
 * <li>first the incoming page is created by the {@link PageFactory}</li>
 * <li>then the outgoing page is exited and the incoming page entered, before the transition is run</li>
 * </ul>
 */
public class Navigator {

	/** Initial capacity of the listeners list. */
	private static final int INITIAL_LISTENERS_CAPACITY = 2;

	private static Navigator instance = new Navigator();

	/** Turned to {@code true} by {@link #initialize(Desktop, PageFactory)}. */
	private boolean initialized = false;
	@Nullable
	private Desktop desktop;
	@Nullable
	private PageFactory factory;
	@Nullable
	private NavigatorContainer container;
	@Nullable
	private NavigationHistory history;
	@Nullable
	private List<NavigationListener> listeners;
	@Nullable
	private Transition defaultTransition;

	/** {@code true} while a navigation is being performed, used to guard against reentrant navigations. */
	private boolean dispatching;

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Navigator() {
		// nothing to do
	}

	/**
	 * Gets the instance of the singleton.
	 *
	 * @return the unique instance of this singleton.
	 */
	public static Navigator getInstance() {
		return instance;
	}

	/**
	 * Plugs the navigation into the given {@link Desktop} by installing the {@link NavigatorContainer} as its content
	 * and then initializing the empty stack.
	 * <p>
	 * This method must be called once at application start-up, before any navigation operation is performed.
	 *
	 * @param desktop
	 *            the {@link Desktop} the navigation is displayed into (must not be {@code null}).
	 * @param factory
	 *            the {@link PageFactory} to associate with this navigation (must not be {@code null}).
	 */
	public static void initialize(Desktop desktop, PageFactory factory) {
		// The fields stay null until this call; every public operation checks the initialized flag
		// before dereferencing them.
		instance.desktop = desktop;
		instance.factory = factory;
		// A second call replaces the container, history and listeners with new, empty ones.
		instance.container = new NavigatorContainer();
		instance.history = new NavigationHistory();
		instance.listeners = new ArrayList<>(INITIAL_LISTENERS_CAPACITY);
		instance.defaultTransition = Transition.IMMEDIATE;
		desktop.setWidget(instance.container);
		// This is set last, so the other fields are assigned before any operation passes the
		// check.
		instance.initialized = true;
	}

	/**
	 * Asserts that {@link #initialize(Desktop, PageFactory)} has been called.
	 *
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	private void checkInitialization() throws IllegalStateException {
		if (!initialized) {
			throw new IllegalStateException("Navigator is not initialized");
		}
	}

	/**
	 * Navigates to the page registered with the given navigation key, applying the default transition.
	 *
	 * @param key
	 *            the navigation key of the page.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void navigateTo(int key) {
		checkInitialization();
		navigateTo(key, null, this.defaultTransition);
	}

	/**
	 * Navigates to the page registered with the given navigation key, applying the given transition.
	 *
	 * @param key
	 *            the navigation key of the page.
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void navigateTo(int key, Transition transition) {
		checkInitialization();
		navigateTo(key, null, transition);
	}

	/**
	 * Navigates to the page registered with the given navigation key, applying the default transition and an argument.
	 *
	 * @param key
	 *            the navigation key of the page.
	 * @param argument
	 *            the argument passed to the page factory.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void navigateTo(int key, @Nullable Object argument) {
		checkInitialization();
		navigateTo(key, argument, this.defaultTransition);
	}

	/**
	 * Navigates to the page registered with the given navigation key, applying the given transition and an argument.
	 *
	 * @param key
	 *            the navigation key of the page.
	 * @param argument
	 *            the argument passed to the page factory.
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void navigateTo(int key, @Nullable Object argument, Transition transition) {
		checkInitialization();
		checkTransition(transition);
		// A request made from a page callback or a listener during a navigation is queued instead
		// of nested. The initialization and transition checks have already run, so those errors
		// still reach the caller. History errors (an unknown key, or no page to go back to) only
		// surface when the queued command runs.
		if (dispatching) {
			deferNavigation(DeferredNavigation.NAVIGATE_TO, key, argument, transition);
			return;
		}
		// The page is created before the history is touched, so a factory exception leaves the
		// history unchanged.
		Page incoming = createPage(key, argument);
		NavigationHistory history = this.history;
		if (history.isEmpty()) {
			history.push(key, incoming);
			performFirstNavigation(incoming);
		} else {
			// The outgoing page is read before the push, because the push changes which entry is
			// active.
			Page outgoing = history.getActivePage();
			// The history already names the incoming page as active when its callbacks and the
			// listeners run.
			history.push(key, incoming);
			performNavigation(outgoing, incoming, transition);
		}
	}

	/**
	 * Navigates back in the history stack, applying the default transition.
	 *
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized or if there is no page to which to navigate back.
	 */
	public void navigateBack() {
		checkInitialization();
		navigateBack(this.defaultTransition);
	}

	/**
	 * Navigates back in the history stack, applying the given transition.
	 *
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized or if there is no page to which to navigate back.
	 */
	public void navigateBack(Transition transition) {
		checkInitialization();
		checkTransition(transition);
		if (dispatching) {
			deferNavigation(DeferredNavigation.NAVIGATE_BACK, 0, null, transition);
			return;
		}
		NavigationHistory history = this.history;
		// This throws IllegalStateException with fewer than two entries, before any page or
		// callback is involved.
		Page outgoing = history.popActive();
		Page incoming = history.getActivePage();
		performNavigation(outgoing, incoming, transition);
	}

	/**
	 * Navigates back in the history stack to the most recent entry carrying the given navigation key, applying the
	 * default transition. The entries above the target are removed.
	 *
	 * @param key
	 *            the navigation key to which to navigate back.
	 * @throws IllegalArgumentException
	 *             if no entry carrying {@code key} is found below the active one.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void navigateBackTo(int key) {
		checkInitialization();
		navigateBackTo(key, this.defaultTransition);
	}

	/**
	 * Navigates back in the history stack to the most recent entry carrying the given navigation key, applying the
	 * given transition. The entries above the target are removed.
	 *
	 * @param key
	 *            the navigation key to which to navigate back.
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 * @throws IllegalArgumentException
	 *             if no entry carrying {@code key} is found below the active one.
	 */
	public void navigateBackTo(int key, Transition transition) {
		checkInitialization();
		checkTransition(transition);
		if (dispatching) {
			deferNavigation(DeferredNavigation.NAVIGATE_BACK_TO, key, null, transition);
			return;
		}
		NavigationHistory history = this.history;
		// This throws IllegalArgumentException when the key is only on the active entry or absent.
		// In that case the history is left unchanged.
		Page outgoing = history.truncateTo(key);
		Page incoming = history.getActivePage();
		performNavigation(outgoing, incoming, transition);
	}

	/**
	 * Replaces the currently active page with the page registered with the given navigation key, applying the default
	 * transition and no argument.
	 *
	 * @param key
	 *            the navigation key of the replacement page.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void replaceWith(int key) {
		checkInitialization();
		replaceWith(key, null, this.defaultTransition);
	}

	/**
	 * Replaces the currently active page with the page registered with the given navigation key, applying the given
	 * transition and no argument.
	 *
	 * @param key
	 *            the navigation key of the replacement page.
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void replaceWith(int key, Transition transition) {
		checkInitialization();
		replaceWith(key, null, transition);
	}

	/**
	 * Replaces the currently active page with the page registered with the given navigation key, applying the default
	 * transition and an argument.
	 *
	 * @param key
	 *            the navigation key of the replacement page.
	 * @param argument
	 *            the argument passed to the page factory.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void replaceWith(int key, @Nullable Object argument) {
		checkInitialization();
		replaceWith(key, argument, this.defaultTransition);
	}

	/**
	 * Replaces the currently active page with the page registered with the given navigation key, applying the given
	 * transition and an argument.
	 * <p>
	 * Replacing lets the replacement page take over the active entry of the history while the history stack size is
	 * unchanged, unlike {@link #navigateTo(int)} which appends a new entry. The replaced page is
	 * {@link Page#onExited() exited} and the replacement page, {@link PageFactory#create(int, Object) created} by the
	 * factory, is {@link Page#onEntered() entered}. When the history is empty, the replacement page is simply pushed
	 * as the first page.
	 *
	 * @param key
	 *            the navigation key of the replacement page, becoming the active navigation key.
	 * @param argument
	 *            the argument passed to the page factory.
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void replaceWith(int key, @Nullable Object argument, Transition transition) {
		checkInitialization();
		checkTransition(transition);
		if (dispatching) {
			deferNavigation(DeferredNavigation.REPLACE_WITH, key, argument, transition);
			return;
		}
		Page incoming = createPage(key, argument);
		NavigationHistory history = this.history;
		// On an empty history a replacement acts as the first navigation: the page is pushed and
		// the transition is not used.
		if (history.isEmpty()) {
			history.push(key, incoming);
			performFirstNavigation(incoming);
			return;
		}
		// The stack size stays the same: only the active entry's key and page change.
		Page outgoing = history.replaceActiveWith(key, incoming);
		performNavigation(outgoing, incoming, transition);
	}

	/**
	 * Returns the {@link Page} currently displayed.
	 *
	 * @return the active page.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized or if the history is empty.
	 */
	public Page getActivePage() {
		checkInitialization();
		NavigationHistory history = this.history;
		if (history.isEmpty()) {
			throw new IllegalStateException();
		}
		return history.getActivePage();
	}

	/**
	 * Returns the navigation key of the active page.
	 *
	 * @return the active navigation key.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized or if the history is empty.
	 */
	public int getActiveKey() {
		checkInitialization();
		NavigationHistory history = this.history;
		if (history.isEmpty()) {
			throw new IllegalStateException();
		}
		return history.getActiveKey();
	}

	/**
	 * Returns a snapshot of the current history of navigation {@link Page}.
	 *
	 * @return the current history of navigation pages.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public List<Page> getHistory() {
		checkInitialization();
		// A new list is returned each time, so callers may keep or modify it without affecting the
		// navigation.
		return history.snapshotPages();
	}

	/**
	 * Returns a snapshot of the current history of navigation keys, ordered from the bottom of the stack to the active
	 * one.
	 *
	 * @return the current history of navigation keys.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public int[] getHistoryKeys() {
		checkInitialization();
		return history.snapshotKeys();
	}

	/**
	 * Sets the {@link Transition} used when no specific transition is provided for a navigation or a replacement.
	 *
	 * @param transition
	 *            the transition to use (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code transition} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void setTransition(Transition transition) {
		checkInitialization();
		checkTransition(transition);
		this.defaultTransition = transition;
	}

	/**
	 * Adds a {@link NavigationListener} notified on every successful navigation.
	 *
	 * @param listener
	 *            the listener to add (must not be {@code null}).
	 * @throws NullPointerException
	 *             if {@code listener} is {@code null}.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void addNavigationListener(NavigationListener listener) {
		checkInitialization();
		if (listener == null) {
			throw new NullPointerException();
		}
		List<NavigationListener> listeners = this.listeners;
		// Duplicates are ignored, so a listener added twice is notified only once per navigation.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a previously added {@link NavigationListener}.
	 *
	 * @param listener
	 *            the listener to remove.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	public void removeNavigationListener(NavigationListener listener) {
		checkInitialization();
		// Removing a listener that was never added does nothing.
		listeners.remove(listener);
	}

	/**
	 * Returns the {@link NavigatorContainer} displaying the active page.
	 *
	 * @return the navigation container.
	 * @throws IllegalStateException
	 *             if the navigation has not been initialized.
	 */
	NavigatorContainer getContainer() {
		checkInitialization();
		return this.container;
	}

	private static void checkTransition(Transition transition) {
		if (transition == null) {
			throw new NullPointerException();
		}
	}

	private Page createPage(int key, @Nullable Object argument) {
		Page page = this.factory.create(key, argument);
		// A null page is rejected before it reaches the history, so every entry always holds a
		// page.
		if (page == null) {
			throw new NullPointerException();
		}
		return page;
	}

	/**
	 * Performs the first navigation: the initial page is entered with no outgoing page.
	 */
	private void performFirstNavigation(Page incoming) {
		// The flag is reset in finally, so an exception from a page or a listener does not leave
		// later navigations queued forever.
		this.dispatching = true;
		try {
			NavigatorContainer container = this.container;
			// The container is emptied and shows only this page. There is no outgoing page, so no
			// transition runs and listeners receive null as the outgoing page.
			container.showFirst(incoming.getContent());
			this.desktop.requestShow();
			incoming.onEntered();
			notifyListeners(null, incoming);
		} finally {
			this.dispatching = false;
		}
	}

	/**
	 * Performs a navigation between an outgoing and an incoming page, delegating the visual animation to the given
	 * transition.
	 */
	private void performNavigation(@Nullable Page outgoing, Page incoming, Transition transition) {
		this.dispatching = true;
		try {
			NavigatorContainer container = this.container;
			// If the previous transition is still running, it is completed first. This keeps at
			// most two pages in the container: the current page and the new one.
			if (container.isTransitionActive()) {
				container.snapToEnd();
			}

			// lay out both pages, then let the transition drive their positions
			container.beginTransition(incoming.getContent());

			// Lifecycle: the outgoing page is exited while the stack is already consistent.
			if (outgoing != null) {
				outgoing.onExited();
			}
			incoming.onEntered();

			// The listeners are notified before the transition is run.
			notifyListeners(outgoing, incoming);

			// This runs last and inside the flag. A navigation requested by the transition itself
			// is therefore deferred too.
			transition.run(container, new ContainerTransitionListener(container));
		} finally {
			this.dispatching = false;
		}
	}

	/**
	 * Defers a navigation requested while another one is being performed: the corresponding
	 * {@link DeferredNavigation} command is serialized through {@link MicroUI#callSerially(Runnable)}, performed once
	 * the current navigation has completed.
	 *
	 * @param operation
	 *            the operation to perform, one of the {@code DeferredNavigation} constants.
	 * @param key
	 *            the key (unused by the navigate back operation).
	 * @param argument
	 *            the argument, used by the navigate to and replace operations (unused otherwise).
	 * @param transition
	 *            the transition to apply (must not be {@code null}).
	 */
	private void deferNavigation(int operation, int key, @Nullable Object argument, Transition transition) {
		MicroUI.callSerially(new DeferredNavigation(this, operation, key, argument, transition));
	}

	private void notifyListeners(@Nullable Page outgoing, Page incoming) {
		List<NavigationListener> listeners = this.listeners;
		int size = listeners.size();
		// The listeners are copied to an array first, so a listener that adds or removes listeners
		// during notification does not disturb this loop. Such changes apply from the next
		// navigation.
		NavigationListener[] snapshot = listeners.toArray(new NavigationListener[size]);
		for (int i = 0; i < size; i++) {
			snapshot[i].onNavigation(outgoing, incoming);
		}
	}

	/**
	 * {@link TransitionListener} that finishes the transition of the {@link NavigatorContainer} at its end.
	 */
	private static final class ContainerTransitionListener implements TransitionListener {

		private final NavigatorContainer container;

		/**
		 * The listener keeps the container that ran the transition and ends the transition on it
		 * when notified.
		 */
		ContainerTransitionListener(NavigatorContainer container) {
			this.container = container;
		}

		@Override
		public void onTransitionEnd() {
			this.container.finishTransition();
		}
	}

	/**
	 * A deferred navigation command, requested while a navigation is being performed.
	 */
	private static final class DeferredNavigation implements Runnable {

		/**
		 * The operation codes are only read by run; any other value is ignored.
		 */
		private static final int NAVIGATE_TO = 0;
		private static final int NAVIGATE_BACK = 1;
		private static final int NAVIGATE_BACK_TO = 2;
		private static final int REPLACE_WITH = 3;

		private final Navigator navigator;
		private final int operation;
		private final int key;
		@Nullable
		private final Object argument;
		private final Transition transition;

		DeferredNavigation(Navigator navigator, int operation, int key, @Nullable Object argument,
				Transition transition) {
			this.navigator = navigator;
			this.operation = operation;
			this.key = key;
			this.argument = argument;
			this.transition = transition;
		}

		@Override
		public void run() {
			switch (this.operation) {
			case NAVIGATE_TO:
				// The command goes through the public method again, so all checks run again. If
				// another navigation is in progress at that moment, the command is deferred once
				// more.
				this.navigator.navigateTo(this.key, this.argument, this.transition);
				break;
			case NAVIGATE_BACK:
				this.navigator.navigateBack(this.transition);
				break;
			case NAVIGATE_BACK_TO:
				this.navigator.navigateBackTo(this.key, this.transition);
				break;
			case REPLACE_WITH:
				this.navigator.replaceWith(this.key, this.argument, this.transition);
				break;
			default:
				// unknown operation, ignored
				break;
			}
		}
	}
}
