/*
 * Shows a full-screen translucent dialog that previews a bitmap and offers an OK button and a
 * cancel button. Each button first closes the dialog and then notifies the caller through one of
 * two optional callbacks. The layout and view IDs are looked up by name in the context's own
 * package at run time.
 */
package kr.co.selrifen.hybrid.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ConfirmDialog extends Dialog {

	
	/**
	 * Called after the OK button closes the dialog; despite its method name, it signals
	 * confirmation.
	 */
	public interface OnOkCallback
	{
		void OnClose();
	}
	
	/**
	 * Called after the cancel button or a cancel event such as the back key closes the dialog, so
	 * the caller gets the same notification from both paths.
	 */
	public interface OnCloseCallback
	{
		void OnClose();
	}
	
	
	private Bitmap	m_bitmap 					= null;
	private OnOkCallback m_OkCallbackFunc 		= null;
	private OnCloseCallback m_CancelCallbackFunc = null;
	
	
	
	public ConfirmDialog(Context pContext, Bitmap bm, OnOkCallback pOkCallback, OnCloseCallback pCancelCallback) {
		super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		int nLayout = pContext.getResources().getIdentifier("file_upload_select_check", "layout", pContext.getPackageName());
		// The layout must be set before CreateCtrl runs, since findViewById only finds views once
		// this content view is inflated.
		setContentView(nLayout);
		
		m_bitmap = bm;
		m_OkCallbackFunc 	 = pOkCallback;
		m_CancelCallbackFunc = pCancelCallback;
		
		// Runs after the fields are assigned because the image and the listeners read them.
		CreateCtrl(pContext);
	}

	
	
	private void CreateCtrl(Context pContext)
	{
		// bitmap
		ImageView iv_fileUpload_select = (ImageView)findViewById(pContext.getResources().getIdentifier("iv_fileUpload_select", "id", pContext.getPackageName()));
		// A null bitmap leaves whatever image the layout itself defines.
		if( m_bitmap != null ) 
			iv_fileUpload_select.setImageBitmap(m_bitmap);
		
		// Ok button
		ImageButton btn_Ok = (ImageButton)findViewById(pContext.getResources().getIdentifier("btn_send", "id", pContext.getPackageName()));
		btn_Ok.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the callback already sees this dialog
				// closed.
				dismiss();
				if( m_OkCallbackFunc != null )	m_OkCallbackFunc.OnClose();
			}
		});
		
		
		// Cancel button
		ImageButton btn_Cancel = (ImageButton)findViewById(pContext.getResources().getIdentifier("btn_cancle", "id", pContext.getPackageName()));
		btn_Cancel.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if( m_CancelCallbackFunc != null )	m_CancelCallbackFunc.OnClose();
			}
		});
		
		
		// back button
		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Sends the back key through the same callback as the cancel button.
				dismiss();
				if( m_CancelCallbackFunc != null )	m_CancelCallbackFunc.OnClose();	
			}
		});
	}
	
	
}
