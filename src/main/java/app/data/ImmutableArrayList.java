/*
 * Wraps a caller-supplied array, held rather than copied, as a fixed list whose elements are its
 * first length slots. Offset zero and internalArray give direct access to those slots, and
 * copyInto places them in a target array.
 */
package app.data;

import app.callbacks.AnalyticsTracker;

public final class ImmutableArrayList extends ImmutableCollection {
    public static final ImmutableArrayList EMPTY = new ImmutableArrayList(0, new Object[0]);
    public final transient Object[] array;
    public final transient int length;

    public ImmutableArrayList(int length, Object[] array) {
        this.array = array;
        this.length = length;
    }

    @Override
    public final int copyInto(int start, Object[] target) {
        System.arraycopy(this.array, 0, target, start, this.length);
        // Returns the next free target index; for example, start 3 with length 4 gives 7.
        return start + this.length;
    }

    @Override
    public final Object get(int index) {
        AnalyticsTracker.checkIndex(index, this.length);
        Object obj = this.array[index];
        // Throws NullPointerException if the slot holds null, so get never returns null.
        obj.getClass();
        return obj;
    }

    @Override
    public final int sizeFast() {
        return this.length;
    }

    @Override
    public final int offset() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
