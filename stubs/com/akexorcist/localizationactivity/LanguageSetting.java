// Stand-in for the localization library's LanguageSetting: stores the chosen language in
// SharedPreferences and applies it to the resources.
package com.akexorcist.localizationactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageSetting {
    private static final String PREFS = "localization_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEFAULT = "default_language";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chosen language, else the default one, else the system's. */
    public static String getLanguage(Context context) {
        SharedPreferences prefs = prefs(context);
        String language = prefs.getString(KEY_LANGUAGE, prefs.getString(KEY_DEFAULT, null));
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
        apply(context, language);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            apply(context.getApplicationContext(), language);
        }
    }

    static void setDefaultLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_DEFAULT, language).apply();
    }

    static Locale toLocale(String language) {
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Makes the context's resources use the language. */
    @SuppressWarnings("deprecation")
    static void apply(Context context, String language) {
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
