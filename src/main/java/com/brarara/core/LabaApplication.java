package com.brarara.core;

import com.brarara.wcs.entity.LabawcsApp;

/**
 * Base of the app's Application. It extends LabawcsApp so that the one Application of the
 * manifest serves both the screens that cast getApplication() to LabawcsApp and those that cast
 * it to BaseApplication.
 */
public class LabaApplication extends LabawcsApp {
}
