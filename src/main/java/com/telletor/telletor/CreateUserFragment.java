/*
 * Registration screen that checks the entered username, password and email, sends them to the web
 * service and handles its XML reply. createUser validates the input and, when a network is up,
 * opens the loading dialog and calls registerUser, which builds the request URL and starts
 * WebService with this fragment as the ResponseProcess callback. doProcess receives the reply,
 * closes that same loading dialog and, on success, records the account in shared preferences or
 * the activity's login fields before switching to the login fragment. The load field is set only
 * in createUser, so doProcess relies on createUser having run first.
 */
package com.telletor.telletor;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import com.telletor.R;
import com.telletor.server_api.ResponseProcess;
import com.telletor.server_api.WebService;
import com.telletor.server_api.WebServiceData;
import com.telletor.server_api.XMLParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateUserFragment extends Fragment implements ResponseProcess {

    EditText _userName,  _userPass, _userMail;
    Button create_user_button;
    LinearLayout linear_menu;
    RealizationActivity realizationActivity;
    CustomDialogLoading load;
    SharedPreferences.Editor editor;
    /**
     * save_login_pass mirrors the checkbox each time its row is tapped; accountCreated holds the
     * preference value doProcess reads before setting it to true. Both stay null until first
     * assigned.
     */
    Boolean save_login_pass, accountCreated;
    RelativeLayout relativeLayout_check;
    CheckBox checkBox;
    /**
     * Snapshot of the three fields taken in createUser; registerUser builds the request from
     * these, not from the live text boxes.
     */
    private String userName;
    private String userPass;
    private String userMail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_user, null);
        relativeLayout_check = (RelativeLayout) v.findViewById(R.id.clickcheckBox2);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox6);
        _userName = (EditText) v.findViewById(R.id.editText);
        _userPass = (EditText) v.findViewById(R.id.editText22);
        _userMail = (EditText) v.findViewById(R.id.editText27);
        create_user_button = (Button) v.findViewById(R.id.button);
        linear_menu = (LinearLayout) v.findViewById(R.id.linear_menu);

        realizationActivity = (RealizationActivity) getActivity();
        // One editor is kept for the fragment, and nothing reaches the preferences until doProcess
        // calls commit.
        editor = realizationActivity.preferences.edit();

        linear_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realizationActivity.menu.showMenu();
            }
        });

        create_user_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });

        // The whole row acts as the toggle: a tap anywhere on it flips the checkbox and records
        // the new state in save_login_pass.
        relativeLayout_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!checkBox.isChecked()){
                    checkBox.setChecked(true);
                    save_login_pass = true;
                } else if(checkBox.isChecked()){
                    checkBox.setChecked(false);
                    save_login_pass = false;
                }

            }
        });

        return v;
    }

    /**
     * Called with the reply to the createuser request. The body is parsed as XML; an error value
     * of "0" means the account was made, while any other value shows the server's comment text in
     * an error dialog.
     */
    @Override
    public void doProcess(WebServiceData res) {

        try{
            Log.e("doProcess", "doProcess");
            XMLParser parser = new XMLParser();

            Document doc = parser.getDomElement(res.getResponse());
            Element element = doc.getDocumentElement();

            String msg = parser.getValue(element, "error");
            String comment = parser.getValue(element, "comment");

            boolean success = msg.equals("0");
            Log.e("doProcess", "success isauth   " + success);

            if(success) {

                // Read before the write below, so removeTryFreeMenu runs only the first time an
                // account is created.
                accountCreated = realizationActivity.preferences.getBoolean("accountCreated", false);

                if(!accountCreated){

                    // Posted to the main looper so the menu change runs on the UI thread,
                    // whichever thread delivers the reply.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            realizationActivity.removeTryFreeMenu();
                        }
                    });

                }

                editor.putBoolean("accountCreated", true);

                // A checked box stores name, password and email in preferences; otherwise only
                // name and password are kept, in the activity's login and pass fields, for this
                // run.
                if(checkBox.isChecked()){
                    editor.putBoolean("check_box_save",true);

                    editor.putString("userName",_userName.getText().toString()); //login
                    editor.putString("userPass",_userPass.getText().toString());
                    editor.putString("userMail",_userMail.getText().toString());



                } else {
                    realizationActivity.login = _userName.getText().toString();
                    realizationActivity.pass = _userPass.getText().toString();
                }

                // commit writes every put above at once, accountCreated included, and returns only
                // after storing them.
                editor.commit();

                load.dismiss();

                CustomDialogSuccess success_dialog = new CustomDialogSuccess(getActivity(), R.layout.success);
                success_dialog.show();

                ((RealizationActivity) getActivity()).changeFragment("loginFragment");

            } else {

                load.dismiss();

                CustomDialog3 error = new CustomDialog3(getActivity(), R.layout.error, comment);
                error.show();

            }


        } catch (Exception e){
            // Any failure while parsing or handling the reply, such as a body that is not valid
            // XML, closes the loading dialog and shows a generic error.
            e.printStackTrace();
            load.dismiss();
            CustomDialog3 error = new CustomDialog3(getActivity(), R.layout.error, "Sorry. Error occured. Please try again.");
            error.show();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first problem: empty name, empty password, empty
     * email, then the character rules; only when all three pass is the network checked and the
     * request sent. For example, name "bob" with password "pw 1" gives the password message,
     * because the space fails regular.
     */
    public void createUser(){

        userName = _userName.getText().toString();
        userPass = _userPass.getText().toString();
        userMail = _userMail.getText().toString();

        if(userName.equals("")){

            CustomDialog null_name = new CustomDialog(getActivity(), R.layout.warning1);
            null_name.show();

        } else if(userPass.equals("")){

            CustomDialog null_pass = new CustomDialog(getActivity(), R.layout.warning_pass);
            null_pass.show();
        } else if(userMail.equals("")){

            CustomDialog null_mail = new CustomDialog(getActivity(), R.layout.warning_mail);
            null_mail.show();
        }

        else if((regular(userName)) && regular(userPass) && regularMail(userMail)) {

            //USING NETWORK

            ConnectivityManager cn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nf = cn.getActiveNetworkInfo();

            // Without an active, connected network, no request is made and no loading dialog is
            // opened.
            if (nf != null && nf.isConnected()) {


                // Kept in a field because doProcess dismisses it when the reply comes back.
                load = new CustomDialogLoading(getActivity(), R.layout.loading_layout);
                load.show();

                registerUser();

            } else {

                CustomDialog network = new CustomDialog(getActivity(), R.layout.network_error);
                network.show();
            }

        } else if(!(regular(userName))){

            // Only one message is shown, for the first field that fails in the order name,
            // password, email.
            CustomDialog3 error = new CustomDialog3(getActivity(), R.layout.error,"Username has invalid symbols");
            error.show();

        } else if (!(regular(userPass))){

            CustomDialog3 error = new CustomDialog3(getActivity(), R.layout.error,"Password has invalid symbols");
            error.show();

        } else if (!(regularMail(userMail))){

            CustomDialog3 error = new CustomDialog3(getActivity(), R.layout.error,"The email address incorrect");
            error.show();

        }

    }

    public void registerUser(){

        Log.e("doProcess","NewUser " + userName + " " + userMail);

        // Values go into the query string exactly as typed. If getGsfAndroidId returns null, %s
        // writes the text "null" as the userkey.
        String url = String.format("https://www.tunnel-host.example/webservices/v2/ws.php?request=registeruser&username=%s&password=%s&email=%s&userkey=%s", userName, userPass, userMail, getGsfAndroidId(getActivity()));
        // The password value is replaced with *** so the logged URL does not show it.
        Log.e("doProcess", "url = " + url.replace("password=" + userPass, "password=***"));

        // Runs asynchronously; the reply comes back through doProcess on this fragment.
        new WebService(getActivity()).execute(new WebServiceData(url, "createuser", "", this));

    }

    // Reads the Google Services Framework android_id and returns it as hex, or null
    private static String getGsfAndroidId(Context context){

        String ID_KEY = "android_id";
        String result = null;
        Uri URI = Uri.parse( "content://com.google.android.gsf" );
        Log.e("URI", " " + URI);

        String[] params = { ID_KEY };

        try{

            // No projection or selection is given; the key name is passed as the only selection
            // argument.
            Cursor c = context.getContentResolver().query(URI, null, null, params, null);
            Log.e("Cursor", " " + c);

            if(c != null){

                // The value is read from column index 1, so a cursor with no row or with fewer
                // than two columns yields null.
                if(!c.moveToFirst() || c.getColumnCount() < 2){
                    c.close();
                    return null;

                }

                try {
                    // Decimal text becomes hex, e.g. "255" turns into "ff". A value that is not a
                    // number, or is null, throws NumberFormatException, which is caught below to
                    // return null; finally closes the cursor either way.
                    result = Long.toHexString(Long.parseLong(c.getString(1)));
                } finally {
                    c.close();
                }
            }



        }catch (NumberFormatException e1){
            Log.e("NumberFormatException", " " + e1);
            result = null;
        }

        return result;
    }



    /**
     * True when the text is one or more ASCII letters, digits, underscores or hyphens:
     * "john_doe-1" passes, while "john doe" and the empty string fail.
     */
    public boolean regular(String text){

        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{1,}$");
        Matcher m = p.matcher(text);

        return m.matches();

    }

    public boolean regularMail(String text){

        Pattern p = Pattern.compile("^[-\\w.]+@([A-z0-9][-A-z0-9]+\\.)+[A-z]{2,}$");
        Matcher m = p.matcher(text);

        return m.matches();

    }



}
