/*
 * Activity form of the notice popup: it loads the same page into the same layout as
 * RecodeInfoPopupDialog. Because the system creates activities, it receives no Preference from a
 * caller. Instead it builds one from itself when the close button stores the checkbox state and
 * finishes. Leaving with the back key finishes the activity without storing anything.
 */
package com.alrelix.recoder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import kr.co.selrifen.hybrid.R;
import kr.co.selrifen.hybrid.mDialog;
import kr.co.selrifen.hybrid.util.Preference;

public class RecodeInfoPopupDialog2 extends Activity
{		
	public Button btn_close;
	public WebView m_WebView;
	public CheckBox cb_check;

	public mDialog dialog = new mDialog();
	public act_recode m_activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Reuses the dialog's layout, so webView1, cb_check and btn_close come from the same view
		// IDs.
		setContentView(R.layout.recode_info_dialog);

		CreateCtrl();
	}

	private void CreateCtrl() 
	{
		m_WebView = (WebView) findViewById(R.id.webView1);

		WebSettings pSetting = m_WebView.getSettings();
		pSetting.setSupportZoom(true);
		pSetting.setBuiltInZoomControls(false);
		pSetting.setJavaScriptEnabled(true);
		pSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		pSetting.setSaveFormData(false);
		pSetting.setDatabaseEnabled(true);
		pSetting.setDomStorageEnabled(true);
		pSetting.setUseWideViewPort(true);
		pSetting.setLoadWithOverviewMode(true);
		m_WebView.setVerticalScrollBarEnabled(false);

		pSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		pSetting.setDomStorageEnabled(true);


		// Starts the page at 10 percent scale, a setting the dialog version does not use.
		m_WebView.setInitialScale(10);
		m_WebView.getSettings().setLightTouchEnabled(true);
				
		m_WebView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public void onPageFinished(WebView view, String url) 
			{
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		m_WebView.loadUrl("http://m.lecture-app.example/appLec/speachPopup.do");
		
		cb_check = (CheckBox) findViewById(R.id.cb_check);

		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A new Preference is created from this activity on every click, and the checkbox
				// value is saved before the activity closes.
				new Preference(RecodeInfoPopupDialog2.this).setRecoderAlertPopup(cb_check.isChecked());
				finish();
			}
		});
	}

	public interface OnCloseCallback
	{
		void OnClose();
	}	

	public interface OnOkCallback
	{
		void OnClose();
	}

}
