/*
 * Reads the text of a named element from an XML file in the app's assets with a pull parser. It
 * returns null if the file cannot be opened or no such tag is found.
 */
package app.login.db;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConfigReader {

	public static String readXmlValue(Context context, String file, String key) {
		String value = null;
		InputStream inputStream = null;
		try	{
			inputStream = context.getAssets().open(file);
			XmlPullParser xmlPullParser = Xml.newPullParser();  
			xmlPullParser.setInput(inputStream, "UTF-8");  
			int eventType = xmlPullParser.getEventType();    
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName(); 
					// Every start tag in the document is checked, so the last element with this
					// name wins.
					if (name.equals(key)) {
						// nextText needs an element that holds only text; one with child tags
						// throws, and the value found so far is returned.
						value = xmlPullParser.nextText();
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

}
