/*
 * Builds this app's native dialogs for a WebView host: exit, plain message and update prompts, a
 * camera/album chooser for web file inputs, upload confirmations, a loading wheel and a
 * one-at-a-time alert. AlertDialogUpload stores the MainActivity in mMainActivity, and
 * createImageFile and the JavaScript upload path read that field later, so the chooser must have
 * run before them. Camera and album picks start activities for result with MainActivity's request
 * codes. A confirmed upload shows the wheel, runs on a new thread, hides the wheel on success,
 * failure or exception, and on success passes a URL to setLoadURL.
 */
package kr.co.selrifen.hybrid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.selrifen.hybrid.util.ConfirmDialog;
import kr.co.selrifen.hybrid.util.FILE_UPLOAD_INFO;
import kr.co.selrifen.hybrid.util.Preference;
import kr.co.selrifen.hybrid.util.WheelDialog;
import kr.co.selrifen.hybrid.util.zUtil;

import org.w3c.dom.Node;

public class mDialog{
	Intent intent;
	private AlertDialog mUploadDialog;
	private Uri mImageCaptureUri;
	private WheelDialog m_pWheelDialog;
	
	/**
	 * Set only in AlertDialogUpload, so it stays null until that method has run once.
	 */
	MainActivity mMainActivity = null;
	/**
	 * Holds the last javascript: URL built by DialogCheckForJavaScript; it is written from the
	 * upload thread.
	 */
	String strReturn = "";
	
	/**
	 * The chooser matches the picked text against these labels, so renaming a label changes both
	 * the shown item and the match.
	 */
	private final String CAMERA="촬영하기";
	private final String GELLARY="앨범에서 선택하기";
	private final String VOICE_RECODE="음성녹음";
	
	private FILE_UPLOAD_INFO m_pFileUpload = null;
	
    ImageView iv_fileUpload_select = null;
    /**
     * Used as defaults by DialogCheck when MainActivity.m_FileUpLoadpINFO is null; otherwise
     * overwritten from it, and the new values stay for later calls.
     */
    String strFileUpLoad = "http://files.example/app/AppFileUpload.do";
    String bbs_type = "dyunaWrite";
    String imsi_artcl_id = "imsi90055489";
	
	String TAG = "파일업로드";
	
	/********* Dialog ********/
	// 종료 다이알로그, 종료시 리시버도 정지
	public void SystemExitAlertDialog(final Context mContext,final BroadcastReceiver receiver){
		// mContext must be a MainActivity, because the yes handler casts it before finishing.
		AlertDialog.Builder alertDlg = new AlertDialog.Builder( mContext );
		alertDlg.setTitle("확인");
		alertDlg.setMessage("프로그램을 종료하시겠습니까?");
		alertDlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
			// 확인버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton){
				((MainActivity)mContext).finish();
				
				// A null receiver is allowed and just skips unregistering.
				if(receiver !=null)
					mContext.unregisterReceiver(receiver);// 리시버 정지.
				
				System.exit(0);
			}
		});
		alertDlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			// 취소버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton){
				return;
			}
		});
		alertDlg.show();
	}

	// 일반 텍스트 다이알로그
	public void NomalDialog(final Context mContext,String msg){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder( mContext );
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
			// 확인버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton){
				return;
			}
		});
		alertDlg.show();
	}

	// 업데이트 다이알로그
	public void UpdateDialog(final Context mContext,String msg,final String url){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder( mContext );
		alertDlg.setTitle("확인");
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
			// 확인버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton){
				// The url is parsed unchanged and handed to whichever app handles ACTION_VIEW for
				// it.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
			}
		});
		alertDlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			// 취소버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton){
				return;
			}
		});
		alertDlg.show();
	}
	
	// 이미지 사진찍기 / 앨범에서 선택하기 선택 다이알로그
	
	public void AlertDialogUpload(final Context mContext,final Activity mActivity){
		// Only two items are offered, so index 0 is CAMERA and index 1 is GELLARY.
		final CharSequence[] items = {CAMERA, GELLARY};
		// mActivity must be a MainActivity, or the cast throws ClassCastException.
		mMainActivity = ((MainActivity)mActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("앨범");
		   // 취소했을 때 파일 선택 콜백에 null 전달
		   builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only one callback is answered, with the Uri[] callback checked first; the
				// WebView's file input needs a reply, even null, before it can open the chooser
				// again.
				if (mMainActivity.mFilePathCallback != null) {
					mMainActivity.mFilePathCallback.onReceiveValue(null);
	            } else if (mMainActivity.mUploadMessage != null) {
	            	mMainActivity.mUploadMessage.onReceiveValue(null);
	            }
			}
		 });  
		
		// -1 preselects nothing, and a tap runs onClick at once because there is no OK button.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item) {
			  String strValue = String.valueOf(items[item]);
			  
		   	  // When permission is missing, only the request is made and the dialog closes, so no
		   	  // photo is taken in this tap.
		   	  if(strValue.equals(CAMERA))  {
		   		  // 안드로이드 6.0 버전 이상인지 체크   API버전 체크
		   		  if(Build.VERSION.SDK_INT >= 23) {  
		   			  // 런타임 권한 체크
		   			  if(!((MainActivity) mActivity).checkBothPermission()) {  
		   				  // 사용자가 해당 권한을 가지고 있지 않을 경우 권한 요청
		   				  ((MainActivity) mActivity).requestBothPermission();
		   			  } else {   // 권한이 있는 경우 
		   				  doTakePhotoAction(mContext);
		   			  }
		   		  } else {  
		   			  // API버전이 23 미만인 경우(기존처럼) 
		   			  doTakePhotoAction(mContext);
		   		  }
		   		  // setDismiss keeps the mUploadDialog reference. Only DismissDialog clears it.
		   		  setDismiss(mUploadDialog);
		   	  }
		   	  // Same flow as the camera branch, but it checks only READ_EXTERNAL_STORAGE before
		   	  // opening the album.
		   	  if(strValue.equals(GELLARY)) {
		   		  // 안드로이드 6.0 버전 이상인지 체크
		   		  if(Build.VERSION.SDK_INT >= 23) {
		   			  // 런타임 권한 체크
		   			  if(!((MainActivity) mActivity).checkMainPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) { 
		   				 // 사용자가 해당 권한을 가지고 있지 않을 경우 권한 요청
		   				 ((MainActivity) mActivity).requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		   			  } else {  // 권한이 있는 경우
		   				 doTakeAlbumAction(mContext);
		   			  }
		   		  } else {
		   			  // API버전이 23 미만인 경우(기존처럼)
		   			  doTakeAlbumAction(mContext);
		   		  }
		   		  setDismiss(mUploadDialog);
		   	  }
		   }
		});
		// Created before show so that the item handler and DismissDialog see this instance in
		// mUploadDialog.
		mUploadDialog = builder.create();
		mUploadDialog.show();
	}
	
	// 캐시 디렉토리에 임시 이미지 파일 만들기
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    
	    // Needs mMainActivity, so AlertDialogUpload must have run first.
	    File storageDir = mMainActivity.getCacheDir();
	    
	    File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
	    
	    return imageFile;
	}
	
	// 다이알로그 제거
	public void DismissDialog(){
		// The reference is cleared only when the dialog was showing; a non-null dialog that is
		// already hidden stays referenced.
		if(mUploadDialog != null && mUploadDialog.isShowing()){
			mUploadDialog.dismiss();
			mUploadDialog = null;
		}
	}
	
	private void setDismiss(AlertDialog dialog){
		if(dialog !=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/********* CAMERA ********/
	private void doTakePhotoAction(Context c)    {
	    // 이 인텐트를 이용하여 임시로 촬영된 사진을 저장할 파일이 필요하다
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // The name comes from the current time in milliseconds. It is saved under the key CAMERA
	    // so the capture result can rebuild the path without this object. The capture result
	    // returns with PICK_FROM_CAMERA and the album result with PICK_FROM_ALBUM, and c must be
	    // an Activity.
	    String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	    // The file sits in the external storage root, while the preference keeps only the bare
	    // name.
	    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
	    MainActivity.pref.String_type(Preference.CAMERA,url);		// save

	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);      // 촬영 결과 저장 위치
	    ((Activity) c).startActivityForResult(intent, MainActivity.PICK_FROM_CAMERA);
	}
	
	/********* ALBUM ********/
	private void doTakeAlbumAction(Context c)    {
		// ACTION_PICK with the image content type lets the user choose an image, and the result
		// returns under PICK_FROM_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		((Activity) c).startActivityForResult(intent, MainActivity.PICK_FROM_ALBUM);
	}
	
	public void DialogCheckForJavaScript(final Context c,final Bitmap bi,long filesize,final String absolutePath,WebView mWebView){
		ConfirmDialog pDlg = new ConfirmDialog(c,bi,new ConfirmDialog.OnOkCallback(){

			@Override
			public void OnClose() {
				// The wheel is shown on the calling thread before the worker starts.
				showLoadingDialog(c, null);
				new Thread(new Runnable(){

					@Override
					public void run() {
						try{
							// Uploads using the entries in FileUploadInfoMap; a null name means
							// the upload failed.
							String strFileName = zUtil.HttpFileUploadForJavaScript(mMainActivity.FileUploadInfoMap,absolutePath);
							if(strFileName != null){
								strReturn = "javascript:imgScrSet('"+toJsStringContent(strFileName)+"')";
								mMainActivity.setLoadURL(strReturn);
								// 이미지 업로드 결과 후 map 안 에 이미지 정보 모두 삭제 
								if(!mMainActivity.FileUploadInfoMap.isEmpty()){
									// The map is emptied after both success and failure, so the
									// next upload starts with no leftover entries.
									mMainActivity.FileUploadInfoMap.clear();
								}	
							}else{
								((Activity)c).runOnUiThread(new Runnable(){
									@Override
									public void run() {
										showAlertDialog(c, "확인", "파일업로드에 실패하였습니다.다시시도하여주세요.");
										if(!mMainActivity.FileUploadInfoMap.isEmpty()){
											mMainActivity.FileUploadInfoMap.clear();
										}	
									}
								});
							}
							
							// The catch hides the wheel too, so an exception never leaves it
							// spinning.
							hideLoadingDialog();
						}catch(Exception e){
							hideLoadingDialog();
						}
					}
					
				}).start();
			}
		}, new ConfirmDialog.OnCloseCallback(){

			@Override
			public void OnClose() {
				
			}
			
		});
		
		pDlg.show();
	}
	
	// 자바스크립트 문자열 리터럴 내부에 들어갈 수 있도록 영숫자 외 문자를 \\uXXXX 형식으로 변환
	private static String toJsStringContent(String s) {
		// Sized for the common case of little escaping; the builder grows if more space is needed.
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Letters, digits and . _ - / pass through unchanged, and every other UTF-16 unit is
			// escaped.
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| ch == '.' || ch == '_' || ch == '-' || ch == '/') {
				sb.append(ch);
			} else {
				String hex = Integer.toHexString(ch);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same confirm-then-upload flow as DialogCheckForJavaScript, but it takes its target from the
	 * upload fields and sends fixed "1", "1" arguments.
	 */
	public void DialogCheck(final Context c, Bitmap bi, long filesize,final String absolutePath){
		
		ConfirmDialog pDlg = new ConfirmDialog(c, bi, new ConfirmDialog.OnOkCallback() {
			@Override
			public void OnClose() {
				// The fields are copied on the calling thread before the worker starts, so the
				// worker reads the updated values.
				if(MainActivity.m_FileUpLoadpINFO != null){
					strFileUpLoad  = MainActivity.m_FileUpLoadpINFO.upload_url;
					bbs_type = MainActivity.m_FileUpLoadpINFO.bbs_type;
					imsi_artcl_id = MainActivity.m_FileUpLoadpINFO.imsi_artcl_id;
				}
				
				showLoadingDialog(c, null);

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							FILE_UPLOAD_INFO pFileInfo = zUtil.HttpFileUpload(strFileUpLoad
									, "1", "1", bbs_type, imsi_artcl_id, absolutePath);
							// A non-null result means success, and the page then loads
							// FILE_UPLOAD_INFO.return_url.
							if(pFileInfo != null){
								String strURL =FILE_UPLOAD_INFO.return_url;
								// WebView는 UI 스레드에서만 부를 수 있음
								((MainActivity)c).setLoadURL(strURL);
							}else{
								((Activity)c).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showAlertDialog(c, "확인", "파일업로드에 실패하였습니다."
												+ "다시시도하여주세요.");
									}
								});
							}
							// Hidden after either branch, and again in the catch, so the wheel
							// always closes.
							hideLoadingDialog();
						} catch (Exception e) {
							hideLoadingDialog();
						}
					}
				}).start();
			}
		}, new ConfirmDialog.OnCloseCallback() {
			@Override
			public void OnClose() {
				
			}
		});

		pDlg.show();
	}
	
	public void FileUpLoad(String upload_url,String attach_form,long filesize,String absolutePath){
		AsyncHttpResponseHandler fileAsyncHttpReponseHandler = new AsyncHttpResponseHandler() {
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
				// A null root skips the lookup of the run_script node.
				Node pRootNode = zUtil.getXmlParser().LoadXmlStream2(response);
				if (pRootNode != null) {
					zUtil.getXmlParser().FindNodeText(pRootNode, "run_script");
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Log.w(TAG, "file_upload-onFailure: " + arg0 + ", " + arg1);
				super.onFailure(arg0, arg1);
			}
		};
		File pTempFile = new File(absolutePath);
		RequestParams params = new RequestParams();
		try {
			params.put("upload_url", upload_url);
			// attach_form names the file part; RequestParams.put throws FileNotFoundException when
			// the file does not exist, and that is caught below.
			params.put(attach_form, pTempFile);
			params.put("attach_size", "0");
			params.put("attach_type", "img");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while a wheel is already held, so at most one is shown through this object.
	 */
	public void showLoadingDialog(Context c, DialogInterface.OnCancelListener cancelListener) {
        try {
            if(m_pWheelDialog == null) {
                boolean bCancel = false;
                // A null listener is replaced by one that dismisses the wheel and clears the
                // field, so a later call can show a new wheel.
                if(cancelListener == null) {
                    cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            m_pWheelDialog = null;
                        }
                    };
                }
                // The listener is never null at this point, so bCancel always ends true and the
                // wheel can always be cancelled.
                if(cancelListener != null) { bCancel = true; }

                m_pWheelDialog = WheelDialog.show(c, "", "", true);

                m_pWheelDialog.setCancelable(bCancel);
                if(bCancel == true && cancelListener != null) {
                    m_pWheelDialog.setOnCancelListener(cancelListener);
                }
            }
        } catch (Exception e) { 
        	// Clearing the field after a failed show lets the next call try again.
        	m_pWheelDialog = null;
        }
    }

    /**
     * The field is cleared even if dismiss throws, so a failed dismiss does not block later
     * showLoadingDialog calls.
     */
    public void hideLoadingDialog() {
        if(m_pWheelDialog != null) {
            try {
                if(m_pWheelDialog != null) {
                	m_pWheelDialog.dismiss();
                    m_pWheelDialog = null;
                }
            } catch (Exception e) {
            	if(m_pWheelDialog != null) {
	                m_pWheelDialog = null;
            	}
            }
        }
    }
    
    /**
     * Set while an alert from showAlertDialog is open; further calls return without showing
     * anything.
     */
    boolean bShowPopup = false;
    

    public void showAlertDialog(Context pContext, String strTitle, String strMessage) {
        // Only one alert is shown at a time. The flag is reset by the OK button, by cancel or when showing fails.
        if(bShowPopup == true) { return; }

        bShowPopup = true;
        try {
            new AlertDialog.Builder(pContext)
            .setTitle(strTitle)
            .setMessage(strMessage)
            .setPositiveButton(
                "확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before dismissing, so the next showAlertDialog call can show a
                        // new alert.
                        bShowPopup = false;
                        dialog.dismiss();
                    }
                })
            .setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        bShowPopup = false;
                    }
                })
            .show();

        } catch(Exception e) { bShowPopup = false; }
    }
}
