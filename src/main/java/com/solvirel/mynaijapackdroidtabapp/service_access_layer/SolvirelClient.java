/*
 * Fills URL templates for the service's operations and sends each as a GET request through one
 * shared, lazily built HttpClient, returning the response body as an InputStream. Each public
 * method catches every exception from the request. A non-200 status, an I/O error or any other
 * failure while fetching ends in a null return, so callers must check for null and close any
 * stream they get.
 */
package com.solvirel.mynaijapackdroidtabapp.service_access_layer;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A tool for making HTTP web requests.
 */

public class SolvirelClient {
	private static final int HTTP_CONNECT_TIMEOUT = 12000;	// milliseconds
	private static final int HTTP_SEND_TIMEOUT = 12000;	// milliseconds
	/**
	 * Applied as the socket read timeout; the connect value also bounds the wait for a pooled
	 * connection.
	 */
	private static final int HTTP_RECEIVE_TIMEOUT = 21000;	// milliseconds
	
	private static final String serviceBaseURL = "http://tv-service.example/api/droid/service.php?ver=2.0&";
	private static final String loginRequestURL = serviceBaseURL + "operation=userLogin&loginToken=%s:%s&udid=%s";
	private static final String logoutRequestURL = serviceBaseURL + "operation=logoutUser&sid=%s";
	private static final String getSubscribedChannelsRequestURL = serviceBaseURL + "operation=getSubscribedPlanChannels&sid=%s";
	private static final String keepAliveRequestURL = serviceBaseURL + "operation=keepAlive&sid=%s";

	/**
	 * Created on the first getHttpClient call and reused, with its timeouts, by all later
	 * requests.
	 */
	private static HttpClient singularHttpClientInst = null;
	
	private static HttpClient getHttpClient() {
	    if (singularHttpClientInst == null) {
	    	singularHttpClientInst = new DefaultHttpClient();
	    	final HttpParams httpParams = singularHttpClientInst.getParams();
	    	HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECT_TIMEOUT);
	    	HttpConnectionParams.setSoTimeout(httpParams, HTTP_RECEIVE_TIMEOUT);
	    	ConnManagerParams.setTimeout(httpParams, HTTP_CONNECT_TIMEOUT);
	    }
	    return singularHttpClientInst;
	}
	
	/**
	 * Gets the http response object for a given url
	 * @param urlStr The url to fetch information
	 * @return The http response object
	 */
	private static HttpResponse getHttpResponseForURL(String urlStr){
		final HttpGet request = new HttpGet(urlStr);
		final HttpClient client = SolvirelClient.getHttpClient();
		HttpResponse response = null;
		try {
			response = client.execute(request);
			final StatusLine status = response.getStatusLine();
			// Any status other than 200, for example 404 or 500, yields null and its body is
			// discarded.
			if (status.getStatusCode() != HttpStatus.SC_OK) {
		        Log.e("getHttpResponseForURL()","HTTP error, invalid server status code: " +
		                response.getStatusLine());
		        response = null;
		    }
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static InputStream loginUser(String email, String password, String udid){
		final String requestURL = String.format(loginRequestURL, Uri.encode(email), Uri.encode(password), udid);
		InputStream httpConInStream = null;
		
		try{
			// A null response makes the chained getEntity call throw, which the catch turns into a
			// null return.
			httpConInStream = getHttpResponseForURL(requestURL).getEntity().getContent();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return httpConInStream;
	}
	
	/**
	 * Static synchronized, so logout and keep-alive calls share the class lock and never run at
	 * the same time; login and channel requests take no lock.
	 */
	public static synchronized InputStream logoutUser(String sessionId){
		final String requestURL = String.format(logoutRequestURL, sessionId);
		InputStream httpConInStream = null;
		
		try{
			httpConInStream = getHttpResponseForURL(requestURL).getEntity().getContent();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return httpConInStream;
	}
	
	public static InputStream getUserChannels(String sessionId){
		final String requestURL = String.format(getSubscribedChannelsRequestURL, sessionId);
		InputStream httpConInStream = null;
		
		try{
			httpConInStream = getHttpResponseForURL(requestURL).getEntity().getContent();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return httpConInStream;
	}
	
	/**
	 * channelURL is requested exactly as given, without a template.
	 */
	public static InputStream getDVRListForChannel(String sessionId, String channelURL){
		InputStream httpConInStream = null;
		
		try{
			httpConInStream = getHttpResponseForURL(channelURL).getEntity().getContent();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return httpConInStream;
	}
	
	/**
	 * Shares the class lock with logoutUser, so a keep-alive request waits while a logout is in
	 * progress.
	 */
	public static synchronized InputStream keepAliveUser(String sessionId){
		final String requestURL = String.format(keepAliveRequestURL, sessionId);
		InputStream httpConInStream = null;
		
		try{
			httpConInStream = getHttpResponseForURL(requestURL).getEntity().getContent();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return httpConInStream;
	}
}
