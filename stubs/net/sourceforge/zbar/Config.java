// Stand-in for the zbar scanner's config names (used with ImageScanner.setConfig).
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
