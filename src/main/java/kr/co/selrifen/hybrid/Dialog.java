/*
 * Shows the app's alert dialogs and runs the image-upload flow. AlertDialogUpload offers camera or
 * album, and the chosen action starts an activity for result on the host Activity; the camera path
 * also stores its temp file name in MainActivity.pref. DialogCheck then shows a ConfirmDialog
 * preview. On OK it copies upload settings from MainActivity.m_FileUpLoadpINFO when that is set,
 * shows the wheel loading dialog, and uploads on a background thread through zUtil.HttpFileUpload.
 * mDialog, m_pWheelDialog and bShowPopup are per-instance state shared between methods, so a
 * show/hide pair must go through the same Dialog object.
 */
package kr.co.selrifen.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import kr.co.selrifen.hybrid.util.ConfirmDialog;
import kr.co.selrifen.hybrid.util.FILE_UPLOAD_INFO;
import kr.co.selrifen.hybrid.util.Preference;
import kr.co.selrifen.hybrid.util.WheelDialog;
import kr.co.selrifen.hybrid.util.zUtil;

import org.w3c.dom.Node;

public class Dialog {
	
	
	// 앨범 type
	private final String CAMERA        = "촬영하기";
	private final String GELLARY       = "앨범에서 선택하기";
	private final String VOICE_RECODE  = "음성녹음";

	
	/**
	 * Set by doTakePhotoAction to a file directly under the external storage root; the camera app
	 * writes the photo there.
	 */
	private Uri    mImageCaptureUri;
	/**
	 * Holds the chooser so its own click handler can dismiss it; it is assigned before show, so it
	 * is set before any click can arrive.
	 */
	private AlertDialog mDialog;
	
	Intent   intent; 
	
	private FILE_UPLOAD_INFO  m_pFileUpload = null;
	
	// 이미지 설정
	ImageView iv_fileUpload_select   = null;
	
	/**
	 * These three are defaults for DialogCheck. Once overwritten from
	 * MainActivity.m_FileUpLoadpINFO, they keep the last values for later uploads on this
	 * instance.
	 */
	String strFileUpLoad     = "http://m.hybrid-app.example/app/AppFileUpload.do";
	String bbs_type          = "dyunaWrite";
	String imsi_artcl_id     = "imsi90055489";
	
	
	// 다이얼로그
	private WheelDialog         m_pWheelDialog;
	
	
	// 로그 TAG.
	String TAG        = "파일업로드";
	
	
	/**
	 * mContext must be a MainActivity because of the cast. "예" finishes it, unregisters receiver
	 * if one was given, then System.exit(0) ends the process. "아니오" only lets the dialog close
	 * itself.
	 */
	public void SystemExitAlertDialog(final Context mContext,
			final BroadcastReceiver receiver) {

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
		alertDlg.setTitle("확인");
		alertDlg.setMessage("프로그램을 종료하시겠습니까?");
		alertDlg.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity) mContext).finish();
						if (receiver != null) {
							mContext.unregisterReceiver(receiver);
						}
						System.exit(0);
					}
				});

		alertDlg.setNegativeButton("아니오",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		alertDlg.show();

	}

	/**
	 * Message-only dialog with a single button that just closes it.
	 */
	public void NomalDialog(final Context mContext, String msg) {

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						return;
					}
				});

		alertDlg.show();

	}
	
	/**
	 * "예" opens url with ACTION_VIEW, leaving the choice of app to the system; the intent is kept
	 * in the field intent.
	 */
	public void UpdateDialog(final Context mContext, String msg, final String url) {

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
		alertDlg.setTitle("확인");
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    intent = new Intent(
					        Intent.ACTION_VIEW, Uri.parse(url));
					    mContext.startActivity(intent);
						
					}
				});

		alertDlg.setNegativeButton("아니오",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		alertDlg.show();

	}
	
	
	/**
	 * The context must be an Activity. Camera results come back with PICK_FROM_CAMERA and album
	 * results with PICK_FROM_ALBUM.
	 */
	public void AlertDialogUpload(final Context mContext) {
		// The handler maps the tapped index back through this array and compares the text, so the
		// order here only affects display.
		final CharSequence[] items = {CAMERA, GELLARY};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("앨범");
		// A checked item of -1 preselects nothing, so the first tap on either row fires the
		// handler.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				String strValue = String.valueOf(items[item]);
				if (strValue.equals(CAMERA)) {
					doTakePhotoAction(mContext);
					setDismiss(mDialog);
				}
				
				if (strValue.equals(GELLARY)) {
					doTakeAlbumAction(mContext);
					setDismiss(mDialog);
				}
			}
		});
		
		mDialog = builder.create();
		mDialog.show();
	}
	
	private void setDismiss(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void doTakePhotoAction(final Context c) {
		/*
		 * 카메라 앱으로 촬영한 사진을 외부 저장소의 임시 파일(tmp_시각.jpg)에 저장하도록 요청한다.
		 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// The name is "tmp_" plus the current milliseconds, so each capture gets a new file. The
		// name is also saved under Preference.CAMERA so it can be read back after this object is
		// gone.
		String url = "tmp_"+String.valueOf(System.currentTimeMillis())+".jpg";
		mImageCaptureUri = Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), url));

		// 파일 이름을 저장해 둔다. 
		MainActivity.pref.String_type(Preference.CAMERA, url);

		
		
		// EXTRA_OUTPUT makes the camera app write the full image to this file instead of returning
		// only a small bitmap in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		
		((Activity)c).startActivityForResult(intent, MainActivity.PICK_FROM_CAMERA);
	
	
	}
	
	private void doTakeAlbumAction(Context c) {
		// 앨범 호출
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Restricts the picker to images; the result comes back to the Activity under
		// PICK_FROM_ALBUM.
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		((Activity)c).startActivityForResult(intent, MainActivity.PICK_FROM_ALBUM);
	
	}
	
	
	
	/**
	 * c must be a MainActivity, since the upload path casts it. bi is the preview shown in
	 * ConfirmDialog, and absolutePath is the file sent on OK.
	 */
	public void DialogCheck(final Context c, Bitmap bi, long filesize, final String absolutePath) {
		
		
		ConfirmDialog pDlg = new ConfirmDialog(c, bi, new ConfirmDialog.OnOkCallback() {

			@Override
			public void OnClose() {
				
				// Settings from the server override the fields; with none, the defaults or the
				// previous upload's values are used.
				if (MainActivity.m_FileUpLoadpINFO != null) {
					strFileUpLoad = MainActivity.m_FileUpLoadpINFO.upload_url;
					bbs_type      = MainActivity.m_FileUpLoadpINFO.bbs_type;
					imsi_artcl_id = MainActivity.m_FileUpLoadpINFO.imsi_artcl_id;

				}
				
				
	             // A null listener makes showLoadingDialog install its own cancel handler, so the
	             // user can back out of the spinner.
	             showLoadingDialog(c, null);
	               
	               // The HTTP upload runs off the UI thread. Only the failure alert is posted back
	               // with runOnUiThread.
	               new Thread(new Runnable() {
	                  @Override
	                  public void run() {
	                     try {

	                        FILE_UPLOAD_INFO pFileInfo = zUtil.HttpFileUpload(strFileUpLoad, "1", "1", bbs_type, imsi_artcl_id, absolutePath);
	                        
	                        // A null result is treated as failure. On success the page to load
	                        // comes from FILE_UPLOAD_INFO.return_url, which is static, and
	                        // pFileInfo only signals success.
	                        if (pFileInfo != null) {
	                           String strURL = FILE_UPLOAD_INFO.return_url;
	                           
	                           // WebView는 UI 스레드에서만 부를 수 있음
	                           ((MainActivity)c).setLoadURL(strURL);
	                           
	                        } else {
	                           ((Activity)c).runOnUiThread(new Runnable() {
	                              
	                              @Override
	                              public void run() {
	                                 showAlertDialog(c, "확인", "파일업로드에 실패하였습니다.다시시도하여주세요.");
	                              }
	                           });

	                        }


	                        // The loader is hidden on both the normal path and the exception path,
	                        // so a failed upload never leaves the spinner up.
	                        hideLoadingDialog();
	                        
	                     } catch (Exception e) {
	                        hideLoadingDialog();
	                     }
	                  } 
	               }).start();


			}
		}, new ConfirmDialog.OnCloseCallback() {

			// Cancelling the preview uploads nothing.
			@Override
			public void OnClose() {
				
			}
		});
		
		pDlg.show();
		
	}

	
	public void FileUpLoad(String upload_url, String attach_form, long filesize, String absolutePath) {
		 
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.v(TAG, "file_upload-onStart");

				super.onStart();
			}
			
			@Override
			public void onFinish() {				
				Log.v(TAG, "file_upload-onFinish");
				super.onFinish();
				
			}

			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "file_upload-onSuccess: " + response);

				// Only a non-null root node is searched for the run_script element.
				Node pRootNode = zUtil.getXmlParser().LoadXmlStream2(response);
				if (pRootNode != null) {
					zUtil.getXmlParser().FindNodeText(pRootNode, "run_script");
				}
				
				
			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Log.d(TAG, "file_upload-onFailure: " + arg0 + ", " + arg1);

				super.onFailure(arg0, arg1);
			}
		};
		

		File pTempFile = new File(absolutePath);
		RequestParams params = new RequestParams();
		try {
			params.put("upload_url", upload_url);
			// RequestParams.put with a File declares FileNotFoundException, which is why the block
			// catches it.
			params.put(attach_form, pTempFile);
			params.put("attach_size", "0");
			params.put("attach_type", "img");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	// 휠 다이얼로그
	public void showLoadingDialog(Context c, OnCancelListener cancelListener) {
	   try {
	      // Only one wheel at a time: a call while one is already held does nothing.
	      if (m_pWheelDialog == null) {
	         boolean cancelable = false;
	         // A null listener is replaced here, so cancelListener is never null below and the
	         // wheel is always cancelable. Cancelling clears the field, so the next call can show
	         // a new one.
	         if (cancelListener == null) {
	            cancelListener = new OnCancelListener() {
	               

	               @Override
	               public void onCancel(DialogInterface dialog) {
	                  dialog.dismiss();
	                  m_pWheelDialog = null;
	               }
	            };
	         }
	         if (cancelListener != null)
	            cancelable = true;

	         m_pWheelDialog = WheelDialog.show(c, "", "", true);
	         m_pWheelDialog.setCancelable(cancelable);
	         if (cancelable && cancelListener != null)
	            m_pWheelDialog.setOnCancelListener(cancelListener);
	      }

	   } catch (Exception e) {
	      // If showing fails, the field is cleared so a later call tries again.
	      m_pWheelDialog = null;
	   }
	}

	
	/**
	 * Safe to call repeatedly. The field is cleared even if dismiss throws, so showLoadingDialog
	 * is never blocked by a stale reference.
	 */
	public void hideLoadingDialog() {
	   if (m_pWheelDialog == null)
	      return;

	   try {
	      if (m_pWheelDialog != null) {
	         m_pWheelDialog.dismiss();
	         m_pWheelDialog = null;
	      }
	   } catch (Exception e) {
	      if (m_pWheelDialog != null)
	         m_pWheelDialog = null;
	   }
	}
	
	
	// 일반 ALERT 다이얼로그
	boolean bShowPopup = false;
	public void showAlertDialog(Context pContext, String strTitle, String strMessage) {
	   // While one alert is open, further alerts are dropped rather than stacked. The flag is
	   // cleared by the button, by cancelling with back or when showing fails.
	   if (bShowPopup == true) return;

	   bShowPopup = true;
	   try {
	      new AlertDialog.Builder(pContext)
	   .setTitle(strTitle).setMessage(strMessage).setPositiveButton("확인", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	            bShowPopup = false;
	            dialog.dismiss();
	         }
	      }).setOnCancelListener(new OnCancelListener() {
	         
	         @Override
	         public void onCancel(DialogInterface arg0) {
	            bShowPopup = false;
	            
	         }
	      }).show();
	   } catch (Exception e) {
	      bShowPopup = false;
	   }
	}

	
	
}
