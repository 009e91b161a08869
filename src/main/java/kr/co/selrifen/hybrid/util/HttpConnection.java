/*
 * Holds the network helpers. HttpConnection fetches a startup XML document and runs it through two
 * SAX handlers to fill DataAsyncTask's static popup and update data. Req_SendToLMS posts a
 * parameter string and hands the whole text reply to zXmlParser. getOnAirData chains that POST
 * with t_onair_data to build the on-air record. Exceptions are caught and turned into null returns
 * rather than thrown.
 */
package kr.co.selrifen.hybrid.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HttpConnection {
	
	static String onair_url  = "https://m.lecture-portal.example/appLec/targetOnAir.do?m_app_yn=Y&type=Android";
	
	/**
	 * Always returns null; results reach callers only through DataAsyncTask.data and
	 * DataAsyncTask.update_data.
	 */
	public static String HttpConnection(String posturl) {
		try {	    		
			URL url = new URL( posturl );
			
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        if (conn != null) {
	            conn.setConnectTimeout(10000);
	            conn.setUseCaches(false);
	
	            conn.getResponseCode();
	            // Any other status skips parsing and leaves both static results unchanged.
	            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	            	SAXParser saxP = saxPF.newSAXParser();
	            	XMLReader xmlR = saxP.getXMLReader();
	            	// 외부 엔티티 해석 차단 (지원하지 않는 파서는 무시)
	            	try {
	            		xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            		xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            	} catch (Exception ignored) {
	            	}
	            	PopUp_XML_Parser myXMLHandler = new PopUp_XML_Parser();
	            	xmlR.setContentHandler(myXMLHandler);
	            	// Each handler reads its own fresh stream from the same URL because a consumed
	            	// stream cannot be read again; the one XMLReader is reused with its content
	            	// handler swapped.
	            	InputStream popupStream = url.openStream();
	            	xmlR.parse(new InputSource(popupStream));
	            	popupStream.close();
	            	// Set before the second parse, so if the update parse fails, data is already
	            	// new while update_data keeps its old value.
	            	DataAsyncTask.data = PopUp_XML_Parser.data;
	            	
	            	Update_XML_Parser myXMLHandler1 = new Update_XML_Parser();
	            	xmlR.setContentHandler(myXMLHandler1);
	            	InputStream updateStream = url.openStream();
	            	xmlR.parse(new InputSource(updateStream));
	            	updateStream.close();
	            	DataAsyncTask.update_data = Update_XML_Parser.update_data;
	            	
	            }
	
	            conn.disconnect();
	        }
	        
		} catch (Exception e) {

			System.out.println( e );
		}
		return null;
		
	}
	
	/**
	 * Sends param as the raw POST body and returns the parsed node, or null after any exception,
	 * including a malformed URL.
	 */
	public static Node Req_SendToLMS(zXmlParser parser, String strRequestURL, String param) {
		
		try {
		   	URL u = new URL(strRequestURL);
		   	
		   	Log.e("strRequestURL", strRequestURL+"?"+param);
			
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
							
			OutputStream out = conn.getOutputStream();
			PrintWriter pout = new PrintWriter(out);
			pout.print(param);
			pout.close();
			out.close();
			// Set after the body is written but before getInputStream, so it still bounds the wait
			// for the reply.
			conn.setReadTimeout(10000);
						
	        InputStream inputstream = conn.getInputStream();
	        Scanner inStream = new Scanner(inputstream);
	
	        String response = "";

	        // Every line gets a trailing newline, so a reply of lines "a" and "b" becomes "a\nb\n"
	        // before parsing.
	        while (inStream.hasNextLine()) {
	        	response += inStream.nextLine() + "\n";
	        }
	        inputstream.close();
	        conn.disconnect();
	
	        inStream.close();   
	       
	        return parser.LoadXmlStream2(response);
	
	    } catch (MalformedURLException e) {
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return null;
	}
	
	/**
	 * Posts the body m_app_yn=Y&type=Android to onair_url. If the POST fails, d is null and
	 * t_onair_data.getOnAirData returns null, so the caller receives null either way.
	 */
	public static t_onair_data getOnAirData() {
		try {
	
			zXmlParser parser = new zXmlParser();
			
			// 사전 보내야 할 파라메터를 편집한다.
			StringBuffer sb = new StringBuffer();
			sb.append("m_app_yn").append("=").append("Y").append("&");
			sb.append("type").append("=").append("Android");
	
			Node d = Req_SendToLMS(parser, onair_url, sb.toString()); 
	
			t_onair_data data = new t_onair_data(parser);
			return data.getOnAirData(d);
			
		} catch ( Exception e ) {
			return null;
		}
	}
}
