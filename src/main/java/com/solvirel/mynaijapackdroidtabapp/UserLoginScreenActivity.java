/*
 * Takes the email and password, rejects an empty field with a dialog, stores the remember-me
 * choice (and the credentials when it is ticked) through AppPreferencesSolvirel, then runs a
 * UserLoginManager on its own thread. The worker reports back through the IErrorHandler and
 * IAsyncCommandHandler methods here; showErrorDialog and activityCleanup both close the progress
 * dialog first. onCreate must run before onLoginClick, because it builds the handler, initialises
 * the preferences and looks up the three view fields that the click reads.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvirel.mynaijapackdroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.mynaijapackdroidtabapp.manager.UserLoginManager;
import com.solvirel.mynaijapackdroidtabapp.util.AppPreferencesSolvirel;
import com.solvirel.mynaijapackdroidtabapp.util.Dialogs;
import com.solvirel.mynaijapackdroidtabapp.util.GlobalSettings;

/**
 * Login screen: takes the email and password, optionally remembers them for the splash screen's
 * automatic login, and logs in on a background thread.
 */
public class UserLoginScreenActivity extends Activity
				implements IErrorHandler, IAsyncCommandHandler{

	/**
	 * Built in onCreate around this activity and given to every login worker thread started by
	 * onLoginClick.
	 */
	private Handler handler;
	private EditText emailText;
	private EditText passwordText;
	private CheckBox rememberMeCheck;
	/**
	 * Non-null only while a login is in progress; dismissDialog sets it back to null, so a second
	 * dismiss does nothing.
	 */
	protected ProgressDialog initializingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_screen);

		GlobalSettings.setScreenLevel(GlobalSettings.LOGIN_SCREEN);
		handler = new MessagesHandlerManager(UserLoginScreenActivity.this);
		// Must run before onLoginClick writes the remember-me flag and the credentials.
		AppPreferencesSolvirel.initializeAppPreference(this);

		emailText = (EditText) findViewById(R.id.txtEmail);
		passwordText = (EditText) findViewById(R.id.txtPassword);
		rememberMeCheck = (CheckBox) findViewById(R.id.chkRememberPassword);
	}

	/**
	 * Login runs on a background thread; the progress dialog is passed along so the worker can
	 * close it.
	 */
	public void onLoginClick(View view){
		String email = emailText.getText().toString();
		String password = passwordText.getText().toString();

		// Checked before anything is stored, so an empty field leaves the saved preferences
		// unchanged and starts no thread.
		if (email.isEmpty() || password.isEmpty()) {
			Dialogs.errorDialogOneButton("Login", "Please enter your email and password", "OK",
					null, this).show();
			return;
		}

		// The flag is written on every attempt, but the credentials only when it is ticked;
		// unticking it leaves any earlier email and password in the preferences.
		AppPreferencesSolvirel.setRememberMe(rememberMeCheck.isChecked());
		if (rememberMeCheck.isChecked()) {
			AppPreferencesSolvirel.setEmail(email);
			AppPreferencesSolvirel.setPassword(password);
		}
		// The channel list is opened from here, so it must not finish this screen.
		GlobalSettings.setChannelListingLoadedFromSplashScreen(false);

		// Indeterminate, because the true argument gives no progress figure; this same dialog
		// object is handed to the worker below.
		initializingDialog = ProgressDialog.show(this,
				"Logging In",
				"Please wait...",
				true);

		// The login runs on its own thread so the click handler returns at once; the device UDID
		// from GlobalSettings goes with the credentials.
		Thread userLoginThread = new Thread(
				new UserLoginManager(this,
									 this.handler,
									 email,
									 password,
									 GlobalSettings.getDeviceUDID(),
									 initializingDialog));
		userLoginThread.start();
	}

	@Override
	public void showErrorDialog(String titleMsg, String errorDescription,
			String btn1Text, DialogInterface.OnClickListener btn1Listener, Context context) {
		Log.i("UserLoginScreenActivity::showErrorDialog()", " showing Error Dialog");
		// The progress dialog is closed before the error appears, so the two do not stack.
		dismissDialog();
		Dialogs.errorDialogOneButton(titleMsg, errorDescription, btn1Text,
				btn1Listener, context).show();
	}

	@Override
	public void successMessage(String actionSuccessful) {

	}

	@Override
	public void dismissDialog() {
		// The null check makes repeated calls harmless, for example showErrorDialog followed by
		// activityCleanup.
		if (null != initializingDialog) {
			initializingDialog.dismiss();
			initializingDialog = null;
		}
	}

	@Override
	public void activityCleanup() {
		// The dialog is closed before finish, so it does not outlive the activity's window.
		dismissDialog();
		finish();
	}
}
