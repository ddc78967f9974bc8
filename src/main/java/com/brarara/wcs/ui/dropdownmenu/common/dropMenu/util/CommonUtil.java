/*
 * True when a collection is null or holds no elements.
 */
package com.brarara.wcs.ui.dropdownmenu.common.dropMenu.util;

import java.util.Collection;

public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
