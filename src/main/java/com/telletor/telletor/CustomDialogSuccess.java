/*
 * Untitled dialog that shows the given layout and closes when its button3 view is tapped;
 * CreateUserFragment shows it after an account is created.
 */
package com.telletor.telletor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telletor.R;

public class CustomDialogSuccess extends Dialog implements android.view.View.OnClickListener {



    public Button no;
    public Context context;
    public int resId;



    public CustomDialogSuccess(Context context, int resId) {
        super(context);
        this.context = context;
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resId);

        // A layout without button3 leaves a null reference here. The exception is logged and the
        // dialog stays open until dismissed by other means.
        try{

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
