package com.solvirel.mynaijapackdroidtabapp.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog builders return dialogs that are not yet shown. The caller calls show().
 */
public class Dialogs {
	
	/**
	 * Creates and returns one button alert dialog
	 * @param title Title of dialog
	 * @param message Message of the dialog
	 * @param btn1Text Text of first button
	 * @param btn1Listener Listener of first button
	 * @param context Parent context passed
	 * @return New alert dialog created
	 */
	public static AlertDialog errorDialogOneButton(String title, String message, String btn1Text,
													DialogInterface.OnClickListener btn1Listener, Context context) {
		  AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		  dBuilder.setTitle(title);
		  dBuilder.setMessage(message);
		  // A null listener still adds the button; tapping it only dismisses the dialog.
		  dBuilder.setPositiveButton(btn1Text, btn1Listener);
		  return dBuilder.create();
	 }
	
	/**
	 * Creates and returns two button alert dialog
	 * @param title Title of dialog
	 * @param message Message of the dialog
	 * @param btn1Text Text of first button
	 * @param btn1Listener Listener of first button
	 * @param btn2Text Text of second button
	 * @param btn2Listener Listener of second button
	 * @param context Parent context passed
	 * @return New alert dialog created
	 */
	public static AlertDialog errorDialogTwoButton(String title, String message, String btn1Text,
													DialogInterface.OnClickListener btn1Listener, 
													String btn2Text, DialogInterface.OnClickListener btn2Listener,
													Context context) {
		  AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		  dBuilder.setTitle(title);
		  dBuilder.setMessage(message);
		  dBuilder.setPositiveButton(btn1Text, btn1Listener);
		  dBuilder.setNegativeButton(btn2Text, btn2Listener);
		  return dBuilder.create();
	 }
	
	/**
	 * Shows waiting progress dialog
	 * @param tittle Tittle of dialog
	 * @param message Message to show
	 * @param context Parent context
	 * @return Progress dialog created
	 */
	public static ProgressDialog showProgressActivityDialog(String tittle, String message, Context context) {
		// Creates and shows the dialog at once. This needs an Activity context on the UI thread.
		return ProgressDialog.show(context, tittle, message);
    }
    
	/**
	 * Dismisses waiting progress dialog
	 * @param waitProgressDialog Progress dialog to dismiss
	 */
	public static void dismissProgressActivityDialog(ProgressDialog waitProgressDialog) {
		// A null dialog throws NullPointerException.
		waitProgressDialog.dismiss();
    }
}
