package kr.co.selrifen.hybrid.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the popups of the settings XML. HttpConnection reads the result from data after
 * the parse.
 */
public class PopUp_XML_Parser extends DefaultHandler {

	public static DataInfo data = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		data = new DataInfo();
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
		if (qName.equals("popup_url")) data.setPopup_url(value);
		else if (qName.equals("popup_url_landscape")) data.setPopup_url_landscape(value);
		else if (qName.equals("popup_target")) data.setPopup_target(value);
		else if (qName.equals("popup_url_tab")) data.setPopup_url_tab(value);
		else if (qName.equals("popup_target_tab")) data.setPopup_target_tab(value);
		else if (qName.equals("popup_url_tab_landscape")) data.setPopup_url_tab_landscape(value);
		text.setLength(0);
	}
}
