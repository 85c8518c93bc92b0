// Stand-in for XUtil's CollectionUtils.
package com.xuexiang.xutil.common;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> int indexOf(List<T> list, T item) {
        return list == null ? -1 : list.indexOf(item);
    }
}
