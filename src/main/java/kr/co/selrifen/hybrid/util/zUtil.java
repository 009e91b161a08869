/*
 * Static helpers for sleeping, reading a query parameter and uploading a file as multipart form
 * data. The two upload methods differ only in where the URL and fields come from and in which
 * FILE_UPLOAD_INFO method reads the answer. Each posts through postMultipart, parses the response
 * with zXmlParser and returns null when the text is not parseable XML. postMultipart returns an
 * empty string on any failure, and that fails the parse, so a network error and a malformed answer
 * both reach the caller as null.
 */
package kr.co.selrifen.hybrid.util;

import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.w3c.dom.Node;

public class zUtil {

	private static final String lineEnd = "\r\n";
	private static final String twoHyphens = "--";
	/**
	 * Separates the multipart parts: each part opens with two hyphens plus this boundary, and the
	 * body ends with the boundary followed by two more hyphens.
	 */
	private static final String boundary = "*****";

	public static void SleepInThread(long ms) {
		// An interrupt only ends the sleep early; the exception is swallowed.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * @return url의 name 파라메터 값, 없으면 ""
	 */
	public static String GetParamValue(String url, String name) {
		// Example: for ?a=1&b=, name a gives 1, name b gives an empty string, and name c gives
		// null, which is returned as an empty string.
		String value = Uri.parse(url).getQueryParameter(name);
		return value == null ? "" : value;
	}

	public static zXmlParser getXmlParser() {
		return new zXmlParser();
	}

	/**
	 * 레거시 업로더: 파일과 게시판 정보를 올리고 응답 XML을 파싱한다. 실패하면 null
	 */
	public static FILE_UPLOAD_INFO HttpFileUpload(String url, String user_id, String j_password, String bbs_type, String imsi_artcl_id, String path) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("j_password", j_password);
		map.put("bbs_type", bbs_type);
		map.put("imsi_artcl_id", imsi_artcl_id);
		zXmlParser parser = getXmlParser();
		// Sends the four fixed fields plus the file. postMultipart skips any field whose value is
		// null rather than sending it.
		Node root = parser.LoadXmlStream2(postMultipart(url, map, path));
		if (root == null) return null;
		return new FILE_UPLOAD_INFO(parser).FileUploadParsingXml(root);
	}

	/**
	 * 웹 폼 업로더: map의 url로 파일과 나머지 값을 올린다.
	 * @return 저장 파일명, 실패하면 null
	 */
	public static String HttpFileUploadForJavaScript(HashMap<String, String> map, String path) {
		// Works on a copy so that removing url leaves the caller's map unchanged; every other
		// entry goes out as a form field.
		HashMap<String, String> fields = new HashMap<String, String>(map);
		// With no url entry, building the URL fails inside postMultipart, and the method then
		// returns null.
		String url = fields.remove("url");
		zXmlParser parser = getXmlParser();
		Node root = parser.LoadXmlStream2(postMultipart(url, fields, path));
		if (root == null) return null;
		return new FILE_UPLOAD_INFO(parser).FileUploadParsingXmlInJavaScript(root);
	}

	/**
	 * multipart/form-data 로 파일(upload)과 fields 를 보낸다.
	 * @return 응답 본문, 실패하면 ""
	 */
	private static String postMultipart(String urlString, Map<String, String> fields, String path) {
		try {
			// The body order is the file part under the field name upload, then each non-null
			// field as text/plain, then the closing boundary. A missing file throws at
			// FileInputStream, and the method returns an empty string.
			File pfile = new File(path);
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"upload\";filename=\"" + pfile.getName() + "\"" + lineEnd);
			dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			dos.writeBytes(lineEnd);
			FileInputStream in = new FileInputStream(pfile);
			byte[] buffer = new byte[1024];
			int bytesRead;
			// Copies the file in 1 KB chunks until read reports the end of the stream.
			while ((bytesRead = in.read(buffer)) > 0) {
				dos.write(buffer, 0, bytesRead);
			}
			in.close();
			dos.writeBytes(lineEnd);

			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getValue() == null) continue;
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + lineEnd);
				dos.writeBytes("Content-Type: text/plain" + lineEnd);
				dos.writeBytes(lineEnd);
				// Values go out as UTF-8 bytes, but headers and field names go through writeBytes,
				// which keeps only the low byte of each char, so field names must be ASCII.
				dos.write(field.getValue().getBytes("utf-8"));
				dos.writeBytes(lineEnd);
			}
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();

			// Reading the response completes the request. Each line is rejoined with a newline, so
			// a non-empty result ends with one.
			InputStream is = conn.getInputStream();
			Scanner inStream = new Scanner(is, "UTF-8");
			String response = "";
			while (inStream.hasNextLine()) {
				response += inStream.nextLine() + "\n";
			}
			inStream.close();
			dos.close();
			conn.disconnect();
			return response;
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, returns
			// an empty string.
			e.printStackTrace();
			return "";
		}
	}
}
