/*
 * Launch gate that checks for a network, downloads the server list as XML on a background thread
 * and turns it into Region entries, then asks for the current version and routes the user onward.
 * pars() runs off the main thread and posts any error dialog back with runOnUiThread. On success
 * it stores the regions in the ICSOpenVPNApplication singleton and calls checkversion().
 * WebService then answers through doProcess(), which opens the terms screen, the main activity or
 * an outdated-version dialog. The three text fields persist across entries while parsing, so each
 * Region takes whatever name and host were seen last.
 */
package com.telletor.telletor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.server_api.ResponseProcess;
import com.telletor.server_api.WebService;
import com.telletor.server_api.WebServiceData;
import com.telletor.server_api.XMLParser;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashScreen extends Activity implements ResponseProcess{
	Context context;
	/**
	 * Filled only by pars(); a Region is appended each time a premium value is read.
	 */
	ArrayList<Region> regions;
	/**
	 * Keeps its value from one entry to the next, so an entry without its own group_host reuses
	 * the previous one.
	 */
	String group_host = "";
	String premium = "";
	String group_name = "";
	Thread background; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);
        
        regions = new ArrayList<Region>();
        context=this;
        // Only a connected active network starts the download; otherwise the dialog is shown and
        // nothing moves the user past the splash.
        ConnectivityManager cn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);    
        NetworkInfo nf = cn.getActiveNetworkInfo();
        if(nf != null && nf.isConnected() )
        {
        	 // Network I/O runs on this thread because Android rejects it on the main thread;
        	 // pars() catches its own errors, so the outer catch rarely matters.
        	 background = new Thread() {
                 public void run() {
                 	try {
                         // The looper is quit once pars() returns, so Looper.loop() ends at once
                         // and so does this thread.
                         Looper.prepare();
                         	pars();
                         Looper.myLooper().quit();
                         Looper.loop();
                 	}catch(Exception e){}
                 }
        	};
        	background.start();
       }else
    {
    	CustomDialog network=new CustomDialog(context,R.layout.network_error);
    	network.show();
   }
        
        
	}
	public void pars()
	{
		
		 try {
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            factory.setNamespaceAware(true);
	            XmlPullParser xpp = factory.newPullParser();
	            String url = "https://www.tunnel-api.example/webservices/v2/ws.php?request=getserverlist&partner=ssr&appname=stvpn_and";
	            URL input = new URL(url);
	            // A null encoding lets the parser detect the charset from the stream.
	            xpp.setInput(input.openStream(), null);            
	            int eventType = xpp.getEventType();
	            // Each flag is raised by a matching START_TAG and cleared by the next TEXT event,
	            // which is taken as that tag's content.
	            boolean save_group_host = false;
	            boolean save_premium = false;
	            boolean save_group_name = false;
	            Log.e("url", "" + input);
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	            	switch (eventType) { 
	            	case XmlPullParser.START_TAG: { 
	        
	            	if (xpp.getName().equals("group_host")){ 
	            	    Log.e("pars", "START_TAG,  group_host = " + xpp.getName());
	            	    save_group_host = true;
	            	} 
	            	if (xpp.getName().equals("group_name")){ 
	            	    Log.e("pars", "START_TAG,  group_name = " + xpp.getName());
	            	    save_group_name = true;
	            	} 
	            	if (xpp.getName().equals("premium")){ 
	            	    Log.e("pars", "START_TAG,  premium = " + xpp.getName());
	            	    save_premium = true;
	            	}         	    
	            	break; 
	            	}
	            	// If a flagged tag is empty, its flag stays up and the next TEXT event, such
	            	// as whitespace between tags, is stored instead.
	            	case XmlPullParser.TEXT: {
	            	    if (save_group_host){ 
	            	    	group_host = xpp.getText(); 
	            	        Log.e("pars", "TEXT_TAG,  group_host = " + group_host);            	        
	            	        save_group_host = false;
	            	    } 
	            	    if (save_group_name){ 
	            	    	group_name = xpp.getText(); 
	            	        Log.e("pars", "TEXT_TAG,  group_name = " + group_name);            	        
	            	        save_group_name = false;
	            	    } 
	            	    if (save_premium){ 
	            	    	premium = xpp.getText();
	            	        Log.e("pars", "TEXT_TAG, premium = " + premium);               	       
	            	        save_premium = false;
	            	        // premium closes an entry, so group_name and group_host must come
	            	        // before it; e.g. name A, host h, premium 1 gives Region("A","h","1").
	            	        regions.add(new Region(group_name,group_host,premium));
	            	    } 
	            	    break; 
	            	} 
	            	default: 
	            	    break; 
	            	}
	            	xpp.next(); 
	            	eventType = xpp.getEventType();
	            	
	            	} 
	            // Later screens read the list from the singleton, for example the selected region
	            // shown by StatusFragment.
	            ICSOpenVPNApplication.getInstance().setListServers(regions);
	            // With no entries parsed, get(0) throws, the generic catch shows the server
	            // warning, and checkversion() is never reached.
	            Log.e("doProcess", "REGION  = " + regions.get(0).getAddress() + " " + regions.get(0).getRegion() + regions.get(0).getPremium());
	            Log.d("pars", "END_DOCUMENT");
	            checkversion();
	        }
		 catch (SSLHandshakeException e1) {
    		runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
			    			CustomDialog3 serverError=new CustomDialog3(context,R.layout.error,"Sorry. Error occured. Please try again.");
					    	serverError.show();
					    	
    			}
    		});
    	}
    	catch (final Exception e1) {								    		
    		runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {						
    							Log.e("e", "Exception " + e1.toString());
    			   	        	CustomDialog serverError=new CustomDialog(context,R.layout.warning_server);
    					    	serverError.show();
    								    	
    			}
    		});
    		
    	}

	}
	
	/**
	 * The WebService gets this activity as the ResponseProcess, so its reply comes back through
	 * doProcess().
	 */
	protected void checkversion() {
		String requestUrl =
                "https://www.tunnel-api.example/webservices/v2/ws.php?request=checkversion&appname=stvpn_and";
		
		       Log.e("url", " " + requestUrl);
		       WebService webService = new WebService(this);
		       webService.execute(new WebServiceData(requestUrl,
			               "region", "", this));
		       
		       Log.e("checkversion", "load");
		
	}
	

	@Override
	public void doProcess(WebServiceData res) {
		Log.e("doProcess", "doProcess splash");
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(res.getResponse());
		// A failed call answers "", which is no document: the server warning is shown.
		if (doc == null) {
			CustomDialog serverError=new CustomDialog(context,R.layout.warning_server);
			serverError.show();
			return;
		}
		
		Element element = doc.getDocumentElement();
		// Reads the version text from under the root element of the reply.
		String versionString= parser.getValue(element, "version");
		Log.e("doProcess", versionString);
		// This is a substring test: "2.0.0" and "v2.0.0-b" both pass, but "2.0.1" fails.
		boolean version = versionString.contains("2.0.0");
		if(version){
		// TermsConditions sets this flag once the user accepts, so only the first launch shows the
		// terms.
		SharedPreferences pref = getSharedPreferences("terms_start", Context.MODE_PRIVATE);
		boolean terms_start = pref.getBoolean("terms_start", false);
		if (!terms_start) {
				Intent i = new Intent(getBaseContext(), TermsConditions.class);
		        startActivity(i);
		        finish();
			}
		// Exactly one of the two branches runs, since nothing changes terms_start between them.
		if (terms_start) {
			Intent i = new Intent(getBaseContext(), RealizationActivity.class);
	        startActivity(i);
	        finish();
		}
		}else{ 
			// For an outdated version, pressing OK closes the app's launch screen and nothing else
			// proceeds.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreen.this);
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Your version is outdated");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();	
				}
			});
			alertDialog.show();
	}
		
}
}
