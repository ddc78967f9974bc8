package com.brarara.wcs.ui.menu;

import java.util.ArrayList;

/**
 * Told by MultiCheckAction when the project selection changes (upProjectList) or is confirmed
 * (upData).
 */
public interface ActionUpData {
    void upData();

    void upProjectList(ArrayList<String> projectList);
}
