/*
 * Downloads the text at the URL held in a WebServiceData on a background thread and stores it as
 * that object's response. When the task finishes, it passes the same object to its ResponseProcess
 * on the UI thread. A timeout gives a fixed marker string as the response.
 */
package com.telletor.server_api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * task load from our server some data
 * 
 */
public class WebService extends AsyncTask<WebServiceData, Void, WebServiceData> {

	public WebService(Context ctx) {
	}

	@Override
	protected WebServiceData doInBackground(WebServiceData... params) {
		String pars = "";
		// Only the first argument is used.
		WebServiceData iniFromClient = params[0];

		try {
			Log.e("doProcess", "pars");
			URL url = new URL(iniFromClient.getUrl());
			URLConnection con = url.openConnection();
			// Only the connect time is limited to 10 seconds, and no read timeout is set.
			con.setConnectTimeout(10000);
			InputStream in = con.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// Every line gets a trailing "\n", so a two-line body "a","b" becomes "a\nb\n".
			while ((line = br.readLine()) != null) {
				pars += line + "\n";
			}
			br.close();

		}catch (SocketTimeoutException e) {
			Log.e("doProcess", "Exception pars");
				// Timeouts return this literal marker, so the receiver can tell them apart from a
				// real body.
				iniFromClient.setResponse("SocketTimeoutException");
		return iniFromClient;
	} 
		catch (IOException e) {
			Log.e("doProcess", "Exception pars");
			e.printStackTrace();
		}
		// After any other IOException, the response is whatever was read so far, which may be
		// empty.
		iniFromClient.setResponse(pars);
		return iniFromClient;
	}

	@Override
	protected void onPostExecute(WebServiceData result) {
		// getProcess() must return a non-null handler.
		result.getProcess().doProcess(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	Log.e("doProcess", "onProgressUpdate pars");
		super.onProgressUpdate(values);
	}
}
