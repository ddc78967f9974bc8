// Stand-in for android-metadata's ManifestMetadata: fills an object's @MetadataProperty fields from
// the app's manifest meta-data.
package com.onehilltech.metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ManifestMetadata {
    private final Context context;

    private ManifestMetadata(Context context) {
        this.context = context;
    }

    public static ManifestMetadata get(Context context) {
        return new ManifestMetadata(context);
    }

    /** Sets each annotated field whose entry is present; numbers and booleans are converted. */
    public void initFromMetadata(Object target) throws PackageManager.NameNotFoundException,
            IllegalAccessException, ClassNotFoundException, InvocationTargetException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        if (metaData == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                MetadataProperty property = field.getAnnotation(MetadataProperty.class);
                if (property == null || !metaData.containsKey(property.name())) {
                    continue;
                }
                Object value = metaData.get(property.name());
                field.setAccessible(true);
                field.set(target, convert(value, field.getType()));
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text.trim());
        }
        return value;
    }
}
