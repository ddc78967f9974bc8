/*
 * A clickable text span that opens WebActivity on a terms or privacy page and draws its text in
 * the action bar colour. onClick picks the title and address from two choices: SystemService's
 * isCambodiaEdition check selects one of two sites, and type 1 selects the terms page while any
 * other type selects the privacy page.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brarara.core.common.Params;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class ShuoMClickableSpan extends ClickableSpan {


    public String text;

    public Context context;

    public int type;

    public ShuoMClickableSpan(String text, Context context, int type) {
        this.text = text;
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        Params params = new Params();
        if (SystemService.getInstance().isCambodiaEdition()) {
            if (type == 1) {
                params.put("title", ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login2));
                params.put("url", " http://jobs.example/partner-termsandconditions/");
            } else {
                params.put("title", ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login4));
                params.put("url", "http://jobs.example/partner-privacypolicies/");
            }
        } else {
            if (type == 1) {
                params.put("title", ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login2));
                params.put("url", " http://www.jobs.example/terms-conditions/");
            } else {
                params.put("title", ApplicationContextManager.getApplicationContextInstance().getResources().getString(R.string.msg_login4));
                params.put("url", "http://www.jobs.example/privacy-policy/");
            }
        }
        // The page is opened from the context given at construction, not from the clicked view.
        ActivityUtility.switchTo(context, WebActivity.class, params);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the colour is set and super is not called, so ClickableSpan's default link colour
        // and underline are not applied.
        ds.setColor(ApplicationContextManager.getApplicationContextInstance().getResources().getColor(R.color.ms_actionbar_color));
    }


}
