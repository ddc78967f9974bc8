/*
 * Binds one promotional message row from a JSON object: an optional image loaded by ImageLoader,
 * the creation time, the message body and the countDownDesc text. The end-time view shows
 * countDownDesc exactly as received rather than a value computed on the device. Two private
 * helpers deal with day-precision dates: one formats today, and the other converts the gap between
 * two dates into hours.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId( R.layout.massage_list_free_row )
public class FreeMessageViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.imgV)
	public ImageView imageView;

	@ViewId(R.id.txtV_msg_time )
	public TextView timeView;
    @ViewId( R.id.txtV_msg_content )
	public TextView contentView;
    @ViewId( R.id.txtV_msg_endtime )
	public TextView endTimeView;

	public FreeMessageViewHolder(View view) {
		super(view);

	}

	/**
	 * Formats the current moment as yyyy-MM-dd in the default time zone; any exception leaves the
	 * empty string as the result.
	 */
	private String getCurrentDateString(){
		String date = "";
		try{
			Date currentTime = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);//获取年月日时分秒
			int month = cal.get(Calendar.MONTH);//获取年月
			int day = cal.get(Calendar.DATE);//获取日
			int hour = cal.get(Calendar.HOUR_OF_DAY);//小时
			int minute = cal.get(Calendar.MINUTE);//分
			int second = cal.get(Calendar.SECOND);//秒
			date = formatter.format(currentTime);
		}catch(Exception e){

		}


		return date;
	}

	/**
	 * Both arguments are parsed as yyyy-MM-dd, so times of day play no part, and the whole-day
	 * difference is multiplied by 24. For example, two dates three days apart give "72小时". A parse
	 * failure is swallowed and yields "0小时", and a finalTime earlier than startTime gives a
	 * negative count.
	 */
	private String getHoursBetween(String finalTime,String startTime){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //时间格式
		Date finalDate; //字符串-->date
		Date startDate;
		long diff = 0 ;
		long days = 0;
		long hours =0;
		long minutes =0;//分，min
		try{
			finalDate = df.parse(finalTime);
			startDate = df.parse(startTime);
			diff	= finalDate.getTime() - startDate.getTime();
			days = diff / (1000 * 60 * 60 * 24);
			hours =  (diff-(1000 * 60 * 60 * 24 * days)) /(1000 * 60 * 60);
			minutes = (diff-(1000 * 60 * 60 * 24 * days)-(1000 * 60 * 60 * hours))/(1000* 60);
		}catch (Exception e){

		}
		//传参,截止时间，开始时间
		return 24* days+ "小时";
	}

    @Override
    public void onSetListeners() {
        super.onSetListeners();
    }

	@Override
	public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        int position = positionInfo.getPosition();
		long msgId = JsonUtil.jsonElementToLong(item.get("msgId"));
		String msgBody = JsonUtil.jsonElementToString(item.get("msgBody"));
        String createTime = JsonUtil.jsonElementToString(item.get("createTime"));
		String imageLink = JsonUtil.jsonElementToString(item.get("imageLink"));
		String clickLink = JsonUtil.jsonElementToString(item.get("clickLink"));
		String endTime = JsonUtil.jsonElementToString(item.get("endTime"));
		String startTime = JsonUtil.jsonElementToString(item.get("startTime"));
		String countDownDesc = JsonUtil.jsonElementToString(item.get("countDownDesc"));
		// A missing or empty imageLink makes the image INVISIBLE rather than GONE, so it still
		// takes up its space in the row layout.
		if(StringUtils.isNotEmpty(imageLink)){
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageLink,imageView);
		}else{
            imageView.setVisibility(View.INVISIBLE);
        }
		timeView.setText(createTime);
		contentView.setText(msgBody);
		endTimeView.setText(countDownDesc);
	}

}
