/*
 * Runnable that fetches a plain-text reply from a fixed web endpoint and shows it in the given
 * TextView. Create it on the UI thread, because the constructor writes "Updating...", then run it
 * on a worker thread.
 */
package com.telletor.telletor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThreadIpGetter implements Runnable  {
	public static final String URL_STRING ="http://www.tunnel-api.example/webservices/myip.php";
	TextView textView;
	public ThreadIpGetter(TextView textView)
	{
		this.textView=textView;
		textView.setText("Updating...");
		
	}
	@Override
	public void run() {
		Log.d("ASYNCTASK", "DOINBACKGROUND");
		String ip="";
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		HttpGet httpget = new HttpGet(URL_STRING);
		// Create a response handler
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {

			// Execute the request
			ip = httpclient.execute(httpget, responseHandler);  

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The connection manager is shut down on success and on IOException alike; after an
		// IOException the view is set to an empty string.
		httpclient.getConnectionManager().shutdown();
		Log.e("ip = ",ip);
		final String finalIp = ip;
		// The result goes back through a main-looper Handler, because views may only be changed on
		// the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	textView.setText(finalIp);
		    }
		});
	}


		}
