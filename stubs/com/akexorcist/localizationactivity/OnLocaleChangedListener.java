// Stand-in for the localization library's locale change callback.
package com.akexorcist.localizationactivity;

public interface OnLocaleChangedListener {
    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();
}
