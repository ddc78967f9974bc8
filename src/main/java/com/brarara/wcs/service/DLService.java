/*
 * Exposes DownloadBaseService under this app's own service class, adding no behavior of its own.
 */
package com.brarara.wcs.service;

import com.labawcser.DownloadBaseService;

public class DLService extends DownloadBaseService {

}
