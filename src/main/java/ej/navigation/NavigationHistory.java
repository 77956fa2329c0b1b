package ej.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure holding the navigation history of the {@link Navigator}: an ordered sequence of entries pairing a
 * navigation key with the corresponding {@link Page}.
 */
class NavigationHistory {

	/**
	 * Two entries are the minimum for going back, because after the pop an entry must remain to
	 * become the active page.
	 */
	private static final int MIN_ENTRIES_FOR_BACK = 2;

	/** Initial capacity of the underlying list. */
	private static final int INITIAL_CAPACITY = 4;

	/**
	 * Sequence of the entries of the history, the last element being the active one.
	 */
	private final List<Entry> entries;

	/**
	 * Constructs an empty navigation history.
	 */
	NavigationHistory() {
		// The entries form a stack: index 0 is the bottom and the last index is the active entry.
		this.entries = new ArrayList<>(INITIAL_CAPACITY);
	}

	/**
	 * Indicates whether the history is empty.
	 *
	 * @return {@code true} if the history is empty, {@code false} otherwise.
	 */
	boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Returns the number of entries in the history.
	 *
	 * @return the number of entries.
	 */
	int size() {
		return entries.size();
	}

	/**
	 * Returns the {@link Page} of the active entry.
	 *
	 * @return the active page.
	 * @throws IndexOutOfBoundsException
	 *             if the history is empty.
	 */
	Page getActivePage() {
		return activeEntry().page;
	}

	/**
	 * Returns the navigation key of the active entry.
	 *
	 * @return the active navigation key.
	 * @throws IndexOutOfBoundsException
	 *             if the history is empty.
	 */
	int getActiveKey() {
		return activeEntry().key;
	}

	/**
	 * Appends one entry pairing {@code key} with {@code page}.
	 *
	 * @param key
	 *            the navigation key of the entry.
	 * @param page
	 *            the page of the entry.
	 */
	void push(int key, Page page) {
		this.entries.add(new Entry(key, page));
	}

	/**
	 * Removes the active entry.
	 *
	 * @return the page of the removed entry (what a {@link Navigator#navigateBack()} has to hand over to
	 *         {@code onExited} lifecycle).
	 * @throws IllegalStateException
	 *             if there are fewer than {@value #MIN_ENTRIES_FOR_BACK} entries, i.e. a popped page would have no
	 *             destination page left to enter.
	 */
	Page popActive() {
		List<Entry> entries = this.entries;
		if (entries.size() < MIN_ENTRIES_FOR_BACK) {
			throw new IllegalStateException();
		}
		// Removing the last element of the list needs no shifting of the other entries.
		return entries.remove(entries.size() - 1).page;
	}

	/**
	 * Replaces the page of the active entry and stores {@code key} as its new navigation key.
	 *
	 * @param key
	 *            the new navigation key of the active entry.
	 * @param page
	 *            the replacement page.
	 * @return the page of the replaced entry (what a {@code replaceWith} has to hand over to {@code onExited} lifecycle).
	 * @throws IllegalStateException
	 *             if the history is empty.
	 */
	Page replaceActiveWith(int key, Page page) {
		List<Entry> entries = this.entries;
		int size = entries.size();
		if (size == 0) {
			throw new IllegalStateException();
		}
		// set returns the element it overwrites, so the replaced page is obtained without a
		// separate read.
		Entry previous = entries.set(size - 1, new Entry(key, page));
		return previous.page;
	}

	/**
	 * Truncates the history just above the most recent entry carrying the given {@code key}: all entries up to the one
	 * carrying the given {@code key} are kept and all entries after it are removed.
	 *
	 * @param key
	 *            the navigation key to search from the top of the stack.
	 * @return the active page before truncation (what a {@link Navigator#navigateBackTo} has to hand over to {@code onExited} lifecycle).
	 * @throws IllegalArgumentException
	 *             if no entry carrying {@code key} is found below the top of the stack.
	 */
	Page truncateTo(int key) {
		List<Entry> entries = this.entries;
		int activeIndex = entries.size() - 1;
		int target = -1;
		// The search starts below the active entry, so the active entry itself never matches. With
		// one or zero entries the loop never runs and the call throws. For example, with keys [1,
		// 2, 3, 2], truncateTo(2) finds index 1 and leaves [1, 2].
		for (int i = activeIndex - 1; i >= 0; i--) {
			if (entries.get(i).key == key) {
				target = i;
				break;
			}
		}
		if (target < 0) {
			throw new IllegalArgumentException();
		}
		Page outgoing = entries.get(activeIndex).page;
		// Entries are removed from the top down so the indices still to be removed stay valid.
		for (int i = activeIndex; i > target; i--) {
			entries.remove(i);
		}
		return outgoing;
	}

	/**
	 * Returns a snapshot of the pages of the history, ordered from the bottom of the stack to the active entry.
	 *
	 * @return the pages of the history.
	 */
	List<Page> snapshotPages() {
		List<Entry> entries = this.entries;
		int size = entries.size();
		// This builds a new list, so later navigations do not change a snapshot already returned.
		List<Page> pages = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			pages.add(entries.get(i).page);
		}
		return pages;
	}

	/**
	 * Returns a snapshot of the navigation keys of the history, ordered from the bottom of the stack to the active
	 * entry.
	 *
	 * @return the navigation keys of the history.
	 */
	int[] snapshotKeys() {
		List<Entry> entries = this.entries;
		int size = entries.size();
		int[] keys = new int[size];
		for (int i = 0; i < size; i++) {
			keys[i] = entries.get(i).key;
		}
		return keys;
	}

	private Entry activeEntry() {
		List<Entry> entries = this.entries;
		// On an empty history this is get(-1), which throws IndexOutOfBoundsException.
		return entries.get(entries.size() - 1);
	}

	/**
	 * Pairs a navigation key with its page.
	 */
	private static class Entry {

		private final int key;
		private final Page page;

		Entry(int key, Page page) {
			this.key = key;
			this.page = page;
		}
	}
}
