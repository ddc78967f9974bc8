package com.brarara.wcs.entity;

import android.content.Context;

import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;

/**
 * Looks up the texts of an assignment status in the status table of the current language.
 */
public class StatusDescUtils {

    public static StatusDesc getStatusDescByStatus(Context ctx, int status) {
        return SystemService.getInstance().getStatusDesc().get(status);
    }
}
