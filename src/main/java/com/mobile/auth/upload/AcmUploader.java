/*
 * Turns a batch of ACM records into one JSON array and hands it to the subclass's uploadJson().
 * upload() parses each record's content as a JSON object, skipping empty content and logging
 * content that does not parse, so the batch is still sent without those records.
 */
package com.mobile.auth.upload;

import android.text.TextUtils;

import com.mobile.auth.gatewayauth.AuthCallback;
import com.mobile.auth.gatewayauth.ExceptionReporter;
import com.mobile.auth.gatewayauth.utils.DebugLog;
import com.mobile.auth.gatewayauth.utils.ExceptionFormatter;
import com.nirvana.tools.logger.model.ACMRecord;
import com.nirvana.tools.logger.upload.ACMUpload;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AcmUploader<T extends ACMRecord> implements ACMUpload<T> {

    /**
     * Receives the serialised array, for example [] for an empty list, and its boolean result is
     * what upload() returns.
     */
    public abstract boolean uploadJson(String jsonArray);

    public AuthCallback listener;

    public void setListener(AuthCallback listener) {
        try {
            this.listener = listener;
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
            }
        }
    }

    @Override
    public boolean upload(List<T> list) {
        try {
            JSONArray allItems = new JSONArray();
            Iterator<T> it = list.iterator();
            while (it.hasNext()) {
                String jsonStr = it.next().getContent();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        allItems.put(new JSONObject(jsonStr));
                    } catch (Exception e) {
                        DebugLog.logError(ExceptionFormatter.format(e));
                    }
                }
            }
            return uploadJson(allItems.toString());
        } catch (Throwable e) {
            // Any Throwable, including one from uploadJson() or from a null list, makes upload()
            // return false.
            try {
                ExceptionReporter.report(e);
                return false;
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }
    }
}
