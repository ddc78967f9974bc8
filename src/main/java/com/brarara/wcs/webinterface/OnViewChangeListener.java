/*
 * Single-method callback whose OnViewChange receives an int view.
 */
package com.brarara.wcs.webinterface;

public interface OnViewChangeListener {
    void OnViewChange(int view);
}
