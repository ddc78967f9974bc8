// Stand-in for the localization library's activity delegate: applies the stored language to its
// activity and recreates the activity when the language changes.
package com.akexorcist.localizationactivity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizationDelegate {
    private final Activity activity;
    private final List<OnLocaleChangedListener> listeners = new ArrayList<OnLocaleChangedListener>();
    private String appliedLanguage;

    public LocalizationDelegate(Activity activity) {
        this.activity = activity;
    }

    public void addOnLocaleChengedListener(OnLocaleChangedListener listener) {
        listeners.add(listener);
    }

    public void onCreate(Bundle savedInstanceState) {
        appliedLanguage = LanguageSetting.getLanguage(activity);
        LanguageSetting.apply(activity, appliedLanguage);
    }

    public void setDefaultLanguage(String language) {
        LanguageSetting.setDefaultLanguage(activity, language);
    }

    /** Recreates the activity when the language was changed elsewhere while it was away. */
    public void onResume() {
        String language = LanguageSetting.getLanguage(activity);
        if (appliedLanguage != null && !appliedLanguage.equals(language)) {
            change(language);
        }
    }

    public void setLanguage(String language) {
        if (!language.equals(LanguageSetting.getLanguage(activity))) {
            change(language);
        }
    }

    public void setLanguage(Locale locale) {
        setLanguage(locale.getCountry().isEmpty() ? locale.getLanguage()
                : locale.getLanguage() + "_" + locale.getCountry());
    }

    private void change(String language) {
        for (OnLocaleChangedListener l : listeners) {
            l.onBeforeLocaleChanged();
        }
        LanguageSetting.setLanguage(activity, language);
        appliedLanguage = language;
        activity.recreate();
        for (OnLocaleChangedListener l : listeners) {
            l.onAfterLocaleChanged();
        }
    }
}
