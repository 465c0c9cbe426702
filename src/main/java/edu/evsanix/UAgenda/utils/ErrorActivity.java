/*
 * Shows the activity_error layout, after BaseActivity's own onCreate runs, with no other behavior.
 */
package edu.evsanix.UAgenda.utils;

import android.os.Bundle;

import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.R;

public class ErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
    }

}
