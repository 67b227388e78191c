/*
 * Gives a read-only view of a list. The constructor copies the given list into its own ArrayList,
 * so later changes to the caller's list do not show here. Queries delegate to that copy, and the
 * nested iterator walks it by index.
 */
package se.obmevo.core;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;

public class ReadonlyList<E> implements Iterable<E> {

	private ArrayList<E> mlstBackend;

	public ReadonlyList(List<E> lstBackend) {
		mlstBackend = new ArrayList<>(lstBackend);
	}

	public boolean contains(Object o) {
		if (mlstBackend != null && mlstBackend.contains(o)) {
			return true;
		}

		return false;
	}

	public E get(int iIndex) {
		if (mlstBackend == null) {
			return null;
		}
		return mlstBackend.get(iIndex);
	}

	public boolean isEmpty() {
		if (mlstBackend == null || mlstBackend.isEmpty()) {
			return true;
		}

		return false;
	}

	@Override
	public Iterator<E> iterator() {
		return new Itr();
	}

	public int size() {
		return mlstBackend == null ? 0 : mlstBackend.size();
	}

	private class Itr implements Iterator<E> {
		int cursor;

		int size;

		Itr() {
			// The size is fixed when the iterator is made, and hasNext compares the cursor against
			// it.
			this.size = ReadonlyList.this.size();
		}

		@Override
		public boolean hasNext() {
			if (cursor != size) {
				return true;
			}

			return false;
		}

		@Override
		public E next() {
			int i = cursor;
			if (i >= this.size)
				throw new NoSuchElementException();

			cursor = i + 1;
			return mlstBackend.get(i);
		}

		@Override
		public void forEachRemaining(Consumer<? super E> action) {
			Objects.requireNonNull(action);
			final int size = ReadonlyList.this.size();
			int i = cursor;
			if (i < size) {
				// Copies the backing list to an array and feeds elements from the cursor onward.
				// For example, with cursor 2 and size 5 it passes indices 2, 3 and 4, then sets
				// the cursor to 5 so hasNext returns false.
				final Object[] es = mlstBackend.toArray();
				if (i >= es.length) {
					throw new ConcurrentModificationException();
				}
				for (; i < size; i++) {
					action.accept((E) es[i]);
				}
				cursor = i;
			}
		}
	}

}
