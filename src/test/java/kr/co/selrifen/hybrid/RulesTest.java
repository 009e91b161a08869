/*
 * Checks single helpers under Robolectric by calling each one directly with fixed input and
 * comparing the result. The settings test is the exception: it starts the local portal, sends one
 * request, and then reads the parsed settings from DataAsyncTask's static fields. The other tests
 * share no state.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrelix.recoder.SunUtil;
import com.alrelix.recoder.act_recode;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.HttpConnection;
import kr.co.selrifen.hybrid.util.t_onair_data;
import kr.co.selrifen.hybrid.util.zUtil;
import kr.co.selrifen.hybrid.util.zXmlParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

/** The rules the jobs rest on: XML reading, the settings parse, link parameters, the recorder's clock and folder size. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void xmlParserFindsNestedTextAndReportsMissingOrBrokenInput() {
		zXmlParser parser = new zXmlParser();
		// The root has two code elements, one nested under data and one directly under result. The
		// expected "100" shows that FindNodeText returns the first match in document order, not
		// the shallower one.
		Node root = parser.LoadXmlStream2("<result><data><code>100</code></data><code>200</code></result>\n");
		assertEquals("100", parser.FindNodeText(root, "code"));
		assertNull(parser.FindNodeText(root, "message"));
		// Input that is not XML yields null, not an exception.
		assertNull(parser.LoadXmlStream2("not xml"));

		t_onair_data data = new t_onair_data(parser).getOnAirData(parser.LoadXmlStream2("<onair><code>300</code></onair>"));
		assertEquals("300", data.code);
		// A field missing from the XML comes back as an empty string here, while FindNodeText
		// gives null for a missing node.
		assertEquals("", data.onAirTitle);
	}

	@Test
	public void settingsKeepEveryPopupInOrderAndNoUpdateForTheLatestVersion() throws Exception {
		Portal.start();
		// For app_version=11 the update result is the string "false" with a null message, which is
		// what the test name calls the latest version.
		HttpConnection.HttpConnection("https://m.lecture-portal.example/app/HybridAppMain.do?app_version=11");
		assertEquals("false", DataAsyncTask.update_data.getResult());
		assertNull(DataAsyncTask.update_data.getMessage());
		assertEquals(2, DataAsyncTask.data.getPopup_target().size());
		assertEquals("http://m.studyhub.example/event/1.do", DataAsyncTask.data.getPopup_target().get(0));
		// A popup with no target keeps its place as "" so the popup lists stay aligned by index.
		// Index 1 of the landscape tab list belongs to the same second popup.
		assertEquals("", DataAsyncTask.data.getPopup_target().get(1));
		assertEquals("http://m.studyhub.example/images/popup2_tab_land.png", DataAsyncTask.data.getPopup_url_tab_landscape().get(1));
	}

	@Test
	public void linkParametersAreReadWithOrWithoutValues() {
		assertEquals("favorites", zUtil.GetParamValue("http://?type=favorites", "type"));
		// A link without the asked parameter gives "" rather than null.
		assertEquals("", zUtil.GetParamValue("http://lecture?id=3", "type"));

		MainActivity.UPLOAD_PARSE info = new MainActivity().getQueryMap(
				"http://?type=file_upload&bbs_type=notice&user_id=user01&imsi_artcl_id=&upload_url=http://files.example/up.do");
		assertEquals("user01", info.user_id);
		assertEquals("notice", info.bbs_type);
		// An empty value such as imsi_artcl_id= reads as "". The unencoded upload_url, with its
		// own colon and slashes, must come back whole.
		assertEquals("", info.imsi_artcl_id);
		assertEquals("http://files.example/up.do", info.upload_url);
	}

	@Test
	public void recorderClockShowsMinutesAndHours() {
		// Negative seconds show as 00:00, and under an hour the form is MM:SS. From an hour on an
		// hours field is added: 3725 is 1 h 2 min 5 s, giving 01:02:05.
		assertEquals("00:00", act_recode.ParsingTime(-1));
		assertEquals("00:05", act_recode.ParsingTime(5));
		assertEquals("01:05", act_recode.ParsingTime(65));
		assertEquals("01:02:05", act_recode.ParsingTime(3725));
	}

	@Test
	public void folderSizeCountsFilesAndPassesOverWhatCannotBeListed() throws Exception {
		File dir = Files.createTempDirectory("recordings").toFile();
		Files.write(new File(dir, "voice.m4a").toPath(), new byte[3]);
		// The link points at a file that is never created, so it cannot be read. The expected
		// total of 3 shows it adds nothing and only the 3-byte file counts.
		Files.createSymbolicLink(new File(dir, "moved").toPath(), new File(dir, "missing").toPath());
		assertEquals(3, SunUtil.getFolderSize(dir));
	}
}
