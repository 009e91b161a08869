/*
 * Shows a translucent dialog with a web form and uploads a recorded audio file to a server as a
 * multipart POST. The page's script calls sendData through the "AndroidApp" bridge, whose query
 * parameters feed addFileUpload. addFileUpload swaps the form for a progress bar and starts a
 * worker thread. That thread runs HttpFileUpload, which streams the file, reports percentages
 * through the handler and parses the XML reply. The UPLOADING flag, shared between the worker and
 * the UI thread, blocks closing the dialog while a transfer runs, and bShowPopup keeps alerts from
 * stacking.
 */
package com.alrelix.recoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import kr.co.selrifen.hybrid.R;
import kr.co.selrifen.hybrid.util.FILE_UPLOAD_INFO;
import kr.co.selrifen.hybrid.util.zXmlParser;

import org.w3c.dom.Node;

public class RecodeFileUploadDialog extends Dialog
{
	/**
	 * Progress widgets, updated by the handler during a transfer and reset to zero when
	 * HttpFileUpload ends.
	 */
	private ProgressBar progressBar1;	
	private TextView tv_percent;
	private TextView tv_mg;
	
	/**
	 * Only one of these two is visible at a time: linear_popup shows the form and progress_layout
	 * shows upload progress.
	 */
	private FrameLayout progress_layout = null;
	private LinearLayout linear_popup = null;

	/**
	 * The constructor casts its Activity to act_recode, so the dialog can only be opened from that
	 * activity type.
	 */
	public act_recode m_activity = null;
	public String user_id = "";
	public String file_path = "";
	public String fileTime_Value = "";
	
	public WebView web_WebView;
	
	/**
	 * Set on the worker thread when an upload starts and cleared when it fails or its response is
	 * handled; while it is true, Cancel and the back key do nothing.
	 */
	private boolean UPLOADING = false;
	/**
	 * True while an alert from showAlertDialog is on screen, so further alert requests are dropped
	 * until it is acknowledged.
	 */
	boolean bShowPopup = false;
	/**
	 * Each computed percentage is compared with this before a progress message is sent.
	 */
	private int temp_per = 0;

	FileInputStream mFileInputStream = null;
	/**
	 * Multipart framing pieces: boundary appears both in the Content-Type request header and in
	 * every part delimiter, so the two must stay identical.
	 */
	public String lineEnd = "\r\n";
	public String twoHyphens = "--";
	public String boundary = "*****";
	/**
	 * Per-upload byte counters, reset in HttpFileUpload, that give the percentage shown in the
	 * progress bar.
	 */
	private long total = 0;	
	private long lenghtOfFile = 0;
	
	public RecodeFileUploadDialog(Activity pContext, String userID, String filepath, String fileTimeValue) {
		super(pContext, android.R.style.Theme_Translucent_NoTitleBar);
		
		// The layout must be set before CreateCtrl, because findViewById only finds views after
		// the content view has been inflated.
		setContentView(R.layout.recode_dialog_alert);
		
		m_activity = (act_recode) pContext;
		
		user_id = userID;
		file_path = filepath;
		fileTime_Value = fileTimeValue;
		
		CreateCtrl(pContext);
	}	

	private void CreateCtrl(Activity pContext) 
	{
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);		
		progress_layout = (FrameLayout)findViewById(R.id.progress_layout);		
		// The progress area starts hidden and is shown only by addFileUpload.
		progress_layout.setVisibility(View.GONE);		
		linear_popup = (LinearLayout)findViewById(R.id.linear_popup);		
		
		tv_mg = (TextView)findViewById(R.id.tv_mg);		
		tv_percent = (TextView)findViewById(R.id.tv_percent);		
		
		web_WebView = (WebView) findViewById(R.id.web_WebView);
		
		WebSettings pSetting = web_WebView.getSettings();
		pSetting.setSupportZoom(true);
		pSetting.setBuiltInZoomControls(false);
		pSetting.setJavaScriptEnabled(true);
		pSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		pSetting.setSaveFormData(false);
		pSetting.setDatabaseEnabled(true);
		pSetting.setDomStorageEnabled(true);
		pSetting.setUseWideViewPort(true);
		pSetting.setLoadWithOverviewMode(true); 		
		
		// The page can call window.AndroidApp.sendData(...) to hand its form result to
		// JsInterface.
		web_WebView.addJavascriptInterface(new JsInterface(), "AndroidApp");
		web_WebView.setWebChromeClient(new WebChromeClient() 
		{
			// Replaces the WebView's built-in alert with a native dialog; result.confirm() resumes
			// the page script that is blocked on alert(), and returning true marks the alert as
			// handled.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				new AlertDialog.Builder(m_activity).setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		        {
					public void onClick(DialogInterface dialog, int which) 
		            {
		      	       result.confirm();
		            }	    	       
		        }).setCancelable(false).create().show();

				return true;
			}			
		});

		pSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		pSetting.setDomStorageEnabled(true);


		web_WebView.getSettings().setLightTouchEnabled(true);

		pSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	

		web_WebView.loadUrl("http://m.lecture-app.example/appLec/mp3UpPageWrite.do");

		Button btn_Ok = (Button) findViewById(R.id.btn_ok);
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Runs the page's fnSave function; an upload starts only if that script then calls
				// AndroidApp.sendData.
				web_WebView.loadUrl("javascript:fnSave()");
			}
		});

		Button btn_Cancel = (Button) findViewById(R.id.btn_cancle);
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissal is refused during an upload so the worker thread's later UI updates
				// still have their views.
				if( !UPLOADING ) 
				{
					m_activity.showControl();
					dismiss();
				}
			}
		});

		// Applies the same upload guard to the back key and other cancel paths.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if( !UPLOADING ) 
				{
					m_activity.showControl();
					dismiss();
				}
			}
		});
		
	}
	
	/**
	 * Builds alerts on the supplied context, not on this dialog, so they can still appear after
	 * the dialog is dismissed; when closeAPP is true, both OK and cancel finish the activity.
	 */
	public void showAlertDialog(final boolean closeAPP, final Context pContext, String strTitle, String strMessage)
	{
		if( !bShowPopup ){
			bShowPopup = true;
			
			try{
				new AlertDialog.Builder(pContext).setCancelable(false)
				.setTitle(strTitle).setMessage(strMessage).setPositiveButton("확인",new DialogInterface.OnClickListener() 
				{				            	 
		             public void onClick(DialogInterface dialog, int which) 
		             {
		            	 bShowPopup = false;
		            	 if(closeAPP){
		            		 m_activity.finish();
		            	 }
		                 dialog.dismiss();
		             }
		        }).setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {

						bShowPopup = false;
						if(closeAPP){
		            		 m_activity.finish();
		            	 }
					}
				}).show();
			}
			catch(Exception e){
				
			}
			
		}
	}
	

	class JsInterface 
	{
		@JavascriptInterface
		public void sendData(String result) 
		{
			// A null or empty result from the page is ignored and nothing is uploaded.
			if( result != null && !result.equals("") )
			{
				// the page passes an app-scheme URL; rewrite it so the query parameters can be read
				String strWebPath = result.replaceAll("cnebsiapp://", "http://");

				try{
					
					// For a result ending "?tl=Title&sbjt_id=7&opn_yn=Y", the parameters are
					// "Title", "7" and "Y"; an absent parameter is null, which makes
					// HttpFileUpload throw while writing that field and so ends in the failure
					// alert.
					Uri				mUri = Uri.parse(strWebPath);
					String tl = mUri.getQueryParameter("tl");
					String sbjt_id = mUri.getQueryParameter("sbjt_id");
					String opn_yn = mUri.getQueryParameter("opn_yn");
									
					addFileUpload(tl, sbjt_id, opn_yn);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}			
		}
	}
	
	public interface OnCloseCallback
	{
		void OnClose();
	}	
	
	public interface OnOkCallback
	{
		void OnClose();
	}

	/**
	 * Shows the progress view on the UI thread, then uploads on a new thread so the network
	 * transfer never blocks the UI. The outcome is read from the static code and message fields of
	 * FILE_UPLOAD_INFO.
	 */
	public void addFileUpload(final String title, final String sbjt_id, final String opn_yn)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				linear_popup.setVisibility(View.GONE);
				progress_layout.setVisibility(View.VISIBLE);
			}
		});	
		
		new Thread(new Runnable() 
		{
			public void run() 
			{
				UPLOADING = true;
			
				zXmlParser p = new zXmlParser();
				String url = "http://m.lecture-app.example/appLec/voiceUpLoad.do";
				
				// The recording's fileTime_Value is sent as play_tm and the dialog's file_path is
				// the file that gets uploaded.
				FILE_UPLOAD_INFO info = HttpFileUpload(p, opn_yn, fileTime_Value, title, user_id, url, file_path, sbjt_id);
				
				// A null result covers any exception, an error status or a reply without an XML
				// root; the form is restored so the user can retry.
				if (info == null)
				{
					UPLOADING = false;
					m_activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							linear_popup.setVisibility(View.VISIBLE);		
							progress_layout.setVisibility(View.GONE);
							showAlertDialog(false, m_activity , "오류", "파일등록에 실패하였습니다.");
						}
					});
					
					
				}
				else 
				{
					m_activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							UPLOADING = false;
							
							// Code "100" counts as success: the dialog closes, and acknowledging
							// the alert finishes the activity because closeAPP is true.
							if(FILE_UPLOAD_INFO.code != null &&  FILE_UPLOAD_INFO.code.equals("100")){
								dismiss();
								showAlertDialog(true, m_activity , "", "파일이 등록되었습니다.\n[하루 10분 Speaking]메뉴에서 확인 가능합니다.");
							}
							else {
								
								linear_popup.setVisibility(View.VISIBLE);		
								progress_layout.setVisibility(View.GONE);
								// Any other code restores the form and shows the server's message
								// text.
								String msg = FILE_UPLOAD_INFO.message;
								showAlertDialog(false, m_activity , "오류", msg);
							}
							
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Writes the multipart body by hand: first the file part, streamed in 1 KB chunks, then one
	 * text part per form field, then the closing delimiter. It then reads the whole reply as text
	 * and parses it as XML. The finally block resets the progress display whether or not the
	 * upload succeeded.
	 */
	public FILE_UPLOAD_INFO HttpFileUpload(zXmlParser parser, String opn_yn, String play_tm, String tl, String userId, String urlString, String fileName, String sbjt_id)
	{
		try 
		{
			int bytesRead, bytesAvailable, bufferSize;
			int maxBufferSize = 1 * 1024;
			
			File pfile = new File(fileName);
			// The file length is the denominator for the percentage.
			lenghtOfFile = pfile.length();
			total = 0;
			
			mFileInputStream = new FileInputStream(pfile);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("m_app_yn", "Y");
			map.put("play_tm", play_tm);
			map.put("tl", tl);
			map.put("opn_yn", opn_yn);
			map.put("user_id", userId);
			map.put("sbjt_id", sbjt_id);
			
			URL connectUrl = new URL(urlString);
			String mimeType = "";
						
			if ( pfile.exists() )
			{
				MimeTypeMap mtm = MimeTypeMap.getSingleton();

				// For "/sdcard/a/rec.mp3" the text after the last dot is "mp3"; a name without a
				// dot gives index 0, so the whole path is used as the extension.
				int index = fileName.lastIndexOf(".") + 1;
				int length = fileName.length();
				String fileExtension = fileName.substring(index, length).toLowerCase();
				mimeType = mtm.getMimeTypeFromExtension(fileExtension);

			}
			
			// open connection 
			HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();
			conn.setDoInput(true);
			// setDoOutput allows a request body, and the Content-Type header's boundary must match
			// the delimiters written below.
			conn.setDoOutput(true);
			conn.setUseCaches(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection","Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// write data
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// File part header: the delimiter line, the disposition with the full path as
			// filename, the content type, then a blank line that separates the headers from the
			// bytes.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"upload\";filename=\"" + fileName + "\"" + lineEnd);
			dos.writeBytes("Content-Type: " + mimeType + "\r\n");
			dos.writeBytes(lineEnd);

			// For a local file, available() gives the bytes still unread, so the last chunk
			// shrinks to the remainder.
			bytesAvailable = mFileInputStream.available();
			
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
			
			while (bytesRead > 0) 
			{
				total += bytesRead;
				
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = mFileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
				
				// Integer percentage of bytes written so far; for a 2500-byte file the chunks give
				// 1024*100/2500 = 40, then 81, then 100.
				int nValue = (int)(((total * 100) / lenghtOfFile));
				
				if( temp_per != nValue ){
					// The handler delivers this to the thread that built the dialog, so the
					// widgets are not touched from the worker thread.
					Message msg = handler.obtainMessage();
			        msg.arg1 = nValue;
			        handler.sendMessage(msg);
				}
			}
			

			// CRLF that ends the file content before the next delimiter.
			dos.writeBytes(lineEnd);

			// Part order follows HashMap iteration, not the order of the put calls.
			Iterator<String> keys = map.keySet().iterator();
			while (keys.hasNext()) 
			{
				String key = keys.next();
				String value = map.get(key);
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
				dos.writeBytes("Content-Type: text/plain" + lineEnd);
				dos.writeBytes(lineEnd);
				// Values are sent as UTF-8 bytes; writeBytes would keep only the low byte of each
				// char, which would break non-ASCII text such as Korean titles.
				dos.write(value.getBytes("utf-8"));
				dos.writeBytes(lineEnd);
			}

			// The closing delimiter ends with two extra hyphens, marking the end of the body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			mFileInputStream.close();
			dos.flush();
			
			// Sends the request and waits for the reply; an error status makes getInputStream
			// throw, and the method then returns null.
			InputStream is = conn.getInputStream();
			
			String response = "";
			Scanner inStream = new Scanner(is);

			while (inStream.hasNextLine())
			{				
				// The reply is rebuilt line by line, with each line ending in "\n".
				response += inStream.nextLine() + "\n";
			}			
			
			dos.close();
			
			if(response != null)
			{
				Node pRootNode = parser.LoadXmlStream2(response);
				
				// A reply that does not parse to a root node is treated as a failure.
				if (pRootNode == null) return null;
				
				FILE_UPLOAD_INFO info = new FILE_UPLOAD_INFO(parser);
				return info.RecodeFileUploadParsingXml(pRootNode);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			// Runs after success too; any failure while closing, including when no stream was
			// opened, is ignored.
			try { mFileInputStream.close(); } catch (Exception e) {}
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Resets the bar on the UI thread after every attempt, so the next upload
					// starts from 0%.
					progressBar1.setProgress(0);
					tv_percent.setText(0 + "%");
				}
			});
		}
		return null;
	}
	
	final Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// arg1 carries the 0–100 percentage computed in HttpFileUpload.
			Integer total = msg.arg1;
			progressBar1.setProgress(total);
			tv_percent.setText(total + "%");
		}
	};

}
