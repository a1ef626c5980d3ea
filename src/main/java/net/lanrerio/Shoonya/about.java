package net.lanrerio.Shoonya;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * About screen, opened from the home screen's menu.
 */
public class about extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
