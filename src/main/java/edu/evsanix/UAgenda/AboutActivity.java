/*
 * Shows the about screen, with the build's version name filled into the version format string.
 */
package edu.evsanix.UAgenda;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = findViewById(R.id.about_version);
        version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
