package com.brarara.wcs.util;

import com.brarara.service.entity.City;

import java.util.Comparator;

/**
 * Orders cities by the pinyin of their name (ename); names that don't start with a letter go last.
 * Sorts both the current cities and the old screens' com.brarara.wcs.entity.City.
 */
public class PinyinComparator implements Comparator<Object> {

    private static String ename(Object city) {
        String name = city instanceof City ? ((City) city).getEname() : ((com.brarara.wcs.entity.City) city).getEname();
        return name == null ? "" : name.toUpperCase();
    }

    @Override
    public int compare(Object c1, Object c2) {
        String e1 = ename(c1);
        String e2 = ename(c2);
        boolean letter1 = e1.length() > 0 && e1.charAt(0) >= 'A' && e1.charAt(0) <= 'Z';
        boolean letter2 = e2.length() > 0 && e2.charAt(0) >= 'A' && e2.charAt(0) <= 'Z';
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        return e1.compareTo(e2);
    }
}
