/*
 * Stand-in for the flyup framework's CollectionUtils: null-safe collection checks.
 */
package com.flyup.common.utils;

import java.util.Collection;

public class CollectionUtils {

    /** True when the collection is not null and holds at least one element. */
    public static boolean hasData(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
