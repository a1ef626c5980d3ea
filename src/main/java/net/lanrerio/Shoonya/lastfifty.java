/*
 * Shows a user's recently answered quiz questions as a list of cards built in code. onCreate
 * starts GetDataTask, which reads the saved user key from private preferences and fetches the
 * history through WebServices on a background thread, keeping the reply in a field. Back on the UI
 * thread, a reply starting with "Error" closes the screen with a toast. Otherwise showLastQuestion
 * either shows a message for the "NoQuestionSolve" reply or parses a JSON array and appends one
 * card per record to lastfiftyLayout. Slide animations run on entry and on both ways of leaving.
 */
package net.lanrerio.Shoonya;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The action bar home icon acts as a back button, finishing with the same reverse slide as the
 * system back key.
 */
public class lastfifty extends ActionBarActivity {

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lastfifty);
        // Called right after setContentView so the entry slide replaces the default transition for
        // this start.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.actionbar_icon);
        // Each onCreate starts a new fetch. The layout shows its loading text until the reply is
        // rendered or the screen closes.
        new GetDataTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lastfifty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so the cases handled here consume the click. The settings item is
        // consumed but does nothing.
        boolean ret = true;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                // The transition override comes after finish so the reverse slide applies to this
                // exit.
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the override after it sets the exit slide
        // to match the home button.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Must run on the UI thread because it creates and adds views; GetDataTask calls it from
     * onPostExecute. The result is either a reply starting with "NoQuestionSolve", which leaves
     * only a message in the loading view, or a JSON array of objects. Each object carries
     * Question, YourAnswer, CorrectAnswer, TimeTaken and Date, plus an Options string that is
     * itself a JSON array.
     */
    public void showLastQuestion(String result) {
        if (result.startsWith("NoQuestionSolve"))
        {
            TextView textView = (TextView) findViewById(R.id.loadingFifty);
            textView.setText("Please solve atleast one question!!");
        }
        else {
            try {
                JSONArray jArray = new JSONArray(result);
                // Numbers the cards from 1 in array order. For example, the third record is titled
                // "Question No #3".
                Integer counter = 1;
                for (int x = 0; x < jArray.length(); x++) {

                    LinearLayout lastfiftyLayout = (LinearLayout) findViewById(R.id.lastfiftyLayout);
                    JSONObject mainObject = jArray.getJSONObject(x);
                    String Question = mainObject.getString("Question");
                    String YourAnswer = mainObject.getString("YourAnswer");
                    String CorrectAnswer = mainObject.getString("CorrectAnswer");
                    String TimeTaken = mainObject.getString("TimeTaken");
                    // The value is not kept, but getString throws when Date is missing. That ends
                    // the loop through the catch below, and the cards built so far stay in place.
                    mainObject.getString("Date");

                    LinearLayout layoutContainer = new LinearLayout(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins and padding here are raw pixels, not dp, while text sizes use dip.
                    // So spacing looks smaller on dense screens, but the text does not.
                    lp.setMargins(0, 10, 0, 10);
                    layoutContainer.setId(x);
                    layoutContainer.setLayoutParams(lp);

                    layoutContainer.setBackgroundColor(getResources().getColor(R.color.whiteBackColor));
                    layoutContainer.setOrientation(LinearLayout.VERTICAL);
                    layoutContainer.setPadding(15, 15, 15, 15);

                    TextView questionNo = new TextView(this);
                    LinearLayout.LayoutParams qNo = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    qNo.setMargins(0, 0, 0, 16);
                    questionNo.setLayoutParams(qNo);
                    questionNo.setText("Question No #" + counter);
                    questionNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    questionNo.setTextAppearance(getApplicationContext(), R.style.homeTextStyle);
                    layoutContainer.addView(questionNo);
                    counter += 1;

                    TextView questionText = new TextView(this);
                    LinearLayout.LayoutParams questionTextParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    questionTextParam.setMargins(0, 0, 0, 10);
                    questionText.setLayoutParams(questionTextParam);
                    // Question text may hold HTML, so it goes through Html.fromHtml and keeps its
                    // formatting as a Spanned.
                    questionText.setText(Html.fromHtml(Question));
                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    questionText.setTextAppearance(getApplicationContext(), R.style.homeTextStyle);
                    questionText.setLineSpacing(2f, 1.0f);
                    layoutContainer.addView(questionText);

                    LinearLayout llOptions = new LinearLayout(this);
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llOptions.setLayoutParams(llParam);
                    llOptions.setOrientation(LinearLayout.VERTICAL);
                    // Setting margins after the params are attached still takes effect, because
                    // llOptions holds this same LayoutParams object and reads it at layout time.
                    llParam.setMargins(10, 10, 10, 10);
                    llOptions.setBackgroundColor(getResources().getColor(R.color.linearbackcolor));
                    llOptions.setId(x);

                    llOptions.setPadding(15, 15, 15, 15);
                    // optString returns "" when Options is missing, and parsing "" as a JSONArray
                    // throws. So a record without options also ends rendering through the catch.
                    String optionResult = mainObject.optString("Options");
                    JSONArray jsonArray = new JSONArray(optionResult);

                    int numberCounter = 1;
                    for (int y = 0; y < jsonArray.length(); y++) {
                        JSONObject NestedJSON = jsonArray.getJSONObject(y);
                        TextView optionText = new TextView(this);
                        LinearLayout.LayoutParams optionParam = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        optionText.setLayoutParams(optionParam);
                        optionText.setTextAppearance(getApplicationContext(), R.style.homeTextStyle);
                        optionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        optionText.setGravity(Gravity.CENTER_VERTICAL);
                        optionText.setTypeface(null, Typeface.BOLD);
                        optionText.setPadding(10, 10, 10, 10);
                        String option = NestedJSON.optString("Option");
                        // Concatenating the Spanned turns it into plain text, so the option keeps
                        // its decoded characters but loses any styling. For example, the second
                        // option reads "2) " followed by its text.
                        String text = numberCounter + ") " + Html.fromHtml(option);
                        optionText.setText(text);
                        llOptions.addView(optionText);
                        numberCounter += 1;
                    }

                    layoutContainer.addView(llOptions);

                    TextView yourAnswer = new TextView(this);
                    LinearLayout.LayoutParams qYour = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    qYour.setMargins(0, 0, 0, 6);
                    yourAnswer.setLayoutParams(qYour);
                    yourAnswer.setText("Your Answer : " + Html.fromHtml(YourAnswer));
                    yourAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    yourAnswer.setTextAppearance(getApplicationContext(), R.style.homeTextStyle);
                    layoutContainer.addView(yourAnswer);

                    TextView correctAnswer = new TextView(this);
                    LinearLayout.LayoutParams qCorrect = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    qCorrect.setMargins(0, 0, 0, 6);
                    correctAnswer.setLayoutParams(qCorrect);
                    correctAnswer.setText("Correct Answer : " + Html.fromHtml(CorrectAnswer));
                    correctAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    correctAnswer.setTextAppearance(getApplicationContext(), R.style.homeTextStyle);
                    layoutContainer.addView(correctAnswer);

                    TextView timeTaken = new TextView(this);
                    LinearLayout.LayoutParams qTime = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    qTime.setMargins(0, 0, 0, 6);
                    timeTaken.setLayoutParams(qTime);
                    // TimeTaken is shown as sent with " Sec." appended, for example "Time Taken :
                    // 12 Sec.".
                    timeTaken.setText("Time Taken : " + TimeTaken + " Sec.");
                    timeTaken.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    timeTaken.setTextAppearance(getApplicationContext(), R.style.homeTextStyle);
                    layoutContainer.addView(timeTaken);

                    // The loading text is hidden once the first card is ready. With an empty array
                    // the loop never runs, and the loading text stays visible.
                    TextView tv = (TextView) findViewById(R.id.loadingFifty);
                    tv.setVisibility(View.GONE);

                    lastfiftyLayout.addView(layoutContainer);

                }

            } catch (Exception ex) {
                // Any parse or view error shows the exception text in a long toast. The screen
                // stays open with whatever cards were already added.
                Toast.makeText(this.getBaseContext(), ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The caller uses none of the three type parameters: execute passes no arguments, no progress
     * is published, and the result travels in stringResult instead of the return value.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        /**
         * Read from the enclosing activity when the task is constructed. doInBackground reads its
         * own local of the same name instead.
         */
        SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Context.MODE_PRIVATE);
        /**
         * Written on the background thread and read in onPostExecute. AsyncTask runs onPostExecute
         * only after doInBackground completes, so the value is visible there.
         */
        String stringResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String userKey = null;
            try {
                SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Context.MODE_PRIVATE);
                // A missing key yields null, which is passed to the service as it is.
                userKey = myKeyValues.getString("UserKey", null);
                WebServices myObj = new WebServices();
                stringResult = myObj.GetUserLastFiftyQuestionsJSON(userKey);
            } catch (Exception e) {
                // WebServices already turns its own errors into "Error : " strings. This catch
                // covers failures outside those calls, and its "Error" prefix matches the same
                // check in onPostExecute.
                stringResult = "Error" + e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both error forms start with "Error", so one prefix test handles them. The screen is
            // closed rather than left on its loading text.
            if (stringResult.startsWith("Error"))
            {
                Toast.makeText(lastfifty.this.getBaseContext(), "Communication Error. Please check your internet connection.", Toast.LENGTH_LONG).show();
                finish();
            }
            else //Show Data
            {
                showLastQuestion(stringResult);
            }
        }
    }

}
