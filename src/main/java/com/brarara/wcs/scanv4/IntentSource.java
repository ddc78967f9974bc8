package com.brarara.wcs.scanv4;

/**
 * Who started the scan screen.
 */
enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
