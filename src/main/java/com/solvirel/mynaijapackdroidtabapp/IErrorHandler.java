package com.solvirel.mynaijapackdroidtabapp;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Interface to handle Any errors such as display failures
 */
public interface IErrorHandler {
 
 /**
  * Implementations may ignore btn1Text and btn1Listener and use their own button and listener.
  */
 public void showErrorDialog(String title, String errorDescription,
			String btn1Text, DialogInterface.OnClickListener btn1Listener, Context context);
}
