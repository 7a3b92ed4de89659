/*
 * Reports whether a collection is non-null and holds no elements.
 */
package elreno.util;

import java.util.Collection;

public final class ElrenoCollectionUtils {

    private ElrenoCollectionUtils() { }

    public static boolean isEmpty(Collection collection) {
        return collection != null && collection.isEmpty();
    }

}
