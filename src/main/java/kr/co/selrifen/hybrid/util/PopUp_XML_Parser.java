package kr.co.selrifen.hybrid.util;

/**
 * SAX handler for the popups of the settings XML. HttpConnection reads the result from data after
 * the parse.
 */
public class PopUp_XML_Parser extends ElementTextHandler {

	public static DataInfo data = null;

	@Override
	public void startDocument() {
		data = new DataInfo();
	}

	@Override
	protected void element(String qName, String value) {
		if (qName.equals("popup_url")) data.setPopup_url(value);
		else if (qName.equals("popup_url_landscape")) data.setPopup_url_landscape(value);
		else if (qName.equals("popup_target")) data.setPopup_target(value);
		else if (qName.equals("popup_url_tab")) data.setPopup_url_tab(value);
		else if (qName.equals("popup_target_tab")) data.setPopup_target_tab(value);
		else if (qName.equals("popup_url_tab_landscape")) data.setPopup_url_tab_landscape(value);
	}
}
