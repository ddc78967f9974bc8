// Stand-in for the offer wall SDK's ad task kinds.
package com.labawcser;

public class AdType {
    public static final int ADSIGNTASKLIST = 0;
    public static final int ADTIMETASKLIST = 1;
    public static final int ADINSTALLTASKLIST = 2;
}
