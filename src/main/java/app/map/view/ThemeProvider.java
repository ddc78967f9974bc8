/*
 * Creates one Analytics instance when the class loads and returns that same object on every
 * getAnalytics() call.
 */
package app.map.view;

public final class ThemeProvider {

    private static final Analytics analytics = new Analytics();

    private ThemeProvider() {
    }

    public static Analytics getAnalytics() {
        return analytics;
    }
}
