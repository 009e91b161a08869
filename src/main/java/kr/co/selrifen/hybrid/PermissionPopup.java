/*
 * Full-screen translucent dialog showing one message and one OK button. The constructor only
 * stores the text and the listener. onCreate dims the window behind, inflates permission_popup,
 * looks up the views in setLayout, and then applies the text and listener. That order matters,
 * because the setters use the views found by setLayout.
 */
package kr.co.selrifen.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PermissionPopup extends android.app.Dialog { 
	
	// 이벤트 interface
	private View.OnClickListener mClickListener;
	// 접근권한 제목
	private String mTitle;
	// 접근권한 text view ( contents 출력 )
	private TextView mTitleView;
	// 확인 버튼
	private Button	mOkButton; 
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND with a dimAmount of 0.8 darkens most of the screen behind the dialog.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.permission_popup);
		setLayout();

		// The String argument selects the private overload, which writes into tv_title rather than
		// the window title.
		setTitle(mTitle);
		setClickListener(mClickListener);

	}

	public PermissionPopup(Context context,  String title,
			View.OnClickListener singleListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mClickListener = singleListener;
	} 
	
	/**
	 * 퍼미션 내용 set
	 */
	private void setTitle(String title) {
		mTitleView.setText(title);
	}

	// 버튼 클릭 이벤트 처리
	private void setClickListener(View.OnClickListener singleListener) {  
		mOkButton.setOnClickListener(mClickListener); 
	}

	
	// 레이아웃
	private void setLayout() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mOkButton = (Button) findViewById(R.id.ok_btn);   
	}  

}
