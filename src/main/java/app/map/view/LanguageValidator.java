/*
 * Checks a three-letter language code against a fixed set of map label languages. Null and
 * lower-case codes are rejected.
 */
package app.map.view;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The map label languages, as three-letter codes.
 */
public final class LanguageValidator {

    /**
     * Some languages appear under both their terminology and bibliographic codes (ZHO and CHI, DEU
     * and GER), so either form matches.
     */
    private static final Set<String> SUPPORTED = new HashSet<String>(Arrays.asList("ENG", "ZHO", "CHI", "FRA", "DEU", "GER", "SPA",
            "ITA", "POR", "RUS", "JPN", "KOR", "ARA", "THA", "VIE", "IND", "MSA", "KHM", "NLD", "TUR", "POL"));

    private LanguageValidator() {
    }

    public static boolean isSupported(String isoLanguage) {
        return isoLanguage != null && SUPPORTED.contains(isoLanguage);
    }
}
