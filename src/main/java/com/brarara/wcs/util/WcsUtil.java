package com.brarara.wcs.util;

import com.brarara.mundo.service.MundoService;

/**
 * Addresses of the answer engine's offline package (kayle) and of its v2, from the manifest's
 * KAYLE_URL and KAYLE_V2_URL.
 */
public class WcsUtil {

    public static String getKayleUrl() {
        return MundoService.getInstance().getSysConfig().kayleUrl;
    }

    public static String getKayleV2Url() {
        return MundoService.getInstance().getSysConfig().kayleV2Url;
    }
}
