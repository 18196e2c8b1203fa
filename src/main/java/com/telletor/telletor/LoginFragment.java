/*
 * Runs the login screen. A tap on the button validates the typed user name and password, checks
 * for an active network, and then calls requestConfig on a worker thread; WebService hands the
 * reply back to doProcess. A successful reply carries ca, cert and key values, which saveFile
 * writes under the app's configuration directory before the hosting RealizationActivity is asked
 * to connect. The check box decides whether the credentials are kept in shared preferences or only
 * on the activity. While the fragment is resumed it listens to VpnStatus and switches to the
 * status fragment once a connected state arrives.
 */
package com.telletor.telletor;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.core.VpnStatus;
import com.telletor.server_api.ResponseProcess;
import com.telletor.server_api.WebService;
import com.telletor.server_api.WebServiceData;
import com.telletor.server_api.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginFragment extends Fragment implements ResponseProcess, VpnStatus.StateListener {

    /**
     * Holds the last submitted user name. It is refreshed from the field on each login click and
     * is read later by requestConfig on the worker thread.
     */
    private String userName = "";

    /**
     * Holds the last submitted password, refreshed and read the same way as userName.
     */
    private String userPass = "";
    EditText _userName;
    /**
     * Set to true when the reply's error element is exactly "0"; any other value, such as "1",
     * sends doProcess to the error dialog branch.
     */
    Boolean success;
    String comment;
    /**
     * The ca, crt and key fields keep the reply values that saveFile writes as ca.crt, maxt.crt
     * and maxt.key.
     */
    String ca;
    String crt;
    String key;
    Button login_button;
    Context context;
    RealizationActivity realizationActivity;
    CheckBox checkBox;
    RelativeLayout relativeLayout_check;
    Button menu_button;
    LinearLayout linear_menu;
    EditText _userPass;
    /**
     * Obtained once in onCreateView from the activity's preferences and reused by doProcess for
     * every commit.
     */
    SharedPreferences.Editor editor;
    String rootDir;
    Boolean accountCreated;
    /**
     * The leading and trailing slashes let the value sit directly between the files directory path
     * and a file name.
     */
    public static final String CONFIGURATION_DIR = "/configuration/";
    /**
     * The loading dialog is shown before the request thread starts and dismissed in the branches
     * of doProcess.
     */
    CustomDialogLoading load;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // The context and rootDir captured here are used later by saveFile, openFile and the error
        // toasts.
        context = getActivity();
        rootDir = context.getFilesDir().getAbsolutePath();
        View v = inflater.inflate(R.layout.login_layout, null);

        login_button = (Button) v.findViewById(R.id.button);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox6);
        relativeLayout_check = (RelativeLayout) v.findViewById(R.id.clickcheckBox);
        _userName = (EditText) v.findViewById(R.id.editText);
        _userPass = (EditText) v.findViewById(R.id.editText22);

        realizationActivity = (RealizationActivity) getActivity();
        linear_menu = (LinearLayout) v.findViewById(R.id.linear_menu);

        editor = realizationActivity.preferences.edit();
        // Touch handling is enabled whenever the view is built, so no earlier request can leave
        // the screen blocked.
        ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = _userName.getText().toString();
                userPass = _userPass.getText().toString();
                // The checks run in order: empty name, empty password, pattern, then network. For
                // example, "" gives warning1, "bob" with an empty password gives warning_pass, and
                // "bob!" gives the invalid symbols message.
                if (userName.equals("")) {
                    CustomDialog null_name = new CustomDialog(getActivity(), R.layout.warning1);
                    null_name.show();
                } else
                if (userPass.equals("")) {
                    CustomDialog null_pass = new CustomDialog(getActivity(), R.layout.warning_pass);
                    null_pass.show();
                } else if(regular(userName) && regular(userPass)) {
                    ConnectivityManager cn = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo nf = cn.getActiveNetworkInfo();

                    // The request is sent only when an active network reports it is connected;
                    // otherwise the network_error dialog is shown.
                    if(nf != null && nf.isConnected() )
                    {
                        try {
                           load = new CustomDialogLoading(getActivity(), R.layout.loading_layout);
                            load.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The VPN flag is cleared and touch handling is disabled before the thread
                        // starts, so the screen stays locked until doProcess restores it.
                        realizationActivity.vpnconnected = false;
                        ICSOpenVPNApplication.getInstance().setDisplay_touch_event(false);
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // requestConfig runs off the main thread, and this thread gets
                                    // its own looper before the call.
                                    Looper.prepare();
                                    requestConfig();
                                    Looper.myLooper().quit();
                                    Looper.loop();
                                } catch (Exception e) {
                                    Log.e("doProcess", "Exception " + e);
                                }
                            }
                        };
                        t.start();
                    }
                    else
                    {
                        CustomDialog network = new CustomDialog(getActivity(), R.layout.network_error);
                        network.show();
                    }

                }
                else if(!regular(userName)) {
                        CustomDialog3 error = new CustomDialog3(LoginFragment.this.getActivity(), R.layout.error, "Username has invalid symbols");
                        error.show();
                    }
                else if(!regular(userPass)) {
                    CustomDialog3 error = new CustomDialog3(LoginFragment.this.getActivity(), R.layout.error, "Password has invalid symbols");
                    error.show();
                }
            }
        });

        // A tap anywhere on the surrounding layout toggles the check box.
        relativeLayout_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
                else if(checkBox.isChecked()){
                    checkBox.setChecked(false);
                }
            }
        });

        linear_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realizationActivity.menu.showMenu();
            }
        });
        return v;
    }

    /**
     * The listener added here is removed in onPause, so updateState only fires while the fragment
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);
        ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);

        // When the last login was not saved, the credentials kept in activity memory refill the
        // fields.
        if(ICSOpenVPNApplication.getInstance().getNoSaveLogin()) {
            _userName.setText(realizationActivity.login);
            _userPass.setText(realizationActivity.pass);
        }

        // Saved preferences are applied after the in-memory values, so they win when both exist.
        if (realizationActivity.preferences.getBoolean("check_box_save",false)) {
            checkBox.setChecked(realizationActivity.preferences.getBoolean("check_box_save",false));
            _userName.setText(realizationActivity.preferences.getString("userName",""));
            _userPass.setText(realizationActivity.preferences.getString("userPass",""));
        }
    }

    @Override
    public void onPause() {
    super.onPause();
    VpnStatus.removeStateListener(this);
    }

    /**
     * Both credentials are placed unencoded into the query string. regular limits them to letters,
     * digits, underscore and hyphen, which need no URL escaping. The reply arrives in doProcess
     * under the "auth" tag.
     */
    public void requestConfig() {
        Log.e("doProcess", "Login " + userName);
        String url = String.format("https://www.vpn-service.example/webservices/v2/ws.php?request=getconfig&username=%s&password=%s&partner=ssr&appname=stvpn_and&appversion=2.0.0", userName, userPass);
        new WebService(getActivity()).execute(new WebServiceData(url, "auth", "",  LoginFragment.this));
    }

    @Override
    public void doProcess(WebServiceData res) {
    if (!res.getResponse().equals("")) {
        Log.e("doProcess", "doProcess Login");
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(res.getResponse());
        Log.e("doc", "res = " + res);
        Log.e("doc", "doc = " + doc);
        Element element = doc.getDocumentElement();
        success = parser.getValue(element, "error").equals("0");
        comment = parser.getValue(element, "comment");
        if (success) {

            ca = parser.getValue(element, "ca");
            crt = parser.getValue(element, "cert");
            key = parser.getValue(element, "key");

            try {

                // The activity is fetched again here because this callback can come long after
                // onCreateView.
                realizationActivity = (RealizationActivity) getActivity();
                accountCreated = realizationActivity.preferences.getBoolean("accountCreated", false);

                // The try-free menu is removed on the first successful login only. The change is
                // posted to the main looper so it runs on the UI thread.
                if (!accountCreated) {
                    Handler handler1 = new Handler(Looper.getMainLooper());
                    handler1.post(new Runnable() {
                        @Override
                        public void run() {
                            realizationActivity.removeTryFreeMenu();
                        }
                    });
                }

                // The flag is stored so that later logins skip removing the menu. It is committed
                // together with the credentials below.
                editor.putBoolean("accountCreated", true);
                // When the box is checked, the credentials go to preferences and onResume restores
                // them from there. When it is unchecked, the preferences are blanked, the
                // credentials are held on the activity, and setNoSaveLogin(true) makes onResume
                // use those.
                if (checkBox.isChecked()) {

                    editor.putBoolean("check_box_save", true);
                    editor.putString("userName", _userName.getText().toString());
                    editor.putString("userPass", _userPass.getText().toString());
                    editor.commit();
                    ICSOpenVPNApplication.getInstance().setNoSaveLogin(false);
                } else {
                    editor.putBoolean("check_box_save", false);
                    editor.putString("userName", "");
                    editor.putString("userPass", "");
                    editor.commit();
                    ICSOpenVPNApplication.getInstance().setNoSaveLogin(true);
                    realizationActivity.login = _userName.getText().toString();
                    realizationActivity.pass = _userPass.getText().toString();
                }


                // Each value goes through saveFile, which overwrites any earlier file of the same
                // name.
                saveFile("ca.crt", ca);
                saveFile("maxt.crt", crt);
                saveFile("maxt.key", key);

                // The dialog is dismissed before setConnect. Touch handling is re-enabled only
                // after the connection has been started.
                load.dismiss();
                realizationActivity.setConnect();
                realizationActivity.vpnconnected = true;
                ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);

            } catch (Exception e) {
                Log.e("doProcess", "login error " + e);
                load.dismiss();
                Toast.makeText(context, "Sorry, an error has occurred. Please try again.", Toast.LENGTH_SHORT).show();
                ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
            }
        } else {
            // The server's comment text is shown to the user as the error message.
            ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
            load.dismiss();
            Log.e("doProcess", "Exception: " + comment);
            CustomDialog3 error = new CustomDialog3(LoginFragment.this.getActivity(), R.layout.custom, comment);
            error.show();
        }
    } else {
        if (res.getResponse().equals("SocketTimeoutException")) {
            load.dismiss();
            Toast.makeText(context, "Sorry, an error has occurred. Please try again.", Toast.LENGTH_SHORT).show();
            ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
        } else {
            load.dismiss();
            Toast.makeText(context, "Sorry, an error has occurred. Please try again.", Toast.LENGTH_SHORT).show();
            ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
        }
    }
}
    /**
     * Creates the configuration directory if needed. mkdir returns false when the directory
     * already exists, and that result is only logged. The method then writes data to the named
     * file, replacing its contents, in the platform default charset. If the file cannot be opened,
     * it returns without writing. A write failure, including a null data value, is logged, and the
     * stream is still closed in the finally block.
     */
    public void saveFile(String name, String data){
        Log.e("saveFile", "saveFile = " + name);
        File dir = new File(rootDir + CONFIGURATION_DIR);
        Log.d("doProcess", Boolean.toString(dir.mkdir()));
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(context.getFilesDir() + CONFIGURATION_DIR + name);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("doProcess", "create Exception");
            return;
        }
        try {
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
            osw.close();
            Log.e("doProcess", "saveFile " + name);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("doProcess", "create Exception");
        } finally {
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads the named file line by line, appending a newline after each line, and only logs the
     * result. A missing or unreadable file logs the error followed by an empty text.
     */
    public void openFile(String name) {
        File dir = new File(rootDir + CONFIGURATION_DIR);
        File file = new File(dir, name);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            Log.e("saveFile", "openFile error= " + e);
        }
        Log.e("doProcess", "Load " + text);
    }

    @Override
    public void updateState(String state, String logmessage, final int localizedResId, VpnStatus.ConnectionStatus level) {
        realizationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("localizedResId"," " + localizedResId );
                switch (localizedResId) {
                    case R.string.state_connected:
                        ICSOpenVPNApplication.getInstance().setConnected_vpn(true);
                        realizationActivity.vpnconnected = true;
                        realizationActivity.changeFragment("statusFragment");
                        break;

                    case R.string.state_tcp_connect:
                        Log.d("localizedResId"," " + localizedResId);
                        ICSOpenVPNApplication.getInstance().setConnected_vpn(true);
                        realizationActivity.changeFragment("statusFragment");
                        realizationActivity.vpnconnected = true;
                        ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
                        break;
                }
            }
        });
    }

    /**
     * Matches one or more letters, digits, underscores or hyphens across the whole string. For
     * example, "user_1" passes, while "" and "a b" fail. The pattern is compiled again on each
     * call.
     */
    public boolean regular(String text) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{1,}$");
        Matcher m = p.matcher(text);
        return m.matches();
    }

}
