package kr.co.selrifen.hybrid.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that hands each element's trimmed text to element(); the settings XML parsers keep
 * only the elements they read.
 */
abstract class ElementTextHandler extends DefaultHandler {

	private StringBuilder text = new StringBuilder();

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
		element(qName, text.toString().trim());
		text.setLength(0);
	}

	protected abstract void element(String qName, String value);
}
