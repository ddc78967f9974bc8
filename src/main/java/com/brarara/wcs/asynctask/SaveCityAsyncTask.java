/*
 * Loads the bundled cities.json asset into the city table in the background. The table is rebuilt
 * only when it holds fewer rows than the asset's array; in that case every city is deleted and
 * each asset entry is inserted inside one database transaction. Any failure, such as a missing
 * asset, bad JSON or a missing field, is printed and swallowed, so the task simply returns.
 */
package com.brarara.wcs.asynctask;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.wcs.sqlite.CityDataSource;
import com.brarara.wcs.util.AndroidUtil;

import java.io.InputStream;
import java.util.Iterator;

public class SaveCityAsyncTask extends AsyncTask<Void, Integer, Void> {

	private Context context;

	public SaveCityAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		AssetManager manager = context.getAssets();
		try {
			InputStream ims = manager.open("cities.json");
			String cityStr = AndroidUtil.getStringFromInputStream(ims);
			JsonParser parser = new JsonParser();
			JsonArray jsonArray = parser.parse(cityStr).getAsJsonArray();
			CityDataSource datasource = new CityDataSource(context);
			datasource.open();
			int cityCountInDb = datasource.getCityCount();
			// With 300 cities stored and 350 in the asset the table is rebuilt; with 350 or more
			// stored nothing is written.
			if (cityCountInDb < jsonArray.size()) {
				// Running the delete and the inserts in one transaction commits them together.
				datasource.getDatabase().beginTransaction();
				datasource.removeAllCity();
				Iterator<JsonElement> arrayIter = jsonArray.iterator();
				while (arrayIter.hasNext()) {
					JsonObject cityObject = arrayIter.next().getAsJsonObject();
					// Each entry needs cityId, cityCName, cityEName, cityLatitude and
					// cityLongitude; a missing key throws and ends up in the catch below.
					datasource.createCity(
							cityObject.get("cityId").getAsLong(),
							cityObject.get("cityCName").getAsString(),
							cityObject.get("cityEName").getAsString(),
							cityObject.get("cityLatitude").getAsString(),
							cityObject.get("cityLongitude").getAsString()
							);
				}
				datasource.getDatabase().setTransactionSuccessful();
				datasource.getDatabase().endTransaction();
			}
			datasource.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
