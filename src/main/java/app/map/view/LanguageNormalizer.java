package app.map.view;

import java.util.Locale;
import java.util.MissingResourceException;

public final class LanguageNormalizer {

    private LanguageNormalizer() {
    }

    /**
     * A two-letter code becomes the upper-case three-letter one ("zh" gives "ZHO"); a longer code is
     * only upper-cased. Null or an unknown code gives "".
     */
    public static String normalize(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        if (code.length() == 2) {
            try {
                return new Locale(code).getISO3Language().toUpperCase(Locale.ENGLISH);
            } catch (MissingResourceException e) {
                return "";
            }
        }
        return code.toUpperCase(Locale.ENGLISH);
    }
}
