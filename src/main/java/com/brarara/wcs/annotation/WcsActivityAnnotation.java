/*
 * Runtime retention lets the options be read by reflection from an activity class. Unless
 * overridden, login is not required, the network check is on, and private and preview are off.
 */
package com.brarara.wcs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Screen options read by BaseWebViewActivity at start-up.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WcsActivityAnnotation {
    boolean needLogin() default false;

    boolean needDetectedNetwork() default true;

    boolean isPrivate() default false;

    boolean isPreview() default false;
}
