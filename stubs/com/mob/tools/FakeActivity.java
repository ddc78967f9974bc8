// Stand-in for Mob's FakeActivity: a screen drawn into a host activity (FakeActivity$Shell, which
// the manifest declares) and driven by that host's lifecycle.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class FakeActivity {
    private static final String EXTRA_ID = "fake_activity_id";
    private static final Map<Integer, FakeActivity> PENDING = new HashMap<Integer, FakeActivity>();
    private static int nextId;

    protected Activity activity;

    public void show(Context context, Intent intent) {
        int id;
        synchronized (PENDING) {
            id = ++nextId;
            PENDING.put(id, this);
        }
        Intent i = intent == null ? new Intent() : new Intent(intent);
        i.setClass(context, Shell.class);
        i.putExtra(EXTRA_ID, id);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public Context getContext() {
        return activity;
    }

    public void onCreate() {
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Unlike the library's host, which also passes start, resume, pause, stop, destroy and
     * activity results on to the page, this host forwards only creation, key presses and
     * configuration changes.
     */
    public static class Shell extends Activity {
        private FakeActivity page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            synchronized (PENDING) {
                page = PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
            }
            if (page == null) {
                finish();
                return;
            }
            page.activity = this;
            page.onCreate();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return page.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            page.onConfigurationChanged(newConfig);
        }
    }
}
