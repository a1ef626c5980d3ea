/*
 * Shows the home screen of statistics cached in the shared preferences file "AcharyaShri_Shoonya"
 * and keeps them current. onCreate draws the stats once, wires the two tiles to the questionsolve
 * and lastfifty screens, and starts a background thread that redraws the stats on the UI thread
 * every 5 seconds until onDestroy interrupts it. When the launching intent carries
 * notificationTitle and notificationMessage extras, as the notification tap intent does, a dialog
 * shows them. A back press needs a second press within 2 seconds to leave, and the menu opens the
 * about screen or asks before ending the process.
 */
package net.lanrerio.Shoonya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity
{

    /**
     * Holds the exit confirmation builder; a new one is made each time the exit item is chosen.
     */
    AlertDialog.Builder Build;
    RelativeLayout relativeLayout;
    /**
     * True only during the 2 seconds after a first back press; onBackPressed sets it and a delayed
     * task resets it.
     */
    boolean doubleBackToExitPressedOnce;
    /**
     * The refresh thread; it is created in onCreate, so onDestroy can interrupt it without a null
     * check.
     */
    Thread tw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        doubleBackToExitPressedOnce=false;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setIcon(R.drawable.actionbar_icon);
        getSupportActionBar().setTitle(" Shoonya");

        // Draws the stats now; after this the timer thread redraws them every 5 seconds.
        ShowStats();
        solveQuestionListner();
        lastFiftyListner();

        startTimerThreadStats();

        // Shows the notification dialog only when this launch carries a notificationTitle extra.
        getExtrafromIntent();


    }

    /**
     * Missing time and accuracy values default to "--", so before any fetch the labels read "--
     * Sec." and "-- %". The percentages default to "0" and must parse as whole numbers: "45" sets
     * the bar to 45, while "45.5" throws NumberFormatException. A value stored under these keys as
     * a non-string type makes getString throw ClassCastException. Either exception lands in the
     * catch, which writes its text into the hh view. Labels already set before the failing line
     * keep their new values.
     */
    public void ShowStats() {

        TextView myTime = (TextView) findViewById(R.id.myTime);
        TextView worldTime = (TextView) findViewById(R.id.worldTime);
        TextView myAccuracy = (TextView) findViewById(R.id.myAccuracy);
        TextView worldTimePer = (TextView) findViewById(R.id.worldTimePer);

        TextView solvePer = (TextView) findViewById(R.id.per);
        TextView fiftyPer = (TextView) findViewById(R.id.perFifty);

        ProgressBar solvePerBar = (ProgressBar) findViewById(R.id.solveBar);
        ProgressBar fiftyPerBar = (ProgressBar) findViewById(R.id.fiftyBar);

        try {
            SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);

            String myTimeAvg = myKeyValues.getString("myTime", "--");
            String Accuracy = myKeyValues.getString("myAccuracy", "--");
            String WorldTimeAverage = myKeyValues.getString("worldTime", "--");
            String WorldAccuracy = myKeyValues.getString("worldTimePer", "--");
            String SolveQuestionPercent = myKeyValues.getString(
                    "solveQuestionPer", "0");
            String LastFiftyPercent = myKeyValues.getString("lastFiftyPer", "0");
            String SolveQuestionNumber = myKeyValues.getString(
                    "SolveQuestionNumber", "0");
            String LastFiftyNumber = myKeyValues
                    .getString("LastFiftyNumber", "0");


            myTime.setText(myTimeAvg + " Sec.");
            worldTime.setText(WorldTimeAverage + " Sec.");
            myAccuracy.setText(Accuracy + " %");
            worldTimePer.setText(WorldAccuracy + " %");
            solvePer.setText(SolveQuestionNumber);
            fiftyPer.setText(LastFiftyNumber);
            solvePerBar.setProgress(Integer.parseInt(SolveQuestionPercent));
            solvePerBar.setMax(100);
            fiftyPerBar.setProgress(Integer.parseInt(LastFiftyPercent));
            fiftyPerBar.setMax(100);
        } catch (Exception e) {
            TextView hh = (TextView) findViewById(R.id.hh);
            hh.setText(e.toString());
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true; }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_about:
                Intent aboutIntent = new Intent(this, about.class);
                startActivity(aboutIntent);
                break;

            // Cancel has no listener and only closes the dialog; Yes calls System.exit(0), which
            // ends the whole process at once.
            case R.id.action_exit:
                Build = new AlertDialog.Builder(this);
                Build.setTitle("Confirm");
                Build.setMessage("Do you want to Exit ?");
                Build.setNegativeButton("Cancel", null);
                Build.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                Build.show();
                break;

        }

        // Both handled items still fall through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A second press within the window goes to the default back handling, which finishes this
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Example: a press at 0 s shows the toast, a press at 1.5 s exits, but a press at 2.5 s
        // finds the flag reset and shows the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * The intent is built once and reused for every click. The relativeLayout field is overwritten
     * by lastFiftyListner, so it only holds the tile looked up last.
     */
    public void solveQuestionListner()
    {
        relativeLayout = (RelativeLayout) findViewById(R.id.bt_solveQuestion);
        final Intent solveIntent = new Intent(this, questionsolve.class);
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(solveIntent);
            }

        });

    }

    public void lastFiftyListner()
    {

        relativeLayout = (RelativeLayout) findViewById(R.id.bt_lastFifty);
        final Intent fiftyIntent = new Intent(this, lastfifty.class);
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(fiftyIntent);
            }

        });
    }


    // Refreshes the stats on screen every 5 seconds, until onDestroy interrupts it.
    private void startTimerThreadStats()
    {
        // The loop sleeps first, so the first redraw comes 5 seconds after onCreate. ShowStats
        // touches views, so it is posted to the UI thread rather than called here.
        tw = new Thread()
        {
            @Override
            public void run() {

                try {
                    // An interrupt that arrives during sleep throws InterruptedException, and the
                    // empty catch then ends the thread. One that arrives between sleeps is seen by
                    // this check.
                    while(!isInterrupted())
                    {
                        Thread.sleep(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowStats();
                            }
                        });
                    }
                }
                catch (InterruptedException e)
                {

                }

            }


        };

        tw.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tw.interrupt();
    }

    /**
     * The dialog uses its own layout on a transparent window. Dismissing it removes both extras
     * from this activity's intent, so a later onCreate of this activity, which reads the same
     * intent, does not show the dialog again.
     */
    public void notificationDialog(String title,String msg)
    {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_notification);

        final TextView titleText=(TextView)dialog.findViewById(R.id.dialogTitle);
        titleText.setText(title);
        final TextView msgText=(TextView)dialog.findViewById(R.id.dialogMessage);
        msgText.setText(msg);


        View dismissBUtton=dialog.findViewById(R.id.dialogDismiss);

        dismissBUtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                getIntent().removeExtra("notificationTitle");
                getIntent().removeExtra("notificationMessage");

            }
        });

        dialog.show();

    }

    /**
     * A null title means no dialog; the message is read as it is and may itself be null.
     */
    public void getExtrafromIntent()
    {
        Intent intent = getIntent();
        String title=intent.getStringExtra("notificationTitle");
        if(title!=null)
        {
            notificationDialog(intent.getStringExtra("notificationTitle"),intent.getStringExtra("notificationMessage"));


        }
    }

}
