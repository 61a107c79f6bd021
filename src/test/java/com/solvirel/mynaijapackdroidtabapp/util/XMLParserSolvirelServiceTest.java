/*
 * Feeds XMLParserSolvirelService hand-built plist documents and checks what each parse method
 * returns and what it leaves in GlobalSettings' error message. reply() wraps a body in the XML
 * declaration and plist root, and dict() writes key and string pairs, each followed by a newline.
 * stream() turns raw text into UTF-8 bytes, so malformed input can be passed without wrapping.
 * setUp empties the error message before each test, so assertions on it see only what that test's
 * parse calls set.
 */
package com.solvirel.mynaijapackdroidtabapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.dto.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The service's replies, in the form the service sends them. */
@RunWith(RobolectricTestRunner.class)
public class XMLParserSolvirelServiceTest {

	@Before
	public void setUp() {
		GlobalSettings.setErrMessage("");
	}

	@Test
	public void loginReplyGivesSessionAndGreetingAndErrorReplyGivesErrorText() {
		UserSession user = XMLParserSolvirelService.parseUserSessionServerResponse(
				reply(dict("loginSessionID", "s1", "userFirstName", "Ada")));
		assertEquals("s1", user.getSessionID());
		// The session parse adds a "Hi " greeting to userFirstName, so "Ada" comes back as "Hi
		// Ada".
		assertEquals("Hi Ada", user.getFirstName());

		user = XMLParserSolvirelService.parseUserSessionServerResponse(reply(dict("Error", "Wrong password")));
		// An Error dict comes back through the session ID field with "Error: " in front. The
		// keep-alive parse returns the same prefixed text as its result.
		assertEquals("Error: Wrong password", user.getSessionID());
		assertEquals("Error: Gone", XMLParserSolvirelService.parseUserKeepAliveServerResponse(
				reply(dict("Error", "Gone"))));
		assertEquals("true", XMLParserSolvirelService.parseUserLogoutServerResponse(
				reply(dict("loggedOutUser", "true"))));
	}

	@Test
	public void channelAndDvrArraysGiveOneObjectPerDict() {
		// dict() puts no newline after </dict>, so one is added between and after the dicts to
		// match the service's layout.
		ArrayList<ChannelDTO> channels = XMLParserSolvirelService.parseUserSubscribedChanelsServerResponse(reply(
				"<array>" + dict("id", "1", "name", "News", "logoUrlHD", "hd", "HlsStreamURL", "hls", "XMLURL", "dvr")
				+ "\n" + dict("id", "2", "name", "Movies") + "\n</array>"));
		assertEquals(2, channels.size());
		assertEquals("News", channels.get(0).getChannelName());
		assertEquals("hd", channels.get(0).getChannelHDLogoURL());
		assertEquals("hls", channels.get(0).getChannelHLSStreamURL());
		// XMLURL is read back as the DVR list URL. The second channel has only an id and a name,
		// so its DVR URL stays null.
		assertEquals("dvr", channels.get(0).getChannelDVRListURL());
		assertNull(channels.get(1).getChannelDVRListURL());

		ArrayList<DVRDTO> dvrs = XMLParserSolvirelService.parseChannelsDvrListServerResponse(reply(
				"<array>" + dict("id", "r1", "name", "Late", "description", "Night", "HlsStreamURL", "r.m3u8")
				+ "\n</array>"));
		assertEquals(1, dvrs.size());
		assertEquals("Night", dvrs.get(0).getDvrDescription());
		assertEquals("r.m3u8", dvrs.get(0).getDvrHLSStreamURL());
	}

	@Test
	public void listErrorReplyKeepsServiceMessageAndAReplyWithNeitherArrayNorDictAConnectionError() {
		// Given an Error dict, a list parse returns null and stores the service's text without the
		// "Error: " prefix that the session parse adds.
		assertNull(XMLParserSolvirelService.parseChannelsDvrListServerResponse(reply(dict("Error", "Refused"))));
		assertEquals("Refused", GlobalSettings.getErrMessage());

		// A plist body that is neither an array nor a dict also gives null, but it stores the
		// fixed connection-error text instead.
		assertNull(XMLParserSolvirelService.parseUserSubscribedChanelsServerResponse(reply("<string>x</string>")));
		assertEquals("Error: In conecting to Server!!!", GlobalSettings.getErrMessage());
	}

	@Test
	public void inputThatDoesNotParseGivesNoSessionNoListAndAnErrorAnswer() {
		// A truncated document gives a session with an empty ID, not null. The list parse gives
		// null and sets the connection text, and the keep-alive parse returns just "Error:".
		assertEquals("", XMLParserSolvirelService.parseUserSessionServerResponse(stream("<plist")).getSessionID());
		assertNull(XMLParserSolvirelService.parseUserSubscribedChanelsServerResponse(stream("not xml")));
		assertEquals("Error: In conecting to Server!!!", GlobalSettings.getErrMessage());
		assertEquals("Error:", XMLParserSolvirelService.parseUserKeepAliveServerResponse(stream("not xml")));
	}

	private static String dict(String... keysAndValues) {
		StringBuilder dict = new StringBuilder("<dict>");
		// Arguments are taken as key and value pairs; an odd count throws on keysAndValues[i + 1].
		for (int i = 0; i < keysAndValues.length; i += 2) {
			dict.append("<key>").append(keysAndValues[i]).append("</key>\n<string>")
				.append(keysAndValues[i + 1]).append("</string>\n");
		}
		return dict.append("</dict>").toString();
	}

	private static InputStream reply(String body) {
		// No newline separates the plist start tag from the body or the body from </plist>.
		return stream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">" + body + "</plist>");
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
}
