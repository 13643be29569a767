/* Stand-in for the GIS host's weak set: holds its elements weakly, so unreferenced ones drop out. */
package net.refractions.udig.core;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakHashSet<E> extends AbstractSet<E> {
    private final Set<E> elements = Collections.newSetFromMap(new WeakHashMap<E, Boolean>());

    public boolean add(E element) {
        return elements.add(element);
    }

    public boolean remove(Object element) {
        return elements.remove(element);
    }

    public Iterator<E> iterator() {
        return elements.iterator();
    }

    public int size() {
        return elements.size();
    }
}
