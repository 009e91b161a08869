package kr.co.selrifen.hybrid.util;

/**
 * SAX handler for the update notice of the settings XML. HttpConnection reads the result from
 * update_data after the parse.
 */
public class Update_XML_Parser extends ElementTextHandler {

	public static UpdateInfo update_data = null;

	@Override
	public void startDocument() {
		update_data = new UpdateInfo();
	}

	@Override
	protected void element(String qName, String value) {
		if (qName.equals("result")) update_data.setResult(value);
		else if (qName.equals("message")) update_data.setMessage(value);
		else if (qName.equals("return_url")) update_data.setReturn_url(value);
	}
}
