/*
 * Chooses the guide image for a page type and the current system language, returning a drawable
 * resource id. Each of the five page types has its own en, zh and ms image. Any other type, or any
 * other language, falls back to guide01_en.
 */
package com.brarara.wcs.util;

import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;

public class MsGuideView {

    /**
     * home page
     */
    public static final int TYPE_MAIN=1;
    /**
     * walk page
     */
    public static final int TYPE_WALK=2;
    /**
     *wait bus page
     */
    public static final int TYPE_WAIT_BUS=3;
    /**
     *work page
     */
    public static final int TYPE_WORK=4;
    /**
     *earn money page
     */
    public static final int TYPE_EARN_MONEY=5;

    /**
     *The page type is displayed
     * @param type 1.home 2.walk 3.wait bus 4.work 5.earn money page
     */
    public static int  showView(int type){

        // Fallback for an unknown type, or for a language other than en, zh or ms: type 3 with
        // language "fr" returns guide01_en, not a waiting-bus image.
        int imgId = R.drawable.guide01_en;

        // Each case repeats the same en/zh/ms lookup with its own image set, so a new page type
        // needs both a constant and a case here.
        switch (type){
            case TYPE_MAIN:
                // The string switch below throws NullPointerException if getLanguage returns null;
                // the same holds in every case.
                String language = SystemService.getInstance().getLanguage();
                switch (language){
                    case "en":
                        imgId= R.drawable.guide01_en;
                        break;
                    case "zh":
                        imgId= R.drawable.guide01_ch;
                        break;
                    case "ms":
                        imgId= R.drawable.guide01_ml;
                        break;
                    }
                break;
            case TYPE_WALK:
                String language1 = SystemService.getInstance().getLanguage();
                switch (language1) {
                    case "en":
                        imgId = R.drawable.guide_bottom_walk_en;
                        break;
                    case "zh":
                        imgId = R.drawable.guide_bottom_walk_ch;
                        break;
                    case "ms":
                        imgId = R.drawable.guide_bottom_walk_ml;
                        break;
                }
                break;
            case TYPE_WAIT_BUS:
                String language2 = SystemService.getInstance().getLanguage();
                switch (language2) {
                    case "en":
                        imgId = R.drawable.guide_bottom_waitbus_en;
                        break;
                    case "zh":
                        imgId = R.drawable.guide_bottom_waitbus_ch;
                        break;
                    case "ms":
                        imgId = R.drawable.guide_bottom_waitbus_ml;
                        break;
                }
                break;
            case TYPE_WORK:
                String language3 = SystemService
                        .getInstance().getLanguage();
                switch (language3) {
                    case "en":
                        imgId = R.drawable.guide_bottom_work_en;
                        break;
                    case "zh":
                        imgId = R.drawable.guide_bottom_work_ch;
                        break;
                    case "ms":
                        imgId = R.drawable.guide_bottom_work_ml;
                        break;
                }
                break;
            case TYPE_EARN_MONEY:
                String language4 = SystemService.getInstance()
                        .getLanguage();
                switch (language4) {
                    case "en":
                        imgId = R.drawable.guide_bottom_earnmoney_en;
                        break;
                    case "zh":
                        imgId = R.drawable.guide_bottom_earnmoney_ch;
                        break;
                    case "ms":
                        imgId = R.drawable.guide_bottom_earnmoney_ml;
                        break;
                }
                break;
        }
        return imgId;
    }

}
