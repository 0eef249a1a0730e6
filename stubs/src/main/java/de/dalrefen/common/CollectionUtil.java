// Stand-in for the commons helper's collection utility (outside library, not served): hands on to commons-collections4.
package de.dalrefen.common;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
