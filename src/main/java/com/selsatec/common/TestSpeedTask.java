/*
 * Measures download speed by fetching strUrl with a GET in the background and dividing the bytes
 * read by the elapsed milliseconds. onPreExecute announces the start; onPostExecute then calls
 * onTestError or onFinish, chosen by whether the error field was set in the background.
 */
package com.selsatec.common;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Date;

public class TestSpeedTask extends AsyncTask<Void, Long, String>{
	private Throwable error;
	private TestSpeedListener listener = null;
	private String strUrl = null;
	public TestSpeedTask(TestSpeedListener listener,String strUrl){
		this.strUrl = strUrl;
		this.listener = listener;
	}
	@Override
	protected void onPreExecute() {
		if(listener!=null){
			listener.onTestSpeedStart();
		}
	}
	@Override
	protected String doInBackground(Void... param) {
		 URL url;
		 String result = null;
		 HttpURLConnection conn = null;
		 try {
				url = new URL(strUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				// Timing starts before connect, so the elapsed time covers connecting and waiting
				// for the response as well as reading the body.
				Date beginTime = new Date();
				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new RuntimeException("检测更新失败，服务器连接异常，状态码:"
							+ conn.getResponseCode());
				// The body goes into a 10 MB buffer; a larger body makes put throw
				// BufferOverflowException, which is caught and reported as an error.
				ByteBuffer contentBuffer = ByteBuffer.allocate(10*1024*1024);
				InputStream inStream = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(inStream, 50*1024);
				byte[] buffer = new byte[10*1024];
				int len = -1;
				int sum = 0;
				while((len=bis.read(buffer)) != -1)
				{
					contentBuffer.put(buffer, 0, len);
					sum += len;
				}
				Date endTime = new Date();
				long diff = (endTime.getTime()-beginTime.getTime());
				// Integer division gives bytes per millisecond, e.g. 2,000,000 bytes in 4000 ms
				// gives "500"; a diff of 0 throws ArithmeticException, which ends up in
				// onTestError.
				result = String.valueOf(sum/diff);
		} catch (Exception e) {
			// Listeners get the exception itself and the result stays null.
			error = e;
		} finally {
			// Releases the connection and its stream, on success and on error.
			if(conn!=null){
				conn.disconnect();
			}
		}

	   return result;
	}
	@Override
	protected void onPostExecute(String result) {
		if(error!=null){
			if(listener!=null){
				listener.onTestError(error);
			}
		}else{
			if(listener!=null){
				listener.onFinish(result);
			}
		}
	}

	
	
}
