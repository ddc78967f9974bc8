/*
 * Lazily created singleton that adds nothing to BaseService beyond a context field of its own.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.brarara.wcs.persistence.utils.ApplicationContextManager;

public class DeviceService extends BaseService {

    /**
     * This field hides BaseService.context in this class but is read from the same application
     * context source.
     */
    private Context context = ApplicationContextManager.getApplicationContextInstance();

    private DeviceService() {
    }

    public static synchronized DeviceService getInstance() {
        return DeviceServiceHolder.INSTANCE;
    }

    /**
     * Created when getInstance first loads this holder class.
     */
    private static final class DeviceServiceHolder {
        public static final DeviceService INSTANCE = new DeviceService();
    }
}
