package com.pelnenix.util;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Operations on collections.
 */
public final class CollectionUtility {

    private CollectionUtility() {
    }

    /**
     * @return a new collection of the items the predicate accepts, in their order; empty for null
     */
    public static <T> Collection<T> filter(Collection<T> items, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (T item : items) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
