package com.brarara.wcs.ui.qr;

/**
 * Scanner opened from the task lists and search screens (request code 7 or 9). It takes the
 * same extras as WcsQrCodeActivity (tagId, sorting, projectId, searchType, barCode) and returns
 * the same result: "scanQrCodeResult", "codeType", "isCorrect" in check mode, and
 * "scanQrCodeRequestResult" with the tasks found for a scanned keyword.
 */
public class WcsQrCodeScanningActivity extends WcsQrCodeActivity {
}
