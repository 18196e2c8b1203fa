/*
 * Background task that fetches one line of text from a fixed web-service address and shows it in a
 * TextView. The constructor sets placeholder text right away, so it must be created on the UI
 * thread. doInBackground does the network read off that thread, and onPostExecute writes the
 * result back on it. Any network error leaves an empty string, which replaces the placeholder.
 */
package com.telletor.telletor;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class IpGetter extends AsyncTask<Void, Void, String> {

    private TextView textView;

    public IpGetter(TextView textView) {
        this.textView = textView;
        textView.setText("Updating...");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void ... urls) {
        Log.d("ASYNCTASK","DOINBACKGROUND");
        String ip = "";
        try {
            URL whatismyip = new URL("http://www.tunnel-host.example/webservices/myip.php");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    whatismyip.openStream()));
            ip = in.readLine();
            in.close();
            // readLine returns null when the body has no line; it is replaced so that
            // onPostExecute never receives null.
            if (ip == null) {
                ip = "";
            }
        } catch (UnknownHostException e) {
            // For each caught failure the stack trace is printed, and ip keeps its empty starting
            // value.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("ip = ", ip);

        return ip;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d("onPostExecute === ", result);
        // Runs on the UI thread, replacing "Updating..." with the fetched line or an empty string.
        textView.setText(result);
    }
}
