package kr.co.selrifen.hybrid.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML answers of the portal into a DOM tree.
 */
public class zXmlParser {

	/**
	 * @return 문서의 루트 노드, 파싱할 수 없으면 null
	 */
	public Node LoadXmlStream2(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return 노드 아래 처음 나오는 name 요소의 텍스트, 없으면 null
	 */
	public String FindNodeText(Node node, String name) {
		if (node == null) return null;
		NodeList list = ((Element) node).getElementsByTagName(name);
		if (list.getLength() == 0) return null;
		return list.item(0).getTextContent();
	}
}
