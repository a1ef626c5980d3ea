/*
 * Shows one question with its options, times how long the user takes, grades the chosen option and
 * submits it. GetDataTask fetches the question in the background and ShowQuestionAnswer builds a
 * tappable view for each option; the first load also starts a one-second timer thread. Submitting
 * hides the timer, shows the result, and runs SendDataTask, which then starts
 * GetDataTaskStoreStats so StoreStats can save the user's statistics to shared preferences. The
 * option handlers, the submit handler and the tasks all share the selection fields and the
 * submitted flag, and refreshData resets them before the next load.
 */
package net.lanrerio.Shoonya;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class questionsolve extends ActionBarActivity {
	protected MenuItem item;

	/**
	 * The empty string means no option is selected. Option clicks set these, the submit handler
	 * checks the ID, and SendDataTask sends the question and option IDs.
	 */
	String choosedOptionID = "";
	String choosedOptionName = "";
	String choosedQuestionID = "";
	/**
	 * Set by ShowQuestionAnswer from the option whose IsAnswer is "1", and compared against the
	 * selection on submit.
	 */
	String correctOptionID;
	String correctOptionString;
	SwipeRefreshLayout swipeView;
	/**
	 * Time the current question load began, sent to the server with the answer as its start time.
	 */
	String displayDate;
	/**
	 * The single timer thread, started on the first successful load and interrupted in onDestroy.
	 */
	Thread t;
	/**
	 * Reference point for the elapsed-time display. It is set when the activity is created, reset
	 * by refreshData, and reset again by each load after the first.
	 */
	long startMilliseconds = System.currentTimeMillis();
	String currentTimerText;
	/**
	 * Stays 0 until the first load has started the timer thread, then becomes 1 so that later
	 * loads reuse that thread.
	 */
	int firstQuestion = 0;
	/**
	 * Incremented once per timer tick and reset to 0 by refreshData.
	 */
	int secondsCount = 0;
	/**
	 * While true, option taps are ignored, so the graded selection cannot change after submit.
	 */
	boolean IsQuestionSubmitted = false;
	Dialog coachMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionsolve);

		// Code to show coach mark
		SharedPreferences myKeyValues = getSharedPreferences(
				"AcharyaShri_Shoonya", MODE_PRIVATE);
		// The default of true means the coach mark appears whenever the key has never been
		// written.
		boolean isFirst = myKeyValues.getBoolean(
				"isFirst", true);

		if (isFirst) {

			onCoachMark();

		}

		// Activity transition animation
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		this.getSupportActionBar()
				.setIcon(R.drawable.actionbar_icon);

		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefersh);
		swipeView.setColorSchemeResources(R.color.hylightColor,
				R.color.titlebackgroundcolor, R.color.progressbarlightcolor);

		// Pull-to-refresh discards the current question and loads another one through refreshData.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeView.setRefreshing(true);

				refreshData();
			}
		});

		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so March comes back as 2; adding one gives 3, which is
		// padded to "03". The day, hour, minute and second are not padded.
		month++;
		String myMonth = Integer.toString(month);
		if (myMonth.length() < 2) {
			myMonth = "0" + myMonth;
		}
		displayDate = c.get(Calendar.YEAR) + "-" + myMonth + "-"
				+ c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)
				+ ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

		// The task runs in the background and then fills the question and options on the UI
		// thread.
		GetDataTask g = new GetDataTask();

		g.execute();

		Button btSubmit = (Button) findViewById(R.id.submit);

		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Submitting without a selection only shows a hint and leaves the screen
				// unchanged.
				if (choosedOptionID.equals("")) {
					Toast.makeText(getBaseContext(),
							"Select Any Option First ", Toast.LENGTH_SHORT)
							.show();

				} else {

					// Set first so that option taps stop changing the selection once grading
					// begins.
					IsQuestionSubmitted = true;

					Button submit = (Button) findViewById(R.id.submit);
					submit.setVisibility(View.GONE);

					TextView oldTimer = (TextView) findViewById(R.id.timer);

					oldTimer.setVisibility(View.GONE);

					LinearLayout swipeDownLayout = (LinearLayout) findViewById(R.id.swipeDownlayout);

					swipeDownLayout.setVisibility(View.VISIBLE);

					TextView newTimer = (TextView) findViewById(R.id.timerStopper);

					// The running timer's text is copied here so the result shows a fixed time
					// while the hidden timer keeps ticking.
					newTimer.setText(oldTimer.getText());

					newTimer.setVisibility(View.VISIBLE);

					// Grading compares the option ID strings from the server's JSON, not the
					// option text.
					if (correctOptionID.equals(choosedOptionID)) {
						TextView msgAnswer = (TextView) findViewById(R.id.answerMsg);
						msgAnswer.setText("Right Answer !");
					} else {
						TextView msgAnswer = (TextView) findViewById(R.id.answerMsg);
						msgAnswer.setText("Sorry Wrong Answer !");

					}

					// Your answer

					TextView yourChoice = (TextView) findViewById(R.id.yourAnswer);
					yourChoice.setText("Your Answer is : "
							+ Html.fromHtml(choosedOptionName));

					// correctAnswer

					TextView correctAnswer = (TextView) findViewById(R.id.correctAnswer);
					correctAnswer.setText("Correct Answer is : "
							+ Html.fromHtml(correctOptionString));

					// Time Taken

					TextView secondsCountter = (TextView) findViewById(R.id.timeTakenAnswer);
					secondsCountter.setText("Time Taken : "
							+ newTimer.getText());

					LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
					resultLayout.setVisibility(View.VISIBLE);

					// After sending, this task also starts the stats fetch, so the stored
					// statistics include this answer.
					SendDataTask send = new SendDataTask();
					send.execute();

				}
			}
		});

		// A notification title passed in the launching intent opens a dialog on top of the
		// question.
		getExtrafromIntent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_questionsolve, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			// Uses the reverse of the enter animation from onCreate, the same as onBackPressed.
			overridePendingTransition(R.anim.trans_right_in,
					R.anim.trans_right_out);
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer thread exists only once a question has loaded.
		if (t != null) {
			t.interrupt();
		}
		// A coach mark still showing when the screen closes goes with it.
		if (coachMark != null) {
			coachMark.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	/**
	 * Puts the screen back into its loading state and fetches a new question. It clears the result
	 * views and the selection, shows "--:--:--" in place of the timer, and hides the options and
	 * submit button until ShowQuestionAnswer makes them visible again.
	 */
	public void refreshData() {
		IsQuestionSubmitted = false;
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		month++;
		String myMonth = Integer.toString(month);
		if (myMonth.length() < 2) {
			myMonth = "0" + myMonth;
		}
		displayDate = c.get(Calendar.YEAR) + "-" + myMonth + "-"
				+ c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)
				+ ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

		LinearLayout swipeDownLayout = (LinearLayout) findViewById(R.id.swipeDownlayout);
		swipeDownLayout.setVisibility(View.GONE);

		// Restarts the elapsed time so the next question's timer counts from about zero.
		startMilliseconds = System.currentTimeMillis();

		GetDataTask g = new GetDataTask();

		g.execute();

		// Clearing after execute still comes before the task delivers its result, because
		// onPostExecute runs later on this same UI thread.
		choosedOptionID = "";

		LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
		resultLayout.setVisibility(View.GONE);

		TextView newTimertext = (TextView) findViewById(R.id.timer);
		newTimertext.setVisibility(View.VISIBLE);

		newTimertext = (TextView) findViewById(R.id.timerStopper);
		newTimertext.setVisibility(View.GONE);

		secondsCount = 0;

		LinearLayout layout = (LinearLayout) findViewById(R.id.resultLayout);
		layout.setVisibility(View.GONE);

		newTimertext = (TextView) findViewById(R.id.timerStopper);

		newTimertext.setText("--:--:--");
		newTimertext.setVisibility(View.VISIBLE);

		TextView oldTimertext = (TextView) findViewById(R.id.timer);

		oldTimertext.setVisibility(View.GONE);

		TextView questiontext = (TextView) findViewById(R.id.question);
		questiontext.setText("Refreshing...");
		questiontext.setVisibility(View.VISIBLE);

		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.optionslayout);
		buttonLayout.setVisibility(View.GONE);

		Button submit = (Button) findViewById(R.id.submit);
		submit.setVisibility(View.GONE);

	}

	/**
	 * Starts a background thread that posts a display update every second. The thread only sleeps;
	 * all view and field work happens in the posted Runnable on the UI thread, so
	 * startMilliseconds and secondsCount are only touched from that thread.
	 */
	private void startTimerThread() {
		t = new Thread() {

			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						// An interrupt during this sleep throws InterruptedException, which leaves
						// the loop and ends the thread.
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Show time elapsed since the question was loaded

								TextView timerText = (TextView) findViewById(R.id.timer);

								long currentMilliSeconds = System
										.currentTimeMillis();

								long elapsedmilliSeconds = currentMilliSeconds
										- startMilliseconds;

								// Formatting the elapsed milliseconds as a GMT time turns a
								// duration into a clock face. For example, 125000 ms becomes
								// 00:02:05, and the display wraps after 24 hours.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm:ss");
								sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
								Date resultdate = new Date(elapsedmilliSeconds);
								timerText.setText(sdf.format(resultdate));

								currentTimerText = sdf.format(resultdate);

								secondsCount = secondsCount + 1;

							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};

		t.start();

	}

	/**
	 * Gives every option in the list its unselected background again.
	 */
	public void RemoveBackground() {

		LinearLayout optionLayout = (LinearLayout) findViewById(R.id.optionslayout);

		for (int i = 0; i < optionLayout.getChildCount(); i++) {
			View v = optionLayout.getChildAt(i);

			v.setBackgroundColor(getResources().getColor(
					R.color.linearbackcolor));
		}

	}

	/**
	 * Parses the server's JSON array: element 0 holds the question, and each later element is one
	 * option. For each option it adds a tappable TextView to the options layout. Any parse or
	 * number error is shown in the question view instead, and the pull-to-refresh spinner is
	 * stopped in every case.
	 */
	public void ShowQuestionAnswer(String result) {

		TextView questionText = (TextView) findViewById(R.id.question);
		LinearLayout optionLayout = (LinearLayout) findViewById(R.id.optionslayout);

		String html = "";

		try {

			JSONArray jArray = new JSONArray(result);

			JSONObject mainObject = jArray.getJSONObject(0);

			String question = mainObject.getString("Question");
			questionText.setText(Html.fromHtml(question));

			html = question + "\n" + Html.fromHtml(question);

			// Starting at 1 skips the question object, so the options are numbered "1) ", "2) "
			// and so on.
			for (int x = 1; x < jArray.length(); x++) {

				final JSONObject ArrayObject = jArray.getJSONObject(x);
				final String optionText = ArrayObject.getString("OptionText");
				String isAnswer = ArrayObject.getString("IsAnswer");

				// If more than one option is marked "1", the last one wins.
				if (isAnswer.equals("1")) {
					correctOptionString = optionText;
					correctOptionID = ArrayObject.getString("OptionID");
				}

				LinearLayout.LayoutParams layoutParamsthree = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView textView = new TextView(this);

				textView.setText(x + ") " + Html.fromHtml(optionText));
				// The view ID is the numeric OptionID. A non-numeric ID throws, which ends the
				// loop and falls through to the catch below.
				textView.setId(Integer.parseInt(ArrayObject
						.getString("OptionID")));

				final String OptionID = ArrayObject.getString("OptionID");
				final String QuestionID = ArrayObject.getString("Qid");

				textView.setTextAppearance(getApplicationContext(),
						R.style.homeTextStyle);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setPadding(10, 10, 10, 10);

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!IsQuestionSubmitted) {

							// Clearing every option's highlight first leaves only the tapped
							// option highlighted.
							RemoveBackground();

							v.setBackgroundColor(getResources()
									.getColor(
											R.color.titlebackgroundcolorLight));

							choosedOptionID = OptionID;
							choosedOptionName = optionText;
							choosedQuestionID = QuestionID;

						}

					}
				});

				optionLayout.addView(textView);

				Button submit = (Button) findViewById(R.id.submit);
				submit.setVisibility(View.VISIBLE);

				TextView newTimertext = (TextView) findViewById(R.id.timerStopper);
				newTimertext.setVisibility(View.GONE);

				TextView oldTimertext = (TextView) findViewById(R.id.timer);
				oldTimertext.setVisibility(View.VISIBLE);

				LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.optionslayout);
				buttonLayout.setVisibility(View.VISIBLE);

				// This block runs once per option, not once per load. The first load starts the
				// only timer thread, and later loads just move its start time, so that thread
				// keeps running across refreshes until onDestroy interrupts it.
				if (firstQuestion == 0) {
					startTimerThread();
					firstQuestion = 1;
				} else {
					startMilliseconds = System.currentTimeMillis();
				}
			}

		} catch (Exception ex) {

			// The exception text is shown, followed by the raw and rendered question if it was
			// read before the failure.
			questionText.setText(ex.toString() + "\n" + html);
		}

		// Stops the spinner started by a pull-to-refresh.
		try {
			swipeView.setRefreshing(false);
		} catch (Exception ex) {

		}
	}

	/**
	 * Saves the statistics returned by the server. The JSON field names are stored under different
	 * preference keys; for example, WorldAccuracy is saved as "worldTimePer". An "Error" result or
	 * a parse failure shows a toast and closes the activity.
	 */
	public void StoreStats(String result) {

		SharedPreferences myKeyValues = getSharedPreferences(
				"AcharyaShri_Shoonya", MODE_PRIVATE);

		if (result.startsWith("Error")) {

			Toast.makeText(
					getBaseContext(),
					"Communication Error. Please check your internet connection.",
					Toast.LENGTH_LONG).show();
			finish();
		} else {

			try {

				JSONArray jArray = new JSONArray(result);

				JSONObject mainObject = jArray.getJSONObject(0);

				String myTimeAvg = mainObject.getString("TimeAverage");
				String Accuracy = mainObject.getString("Accuracy");

				String WorldTimeAverage = mainObject
						.getString("WorldTimeAverage");
				String WorldAccuracy = mainObject.getString("WorldAccuracy");

				String SolveQuestionPercent = mainObject
						.getString("SolveQuestionPercent");
				String LastFiftyPercent = mainObject
						.getString("LastFiftyPercent");

				String SolveQuestionNumber = mainObject
						.getString("SolveQuestionNumber");
				String LastFiftyNumber = mainObject
						.getString("LastFiftyNumber");

				// All eight values go into one editor and are written together by a single commit.
				SharedPreferences.Editor edit = myKeyValues.edit();
				edit.putString("myTime", myTimeAvg);
				edit.putString("worldTime",
						WorldTimeAverage);
				edit.putString("myAccuracy", Accuracy);
				edit.putString("worldTimePer",
						WorldAccuracy);
				edit.putString("solveQuestionPer",
						SolveQuestionPercent);
				edit.putString("lastFiftyPer",
						LastFiftyPercent);

				edit.putString("LastFiftyNumber",
						LastFiftyNumber);
				edit.putString("SolveQuestionNumber",
						SolveQuestionNumber);

				edit.commit();

			} catch (Exception ex) {

				Toast.makeText(
						getBaseContext(),
						"Error ",
						Toast.LENGTH_LONG).show();
				finish();
			}

		}

	}

	// Coach Mark Method
	public void onCoachMark() {

		// Kept in a field so onDestroy can dismiss it if the activity closes while the dialog is
		// still up.
		final Dialog dialog = new Dialog(questionsolve.this);
		coachMark = dialog;
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.coach_mark);

		// Closing it by touching outside skips the dismiss handler, so isFirst stays true and the
		// coach mark appears again next time.
		dialog.setCanceledOnTouchOutside(true);
		View dismissBUtton = dialog.findViewById(R.id.dismissButton);

		dismissBUtton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences myKeyValues = getSharedPreferences(
						"AcharyaShri_Shoonya", MODE_PRIVATE);

				SharedPreferences.Editor editor = myKeyValues.edit();
				// Only the dismiss button records that the coach mark has been seen.
				editor.putBoolean("isFirst", false);
				editor.commit();

				// Starts a fresh question load as the dialog closes, resetting the timer.
				refreshData();

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	// Notification Dialog Method. For Notification messages

	public void notificationDialog(String title, String msg) {

		// Shows the given title and message in a dismissible dialog. Dismissing it also removes
		// both extras from the activity's intent.
		final Dialog dialog = new Dialog(questionsolve.this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_notification);

		TextView titleText = (TextView) dialog.findViewById(R.id.dialogTitle);
		titleText.setText(title);

		TextView msgText = (TextView) dialog.findViewById(R.id.dialogMessage);
		msgText.setText(msg);

		View dismissBUtton = dialog.findViewById(R.id.dialogDismiss);

		dismissBUtton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// Once removed, getExtrafromIntent finds no title in this intent and will not show
				// the dialog again.
				getIntent().removeExtra("notificationTitle");
				getIntent().removeExtra("notificationMessage");

			}
		});

		dialog.show();

	}

	public void getExtrafromIntent() {

		Intent intent = getIntent();

		String title = intent.getStringExtra("notificationTitle");

		// Only the title decides whether the dialog appears. A missing message leaves the message
		// view empty.
		if (title != null) {

			notificationDialog(intent.getStringExtra("notificationTitle"),
					intent.getStringExtra("notificationMessage"));

		}

	}

	// Get Question Answer code
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		ProgressDialog LoadingDialog;

		/**
		 * These views are looked up when the task is constructed, which happens on the UI thread
		 * inside the activity.
		 */
		LinearLayout optionLayout = (LinearLayout) findViewById(R.id.optionslayout);

		TextView questionText = (TextView) findViewById(R.id.question);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"AcharyaShri_Shoonya", MODE_PRIVATE);

				String userkey = sharedPreferences.getString(
						"UserKey", null);

				WebServices myObj = new WebServices();

				// The result is handed over through the jsonResult field, not the return value,
				// and onPostExecute reads it from there.
				jsonResult = myObj.GetUserQuestionAnswerJSON(userkey);

			} catch (Exception ex) {
				// The "Error" prefix is the failure marker that onPostExecute checks for.
				jsonResult = "Error" + ex.toString();
			}

			return null;
		}
		String jsonResult;

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (jsonResult.startsWith("Error")) {

				Toast.makeText(
						getBaseContext(),
						"Communication Error. Please check you internet connection.",
						Toast.LENGTH_LONG).show();
				finish();

			} else {
				// Removes the previous question's option views so that options from different
				// loads never pile up.
				optionLayout.removeAllViews();

				ShowQuestionAnswer(jsonResult);
			}
		}
	}

	// Stats
	private class GetDataTaskStoreStats extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			SharedPreferences sharedPreferences = getSharedPreferences(
					"AcharyaShri_Shoonya", MODE_PRIVATE);
			try {

				String userkey = sharedPreferences.getString(
						"UserKey", null);

				WebServices myObj = new WebServices();

				// Follows the same field-and-"Error"-prefix handoff as GetDataTask.
				jsonResult = myObj.GetUserStatsJSON(userkey);

			} catch (Exception ex) {
				jsonResult = "Error" + ex.toString();

			}

			return null;
		}

		String jsonResult;

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (jsonResult.startsWith("Error")) {

				Toast.makeText(
						getBaseContext(),
						"Communication Error. Please check you internet connection.",
						Toast.LENGTH_LONG).show();
				finish();
			} else {

				StoreStats(jsonResult);

			}

		}
	}

	// Submit/Save Answer

	private class SendDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"AcharyaShri_Shoonya", MODE_PRIVATE);

				String userkey = sharedPreferences.getString(
						"UserKey", null);

				WebServices webServices = new WebServices();

				Calendar c = Calendar.getInstance();
				String submitDate;
				int month = c.get(Calendar.MONTH);
				month++;
				String myMonth = Integer.toString(month);
				if (myMonth.length() < 2) {
					myMonth = "0" + myMonth;
				}
				submitDate = c.get(Calendar.YEAR) + "-" + myMonth + "-"
						+ c.get(Calendar.DAY_OF_MONTH) + " "
						+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)
						+ ":" + c.get(Calendar.SECOND);

				// Sends both times: displayDate from when the question started loading, and
				// submitDate from the moment of sending.
				result = webServices.SubmitUserAnswersJSON(userkey,
						choosedQuestionID, choosedOptionID, displayDate,
						submitDate);

			} catch (Exception ex) {

				result = ex.toString();

			}

			return null;
		}

		String result;

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// Only the exact string "1" counts as success. Any other reply, or the exception text,
			// shows a failure toast.
			if (!result.equals("1")) {
				Toast.makeText(getBaseContext(),
						"Sorry! Unable to Submit your answer",
						Toast.LENGTH_LONG).show();

			}

			// Statistics are fetched even when the submit failed.
			GetDataTaskStoreStats m = new GetDataTaskStoreStats();
			m.execute();

			// Cleared only after the background send has read it, so the submit button asks for a
			// new selection. After a refresh it is left alone: refreshData has cleared it already,
			// and it may hold the next question's selection.
			if (IsQuestionSubmitted) {
				choosedOptionID = "";
			}
		}
	}

}
