/**
 * Growable list of objects (commands, items, lines). Elements are compared with equals.
 */
public class CommandSet {
	private Object[] elements;
	private int count;
	private int growthPercent;

	public CommandSet() {
		this(10, 100);
	}

	public CommandSet(int capacity) {
		this(capacity, 100);
	}

	public CommandSet(int capacity, int growthPercent) {
		if (capacity < 1)
			capacity = 1;
		this.elements = new Object[capacity];
		this.growthPercent = growthPercent;
	}

	private void ensureCapacity(int needed) {
		if (needed <= elements.length)
			return;
		// With 10 slots at 100%, the array grows to 20. With growthPercent 0, it grows only to the
		// size needed.
		int newLength = elements.length + (elements.length * growthPercent) / 100;
		if (newLength < needed)
			newLength = needed;
		Object[] grown = new Object[newLength];
		System.arraycopy(elements, 0, grown, 0, count);
		elements = grown;
	}

	public void add(Object o) {
		ensureCapacity(count + 1);
		elements[count++] = o;
	}

	public void insertAt(int index, Object o) {
		if (index < 0 || index > count)
			throw new IndexOutOfBoundsException("" + index);
		ensureCapacity(count + 1);
		// Shifts the tail right by one. count - index is 0 when inserting at the end.
		System.arraycopy(elements, index, elements, index + 1, count - index);
		elements[index] = o;
		count++;
	}

	public Object get(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("" + index);
		return elements[index];
	}

	public Object removeAt(int index) {
		Object o = get(index);
		System.arraycopy(elements, index + 1, elements, index, count - index - 1);
		// Nulls the freed slot so the array keeps no stale reference.
		elements[--count] = null;
		return o;
	}

	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0)
			return false;
		removeAt(index);
		return true;
	}

	public int indexOf(Object o) {
		for (int i = 0; i < count; i++) {
			// A null argument matches null slots. Otherwise equals decides, so an equal but
			// distinct object matches.
			if (o == null ? elements[i] == null : o.equals(elements[i]))
				return i;
		}
		return -1;
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	public int size() {
		return count;
	}

	public void clear() {
		for (int i = 0; i < count; i++)
			elements[i] = null;
		count = 0;
	}

	/**
	 * Copies the elements into target (as many as fit) and returns target.
	 */
	public Object[] toArray(Object[] target) {
		System.arraycopy(elements, 0, target, 0, count < target.length ? count : target.length);
		return target;
	}

	/**
	 * The backing array itself; slots past size() are null.
	 */
	public Object[] getItems() {
		// Read only up to size(). This array is replaced on growth, so a reference held across
		// add() or insertAt() can go stale.
		return elements;
	}
}
