/*
 * Untitled dialog that puts a caller-supplied message into textView5 of the given layout and
 * closes when its button3 is tapped. CreateUserFragment uses it for validation and server error
 * messages.
 */
package com.telletor.telletor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telletor.R;

public class CustomDialog3 extends Dialog implements android.view.View.OnClickListener {

    public Button no;
    public Context context;
    public int resId;
    TextView text;
    public String comment;

    public CustomDialog3(Context context, int resId, String comment) {
        super(context);
        this.context = context;
        this.resId = resId;
        this.comment = comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resId);

        // If the layout lacks textView5, the exception is thrown before the button is wired, so
        // neither the text nor the close button is set up; it is only logged.
        try{

            text = (TextView) findViewById(R.id.textView5);
            text.setText(comment);

            no = (Button) findViewById(R.id.button3);
            no.setOnClickListener( this);



        }   catch (Exception e){
            Log.d("not button in fragment","AAAAAAAAAAAAAAA");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button3:
                dismiss();
                break;
            default:
                break;
        }
        // Every click routed here ends in dismiss.
        dismiss();
    }



}
