package kr.co.selrifen.hybrid.util;

import java.net.URL;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * Reads the version shown on the store's details page of a package.
 */
public class MarketVersionChecker {

	/**
	 * @return 스토어에 올라간 버전, 읽을 수 없으면 null
	 */
	public String getMarketVersion(String packageName) {
		try {
			Source source = new Source(new URL("https://play.google.com/store/apps/details?id=" + packageName));
			List<Element> list = source.getAllElements("itemprop", "softwareVersion", false);
			if (list.isEmpty()) return null;
			return list.get(0).getTextExtractor().toString().trim();
		} catch (Exception e) {
			return null;
		}
	}
}
