/*
 * Drives the shared Navigator as a caller would and checks the result three ways: the history
 * keys, an ordered log of page and listener events, and pixels read back from the display. Before
 * each test, setUp initializes the navigator with a new desktop, with createPage as the factory
 * and with a listener that logs notifications. Pages are TestPage instances that log their entry
 * and exit and may run an action from onEntered. Two fields make the factory throw or return null.
 * Tests that watch animations or deferred navigations read their state on the UI thread through
 * onUiThread and waitFor.
 */
package ej.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import ej.annotation.Nullable;
import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.mwt.Desktop;
import ej.mwt.Widget;
import ej.navigation.example.NavigationExample.ColorWidget;
import ej.navigation.transition.Transition;
import ej.navigation.transition.TransitionContext;
import ej.navigation.transition.TransitionListener;

/**
 * The navigation run as a caller runs it, and the rules it rests on.
 */
public class NavigatorTest {

	/**
	 * Used both to expect full-screen content and to pick edge pixels such as WIDTH - 1.
	 */
	private static final int WIDTH = Display.getDisplay().getWidth();
	private static final int HEIGHT = Display.getDisplay().getHeight();
	/** The colour of each page, by key: 1 red, 2 green, 3 blue, 4 white. */
	private static final int[] COLORS = { 0, 0xff0000, 0x00ff00, 0x0000ff, 0xffffff };

	/**
	 * getInstance gives one shared navigator, so each test depends on setUp calling initialize
	 * with this test's desktop and factory.
	 */
	private final Navigator navigator = Navigator.getInstance();
	private final Desktop desktop = new Desktop();
	/** What happened, in order: "create:key:argument", "exit:key", "enter:key", "notify:outgoing>incoming". */
	private final List<String> events = new ArrayList<>();
	/** What a page does when entered, by key. */
	private final Map<Integer, Runnable> onEntered = new HashMap<>();
	/**
	 * Ends at once and counts its runs, so a test can check that each navigation given this
	 * transition ran it once.
	 */
	private final CountingTransition counting = new CountingTransition();
	/**
	 * When set, createPage logs the creation and then throws this exception, so a test can check
	 * that a failing factory leaves the history as it was.
	 */
	@Nullable
	private RuntimeException factoryFailure;
	private boolean factoryReturnsNull;

	@Before
	public void setUp() {
		// Every page creation goes through createPage, which logs it and applies the failure
		// switches.
		Navigator.initialize(this.desktop, this::createPage);
		this.navigator.addNavigationListener(
				(outgoing, incoming) -> this.events.add("notify:" + outgoing + ">" + incoming));
	}

	@Test
	public void startShowsTheFirstPageOnTheWholeScreen() {
		// The first navigation has no outgoing page, so the listener receives null as the outgoing
		// page.
		this.navigator.navigateTo(1);
		assertSame(this.navigator.getContainer(), this.desktop.getWidget());
		Widget content = this.navigator.getActivePage().getContent();
		assertEquals(WIDTH, content.getWidth());
		assertEquals(HEIGHT, content.getHeight());
		assertScreen(COLORS[1], 0, 0);
		assertScreen(COLORS[1], WIDTH - 1, HEIGHT - 1);
		assertEvents("create:1:null", "enter:1", "notify:null>1");
	}

	@Test
	public void forwardInEachForm() {
		// navigateThrough clears the log, so only the events of the next navigation remain.
		navigateThrough(1);
		this.navigator.navigateTo(2, "argument");
		assertEvents("create:2:argument", "exit:1", "enter:2", "notify:1>2");
		assertKeys(1, 2);
		assertScreen(COLORS[2], 0, 0);
		// Both overloads that take a transition use it, so two navigations give two runs.
		this.navigator.navigateTo(3, this.counting);
		this.navigator.navigateTo(4, "last", this.counting);
		assertKeys(1, 2, 3, 4);
		assertTrue(this.events.contains("create:4:last"));
		assertEquals(2, this.counting.runs);
	}

	@Test
	public void backEntersThePageBelow() {
		navigateThrough(1, 2, 3);
		this.navigator.navigateBack();
		assertEvents("exit:3", "enter:2", "notify:3>2");
		assertKeys(1, 2);
		assertScreen(COLORS[2], 0, 0);
		// A transition given to navigateBack also runs once.
		this.navigator.navigateBack(this.counting);
		assertKeys(1);
		assertScreen(COLORS[1], 0, 0);
		assertEquals(1, this.counting.runs);
	}

	@Test
	public void backToTheMostRecentEntryBelowTheTop() {
		// The history is 1, 2, 3, 2 and its top is already key 2, so navigateBackTo(2) must skip
		// the top and land on the entry at index 1, dropping key 3 and the top.
		navigateThrough(1, 2, 3, 2);
		List<Page> pages = this.navigator.getHistory();
		this.navigator.navigateBackTo(2);
		assertKeys(1, 2);
		assertSame(pages.get(1), this.navigator.getActivePage());
		// No create event appears: going back re-enters the page object already kept in the
		// history instead of asking the factory for a new one.
		assertEvents("exit:2", "enter:2", "notify:2>2");
		this.navigator.navigateBackTo(1, this.counting);
		assertKeys(1);
		assertScreen(COLORS[1], 0, 0);
		assertEquals(1, this.counting.runs);
	}

	@Test
	public void backOnAShortHistoryOrToAKeyNotBelowTheTopThrowsAndKeepsTheHistory() {
		// Going back needs at least two entries, so an empty history and a one-entry history both
		// throw.
		assertThrows(IllegalStateException.class, this.navigator::navigateBack);
		navigateThrough(1);
		assertThrows(IllegalStateException.class, this.navigator::navigateBack);
		assertKeys(1);
		navigateThrough(2);
		// With history 1, 2, key 2 is only the top and key 3 is absent, so neither lies below the
		// top.
		assertThrows(IllegalArgumentException.class, () -> this.navigator.navigateBackTo(2));
		assertThrows(IllegalArgumentException.class, () -> this.navigator.navigateBackTo(3));
		assertKeys(1, 2);
		// No event is logged, because each failure throws before any page is created, exited or
		// entered.
		assertEvents();
	}

	@Test
	public void replaceTakesTheActiveEntry() {
		// On an empty history, replaceWith acts like a first navigation.
		this.navigator.replaceWith(1);
		assertKeys(1);
		assertEvents("create:1:null", "enter:1", "notify:null>1");
		this.events.clear();
		this.navigator.replaceWith(2, "argument");
		assertKeys(2);
		assertEvents("create:2:argument", "exit:1", "enter:2", "notify:1>2");
		assertScreen(COLORS[2], 0, 0);
		this.navigator.replaceWith(3, this.counting);
		this.navigator.replaceWith(4, "last", this.counting);
		assertKeys(4);
		assertEquals(2, this.counting.runs);
	}

	@Test
	public void queriesGiveSnapshotsThatLaterNavigationsLeaveAlone() {
		// With no active page, both queries throw instead of returning a value.
		assertThrows(IllegalStateException.class, this.navigator::getActivePage);
		assertThrows(IllegalStateException.class, this.navigator::getActiveKey);
		navigateThrough(1, 2);
		List<Page> pages = this.navigator.getHistory();
		int[] keys = this.navigator.getHistoryKeys();
		assertEquals(2, this.navigator.getActiveKey());
		assertSame(pages.get(1), this.navigator.getActivePage());
		// These two navigations change the history, yet the list and the array taken earlier must
		// still read 1, 2.
		this.navigator.navigateTo(3);
		this.navigator.navigateBackTo(1);
		assertEquals("[1, 2]", pages.toString());
		assertArrayEquals(new int[] { 1, 2 }, keys);
	}

	@Test
	public void listenersAreToldOnceUntilRemoved() {
		List<String> told = new ArrayList<>();
		// The same listener is added twice, but the expected log has one entry per navigation;
		// after removal, navigateBack adds nothing.
		NavigationListener listener = (outgoing, incoming) -> told.add(outgoing + ">" + incoming);
		this.navigator.addNavigationListener(listener);
		this.navigator.addNavigationListener(listener);
		navigateThrough(1, 2);
		this.navigator.removeNavigationListener(listener);
		this.navigator.navigateBack();
		assertEquals(Arrays.asList("null>1", "1>2"), told);
		assertThrows(NullPointerException.class, () -> this.navigator.addNavigationListener(null));
	}

	@Test
	public void theDefaultTransitionRunsWhenNoneIsGiven() {
		navigateThrough(1, 2);
		// IMMEDIATE, the default, leaves the incoming content alone at (0,0).
		Widget content = this.navigator.getActivePage().getContent();
		assertArrayEquals(new Widget[] { content }, this.navigator.getContainer().getChildren());
		assertEquals(0, content.getX());
		assertEquals(0, content.getY());
		// After setTransition, each of the four navigation kinds run without an explicit
		// transition uses the new default, so runs reaches 4.
		this.navigator.setTransition(this.counting);
		this.navigator.navigateTo(3);
		this.navigator.navigateBack();
		this.navigator.navigateBackTo(1);
		this.navigator.replaceWith(4);
		assertEquals(4, this.counting.runs);
		assertThrows(NullPointerException.class, () -> this.navigator.setTransition(null));
	}

	@Test
	public void slideShowsBothPagesWherePlacedThenTheIncomingAlone() throws Exception {
		navigateThrough(1);
		// For example, with a 480-pixel width the step is 30, so the slide takes 16 frames.
		SlideTransition slide = new SlideTransition(WIDTH / 16);
		this.navigator.navigateTo(2, slide);
		// The outgoing page sits at -offset, so its last column is WIDTH - offset - 1, and the
		// incoming page starts at WIDTH - offset; with offset 30 and width 480 that is 449 red,
		// then 450 green.
		waitFor(() -> {
			int offset = slide.offset;
			// Skips the state before the first frame and after the end, when only one page is on
			// screen.
			if (offset == 0 || slide.ended) {
				return Boolean.FALSE;
			}
			assertScreen(COLORS[1], WIDTH - offset - 1, HEIGHT / 2);
			assertScreen(COLORS[2], WIDTH - offset, HEIGHT / 2);
			return Boolean.TRUE;
		});
		waitFor(() -> Boolean.valueOf(slide.ended));
		Widget content = this.navigator.getActivePage().getContent();
		assertArrayEquals(new Widget[] { content }, this.navigator.getContainer().getChildren());
		assertEquals(0, content.getX());
		assertEquals(0, content.getY());
		assertScreen(COLORS[2], 0, 0);
		assertScreen(COLORS[2], WIDTH - 1, HEIGHT / 2);
	}

	@Test
	public void navigationDuringATransitionBringsItToItsEnd() throws Exception {
		navigateThrough(1);
		// A step of 1 makes the slide last WIDTH frames, long enough to interrupt it.
		SlideTransition slide = new SlideTransition(1);
		this.navigator.navigateTo(2, slide);
		waitFor(() -> Boolean.valueOf(slide.ticks > 0));
		// The navigation and the tick count run in one UI task, so no frame can fall between them.
		int ticks = onUiThread(() -> {
			this.navigator.navigateTo(3);
			return Integer.valueOf(slide.ticks);
		}).intValue();
		// If the slide were still animating, ticks would grow during this pause.
		Thread.sleep(100);
		assertEquals(ticks, onUiThread(() -> Integer.valueOf(slide.ticks)).intValue());
		Widget content = this.navigator.getActivePage().getContent();
		assertArrayEquals(new Widget[] { content }, this.navigator.getContainer().getChildren());
		assertScreen(COLORS[3], 0, 0);
		assertScreen(COLORS[3], WIDTH - 1, HEIGHT / 2);
	}

	@Test
	public void fadeBlendsTheIncomingPageOverTheOutgoingOne() {
		navigateThrough(1);
		Widget[] contents = new Widget[2];
		// The listener is kept so the test itself decides when the fade ends.
		TransitionListener[] end = new TransitionListener[1];
		this.navigator.navigateTo(3, new Transition() {
			@Override
			public void run(TransitionContext context, TransitionListener listener) {
				contents[0] = context.getOutgoingContent();
				contents[1] = context.getIncomingContent();
				// Placed away from the origin first, so the snapshot must still hold the whole page.
				context.positionContents(0, 0, WIDTH / 2, 0);
				context.blendIncoming(128);
				end[0] = listener;
			}
		});
		List<Page> pages = this.navigator.getHistory();
		assertSame(pages.get(0).getContent(), contents[0]);
		assertSame(pages.get(1).getContent(), contents[1]);
		// This point is left of the incoming page placed at WIDTH / 2, so only the outgoing red
		// shows there.
		assertScreen(COLORS[1], WIDTH / 2 - 1, HEIGHT / 2);
		// Half of 255 is not a whole number, so each mixed channel may come out as 0x7f or 0x80;
		// the delta of 1 accepts both.
		int pixel = Display.getDisplay().getGraphicsContext().readPixel(WIDTH - 1, HEIGHT / 2);
		// Blue at 128 over red: half of each, no green.
		assertEquals(0x80, pixel >> 16, 1);
		assertEquals(0, (pixel >> 8) & 0xff);
		assertEquals(0x80, pixel & 0xff, 1);
		// Ending by hand must leave the incoming content alone in the container.
		end[0].onTransitionEnd();
		assertScreen(COLORS[3], WIDTH / 2, HEIGHT / 2);
		assertArrayEquals(new Widget[] { contents[1] }, this.navigator.getContainer().getChildren());
	}

	@Test
	public void navigationsAskedDuringANavigationRunAfterItInOrder() throws Exception {
		navigateThrough(1);
		// Page 2 asks for page 3 from onEntered, and the listener asks for page 4 when it is told
		// about page 2.
		this.onEntered.put(Integer.valueOf(2), () -> this.navigator.navigateTo(3));
		this.navigator.addNavigationListener((outgoing, incoming) -> {
			if (((TestPage) incoming).key == 2) {
				this.navigator.navigateTo(4);
			}
		});
		// Right after navigateTo(2) returns on the UI thread the history is 1, 2, so the two
		// nested requests must wait until it is done.
		int[] keysAfterTheCall = onUiThread(() -> {
			this.navigator.navigateTo(2);
			return this.navigator.getHistoryKeys();
		});
		assertArrayEquals(new int[] { 1, 2 }, keysAfterTheCall);
		// This call comes after the deferred navigations, so they have run once it returns.
		onUiThread(() -> null);
		assertKeys(1, 2, 3, 4);
		// Page 3 comes before page 4 because enter is logged before notify, so the request from
		// onEntered is made first.
		assertEvents("create:2:null", "exit:1", "enter:2", "notify:1>2", "create:3:null", "exit:2", "enter:3",
				"notify:2>3", "create:4:null", "exit:3", "enter:4", "notify:3>4");
	}

	@Test
	public void operationsBeforeInitializeThrow() throws Exception {
		// A fresh copy of the classes holds a navigator that was never initialized.
		URL classes = Navigator.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent makes the loader define Navigator again, with its own static state that
		// nothing has initialized; reflection is needed because that class is not the Navigator
		// type of this file.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Object fresh = loader.loadClass(Navigator.class.getName()).getMethod("getInstance").invoke(null);
			Method navigateTo = fresh.getClass().getMethod("navigateTo", int.class);
			InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
					() -> navigateTo.invoke(fresh, Integer.valueOf(1)));
			// Method.invoke wraps the thrown exception, so the test checks its cause.
			assertTrue(thrown.getCause() instanceof IllegalStateException);
		}
	}

	@Test
	public void nullTransitionOrFailingFactoryThrowsAndKeepsTheHistory() {
		navigateThrough(1);
		// The cast picks the overload that takes a Transition, since a bare null would also match
		// the one that takes an argument object.
		assertThrows(NullPointerException.class, () -> this.navigator.navigateTo(2, (Transition) null));
		assertThrows(NullPointerException.class, () -> this.navigator.navigateBack(null));
		RuntimeException failure = new IllegalArgumentException();
		this.factoryFailure = failure;
		// The factory's own exception must come through unchanged.
		assertSame(failure, assertThrows(IllegalArgumentException.class, () -> this.navigator.navigateTo(2)));
		this.factoryFailure = null;
		this.factoryReturnsNull = true;
		assertThrows(NullPointerException.class, () -> this.navigator.replaceWith(2));
		assertKeys(1);
		// No exit event: the factory fails before the outgoing page is left, and the red page is
		// still on screen.
		assertFalse(this.events.contains("exit:1"));
		assertScreen(COLORS[1], 0, 0);
	}

	private Page createPage(int key, @Nullable Object argument) {
		// The creation is logged before any failure, so failed creations still appear in the log.
		this.events.add("create:" + key + ":" + argument);
		RuntimeException failure = this.factoryFailure;
		if (failure != null) {
			throw failure;
		}
		return this.factoryReturnsNull ? null : new TestPage(key);
	}

	private void navigateThrough(int... keys) {
		for (int key : keys) {
			this.navigator.navigateTo(key);
		}
		this.events.clear();
	}

	private void assertKeys(int... keys) {
		assertArrayEquals(keys, this.navigator.getHistoryKeys());
	}

	private void assertEvents(String... events) {
		assertEquals(Arrays.asList(events), this.events);
	}

	/**
	 * Compares hex strings, so a failure shows both colours as 0xRRGGBB text.
	 */
	private static void assertScreen(int color, int x, int y) {
		int pixel = Display.getDisplay().getGraphicsContext().readPixel(x, y);
		assertEquals(Integer.toHexString(color), Integer.toHexString(pixel));
	}

	/**
	 * callSerially queues the task behind earlier UI work; get waits up to five seconds and fails
	 * with a TimeoutException after that, or with an ExecutionException if the action threw.
	 */
	private static <T> T onUiThread(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<>(action);
		MicroUI.callSerially(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Each poll is its own UI task, so animation frames can run between polls; the loop fails
	 * after five seconds.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (!onUiThread(condition).booleanValue()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
		}
	}

	/**
	 * A page of one colour that records when it is entered and exited.
	 */
	private final class TestPage extends Page {

		private final int key;
		private final Widget content;

		TestPage(int key) {
			this.key = key;
			// The key indexes COLORS, so only keys 1 to 4 make a page.
			this.content = new ColorWidget(COLORS[key]);
		}

		@Override
		protected Widget getContent() {
			return this.content;
		}

		@Override
		protected void onEntered() {
			NavigatorTest.this.events.add("enter:" + this.key);
			// The action runs inside onEntered, that is, while a navigation is still in progress.
			Runnable action = NavigatorTest.this.onEntered.get(Integer.valueOf(this.key));
			if (action != null) {
				action.run();
			}
		}

		@Override
		protected void onExited() {
			NavigatorTest.this.events.add("exit:" + this.key);
		}

		@Override
		public String toString() {
			return String.valueOf(this.key);
		}
	}

	/**
	 * Ends at once and counts its runs.
	 */
	private static final class CountingTransition extends Transition {

		private int runs;

		@Override
		public void run(TransitionContext context, TransitionListener listener) {
			// Ends inside run, so the navigation completes before the call returns.
			this.runs++;
			listener.onTransitionEnd();
		}
	}

	/**
	 * Slides the incoming page in from the right, a step each frame; its fields are read on the UI thread.
	 */
	private static final class SlideTransition extends Transition {

		private final int step;
		/**
		 * Incremented once per frame; used to check that frames stop after an interruption.
		 */
		private int ticks;
		private int offset;
		private boolean ended;

		SlideTransition(int step) {
			this.step = step;
		}

		@Override
		public void run(TransitionContext context, TransitionListener listener) {
			// The callback runs once per frame and returns true to ask for another frame.
			context.animate(platformTimeMillis -> {
				this.ticks++;
				// Math.min clamps the last frame to exactly WIDTH even when the step does not
				// divide it; for example, with step 7 and offset 476, the next offset is 480, not
				// 483.
				this.offset = Math.min(WIDTH, this.offset + this.step);
				// At offset WIDTH the incoming page reaches x 0 and the outgoing page has moved
				// fully off the left edge.
				context.positionContents(-this.offset, 0, WIDTH - this.offset, 0);
				if (this.offset < WIDTH) {
					return true;
				}
				// ended is set before the end is signalled, so a poll that sees it can rely on the
				// slide having finished.
				this.ended = true;
				listener.onTransitionEnd();
				return false;
			});
		}
	}
}
