/*
 * Background task that prepares the splash advertisement described by a JSON object. With an empty
 * screenAd array it clears the stored ad preference when isActive is not 1. Otherwise it downloads
 * the first entry's image link into a directory named after that entry's id. On success it unzips
 * a zip archive there and stores the entry, with a filePath pointing at index.html in that
 * directory, under WcsConstants.AD_JSON_KEY.
 */
package com.brarara.wcs.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.Decompress;
import com.brarara.common.JsonUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.persistence.common.WcsConstants;
import com.brarara.wcs.persistence.http.asynchttp.HttpUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.brarara.mundo.service.MundoService;

import java.io.File;

import org.apache.http.Header;

public class DownloadAdAsyncTask extends AsyncTask<Void, Integer, Void>
{

    private Context context;

    private JsonObject adJson;

    public DownloadAdAsyncTask(Context context, JsonObject adJson)
    {
        this.context = context;
        this.adJson = adJson;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        return prepareAd(voids);
    }

    protected Void prepareAd(Void... arg0)
    {
        JsonArray screenAds = JsonUtil.jsonElementToArray(adJson.get("screenAd"));
        if (screenAds.size() == 0)
        {
            // When the list is empty but isActive equals 1, the stored ad is left as it was.
            if (JsonUtil.jsonElementToInteger(adJson.get("isActive")) != 1)
            {
                SharedPrefsUtils.setStringPreference(context, WcsConstants.AD_JSON_KEY, "");
            }
        }
        else
        {
            JsonObject obj = screenAds.get(0).getAsJsonObject();
            String imageLink = JsonUtil.jsonElementToString(obj.get("imageLink"));
            // The file name is everything after the last slash, so a link ending in
            // /ads/7/banner.zip gives banner.zip.
            String fileName = imageLink.substring(imageLink.lastIndexOf("/") + 1, imageLink.length());
            // A missing id yields -1, so all such ads share a directory named -1.
            int id = JsonUtil.jsonElementToInteger(obj.get("id"), -1);
            File cacheDir = new File(MundoService.getInstance().getAppDataDir() + File.separator + id);
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }
            File cacheFile = new File(cacheDir, fileName);
            downloadAdZip(imageLink,cacheDir,cacheFile);
        }
        return null;

    }

    private void downloadAdZip(String url,final File cacheDir,File cacheFile)
    {
        HttpUtil.syncGet(url,null,null,null,null,new FileAsyncHttpResponseHandler(cacheFile)
        {
            @Override
            public void onSuccess(int i, Header[] headers, File file)
            {
                String fileName = file.getName();
                String path = file.getAbsolutePath();
                // Only a .zip download is unpacked into the ad directory and then deleted; any
                // other file is kept as downloaded.
                if (fileName != null && fileName.endsWith(".zip"))
                {
                    Decompress decompress = new Decompress(path, cacheDir.getAbsolutePath());
                    decompress.unzip();
                    file.delete();
                }
                JsonObject screenAd = JsonUtil.jsonElementToArray(adJson.get("screenAd")).get(0).getAsJsonObject();
                // filePath always names index.html in the ad directory, whether or not the
                // download was a zip.
                screenAd.addProperty("filePath","file://" + cacheDir.getAbsolutePath() + File.separator + "index.html");
                SharedPrefsUtils.setStringPreference(context,WcsConstants.AD_JSON_KEY,screenAd.toString());
            }

            // A failed download leaves the stored preference unchanged.
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file)
            {

            }
        });
    }
}
