/*
 * Tests image uploads from three entry points: the web form's file chooser, a page calling the
 * uploadImage bridge, and the legacy file_upload link. The first two share one path. A chooser
 * dialog picks camera or album, and the image goes through the CropImage screen. The
 * ConfirmDialog's send button then uploads it, and the page is told the saved name through a
 * javascript:imgScrSet call. PortalServer keeps each upload's form fields, including the saved
 * name, so tests compare what was sent with what the page got. Camera and album tests call grant()
 * first so the permission check passes and the media provider answers.
 */
package kr.co.selrifen.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.droid4you.util.cropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import kr.co.selrifen.hybrid.util.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/** Jobs 14, 15 and 16: image uploads from a web form, asked by a page, and the legacy uploader. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/** The device's media provider, which the framework asks to scan a file:// camera output: the file itself. */
	public static class MediaProvider extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// The method name and extras are ignored; only arg, read as a file path, shapes the
			// answer.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The remaining operations answer null or zero; only call carries data.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void grant() {
		// Registers the stub under MediaStore's authority and grants camera and storage read.
		// These are the two permissions the denial test sees requested when they are missing.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** A 300 x 200 picture, as the camera or the album gives it. */
	private static File picture(File file) throws Exception {
		// A non-square size lets the 200 x 200 upload check show that a square crop took place.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static AlertDialog chooser() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items must be in this order, so clickOnItem(0) means camera and clickOnItem(1) means
		// album.
		assertEquals("촬영하기", shadowOf(dialog).getItems()[0].toString());
		assertEquals("앨범에서 선택하기", shadowOf(dialog).getItems()[1].toString());
		return dialog;
	}

	/** Runs the crop screen the app started, confirms the picture and waits for the upload's answer. */
	private static String cropConfirmAndUpload(MainActivity activity) throws Exception {
		// The next activity started for a result must be the crop screen, so the caller has to
		// deliver the camera or album result first.
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// With setup the crop screen finishes with RESULT_OK and no user input. Its result is then
		// handed back to MainActivity by hand, with null data.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_send).performClick();
		// The send click does not load the script at once, so the test waits until the last loaded
		// URL is the imgScrSet call.
		Portal.until(() -> shadowOf(MainActivity.mWeb).getLastLoadedUrl().startsWith("javascript:imgScrSet"));
		return shadowOf(MainActivity.mWeb).getLastLoadedUrl();
	}

	private static Map<String, String> lastUpload() {
		// Takes the newest entry of PortalServer's upload list, so it is only meaningful after an
		// upload has arrived.
		return PortalServer.uploads.get(PortalServer.uploads.size() - 1);
	}

	@Test
	public void webFormPhotoIsCroppedConfirmedAndUploaded() throws Exception {
		grant();
		MainActivity activity = Portal.launch();
		// Sets the url entry of FileUploadInfoMap before the chooser opens. This test gives the
		// web-form path no other upload target.
		activity.FileUploadInfoMap.put("url", "http://m.studyhub.example/app/imgUpload.do");
		Portal.started(activity);
		// onShowFileChooser must return true to take the request. The callback here does nothing;
		// the outcome is checked through imgScrSet instead.
		assertTrue(shadowOf(MainActivity.mWeb).getWebChromeClient().onShowFileChooser(MainActivity.mWeb, uris -> { }, null));
		shadowOf(chooser()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names a file Uri as EXTRA_OUTPUT, and the test writes the picture to
		// that path itself before reporting success.
		picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

		String script = cropConfirmAndUpload(activity);
		String saved = lastUpload().get("saved");
		// The name the server saved is passed into the page unchanged, inside single quotes.
		assertEquals("javascript:imgScrSet('" + saved + "')", script);
		Bitmap uploaded = BitmapFactory.decodeFile(new File(PortalServer.uploadDir, saved).getPath());
		assertEquals(200, uploaded.getWidth());
		// The 300 x 200 input arrives as 200 x 200, so the upload holds the square crop, not the
		// original.
		assertEquals(200, uploaded.getHeight());
	}

	@Test
	public void cancelAnswersTheFormWithNullAndMissingPermissionsAreExplained() throws Exception {
		MainActivity activity = Portal.launch();
		// The holder starts as Uri.EMPTY, not null, so the later null check proves the callback
		// really ran with null.
		Uri[][] answer = { { Uri.EMPTY } };
		ValueCallback<Uri[]> callback = uris -> answer[0] = uris;
		shadowOf(MainActivity.mWeb).getWebChromeClient().onShowFileChooser(MainActivity.mWeb, callback, null);
		// This test skips grant(), so the camera choice below leads to a permission request
		// instead of a capture.
		chooser().cancel();
		Portal.until(() -> true);
		assertNull(answer[0]);

		shadowOf(MainActivity.mWeb).getWebChromeClient().onShowFileChooser(MainActivity.mWeb, callback, null);
		shadowOf(chooser()).clickOnItem(0);
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(2, asked.length);
		// The result is given with request code 200. Denying both permissions must raise one alert
		// that names both storage and camera.
		activity.onRequestPermissionsResult(200, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertNotNull(Portal.alert("[저장],[카메라] 접근 권한이 필요합니다."));
	}

	@Test
	public void pageAskedUploadSendsItsFieldsWithAnAlbumPicture() throws Exception {
		grant();
		MainActivity activity = Portal.launch();
		Portal.started(activity);
		// The page passes a relative path with a query, and its sbjt_id and bbs_id show up later
		// as fields of the upload.
		Portal.callJs(MainActivity.mWeb, "JSInterface", "uploadImage", "/app/imgUpload.do?sbjt_id=S7&bbs_id=B3");
		Portal.until(() -> true);
		// Before uploading, the app asks the page for its login state. The chooser is checked only
		// after the page answers through AndroidApp.sendID, whose value becomes user_id.
		assertEquals("javascript:isLogined()", shadowOf(MainActivity.mWeb).getLastLoadedUrl());
		Portal.callJs(MainActivity.mWeb, "AndroidApp", "sendID", "user01");
		shadowOf(chooser()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri content = Uri.parse("content://media/external/images/media/7");
		File album = picture(File.createTempFile("album", ".png"));
		// The album answers with a content Uri, and the shadow resolver is told to serve the
		// picture file's bytes for that Uri.
		shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(album));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));

		String script = cropConfirmAndUpload(activity);
		Map<String, String> sent = lastUpload();
		assertEquals("javascript:imgScrSet('" + sent.get("saved") + "')", script);
		assertEquals("S7", sent.get("sbjt_id"));
		assertEquals("B3", sent.get("bbs_id"));
		assertEquals("user01", sent.get("user_id"));
		// The map's fields are cleared once this upload is done.
		assertTrue(activity.FileUploadInfoMap.isEmpty());
	}

	@Test
	public void legacyUploadTakesItsSettingsFromTheLinkAndLoadsTheReturnUrl() throws Exception {
		MainActivity activity = Portal.launch();
		// The link's bbs_type is empty, and the expected "dyuna" comes from this finished page,
		// whose title and URL are both set here.
		WebView dyunaPage = new WebView(activity) {
			@Override
			public String getTitle() {
				return "듀나공감";
			}
		};
		CookieSyncManager.createInstance(activity);
		WebViewClient client = shadowOf(MainActivity.mWeb).getWebViewClient();
		client.onPageFinished(dyunaPage, "http://m.studyhub.example/bbs/dyuna.do");
		shadowOf(MainActivity.mWeb).setCanGoBack(true);
		client.shouldOverrideUrlLoading(MainActivity.mWeb, "cnebsiapp://?type=file_upload&user_id=user01&j_password=pw&bbs_type="
				+ "&imsi_artcl_id=imsi7&upload_url=http%3A%2F%2Ffiles.example%2Fapp%2FAppFileUpload.do");
		assertEquals("dyuna", MainActivity.m_FileUpLoadpINFO.bbs_type);
		// Handling the link also steps the WebView back once, since it reports it can go back.
		assertEquals(1, shadowOf(MainActivity.mWeb).getGoBackInvocations());

		File photo = picture(File.createTempFile("photo", ".png"));
		// Drives the ConfirmDialog directly with a bitmap, its file's byte length and its path, so
		// camera and crop are not involved. The size field sent must equal that length.
		MainActivity.mDialog.DialogCheck(activity, BitmapFactory.decodeFile(photo.getPath()), photo.length(), photo.getPath());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		// The legacy path ends by loading the board's write page with imsi_artcl_id in its query,
		// instead of calling imgScrSet.
		Portal.until(() -> shadowOf(MainActivity.mWeb).getLastLoadedUrl().startsWith("http://m.studyhub.example/bbs/write.do"));
		Map<String, String> sent = lastUpload();
		assertEquals("dyuna", sent.get("bbs_type"));
		assertEquals("imsi7", sent.get("imsi_artcl_id"));
		assertEquals(String.valueOf(photo.length()), sent.get("size"));
		assertTrue(shadowOf(MainActivity.mWeb).getLastLoadedUrl().contains("imsi_artcl_id=imsi7"));
	}
}
