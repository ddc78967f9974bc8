/*
 * Declares show and hide for subclasses to implement, with no shared state.
 */
package com.brarara.wcs.util.home;

public abstract class BaseHomeUtil {

    public abstract void show();
    public abstract void hide();

}
