/*
 * Untitled dialog that only shows the given layout. It has no button, so the code that shows it
 * must dismiss it, as CreateUserFragment does when the reply arrives.
 */
package com.telletor.telletor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class CustomDialogLoading extends Dialog {

    public Context context;
    public int resId;

    public CustomDialogLoading(Context context, int resId) {
        super(context);
        this.context = context;
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resId);

    }

}
