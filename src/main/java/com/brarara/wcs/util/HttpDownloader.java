/*
 * Fetches HTTP content either as a String or into a file under the external storage root. Every
 * path argument is appended to sdPath, so callers pass paths relative to that root.
 * downloadAllFile first checks isFileExist, then gets a stream from openStream and hands it to
 * write2SDFromInput, which creates the directory and the file and copies the bytes. The url field
 * only holds the URL of the most recent request.
 */
package com.brarara.wcs.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader
{
	private URL url = null;
	
	/**
	 * Ends with a slash, so relative names are appended directly; for example "docs/a.txt" becomes
	 * <root>/docs/a.txt.
	 */
	private String sdPath = Environment.getExternalStorageDirectory() + "/";
	
	//获取sd卡根目录
	public String getSD_PATH(){
		return sdPath;
	}
	
	//在sd卡中创建文件
	public File createSDFile(String fileName) throws IOException {
		//在根目录下创建fileName的新文件
		File file = new File(sdPath+fileName);
		// createNewFile returns false without throwing when the file already exists, and
		// FileOutputStream later truncates that file.
		file.createNewFile();
		
		return file;
	}
	
	//在sd卡根目录下创建新的目录
	public File createSDDir(String dir){
		File dirFile = new File(sdPath+dir);
		// mkdir creates only the last path segment, and its result is ignored, so an existing
		// directory causes no error.
		dirFile.mkdir();
		
		return dirFile;
	}
	
	public boolean isFileExist(String fileName){
		File file = new File(sdPath + fileName);
		return file.exists();
	}
	
	/**
	 * path is joined directly to fileName, so it must end with a separator. Any error is only
	 * logged, and the partly written file is then removed and null is returned.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input){
		File file = null;
		OutputStream output = null;
		
		try{
			createSDDir(path);
			// The path is again relative to sdPath; for example, path "app/" and fileName "x.apk"
			// give <root>/app/x.apk.
			file = createSDFile(path + fileName);
			
			output = new FileOutputStream(file);
			
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at the end of the stream, and each chunk is written with its actual
			// length, so a short final read adds no stale buffer bytes.
			while((length = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, length);
			}
			output.flush();
		}catch(Exception e){
			if(file != null){
				file.delete();
				file = null;
			}
			Log.e("write2SDFromInput", e.getMessage());
		}finally{
			try{
				if(output!=null){
					output.close();
				}
			}catch(IOException e){
				Log.e("write2SDFromInput", e.getMessage());
			}
		}
		
		return file;
	}
	
	//下载文本内容
	public String downloadBaseFile(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line = null;
		
		BufferedReader bufferedReader = null;
		try{
			url = new URL(urlStr);
			
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			
			// readLine strips line terminators, so the result is all lines joined with no
			// separators. On failure, the text read so far, possibly empty, is returned.
			while ((line = bufferedReader.readLine())!=null) {
				sb.append(line);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(bufferedReader!=null){
					bufferedReader.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	//下载文件
	public int downloadAllFile(String urlStr, String path, String fileName){

		//返回1：表示本地已存在该文件
		//返回0：下载成功
		//返回-1：下载失败

		InputStream input = null;
		try {
			//先查看本地是否已有该文件，没有再下载
			if(isFileExist(path + fileName)){
				// No network request is made and the existing content is not checked.
				return 1;	
			}else{
				input = openStream(urlStr);
				// A copy error comes back as null and becomes -1. A failure to open the stream
				// throws, and that also ends as -1.
				File file = write2SDFromInput(path, fileName, input);
				if(file == null){
					return -1;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally{
			try{
				if(input!=null){
					// The input is closed here, because write2SDFromInput closes only its own
					// output stream.
					input.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return 0;
	}
	
	private InputStream openStream(String urlStr) throws MalformedURLException, IOException{
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		return urlConn.getInputStream();
		
	}
	
}
