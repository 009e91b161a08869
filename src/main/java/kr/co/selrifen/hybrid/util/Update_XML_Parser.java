package kr.co.selrifen.hybrid.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the update notice of the settings XML. HttpConnection reads the result from
 * update_data after the parse.
 */
public class Update_XML_Parser extends DefaultHandler {

	public static UpdateInfo update_data = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		update_data = new UpdateInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		if (qName.equals("result")) update_data.setResult(value);
		else if (qName.equals("message")) update_data.setMessage(value);
		else if (qName.equals("return_url")) update_data.setReturn_url(value);
		text.setLength(0);
	}
}
