/*
 * Pulls the Data0 to Data3 texts out of a camera reply in Function form, using Android's pull
 * parser. It walks the start tags in order and fills a ParseResult01 only once a Function tag has
 * opened, so any Data tag before that tag is ignored.
 */
package com.daltetia.util;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlPullParseUtil {
    private static final String TAG = "XmlPullParseUtil";

    /**
     * 从 &lt;Function&gt;&lt;Cmd&gt;8057&lt;/Cmd&gt;&lt;Status&gt;0&lt;/Status&gt;&lt;Data0&gt;…&lt;/Data0&gt;…&lt;/Function&gt; 取出 Data0–Data3。
     * Returns null when the text is null, is not XML or has no Function element.
     */
    public static ParseResult01 parse(String xml) {
        if (xml == null) {
            return null;
        }
        ParseResult01 result = null;
        // Any parse error throws away whatever was read so far, and the catch returns null.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Function".equals(name)) {
                        // A second Function tag starts a fresh result, so only the data of the
                        // last Function element are returned.
                        result = new ParseResult01();
                    } else if (result != null) {
                        if ("Data0".equals(name)) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next call to next moves on to the following element.
                            result.data0 = parser.nextText().trim();
                        } else if ("Data1".equals(name)) {
                            result.data1 = parser.nextText().trim();
                        } else if ("Data2".equals(name)) {
                            result.data2 = parser.nextText().trim();
                        } else if ("Data3".equals(name)) {
                            result.data3 = parser.nextText().trim();
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // 不是合法的 XML
            Log.e(TAG, "parse failed: " + e);
            return null;
        }
        return result;
    }
}
