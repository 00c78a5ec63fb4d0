/*
 * Static helpers for reading org.json objects without null text and for stepping an XmlPullParser:
 * reading the current text, collecting text or CDATA up to the closing tag, and skipping a whole
 * element. The XML helpers advance the parser, so each call assumes the parser sits on the
 * expected event.
 */
package com.ue.projects.expansion.parser;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ParseUtils {

	private ParseUtils() {}
	
	/**
	 * Absent keys and explicit JSON null both give "".
	 */
	public static String optString(JSONObject json, String name) {
		if (json.isNull(name)) {
			return "";
		} else {
			return json.optString(name);
		}
	}
	
	/**
	 * An empty stored value also falls back, not just a missing or null one.
	 */
	public static String optString(JSONObject json, String name, String fallback) {
		String out = optString(json, name);
		if (!TextUtils.isEmpty(out)) {
			return out;
		} else {
			return fallback;
		}
	}
	
	/**
	 * Reads the current event's text and then advances one event, leaving the parser on whatever
	 * follows, for example the closing tag.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = parser.getText();
        parser.next();
        return result;
    }
	
	/**
	 * Collects and trims all text up to the end tag and leaves the parser on that end tag; from
	 * the start tag of <a><![CDATA[ x ]]></a> it yields "x", and from an empty element it yields
	 * "".
	 */
	public static String readCDataText(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType;
        try {
            eventType = nextToken(parser);
            while((eventType != XmlPullParser.CDSECT) && (eventType != XmlPullParser.END_TAG) && (eventType != XmlPullParser.TEXT)) {
                eventType = nextToken(parser);
            }
            StringBuilder buffer = new StringBuilder();
            while (eventType != XmlPullParser.END_TAG) {
                buffer.append(parser.getText());
                eventType = nextToken(parser);
            }
            return buffer.toString().trim();
        } catch(UnsupportedOperationException e) {
            parser.next();
            return null;
        }
    }
	
	/* uses nextToken() and falls back to next() on parsers
     * that do not support nextToken()
     */
    public static int nextToken(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = 0;
        try {
            eventType = parser.nextToken();
        } catch(UnsupportedOperationException e) {
            eventType = parser.next();
        }
        return eventType;
    }
    
    /**
     * Requires a START_TAG; depth counting makes <a><b/></a> go 1, 2, 1, 0, so the loop stops on
     * the matching end tag.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
