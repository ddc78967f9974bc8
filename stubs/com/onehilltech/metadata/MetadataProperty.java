// Stand-in for android-metadata's field annotation naming a manifest meta-data entry.
package com.onehilltech.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MetadataProperty {
    String name();
}
