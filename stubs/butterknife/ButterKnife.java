// Stand-in for ButterKnife 6 and 8's butterknife.ButterKnife: runs the hand-kept X$$ViewInjector (inject/reset)
// and X_ViewBinding (bind) classes found by the target's class name.
package butterknife;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ButterKnife {
    private ButterKnife() {
    }

    public enum Finder {
        VIEW {
            @Override
            protected View findView(Object source, int id) {
                return ((View) source).findViewById(id);
            }

            @Override
            protected View rootOf(Object source) {
                return (View) source;
            }
        },
        ACTIVITY {
            @Override
            protected View findView(Object source, int id) {
                return ((Activity) source).findViewById(id);
            }

            @Override
            protected View rootOf(Object source) {
                return ((Activity) source).getWindow().getDecorView();
            }
        },
        DIALOG {
            @Override
            protected View findView(Object source, int id) {
                return ((Dialog) source).findViewById(id);
            }

            @Override
            protected View rootOf(Object source) {
                return ((Dialog) source).getWindow().getDecorView();
            }
        };

        protected abstract View findView(Object source, int id);

        protected abstract View rootOf(Object source);

        public View findRequiredView(Object source, int id, String who) {
            View view = findView(source, id);
            if (view == null) {
                String name = rootOf(source).getResources().getResourceEntryName(id);
                throw new IllegalStateException("Required view '" + name + "' with ID " + id + " for " + who + " was not found.");
            }
            return view;
        }

        static Finder of(Object source) {
            if (source instanceof Activity) {
                return ACTIVITY;
            }
            if (source instanceof Dialog) {
                return DIALOG;
            }
            return VIEW;
        }
    }

    public static void inject(Object target) {
        inject(target, target);
    }

    public static void inject(Object target, Object source) {
        Method method = injectorMethod(target.getClass(), "inject");
        if (method != null) {
            invoke(method, Finder.of(source), target, source);
        }
    }

    public static void reset(Object target) {
        Method method = injectorMethod(target.getClass(), "reset");
        if (method != null) {
            invoke(method, target);
        }
    }

    public static Unbinder bind(Object target) {
        return bind(target, Finder.of(target).rootOf(target));
    }

    /**
     * This stub looks up the _ViewBinding constructor by reflection on each call, unlike
     * ButterKnife 8, which keeps each class's constructor in a static map.
     */
    public static Unbinder bind(Object target, View source) {
        for (Class<?> cls = target.getClass(); cls != null && !isFramework(cls); cls = cls.getSuperclass()) {
            try {
                Class<?> binding = Class.forName(cls.getName() + "_ViewBinding", true, cls.getClassLoader());
                Constructor<?> constructor = binding.getConstructor(cls, View.class);
                return (Unbinder) constructor.newInstance(target, source);
            } catch (ClassNotFoundException e) {
                // no binder for this class, try its parent
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to bind views for " + target.getClass().getName(), e);
            }
        }
        return Unbinder.EMPTY;
    }

    /**
     * This stub repeats the $$ViewInjector lookup on each call, unlike ButterKnife 6, which keeps
     * each class's injector in a static map.
     */
    private static Method injectorMethod(Class<?> targetClass, String name) {
        for (Class<?> cls = targetClass; cls != null && !isFramework(cls); cls = cls.getSuperclass()) {
            try {
                Class<?> injector = Class.forName(cls.getName() + "$$ViewInjector", true, cls.getClassLoader());
                for (Method method : injector.getMethods()) {
                    if (method.getName().equals(name)) {
                        return method;
                    }
                }
            } catch (ClassNotFoundException e) {
                // no injector for this class, try its parent
            }
        }
        return null;
    }

    private static void invoke(Method method, Object... args) {
        try {
            method.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to inject views", e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RuntimeException("Unable to bind views", cause);
    }

    private static boolean isFramework(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }
}
