/*
 * Takes an image-compression request from the page and, only when the stored setting
 * "enableCompressImage" equals 1, queues a high-priority CompressImageJob on the shared job
 * manager without blocking. Otherwise the request is dropped and nothing is reported back.
 * onDestroy unregisters the controller from the default EventBus.
 */
package com.brarara.mundo.controller;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.job.CompressImageJob;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.Priority;
import com.brarara.service.utils.SpUtils;

import de.greenrobot.event.EventBus;

public class WebPController extends MundoController {
    public static final String TAG = "WebPController";


    /**
     * quality, deleteOrigin, inputFile and outputFile are copied unchanged into the job request;
     * the work happens later on the job manager.
     */
    public void encodeImage(JsonObject config) {
        int quality = JsonUtil.jsonElementToInteger(config.get("quality"));
        boolean deleteOrigin = JsonUtil.jsonElementToBoolean(config.get("deleteOrigin"));
        String inputFile = JsonUtil.jsonElementToString(config.get("inputFile"));
        String outputFile = JsonUtil.jsonElementToString(config.get("outputFile"));


        if (SpUtils.decodeInt("enableCompressImage") == 1) {
            CompressImageJob.CRequest req = new CompressImageJob.CRequest();
            req.setDeleteOrigin(deleteOrigin);
            req.setInputFile(inputFile);
            req.setOutputFile(outputFile);
            req.setQuality(quality);
            JobManagerUtils.getInstance().getJobManager().addJobInBackground(new CompressImageJob(req, Priority.HIGH));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
