/*
 * Runs the startup chain before the home screen opens. After a Play Services check it runs
 * AsyncTasks one after another, each onPostExecute starting the next. The first task registers
 * with GCM if no REG_ID is stored and the next fetches a UserKey if none exists. Another sends
 * both to the server and the last fetches the user's stats. All state is passed through the shared
 * preferences file "AcharyaShri_Shoonya", and failures are strings starting with "Error". A stored
 * registration and key skip straight to the stats fetch. The stats are stored for MainActivity,
 * which is then launched; a failed stats fetch launches it with whatever was cached.
 */
package net.lanrerio.Shoonya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity

{


    ProgressBar progressBar;
    private int progressBarStatus = 0;
    private static final String TAG = "SplashScreen"; // LogCat tag
    /**
     * Created on first use inside registerInBackground and then kept for later calls.
     */
    private GoogleCloudMessaging gcm = null;
    private Context context = null;
    /**
     * Names the preference key holding the app version that getRegistrationId compares with the
     * current versionCode.
     */
    private static final String PROPERTY_APP_VERSION = "2";
    /**
     * Holds a stored registration ID, or after registerInBackground either the new ID or text
     * starting with "Error". It is written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background step completes.
     */
    private String regid = "";
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Written by checkPlayServices and read right after in the same call.
     */
    int resultCode = 0;
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // The application context is used for the Play Services check, which can outlive this
        // activity.
        context = getApplicationContext();

        setContentView(R.layout.splashscreen);

        SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);

        // When the check fails no task starts; the activity either shows the error dialog or has
        // already finished.
        if (checkPlayServices())
        {

            new Thread(new Runnable()
            {

                public void run()
                {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
            });


            // An empty result means no usable registration is stored, so the chain starts with GCM
            // registration.
            regid = getRegistrationId(context);

            if (regid.isEmpty())
            {
                (new registerInBackground()).execute();
            }
            else
            {
                // With both a registration and a UserKey stored, nothing is sent again; only the
                // stats are fetched.
                if (myKeyValues.contains("UserKey"))
                {
                    Log.e(TAG, "UserKey found");
                    new GetDataTask().execute();
                }
                else
                {

                    (new GetUserKeyTask()).execute();
                }
            }

        }




    }


    /**
     * Called when stats are stored and also when the stats fetch fails. finish() only marks this
     * activity to close, so the startActivity call after it still runs.
     */
    public void StartShoonya()
    {
        Log.e(TAG, "Starts Main Activity..");
        finish();
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
    }

    /**
     * result is the reply of GetUserStatsJSON, read as a JSON array whose first object holds eight
     * fields. Each field is stored under the key ShowStats reads, often under another name:
     * TimeAverage becomes myTime and WorldAccuracy becomes worldTimePer. A missing field or a
     * non-array reply throws, which shows an "Error" toast and closes the app without opening
     * MainActivity.
     */
    public void StoreStats(String result)
    {
        Log.e(TAG, "StoreStats - Storing Stats in Shared Preferences");
        SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);
        if(result.startsWith("Error"))
        {
            Toast.makeText(getBaseContext(), "Communication Error. Please check your internet connection.",
                    Toast.LENGTH_LONG).show();

            finish();
        }
        else {
            try {
                // Extract JSON array from the HTTP response
                JSONArray jArray = new JSONArray(result);
                JSONObject mainObject = jArray.getJSONObject(0);
                String myTimeAvg = mainObject.getString("TimeAverage");
                String Accuracy = mainObject.getString("Accuracy");
                String WorldTimeAverage = mainObject.getString("WorldTimeAverage");
                String WorldAccuracy = mainObject.getString("WorldAccuracy");
                String SolveQuestionPercent = mainObject
                        .getString("SolveQuestionPercent");
                String LastFiftyPercent = mainObject
                        .getString("LastFiftyPercent");
                String SolveQuestionNumber = mainObject
                        .getString("SolveQuestionNumber");
                String LastFiftyNumber = mainObject.getString("LastFiftyNumber");
                SharedPreferences.Editor edit = myKeyValues.edit();
                edit.putString("myTime", myTimeAvg);
                edit.putString("worldTime", WorldTimeAverage);
                edit.putString("myAccuracy", Accuracy);
                edit.putString("worldTimePer", WorldAccuracy);
                edit.putString("solveQuestionPer", SolveQuestionPercent);
                edit.putString("lastFiftyPer", LastFiftyPercent);
                edit.putString("LastFiftyNumber", LastFiftyNumber);
                edit.putString("SolveQuestionNumber",
                        SolveQuestionNumber);
                // commit writes synchronously, so the values are saved before MainActivity starts
                // and reads them.
                edit.commit();
                StartShoonya();
            } catch (Exception e1) {
                Toast.makeText(getBaseContext(), "Error ", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        }
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices()
    {
        Log.d(TAG, "Checking Play Services..");
        // run(), not start(): the check runs here, on this thread, so resultCode holds its result
        // before it is read below.
        new Thread(new Runnable() {

            public void run()
            {
                resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            }
        }).run();

        Log.d(TAG, "play Services Return Code " + resultCode );
        // A recoverable result leaves the activity open behind the Play Services dialog; any other
        // result finishes it. Both paths return false.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.d(TAG, "This device is not supported - Google Play Services.");
                finish();
            }
            Log.d(TAG, "Play Services Not Available");
            return false;
        }
        Log.d(TAG, "Play Services Available");
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String getRegistrationId(Context context)
    {
        final SharedPreferences prefs = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE );
        // An empty default stands for no registration and makes onCreate start
        // registerInBackground.
        String registrationId = prefs.getString("REG_ID", "");
        if (registrationId.isEmpty())
        {

            Log.e(TAG, "Registration ID not found.");

            return "";

        }

        // A changed app version is only logged; the stored registration ID is kept.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion)
        {
            Log.d(TAG, "App version changed. Current is : "+ currentVersion +"/ "+ registeredVersion);
        }

        Log.e(TAG, "Registration ID found");
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context)
    {
        try
        {
            // Flag 0 asks for no extra package details; only versionCode is used.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // should never happen
            Log.d(TAG, "Could not get package name: " + e);
            // Turns the checked exception into an unchecked one so callers need no handling.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sends the stored UserKey and REG_ID to the server, then always continues with GetDataTask.
     * Both values are read in onPreExecute on the UI thread, so the prefs writes that start this
     * task are already visible. The result is passed through the stringResult field, not through
     * doInBackground's return value.
     */
    private class SendUserKeyandGCMReg extends AsyncTask<String, Integer, String>
    {

        String stringResult;
        SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);
        String REG_ID,UserKEy;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            REG_ID = myKeyValues.getString("REG_ID", "");
            UserKEy = myKeyValues.getString("UserKey", "");

        }

        @Override
        protected String doInBackground(String... params)
        {
            Log.d(TAG, "SendUserKeyandGCMReg - starts doInBackground");

            try
            {
                WebServices myObj = new WebServices();
                this.stringResult = myObj.InsertGCMregistrationJSON(UserKEy,REG_ID);
            }
            catch (Exception e)
            {
                // Only the "Error" prefix is checked later, so a server reply that itself starts
                // with "Error" counts as a failure too.
                this.stringResult = "Error" + e.toString();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // On failure REG_ID is dropped, so that a later start registers and sends it again;
            // either way the chain goes on to GetDataTask.
            if (this.stringResult.startsWith("Error"))
            {
                Log.d(TAG, "SendUserKeyandGCMReg - "+ this.stringResult);
                myKeyValues.edit().remove("REG_ID").commit();
                new GetDataTask().execute();
            }
            else
            {
                Log.d(TAG, "SendUserKeyandGCMReg - GCM Registered In Database");

                new GetDataTask().execute();
            }

        }
    }

    /**
     * Registers the application with GCM servers asynchronously. Stores the registration ID in the application's shared preferences.
     */
    private class registerInBackground extends AsyncTask<String, Integer, String>
    {
        final SharedPreferences prefs = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.d(TAG, "registerInBackground Starts ");
        }

        @Override
        protected String doInBackground(String... params)
        {
            Log.d(TAG, "IN doInbackground");
            try
            {
                // Creates the GCM instance on first use and keeps it in the activity field.
                if (gcm == null)
                {
                    Log.d(TAG, "gcm is null");
                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    Log.d(TAG, "now gcm is : " + gcm.toString());
                }
                // register blocks while it contacts GCM, which is why it runs in doInBackground.
                regid = gcm.register(SENDER_ID);
            }
            catch (Exception ex)
            {

                // Failure is recorded in regid itself, as "Error :" followed by the exception
                // message, and never reaches preferences.
                regid = "Error :" + ex.getMessage();
                Log.d(TAG, "Error in doIn backgound" + regid);

            }

            return "";

        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // On failure REG_ID stays unset, so the next launch finds it empty and registers
            // again.
            if (regid.startsWith("Error"))
            {
                Log.d(TAG, "Error in registerInBackground : " + regid);

            }
            else
            {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("REG_ID", regid);
                edit.commit();

                Log.d(TAG, "########################################");
                Log.d(TAG, "Current Device's Registration ID stored");
            }
            Log.d(TAG, "registerInBackground Ends ");

            // The chain goes on whether registration worked or not; only the UserKey decides the
            // next task.
            String userkey = prefs.getString("UserKey", "");
            if (userkey.isEmpty())
            {
                (new GetUserKeyTask()).execute();
            }
            else
            {
                (new SendUserKeyandGCMReg()).execute();
            }
        }
    }


    /**
     * Fetches a new UserKey. On success it is stored and SendUserKeyandGCMReg runs next. On
     * failure a toast shows, nothing is stored, and the activity finishes, so the next launch asks
     * for a key again.
     */
    private class GetUserKeyTask extends AsyncTask<String, Integer, String>
    {

        String stringResult;
        SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);
        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "GetUserKeyTask - starts doInBackground");

            try {
                WebServices myObj = new WebServices();
                this.stringResult = myObj.GetUserKey();
            } catch (Exception e) {
                this.stringResult = "Error" + e.toString();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if(this.stringResult.startsWith("Error"))
            {
                Toast.makeText(getBaseContext(), "Communication Error. Please check you internet connection.",
                        Toast.LENGTH_LONG).show();

                finish();
            }
            else {

                SharedPreferences.Editor edit1 = myKeyValues.edit();
                edit1.putString("UserKey", this.stringResult);
                edit1.commit();


                new SendUserKeyandGCMReg().execute();

            }
        }
    }

    /**
     * Fetches the user's stats with the stored UserKey, read with a null default on the background
     * thread, then hands the reply to StoreStats.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String>
    {

        String jsonResult;

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            Log.e(TAG, "GetDataTask - do in Background Starts");
            SharedPreferences sharedPreferences = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);



            try
            {
                String userkey = sharedPreferences.getString("UserKey", null);
                WebServices myObj = new WebServices();
                this.jsonResult = myObj.GetUserStatsJSON(userkey);
            }
            catch (Exception e)
            {
                this.jsonResult = "Error" + e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // A failed fetch still opens MainActivity, which then shows the last stored stats or
            // its defaults.
            if(this.jsonResult.startsWith("Error"))
            {
                Toast.makeText(getBaseContext(), "Communication Error. Please check you internet connection.",
                        Toast.LENGTH_LONG).show();

                Log.e(TAG, "Error in GetDataTask on onPostExecute : "+ this.jsonResult);

                Log.d(TAG,"#################################");
                Log.d(TAG,"Internet Not Found");
                Log.d(TAG,"Launching Directly Main acivity");
                StartShoonya();
            }
            else{
                // Only non-error replies reach StoreStats.
                StoreStats(this.jsonResult);
            }
        }
    }

}
