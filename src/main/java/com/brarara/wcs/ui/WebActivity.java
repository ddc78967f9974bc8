package com.brarara.wcs.ui;

/**
 * In-app page for the "url" extra, titled by the "title" extra (help, terms, invite, notices).
 */
public class WebActivity extends AdWebActivity {
}
