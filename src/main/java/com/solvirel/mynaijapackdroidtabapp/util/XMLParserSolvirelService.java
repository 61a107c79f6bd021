/*
 * Turns server XML responses that use a dict/array layout with alternating key and value elements
 * into session data, status strings, channel lists and DVR lists. Every parser builds a DOM from a
 * single shared factory, finds the first "dict" or "array" element, and walks its child nodes by
 * fixed index steps. The steps expect each key element to be followed, two child positions later,
 * by its value element. Status parsers report failure through their returned strings. The list
 * parsers return null and record the message through GlobalSettings.setErrMessage.
 */
package com.solvirel.mynaijapackdroidtabapp.util;

import android.util.Log;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.UserSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLParserSolvirelService {
	
	/**
	 * Created once and shared by every parse method; each call builds its own DocumentBuilder from
	 * it, so the entity settings in the static block below apply to every parse.
	 */
	private static final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	static {
		// Do not resolve external entities; parsers that lack these features are left as they are.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// If the parser rejects a feature, the trace is printed and the factory keeps its
			// default entity handling.
			e.printStackTrace();
		}
	}
	
	private static final String keySessionLoginID = "loginSessionID";
	private static final String keyIsUserAlive = "UserIsAlive";
	private static final String keyLogoutUser = "loggedOutUser";
	private static final String keyLoginUserFirstName = "userFirstName";
	private static final String keyResponseError = "Error";
	
	/**
	 * CHANNELS_ARRAY and DVRS_ARRAY hold the same tag name, so both list parsers find their data
	 * the same way: by the first "array" element in the document.
	 */
	private static final String CHANNELS_ARRAY = "array";
	private static final String DVRS_ARRAY = "array";
	private static final String DICT = "dict";
	
	
	
	
	/* 
	 * This method parses the user session server response xml and returns a UserSession object.
	 */
	public static UserSession parseUserSessionServerResponse(InputStream xml) {

		UserSession userObj = new UserSession();


		DocumentBuilder db;

		String sessionID = "";
		String userFirstName = "";


		try {
			db = dbf.newDocumentBuilder();

			Document doc = db.parse(xml);

			// getElementsByTagName searches the whole tree in document order, so item(0) is the
			// first dict at any depth, not only at the root.
			NodeList nodesList = doc.getElementsByTagName(DICT);

			if(nodesList!=null && nodesList.getLength()>0) {

				Element dictionary = (Element)nodesList.item(0);

				NodeList dictNodesList = dictionary.getChildNodes();
				int totalNodes = dictNodesList.getLength();

				System.out.println("parseUserSessionServerResponse(): totalNodes=" + totalNodes );

				// Debug output only: prints the text of every child, whether a key, a value or
				// whitespace.
				for(int nodeCount=0; nodeCount<totalNodes; nodeCount++) {
					System.out.println("parseUserSessionServerResponse(): totalNodes=" + dictNodesList.item(nodeCount).getTextContent() );
				}


				// Treats each even child index n as a candidate key and reads its value at n+2.
				// With a layout of key, separator, value, separator, the loop lands on the key at
				// 0, the value at 2 and the next key at 4. A matching key needs a node two places
				// after it, because item() returns null beyond the end.
				for(int nodeCount=0; nodeCount<totalNodes; nodeCount+=2) {

					String key = dictNodesList.item(nodeCount).getTextContent();

					System.out.println("parseUserSessionServerResponse(): key " + key);

					if(key!=null) {

						if(key.equals(keySessionLoginID)) {

							Log.i("parseUserSessionServerResponse():", " Found key " + key);
							// A later match overwrites an earlier one, so if both loginSessionID
							// and Error keys appear, whichever comes last in the dict sets
							// sessionID.
							sessionID = dictNodesList.item(nodeCount+2).getTextContent();
							if(sessionID !=null) {
								Log.i("parseUserSessionServerResponse():", " Found value " + sessionID);
							}

						}
						else if(key.equals(keyLoginUserFirstName)) {

							Log.i("parseUserSessionServerResponse():", " Found key " + key);
							// The greeting prefix is added here, so callers receive, for example,
							// "Hi Ada" and not the bare name.
							userFirstName = "Hi " + dictNodesList.item(nodeCount+2).getTextContent();
							if(userFirstName !=null) {
								Log.i("parseUserSessionServerResponse():", " Found value " + userFirstName);
							}
						}

						else if(key.equals(keyResponseError)) {

							Log.i("parseUserSessionServerResponse():", " Found key " + key);
							// Error text is stored in the session ID field with an "Error: "
							// prefix, so callers can tell failure by that prefix, for example
							// "Error: invalid password".
							sessionID = "Error: " + dictNodesList.item(nodeCount+2).getTextContent();
							if(sessionID !=null) {
								Log.i("parseUserSessionServerResponse():", " Found value " + sessionID);
							}

						}

					}
				}


				// Both setters run only when a dict was found; with no dict, or after a caught
				// exception, the UserSession keeps whatever defaults its constructor gives.
				userObj.setSessionID(sessionID);
				userObj.setFirstName(userFirstName);

			}


		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}


		// Always a non-null UserSession; failures show only through its fields and the printed
		// stack trace.
		return userObj;

	}


	public static String parseUserLogoutServerResponse(InputStream xml) {
		// Stays "Error:" when the parse fails, no dict is present, or neither expected key
		// appears, so every failure path yields a string starting with "Error:".
		String logOutResponse = "Error:";
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();

			Document doc = db.parse(xml);

			NodeList nodesList = doc.getElementsByTagName(DICT);

			if(nodesList!=null && nodesList.getLength()>0) {

				Element dictionary = (Element)nodesList.item(0);

				NodeList dictNodesList = dictionary.getChildNodes();
				int totalNodes = dictNodesList.getLength();

				for(int nodeCount=0; nodeCount<totalNodes; nodeCount+=2) {

					String key = dictNodesList.item(nodeCount).getTextContent();

					System.out.println("parseUserLogoutServerResponse(): key " + key);

					if(key!=null) {

						if(key.equals(keyLogoutUser)) {

							Log.i("parseUserLogoutServerResponse():", " Found key " + key);
							// The raw value is returned without a prefix on success.
							logOutResponse = dictNodesList.item(nodeCount+2).getTextContent();
							if(logOutResponse !=null) {
								Log.i("parseUserLogoutServerResponse():", " Found value " + logOutResponse);
							}

						}

						else if(key.equals(keyResponseError)) {

							Log.i("parseUserSessionServerResponse():", " Found key " + key);
							// Server-reported errors become "Error: " plus the text, matching the
							// prefix of the default.
							logOutResponse = "Error: " + dictNodesList.item(nodeCount+2).getTextContent();
							if(logOutResponse !=null) {
								Log.i("parseUserLogoutServerResponse():", " Found value " + logOutResponse);
							}

						}

					}
				}


			}


		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		// Never null on the paths handled here: either the default, the server's logout value, or
		// a prefixed error.
		return logOutResponse;
	}
	
	
	
	public static String parseUserKeepAliveServerResponse(InputStream xml) {
		
		// Same default and prefix rules as the logout parser, applied to the UserIsAlive key.
		String userAlive = "Error:";
		DocumentBuilder db;
		
		try {
			db = dbf.newDocumentBuilder();

			Document doc = db.parse(xml);

			NodeList nodesList = doc.getElementsByTagName(DICT);

			if(nodesList!=null && nodesList.getLength()>0) {

				Element dictionary = (Element)nodesList.item(0);

				NodeList dictNodesList = dictionary.getChildNodes();
				int totalNodes = dictNodesList.getLength();

				for(int nodeCount=0; nodeCount<totalNodes; nodeCount+=2) {

					String key = dictNodesList.item(nodeCount).getTextContent();

					System.out.println("parseUserKeepAliveServerResponse(): key " + key);

					if(key!=null) {

						if(key.equals(keyIsUserAlive)) {

							Log.i("parseUserKeepAliveServerResponse():", " Found key " + key);
							// The server's text is returned as is; no conversion to a boolean
							// happens here.
							userAlive= dictNodesList.item(nodeCount+2).getTextContent();
							if(userAlive !=null) {
								Log.i("parseUserKeepAliveServerResponse():", " Found value " + userAlive);
							}

						}

						else if(key.equals(keyResponseError)) {

							Log.i("parseUserSessionServerResponse():", " Found key " + key);
							// A later Error key overwrites an earlier UserIsAlive value, because
							// the loop does not stop at the first match.
							userAlive= "Error: " + dictNodesList.item(nodeCount+2).getTextContent();
							if(userAlive!=null) {
								Log.i("parseUserKeepAliveServerResponse():", " Found value " + userAlive);
							}

						}

					}
				}


			}


		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		// The caller must check for the "Error:" prefix to tell failure from a keep-alive value.
		return userAlive;
		
	}



	/* 
	 * This method parses user susbcribed chanels from the response xml.
	 */
	public static ArrayList<ChannelDTO> parseUserSubscribedChanelsServerResponse(InputStream xml)
	{

		// Stays null unless an "array" element is found, so null means the parse failed or the
		// server returned an error dict.
		ArrayList<ChannelDTO> channelsAList = null;
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();



			Document doc = db.parse(xml);

			NodeList arraysList = doc.getElementsByTagName(CHANNELS_ARRAY);

			if(arraysList!=null && arraysList.getLength()>0) {

				System.out.println("parseUserSubscribedChanelsServerResponse(): key " + arraysList.getLength());

				Node channelsListItem = arraysList.item(0);
				NodeList channelsList = channelsListItem.getChildNodes();


				// Created only when an array exists; an array with no children yields an empty
				// list rather than null.
				channelsAList = new ArrayList<ChannelDTO>();

				int totalChannels = channelsList.getLength();

				// Steps by 2 so each visited child is a channel element and the separator node
				// after it is skipped.
				for(int channelIndex=0; channelIndex<totalChannels; channelIndex+=2) {

					Node channelItem = channelsList.item(channelIndex);
					NodeList channelProperties = channelItem.getChildNodes();

					int totalChannelProperties = channelProperties.getLength();

					ChannelDTO channelObj = new ChannelDTO();

					// Steps by 4 over a channel's children: name at i, value at i+2, next name at
					// i+4. For example, with an ID name at 0 and its value at 2, the NAME pair
					// starts at 4.
					for(int chPropertyIndex=0; chPropertyIndex<totalChannelProperties; chPropertyIndex+=4) {

						Node chProperty = channelProperties.item(chPropertyIndex);

						String chPropertyName =   chProperty.getTextContent();

						// Names are compared case-insensitively against ChannelPropertyNames;
						// unmatched names are skipped, and the channel keeps its defaults for
						// those fields.
						if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.ID)) {

							channelObj.setChannelId( (channelProperties.item(chPropertyIndex+2).getTextContent()));

						}
						else if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.NAME)) {

							channelObj.setChannelName((channelProperties.item(chPropertyIndex+2).getTextContent()));

						}
						else if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.LOGO_HD_URL)) {

							channelObj.setChannelHDLogoURL( (channelProperties.item(chPropertyIndex+2).getTextContent()));

						}
						else if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.LOGO_SD_URL)) {

							channelObj.setChannelSDLogoURL((channelProperties.item(chPropertyIndex+2).getTextContent()));

						}

						else if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.STREAM_URL_HLS)) {

							channelObj.setChannelHLSStreamURL((channelProperties.item(chPropertyIndex+2).getTextContent()));

						}
						else if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.STREAM_URL_RTSP)) {

							channelObj.setChannelRTSPStreamURL((channelProperties.item(chPropertyIndex+2).getTextContent()));

						}

						else if(chPropertyName.equalsIgnoreCase(ChannelPropertyNames.DVR_LIST_URL)) {

							channelObj.setChannelDVRListURL((channelProperties.item(chPropertyIndex+2).getTextContent()));

						}

					}

					// Every visited child adds a channel, even one where no property name matched.
					channelsAList.add(channelObj);
				}



			}
			else {

				// Without an array, the first dict is read as an error response; only its Error
				// value is recorded, and null is returned.
				NodeList nodesList = doc.getElementsByTagName(DICT);

				if(nodesList!=null && nodesList.getLength()>0) {

					Element dictionary = (Element)nodesList.item(0);

					NodeList dictNodesList = dictionary.getChildNodes();
					int totalNodes = dictNodesList.getLength();

					for(int nodeCount=0; nodeCount<totalNodes; nodeCount+=2) {

						String key = dictNodesList.item(nodeCount).getTextContent();

						System.out.println("parseUserSessionServerResponse(): key " + key);

						if(key!=null) {

							if(key.equals(keyResponseError)) {

								Log.i("parseUserSessionServerResponse():", " Found key " + key);
								String channlesError = dictNodesList.item(nodeCount+2).getTextContent();

								if(channlesError !=null) {
									Log.i("parseUserSessionServerResponse():", " Found value " + channlesError);
									// The server's error text is stored as is, without the "Error:
									// " prefix the status parsers add.
									GlobalSettings.setErrMessage(channlesError);
								}

							}

						}
					}



				}

				else {

					// Reached when the document parsed but had neither an "array" nor a "dict".
					// Parse and I/O failures set the same message in the catches below.
					GlobalSettings.setErrMessage("Error: In conecting to Server!!!");

				}

			}


		} 
		catch (ParserConfigurationException e) 
		{
			// Unlike parse and I/O failures, a builder configuration failure sets no error
			// message; the method just returns null.
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
			GlobalSettings.setErrMessage("Error: In conecting to Server!!!");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			GlobalSettings.setErrMessage("Error: In conecting to Server!!!");
		}

		// Null on every error path, a list otherwise; callers read the message from GlobalSettings
		// after a null.
		return channelsAList;

	}



	/* 
	 * This method parses channelsDVRList response xml.
	 */

	public static ArrayList<DVRDTO> parseChannelsDvrListServerResponse(InputStream xml)
	{

		// Follows the same null-or-list contract as the channel parser: null on any failure or
		// error dict.
		ArrayList<DVRDTO> channelsDVRAList = null;
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();



			Document doc = db.parse(xml);

			// Uses the same "array" tag as channels, so the first array anywhere in this response
			// is taken as the DVR list.
			NodeList arraysList = doc.getElementsByTagName(DVRS_ARRAY);

			if(arraysList!=null && arraysList.getLength()>0) {

				System.out.println("parseChannelsDvrListServerResponse(): key " + arraysList.getLength());

				Node channelsDvrListItem = arraysList.item(0);
				NodeList channelsDVRList = channelsDvrListItem.getChildNodes();


				channelsDVRAList = new ArrayList<DVRDTO>();

				int totalDvrs = channelsDVRList.getLength();

				// Each even child index is a DVR entry; the odd indices are separators that are
				// skipped.
				for(int dvrIndex=0; dvrIndex<totalDvrs; dvrIndex+=2) {

					Node dvrItem = channelsDVRList.item(dvrIndex);
					NodeList dvrProperties = dvrItem.getChildNodes();

					int totaldvrProperties = dvrProperties.getLength();

					DVRDTO dvrObj = new DVRDTO();

					// Same stride-4 layout as channel properties: name at i, value at i+2. A DVR
					// has no RTSP or DVR-list fields, so those names, if present, fall through
					// unmatched.
					for(int dvrPropertyIndex=0; dvrPropertyIndex<totaldvrProperties; dvrPropertyIndex+=4) {

						Node dvrProperty = dvrProperties.item(dvrPropertyIndex);

						String dvrPropertyName =   dvrProperty.getTextContent();

						if(dvrPropertyName.equalsIgnoreCase(DVRPropertyNames.ID)) {

							dvrObj.setDvrId( (dvrProperties.item(dvrPropertyIndex+2).getTextContent()));

						}
						else if(dvrPropertyName.equalsIgnoreCase(DVRPropertyNames.NAME)) {

							dvrObj.setDvrName((dvrProperties.item(dvrPropertyIndex+2).getTextContent()));

						}
						else if(dvrPropertyName.equalsIgnoreCase(DVRPropertyNames.DESCRIPTION)) {

							dvrObj.setDvrDescription( (dvrProperties.item(dvrPropertyIndex+2).getTextContent()));

						}
						else if(dvrPropertyName.equalsIgnoreCase(DVRPropertyNames.LOGO_HD_URL)) {

							dvrObj.setDvrHDLogoURL((dvrProperties.item(dvrPropertyIndex+2).getTextContent()));

						}
						else if(dvrPropertyName.equalsIgnoreCase(DVRPropertyNames.LOGO_SD_URL)) {

							dvrObj.setDvrSDLogoURL((dvrProperties.item(dvrPropertyIndex+2).getTextContent()));

						}

						else if(dvrPropertyName.equalsIgnoreCase(DVRPropertyNames.STREAM_URL_HLS)) {

							dvrObj.setDvrHLSStreamURL((dvrProperties.item(dvrPropertyIndex+2).getTextContent()));

						}


					}

					// Entries are added in document order, one per visited child, whether or not
					// any property matched.
					channelsDVRAList.add(dvrObj);
				}



			}
			else {

				// Error fallback, identical to the channel parser: the Error value from the first
				// dict goes to GlobalSettings.
				NodeList nodesList = doc.getElementsByTagName(DICT);

				if(nodesList!=null && nodesList.getLength()>0) {

					Element dictionary = (Element)nodesList.item(0);

					NodeList dictNodesList = dictionary.getChildNodes();
					int totalNodes = dictNodesList.getLength();

					for(int nodeCount=0; nodeCount<totalNodes; nodeCount+=2) {

						String key = dictNodesList.item(nodeCount).getTextContent();

						System.out.println("parseChannelsDvrListServerResponse(): key " + key);

						if(key!=null) {

							if(key.equals(keyResponseError)) {

								Log.i("parseChannelsDvrListServerResponse():", " Found key " + key);
								String dvrListError = dictNodesList.item(nodeCount+2).getTextContent();
								if(dvrListError !=null) {
									Log.i("parseChannelsDvrListServerResponse():", " Found value " + dvrListError);
									// Other keys in the error dict are ignored; only Error sets
									// the message.
									GlobalSettings.setErrMessage(dvrListError);
								}

							}

						}
					}

				}
				else {
					// A parsed document with neither an array nor a dict gets the same connection
					// message as a parse or I/O failure.
					GlobalSettings.setErrMessage("Error: In conecting to Server!!!");
				}

			}


		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
			GlobalSettings.setErrMessage("Error: In conecting to Server!!!");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			GlobalSettings.setErrMessage("Error: In conecting to Server!!!");
		}


		// Null unless an array was found; an empty list means the array had no children.
		return channelsDVRAList;

	}



}
