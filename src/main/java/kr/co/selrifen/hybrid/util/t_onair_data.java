/*
 * Holds one on-air record whose string fields getOnAirData fills from named values under an XML
 * node, using the parser given to the constructor. Missing values become empty strings. An
 * instance made with the no-argument constructor always gets null back from getOnAirData.
 */
package kr.co.selrifen.hybrid.util;

import org.w3c.dom.Node;

public class t_onair_data {

	private zXmlParser m_pXmlParser = null;

	public String code 				 = "";
	public String message      		 = "";
	public String onAirChannelNumber = "";
	public String onAirChannelUrl    = "";
	public String onAirStart     	 = "";
	public String onAirEnd       	 = "";
	public String onAirTitle     	 = "";
	public String onAirOpenYn  		 = "";
	
	/**
	 * getOnAirData never sets this field; it stays 0 unless other code assigns it.
	 */
	public long   onTime_interval    = 0;
	
	public t_onair_data() 
	{

	}
	
	public t_onair_data(zXmlParser pXmlParser)
	{
		m_pXmlParser = pXmlParser;
	}
	
	public t_onair_data getOnAirData(Node pXmlNode)
	{
		// Returning before any assignment leaves every field at its earlier value.
		if ( m_pXmlParser == null) return null;
		if ( pXmlNode == null) return null;
		
		// code
		code = m_pXmlParser.FindNodeText( pXmlNode, "code");
		if ( code == null ) code = "";
		
		// message
		message = m_pXmlParser.FindNodeText( pXmlNode, "message");
		if ( message == null ) message = "";
		
		// onAirChannelNumber
		onAirChannelNumber = m_pXmlParser.FindNodeText( pXmlNode, "onAirChannelNumber");
		if ( onAirChannelNumber == null ) onAirChannelNumber = "";
	
		// onAirChannelUrl
		onAirChannelUrl = m_pXmlParser.FindNodeText( pXmlNode, "onAirChannelUrl");
		if ( onAirChannelUrl == null ) onAirChannelUrl = "";
		
		// onAirStart
		onAirStart = m_pXmlParser.FindNodeText( pXmlNode, "onAirStart");
		if ( onAirStart == null ) onAirStart = "";
		
		// onAirEnd
		onAirEnd = m_pXmlParser.FindNodeText( pXmlNode, "onAirEnd");
		if ( onAirEnd == null ) onAirEnd = "";
		
		// onAirTitle
		onAirTitle = m_pXmlParser.FindNodeText( pXmlNode, "onAirTitle");
		if ( onAirTitle == null ) onAirTitle = "";
		
		// onAirOpenYn
		onAirOpenYn = m_pXmlParser.FindNodeText( pXmlNode, "onAirOpenYn");
		if ( onAirOpenYn == null ) onAirOpenYn = "";
		
	
		
		// Returns this same object, so calling getOnAirData again on one instance overwrites the
		// previous record.
		return this;
	}
	
}
