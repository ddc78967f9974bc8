/*
 * Funnels every switchTo overload into one path. route turns the intent into its final target, the
 * caller's params are added as extras, a login check may swap in LoginActivity, and the result is
 * started from the context. findActivity resolves app-link hosts by scanning the package's
 * declared activities. targetClass loads the target class so its WcsActivityAnnotation can be
 * read. dispatcherAfterScanCode sends scanned text down the same path; the remaining helpers
 * finish screens, handle the soft keyboard and give the screen size.
 */
package com.brarara.wcs.util.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.brarara.common.LabaURLUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.SearchResultActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.LoginActivity;

import java.io.Serializable;

/**
 * Every screen change goes through switchTo. A "wcs://host?query" or "weichaishi://host?query"
 * link opens the declared activity named after its host ("taskWorking" opens
 * TaskWorkingActivity; the main tabs open MainActivity), with the query as string extras. A plain
 * http(s) link opens WebActivity. A screen marked needLogin opens LoginActivity first while nobody
 * is logged in; LoginActivity then goes on to it through the "redirect" and "requestCode" extras.
 */
public class ActivityUtility {

    /**
     * A requestCode of -1 means no result is wanted; every overload lands in the four-argument
     * Intent version.
     */
    public static void switchTo(Context context, Class<?> cls) {
        switchTo(context, new Intent(context, cls), null, -1);
    }

    public static void switchTo(Context context, Class<?> cls, int requestCode) {
        switchTo(context, new Intent(context, cls), null, requestCode);
    }

    public static void switchTo(Context context, Class<?> cls, Params params) {
        switchTo(context, new Intent(context, cls), params, -1);
    }

    public static void switchTo(Context context, Class<?> cls, Params params, int requestCode) {
        switchTo(context, new Intent(context, cls), params, requestCode);
    }

    public static void switchTo(Context context, Intent intent) {
        switchTo(context, intent, null, -1);
    }

    public static void switchTo(Context context, Intent intent, int requestCode) {
        switchTo(context, intent, null, requestCode);
    }

    public static void switchTo(Context context, Intent intent, Params params) {
        switchTo(context, intent, params, -1);
    }

    public static void switchTo(Context context, Intent intent, Params params, int requestCode) {
        Intent target = route(context, intent);
        // Null means an app link named no public screen; nothing opens and the caller is not told.
        if (target == null) {
            return;
        }
        // Params are added after routing, so they overwrite query values with the same name: a
        // link ?taskId=1 with a taskId param of 2 opens with 2.
        if (params != null) {
            for (Params.NameValue nameValue : params.nameValues) {
                putExtra(target, nameValue.name, nameValue.value);
            }
        }

        // Implicit intents have no component, so targetClass gives null and they skip the login
        // check.
        Class<?> cls = targetClass(target);
        if (cls != null && cls.isAnnotationPresent(WcsActivityAnnotation.class)
                && cls.getAnnotation(WcsActivityAnnotation.class).needLogin()
                && !UserService.getInstance().isLogin()) {
            Intent login = new Intent(context, LoginActivity.class);
            // Without this copy the target's extras would be lost when the login intent replaces
            // it.
            if (target.getExtras() != null) {
                login.putExtras(target.getExtras());
            }
            login.putExtra("redirect", cls.getName());
            login.putExtra("requestCode", requestCode);
            target = login;
        }

        // A context outside an activity needs a new task to start a screen, so no result comes
        // back and no transition is played.
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
            return;
        }
        Activity activity = (Activity) context;
        // Only a non-negative code asks for a result, so the -1 default opens a plain screen.
        if (requestCode >= 0) {
            activity.startActivityForResult(target, requestCode);
        } else {
            activity.startActivity(target);
        }
        // The open animation follows every start made from an activity, with or without a result.
        activity.overridePendingTransition(R.anim.anim_activitycreate_enter, R.anim.anim_activitycreate_leave);
    }

    /**
     * A scanned app link or web address is opened and true returned. Other text is searched as a
     * keyword when the caller gave search params, and true returned; without params nothing is
     * opened and false tells the caller to use the text itself.
     */
    public static boolean dispatcherAfterScanCode(Activity activity, String code, Params params) {
        if (LabaURLUtil.isWCSUrl(code) || LabaURLUtil.isWeiChaiShiUrl(code)
                || URLUtil.isHttpUrl(code) || URLUtil.isHttpsUrl(code)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(code));
            switchTo(activity, intent, params);
            return true;
        }
        if (params == null) {
            return false;
        }
        // The keyword is put on the intent before switchTo adds the params, so a "keyword" param
        // would replace the scanned text.
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("keyword", code);
        switchTo(activity, intent, params);
        return true;
    }

    public static void finish(Activity activity) {
        activity.finish();
        // The closing animation has to follow finish to replace the default one.
        activity.overridePendingTransition(R.anim.anim_activitydestory_enter, R.anim.anim_activitydestory_leave);
    }

    public static void closeSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity) {
        // With nothing focused there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            closeSoftInput(activity, focus);
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * An intent with a component goes as it is. App links are turned into an explicit intent for
     * the screen their host names, web links into WebActivity; any other intent (share, dial,
     * market...) goes to the system unchanged. Null when an app link names no public screen.
     */
    private static Intent route(Context context, Intent intent) {
        Uri uri = intent.getData();
        // An intent that already names a screen, or carries no data or scheme, is sent unchanged.
        if (intent.getComponent() != null || uri == null || uri.getScheme() == null) {
            return intent;
        }
        String scheme = uri.getScheme().toLowerCase();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // Only intents with no action or ACTION_MAIN go to WebActivity; an ACTION_VIEW link,
            // for example, is left for the system to open.
            if (intent.getAction() != null && !Intent.ACTION_MAIN.equals(intent.getAction())) {
                return intent;
            }
            Intent web = new Intent(intent).setComponent(new ComponentName(context, WebActivity.class));
            // A url extra already set by the caller wins over the link itself.
            if (!web.hasExtra("url")) {
                web.putExtra("url", uri.toString());
            }
            return web;
        }
        // Any other scheme, such as tel: or mailto:, is left for the system.
        if (!"wcs".equals(scheme) && !"weichaishi".equals(scheme)) {
            return intent;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        String className = findActivity(context, host);
        if (className == null) {
            return null;
        }
        // Built from a copy of the caller's intent, so its action, flags and extras carry over to
        // the resolved screen.
        Intent target = new Intent(intent).setComponent(new ComponentName(context.getPackageName(), className));
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                target.putExtra(name, uri.getQueryParameter(name));
            }
        }
        if (MainActivity.class.getName().equals(className)) {
            // Opening the main screen brings the existing one forward and closes the screens above
            // it, instead of stacking a second copy.
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return target;
    }

    /**
     * The declared activity whose simple name is the host (any case), with or without the
     * "Activity" suffix. The main tabs' hosts name MainActivity. Screens marked isPrivate are not
     * opened from links.
     */
    private static String findActivity(Context context, String host) {
        // These hosts are matched exactly, so "Home" is not a tab host and falls through to the
        // package scan.
        switch (host) {
            case "main":
            case "home":
            case "tasks":
            case "mine":
            case "more":
                return MainActivity.class.getName();
        }
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (activities == null) {
            return null;
        }
        for (ActivityInfo info : activities) {
            // The simple name is the part after the last dot, or the whole name when there is no
            // dot.
            String simpleName = info.name.substring(info.name.lastIndexOf('.') + 1);
            // A host of "taskWorking" matches "TaskWorkingActivity" or "TaskWorking"; the first
            // declared match decides, and a private one ends the search with null.
            if (simpleName.equalsIgnoreCase(host + "Activity") || simpleName.equalsIgnoreCase(host)) {
                try {
                    // The class is loaded only to read its annotation; a class without
                    // WcsActivityAnnotation counts as public.
                    Class<?> cls = Class.forName(info.name);
                    if (cls.isAnnotationPresent(WcsActivityAnnotation.class)
                            && cls.getAnnotation(WcsActivityAnnotation.class).isPrivate()) {
                        return null;
                    }
                } catch (ClassNotFoundException e) {
                    return null;
                }
                return info.name;
            }
        }
        return null;
    }

    private static Class<?> targetClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void putExtra(Intent intent, String name, Object value) {
        // Order matters: the boxed types come first so each keeps its own extra type, and
        // Parcelable is tried before Serializable, so an object that is both travels as a
        // Parcelable; anything else goes as its toString, and a null value is skipped.
        if (value instanceof String) {
            intent.putExtra(name, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(name, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(name, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(name, (Boolean) value);
        } else if (value instanceof Float) {
            intent.putExtra(name, (Float) value);
        } else if (value instanceof Double) {
            intent.putExtra(name, (Double) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(name, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(name, (Serializable) value);
        } else if (value != null) {
            intent.putExtra(name, value.toString());
        }
    }
}
