package com.solvirel.mynaijapackdroidtabapp;

/**
 * Interface to handle Asynchronous Commands
 */
public interface IAsyncCommandHandler {
   
    /**
     * for Success message received
     */
    public void successMessage(String actionSuccessful);
    
    /**
     * to dismiss the progress dialog
     */
    public void dismissDialog();   
    
    /**
     * to do activity specific cleanup
     */
    public void activityCleanup(); 
 
}
