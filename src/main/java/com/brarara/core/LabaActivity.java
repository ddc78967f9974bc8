/*
 * Base activity that connects a LocalizationDelegate to the activity lifecycle and adds helpers
 * for reading intent extras, changing the language and showing toasts. onCreate registers the
 * activity as the delegate's locale listener, starts the delegate and sets its default language
 * from the saved setting before the framework's onCreate runs, then configures the action bar.
 * onResume forwards to the delegate after the framework's own onResume. The typed extra getters
 * share one pattern: they return the default when there are no extras or the key is absent, and
 * otherwise read the value's string form when it was stored as another type.
 */
package com.brarara.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.LanguageSetting;
import com.akexorcist.localizationactivity.LocalizationDelegate;
import com.akexorcist.localizationactivity.OnLocaleChangedListener;

import java.util.Locale;

/**
 * 抽象Activity
 */
abstract public class LabaActivity extends AppCompatActivity implements OnLocaleChangedListener {
    /**
     * Holds the language state for this activity and is used by onCreate, onResume and both
     * setLanguage methods.
     */
    private final LocalizationDelegate localizationDelegate = new LocalizationDelegate(this);

    public boolean getBooleanExtra(String name, boolean dftlValue) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return dftlValue;

        Boolean ret = null;
        try {
            // A missing key yields null, which casts without error and falls through to the
            // default. A value of another type throws ClassCastException and is read from its text
            // instead, so only the exact string "true" gives true; for example, a String "TRUE"
            // gives false.
            ret = (Boolean) extras.get(name);
        } catch (ClassCastException e) {
            ret = "true".equals(extras.get(name).toString());
        }

        if (ret == null) return dftlValue;
        return ret.booleanValue();
    }

    public double getDoubleExtra(String name, double dftlValue) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return dftlValue;

        Double ret = null;
        try {
            ret = (Double) extras.get(name);
        } catch (ClassCastException e) {
            ret = Double.parseDouble(extras.get(name).toString());
        }
        if (ret == null) return dftlValue;
        return ret.doubleValue();
    }

    public float getFloatExtra(String name, float dftlValue) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return dftlValue;

        Float ret = null;
        try {
            ret = (Float) extras.get(name);
        } catch (ClassCastException e) {
            ret = Float.parseFloat(extras.get(name).toString());
        }
        if (ret == null) return dftlValue;
        return ret.floatValue();
    }

    public int getIntegerExtra(String name, int dftlVal) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return dftlVal;

        Integer ret = null;
        try {
            ret = (Integer) extras.get(name);
        } catch (ClassCastException e) {
            // Example: an extra stored as the String "5" fails the cast and parses to 5. A
            // non-numeric string makes parseInt throw NumberFormatException out of this method.
            // The double, float and long getters follow the same path.
            ret = Integer.parseInt(extras.get(name).toString());
        }
        if (ret == null) return dftlVal;
        return ret;
    }

    public long getLongExtra(String name, long dftlVal) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return dftlVal;

        Long ret = null;
        try {
            ret = (Long) extras.get(name);
        } catch (ClassCastException e) {
            ret = Long.parseLong(extras.get(name).toString());
        }
        if (ret == null) return dftlVal;
        return ret.longValue();
    }

    public String getStringExtra(String name, String defVal) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return defVal;

        // Bundle.getString gives null both for a missing key and for a key holding a non-String
        // value, so either case returns defVal.
        String ret = extras.getString(name);
        if (ret == null)
            return defVal;
        else
            return ret;
    }

    public String getStringExtra(String name) {
        return getStringExtra(name, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MUST FIRST
        localizationDelegate.addOnLocaleChengedListener(this);
        localizationDelegate.onCreate(savedInstanceState);

        // respect saved language from preferences
        String systemLanType = LanguageSetting.getLanguage(this);
        localizationDelegate.setDefaultLanguage(systemLanType);

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so that getSupportActionBar can return the bar; subclasses may
        // override settingActionBar to change it.
        settingActionBar();
    }

    @Override
    public void onAfterLocaleChanged() {

    }

    @Override
    public void onBeforeLocaleChanged() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        localizationDelegate.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
    }

    /**
     * called for changing current language
     */
    public final void setLanguage(String language) {
        localizationDelegate.setLanguage(language);
    }

    public final void setLanguage(Locale locale) {
        localizationDelegate.setLanguage(locale);
    }

    // 设置actionbar
    protected void settingActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
        }
    }

    public void showToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    public void showToast(String content, int duration) {
        Toast.makeText(this, content, duration).show();
    }
}
