/*
 * Items may be garbage collected while listed; toList builds a new strong list of those still
 * reachable, in insertion order, and skips cleared references, which stay in references.
 */
package com.elvovia.ad.internal.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Weakly referenced items, in the order they were added.
 */
public class WeakList<T> {
    public final List<WeakReference<T>> references = new ArrayList<>();

    public void add(T item) {
        this.references.add(new WeakReference<>(item));
    }

    public List<T> toList() {
        List<T> items = new ArrayList<>();
        for (WeakReference<T> reference : this.references) {
            T item = reference.get();
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
