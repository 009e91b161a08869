package kr.co.selrifen.hybrid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("NewApi")
public class myWebViewClient extends WebChromeClient {

	myWebViewClient mywebviewclient = null;
	public static CustomViewCallback customViewCallback = null;
	MainActivity mMainActivity = null;
	public myWebViewClient() {
		
	}
	
	public myWebViewClient(MainActivity mainActivity) {
		// The chooser, custom-view and new-window methods use mMainActivity. With the no-arg
		// constructor it stays null.
		mMainActivity = mainActivity;
	}
	

	private Uri mCapturedImageURI;
	
	private View decorView;
	private int uiOption;
	
	Intent intent;
    
    
	/**
     * javascript window.close  제어
     * Inform the host application that the given WebView content is no longer needed.
     */
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }
    
    /**
     * 링크 새창 열기
     */
    @SuppressLint("NewApi")
	@Override
    public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
    	
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setAllowFileAccess(true);
		view.getSettings().setAllowContentAccess(true);
		
		view.setWebChromeClient(this);
		// WebView refuses to host its own popup, so a blank WebView takes the new window and hands
		// each address it is asked to open to this WebView, through MainActivity's link rules.
		// sendToTarget delivers it.
		WebView newWindow = new WebView(view.getContext());
		newWindow.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView window, String url) {
				if (!mMainActivity.new mWebClient().shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
				return true;
			}
		});
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWindow);
		resultMsg.sendToTarget();
		return true;
	}

	// WebView 파일 선택 - 처리하지 않음
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	}
	
	// WebView 파일 선택 - 처리하지 않음
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	}

	// WebView - Native 사진업로드
	@SuppressLint("NewApi")
	public void openFileChooser(ValueCallback<Uri> uploadFile,String acceptType, String capture) {
		MainActivity.mDialog.DismissDialog();
		mMainActivity.mUploadMessage = uploadFile;
		MainActivity.mDialog.AlertDialogUpload(MainActivity.mContext, mMainActivity);
			
	}

	// WebView - Native 사진업로드
	@SuppressLint("NewApi")
	public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {

		// Any open chooser dialog is closed first, so only one is ever showing. The callback is
		// stored before the dialog opens so cancel or a result can answer it.
		MainActivity.mDialog.DismissDialog();
		mMainActivity.mFilePathCallback = filePathCallback;
		MainActivity.mDialog.AlertDialogUpload(MainActivity.mContext, mMainActivity);
		// Returning true tells WebView that filePathCallback will be invoked.
		return true;
	}
	
	
    //동영상 커스텀 뷰
	@Override 
	public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
		mMainActivity.hideSoftkey();
        // Only one custom view is shown. A second one is refused at once through its own callback.
        if (MainActivity.mCustomView != null) {
        	// 커스텀 뷰 존재하면 콜백하는부분 호출
            callback.onCustomViewHidden();
        } 
        // 동영상 커스텀뷰 있을때 와 없을때 처리해주는 부분.
        else {
        	// 현재 액티비티에 커스텀 뷰 아닐때 처리하는 부분.
			MainActivity.mCustomView = view;
			MainActivity.mWeb.setVisibility(View.GONE);
			MainActivity.mBottomView.setVisibility(View.GONE);
			MainActivity.mTargetView.setVisibility(View.VISIBLE);
			MainActivity.mTargetView.addView(view);
			customViewCallback = callback;
        }
    }   
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    	MainActivity.m_progress_horizontal.setProgress(newProgress);
    }
    
    //동영상 커스텀 뷰 콜백
    @Override
    public void onHideCustomView() {
    	super.onHideCustomView();
		 if (MainActivity.mCustomView != null) {
			MainActivity.mWeb.setVisibility(View.VISIBLE);
			MainActivity.mBottomView.setVisibility(View.VISIBLE); 
			MainActivity.mTargetView.setVisibility(View.GONE);
			MainActivity.mCustomView.setVisibility(View.GONE);
			MainActivity.mTargetView.removeView(MainActivity.mCustomView);
			// customViewCallback is set whenever mCustomView is, so it is non-null here.
			customViewCallback.onCustomViewHidden();
			MainActivity.mCustomView = null;
			mMainActivity.showSoftkey();	
		 }
    }
}
