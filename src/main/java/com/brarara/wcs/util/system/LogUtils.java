/*
 * Writes lines to a log file in the app's private files directory. Each write opens a new writer
 * on the file from getLogFile, which also starts the file over once it grows too large. The static
 * logWriter is replaced on each write and closed after it.
 */
package com.brarara.wcs.util.system;

import android.content.Context;

import com.brarara.service.common.WcsConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class LogUtils {
	 public static BufferedWriter logWriter;

	 /**
	  * The time is written without zero padding, e.g. 9:05:03 becomes "9:5:3". With append
	  * false the file is truncated first.
	  */
	 private static void writeTimestamp(Context context,Boolean append) throws IOException {
	 	 File logFile = getLogFile(context);
	 	 
	 	 if(logFile.canWrite()){
	 		FileWriter logFileWriter = new FileWriter(logFile, append);
	 		logWriter = new BufferedWriter(logFileWriter);
	 		 Date now = new Date();
			 logWriter.write(String.valueOf(now.getHours() + ":"	+ now.getMinutes() + ":" + now.getSeconds() + "\n"));
			 logWriter.close();
	     }
	     
	 }
	 
	 public static File getLogFile(Context context){
		
		File logFile = new File(context.getFilesDir(), WcsConstants.LOG_FILE_NAME);
		if(logFile.exists()){
			// Both divisions truncate, so a 2.9 MB file gives 2 and is kept, while a 3 MB file
			// gives 3 and is deleted.
			long fileM = logFile.length()/1024/1024; // file size in MB
			if(fileM>2){
				  logFile.delete();
			}
		}
		
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return logFile;
	 }
	 
	 public static void log(Context context,String logMessage,boolean append){
		 try{
			 File logFile = getLogFile(context);
			 
			 // The date prefix is written only when a new writer could be opened; with append
			 // false the file is truncated first.
			 if(logFile.canWrite()){
		 		FileWriter logFileWriter = new FileWriter(logFile, append);
		 		logWriter = new BufferedWriter(logFileWriter);
		 		logWriter.write(DateUtil.getLogContentDateFormat()+"   ");
			 }
		     logWriter.write(logMessage+"\n");
	         logWriter.close();
		 }catch(IOException io){
			 io.printStackTrace();
		 }
	 }
}
