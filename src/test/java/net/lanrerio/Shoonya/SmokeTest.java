package net.lanrerio.Shoonya;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("-- Sec.", ((TextView) a.findViewById(R.id.myTime)).getText().toString());
        Robolectric.buildActivity(about.class).setup();
    }
}
