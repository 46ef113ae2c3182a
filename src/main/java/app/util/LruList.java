/*
 * Only add(E) trims, and from the front: with capacity 2, adding a, b and c leaves [b, c].
 */
package app.util;

import java.util.ArrayList;

/** A list that drops its eldest entries beyond its capacity. */
public class LruList<E> extends ArrayList<E> {
    private final int capacity;

    public LruList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > capacity) {
            remove(0);
        }
        return true;
    }
}
