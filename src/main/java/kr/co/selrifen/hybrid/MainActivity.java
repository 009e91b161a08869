/*
 * Hosts the portal's mobile site in a WebView and connects it to native features: file downloads,
 * home-screen shortcuts, an on-air broadcast check that opens VideoSample, photo pick, capture and
 * crop for upload, and runtime permission prompts. onCreate configures the WebView, installs
 * mWebClient and the chrome client, registers two JavaScript bridges and starts the background
 * on-air and store-version checks. mWebClient.shouldOverrideUrlLoading turns custom schemes into
 * native actions and sends pages outside the portal to other apps. State is shared through static
 * fields (mWeb, mContext, pref, mDialog) and instance flags such as bRecodeStart,
 * webpageloading_falg and bDefaultLoad, which link bridge callbacks, page events and button
 * handlers. Pending file-chooser callbacks are answered and cleared in onActivityResult and the
 * permission handlers.
 */
package kr.co.selrifen.hybrid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.alrelix.recoder.act_recode;
import com.droid4you.util.cropimage.CropImage;
import com.droid4you.util.cropimage.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.DataManager;
import kr.co.selrifen.hybrid.util.HttpConnection;
import kr.co.selrifen.hybrid.util.MarketVersionChecker;
import kr.co.selrifen.hybrid.util.Network_status;
import kr.co.selrifen.hybrid.util.Preference;
import kr.co.selrifen.hybrid.util.RealPathUtil;
import kr.co.selrifen.hybrid.util.t_onair_data;
import kr.co.selrifen.hybrid.util.zUtil;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * One activity acts as page host, bridge target and permission handler. Its static fields are
 * reassigned on every onCreate, so static helpers such as urlchange always act on the most
 * recently created instance.
 */
public class MainActivity extends Activity {
	
	/**
	 * Assigned in onCreate and read from static methods and bridge callbacks, so it always refers
	 * to the latest activity's WebView.
	 */
	public static WebView mWeb = null;
	public static Context mContext = null;
	/**
	 * Helper that shows the app's dialogs (update, upload, exit, plain message); the field name
	 * and the type name are the same.
	 */
	public static mDialog mDialog = null;
	/**
	 * Chrome client for mWeb, also used by hideCustomView to leave full-screen custom views.
	 */
	public myWebViewClient webviewsetting = null;
	public static ProgressBar m_progress_horizontal = null;
	
	public static FrameLayout mTargetView = null;
	public static LinearLayout mBottomView = null;
	/**
	 * Read by onKeyDown: while it is non-null, the back key hides the custom view instead of
	 * navigating.
	 */
	public static View mCustomView = null;
	
	/**
	 * decorView and uiOption hold the system UI flags that onWindowFocusChanged reapplies;
	 * hideSoftkey and showSoftkey rewrite them.
	 */
	private View decorView;
	private int uiOption;
	
	public ProgressDialog mDlg;
	DownloadManager downloadManager;
	
	public static Preference pref = null;
	
	private ImageView refresh = null;
	private ImageView after = null;
	private ImageView home = null;
	private ImageView before = null;
	private ImageView favorite = null;
	private ImageView onair = null;
	private ImageView scroll_top = null;
	private ImageView recode = null;
	
	/**
	 * Version code read in onCreate and appended to the user agent; it stays 0 if the package
	 * lookup fails.
	 */
	public static int app_version = 0; 
	/**
	 * Result of Network_status.NetWork. At startup the value "OUTNETWORK" keeps the bottom menu
	 * visible, and every touch on the WebView refreshes it.
	 */
	public static String network_info = null;
	public Network_status network_status = null;
	
	public boolean bRecodeStart = false;	// 녹화 시작 버튼을 눌렀는지 여부 (로그인 확인 후 녹화 화면으로 이동)
	public boolean bCloseApp = false;
	
	/**
	 * Title of the last finished page. It names shortcuts and is compared with a fixed title when
	 * a file_upload link has an empty bbs_type.
	 */
	String favorite_name = null;
	String url = null;
	/**
	 * Icon address shared between getData, which runs on a per-page worker thread, and
	 * AddFavorite; whichever thread writes last wins.
	 */
	String icon_url = null;
	private Intent intent = null;
	
	/**
	 * False from onPageStarted until onPageFinished; the favorite button refuses to add a shortcut
	 * while it is false.
	 */
	boolean webpageloading_falg = false;
	public String str_VerStore = "";
	public String str_VerDevice = "";
	
	/**
	 * Set in onCreate and cleared once the update dialog has been shown, so the dialog appears at
	 * most once per onCreate.
	 */
	static boolean first_start_flag = false;

	/**
	 * Fallback result in getResultUri when the chooser returns no data.
	 */
	String mCameraPhotoPath = null;

	private String strLoadUrl;
   @Override
   @SuppressLint("NewApi") 
   protected void onCreate(Bundle savedInstanceState)  {
      // The static context and helpers are assigned first because the async task, network check
      // and dialogs below all use them.
      mContext = this;
      webviewsetting = new myWebViewClient(this);
      webviewsetting.mMainActivity  =  this;
      mDialog = new mDialog();
      network_status = new Network_status();
      pref = new Preference(this);
      
      // Created before the bridges are registered, because sendID and uploadImage write into this
      // map.
      FileUploadInfoMap = new HashMap<String, String>();
      
      // Any failure here leaves app_version at 0. The DataAsyncTask result is read later, in
      // onPageFinished, through DataAsyncTask.update_data.
      try { 
          PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0); 
          app_version = info.versionCode;
          new DataAsyncTask(mContext).execute();
         } catch( Exception e ) {}
      
      
      // Saves the current system UI flags so onWindowFocusChanged can restore them; the same SDK
      // test guards that method, so decorView is set whenever it is read.
      if(Build.VERSION.SDK_INT > 11 ) {
         decorView = getWindow().getDecorView();
         uiOption = getWindow().getDecorView().getSystemUiVisibility();
      }
      
      network_info = Network_status.NetWork(mContext);
      
      // A plain launch has no data URI and shows Intro on top. Shortcuts built by AddFavorite
      // carry a data URI, so they skip Intro and onResume loads that URI.
      Uri get_uri = getIntent().getData();
      if(get_uri == null) startActivity(new Intent(this,Intro.class));
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
       
      mBottomView = (LinearLayout)findViewById(R.id.bottom_menu);
      mTargetView = (FrameLayout)findViewById(R.id.customViewContainer);
      mWeb = (WebView)findViewById(R.id.WebView);
      m_progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
      
      before = (ImageView)findViewById(R.id.before);
      after = (ImageView)findViewById(R.id.after);
      home = (ImageView)findViewById(R.id.home);
      refresh = (ImageView)findViewById(R.id.refresh);
      favorite = (ImageView)findViewById(R.id.favorite);
      scroll_top  = (ImageView)findViewById(R.id.scroll_top);      
      onair = (ImageView)findViewById(R.id.onair);
      recode = (ImageView)findViewById(R.id.recode);
      
      scroll_top.setOnClickListener(mClickListener);
      refresh.setOnClickListener(mClickListener);
      after.setOnClickListener(mClickListener);
      home.setOnClickListener(mClickListener);
      before.setOnClickListener(mClickListener);
      onair.setOnClickListener(mClickListener);
      favorite.setOnClickListener(mClickListener);
      recode.setOnClickListener(mClickListener);
      
      if(Build.VERSION.SDK_INT > 10){
         getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      }
      
      // mWebClient handles navigation, page start and finish, and load errors; webviewsetting
      // handles the chrome-side events.
      mWeb.setWebViewClient(new mWebClient());
      mWeb.setWebChromeClient(webviewsetting);
      
      mWeb.getSettings().setSupportZoom(true);
      mWeb.getSettings().setBuiltInZoomControls(true);
      mWeb.getSettings().setJavaScriptEnabled(true);
      mWeb.getSettings().setSupportMultipleWindows(false);
      mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      mWeb.getSettings().setSaveFormData(false);
      mWeb.getSettings().setDatabaseEnabled(true);
      mWeb.getSettings().setDomStorageEnabled(true);
      mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);      
      // Pages reach sendID through "AndroidApp" and uploadImage through "JSInterface". Annotated
      // bridge methods run off the UI thread, which is why uploadImage posts its WebView call with
      // mWeb.post.
      mWeb.addJavascriptInterface(new JsInterface(), "AndroidApp");
      mWeb.addJavascriptInterface(new JsInterfaceForFileUpload(), "JSInterface");
      
      // Appends " ebsiHybrid/" and the version code to the default user agent; with versionCode 57
      // the suffix reads " ebsiHybrid/57".
      String strValue = mWeb.getSettings().getUserAgentString();
      mWeb.getSettings().setUserAgentString(strValue  + " ebsiHybrid/" + app_version);
      mWeb.setVerticalScrollBarEnabled(true);   
      
      mWeb.getSettings().setUseWideViewPort(true);
      mWeb.getSettings().setLoadWithOverviewMode(true);
      mWeb.getSettings().setAllowFileAccess(true);
      
      // Hides the on-screen zoom buttons by reflection while pinch zoom stays on: below API 11
      // through the WebView's zoom controller, above it through setDisplayZoomControls(false). Any
      // reflection failure is ignored.
      try {
         if(Build.VERSION.SDK_INT < 11) {
            ZoomButtonsController zoom_controll = (ZoomButtonsController)mWeb.getClass().getMethod("getZoomButtonsController").invoke(mWeb);
            zoom_controll.getContainer().setVisibility(View.GONE);
         } else {
            mWeb.getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class).invoke(mWeb.getSettings(), false);
         }
      } catch(Exception e) {}
      
      // The portal index is always loaded first; when the launch intent carries a portal URI,
      // onResume then loads that URI over it.
      mWeb.loadUrl("http://m.studyhub.example/index.do");
      
      
      
      // Every download started in the WebView is handed to the system DownloadManager and saved in
      // the public Downloads folder.
      mWeb.setDownloadListener(new DownloadListener() {
         @Override
         @SuppressLint("NewApi") 
         public void onDownloadStart(String url, String userAgent,
               String contentDisposition, String mimetype,
               long contentLength) {
             Uri uri = Uri.parse(url);            
            try {
               String[] fnm = URLDecoder.decode(url,"utf-8").split("/");
               String fname = fnm[fnm.length - 1];
               String fhost = fnm[2];
                
               DownloadManager mDownloadManager = (DownloadManager)mContext.getSystemService(DOWNLOAD_SERVICE);
               File pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
               // On API 23 and above the read permission is checked first and requested when
               // absent; otherwise only the folder's readability decides whether the toast
               // appears.
               if (Build.VERSION.SDK_INT >= 23) {		
	               // READ_EXTERNAL_STORAGE 가 허용 되어 있는 경우
	               if(checkMainPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE))
	               {
	            	   if(pathExternalPublicDir != null && pathExternalPublicDir.canRead() ) {
	                       
	                     } else {
	                        Toast.makeText(mContext,"SdCard사용불가 합니다. ",Toast.LENGTH_SHORT).show();
	                     }
	               }else{
	            	   // 사용자에게 권한 요청
	            	   requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
	               }
               }else{
            	   if(pathExternalPublicDir != null && pathExternalPublicDir.canRead() ) {
                       
                     } else {
                        Toast.makeText(mContext,"SdCard사용불가 합니다. ",Toast.LENGTH_SHORT).show();
                     }
               }
               
               //폴더 정상 유무 체크 
               if(pathExternalPublicDir.exists() == false) {
                  pathExternalPublicDir.mkdirs();   //폴더 생성 
               }
               //같은 이름의 파일이 있으면 삭제 
               File ff = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/"+fname);
               if(ff.exists() == true) {
                  ff.delete();
               }
               // Title is the file name and description the host; the MIME type is forced to
               // octet-stream, and on API 11+ the notification stays after completion.
               DownloadManager.Request mRequest = new DownloadManager.Request(uri);
               mRequest.setTitle(fname);
               mRequest.setDescription(fhost);
               mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fname);
               mRequest.setMimeType("application/octet-stream");
               mRequest.setShowRunningNotification(true);
               if(Build.VERSION.SDK_INT >=11) {
                  mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); 
               }
               mRequest.setVisibleInDownloadsUi(true);
               mDownloadManager.enqueue(mRequest);
               // The completion toast comes separately from completeReceiver, which onResume
               // registers for DOWNLOAD_COMPLETE.
               Toast.makeText(mContext,"다운로드가 시작되었습니다.",Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            } catch(Exception | Error d) {}
         }
      });
      
      // At startup the bottom menu and scroll-to-top button stay hidden unless network_info is
      // "OUTNETWORK" or the app was opened with a data URI; mTouchListener shows the menu again on
      // touch.
      if(network_info.equals("OUTNETWORK") == false && get_uri == null) {
         mBottomView.setVisibility(View.GONE);
         scroll_top.setVisibility(View.GONE);
      }
      mWeb.setOnTouchListener(mTouchListener);
      // Lets the first onPageFinished that sees a "true" update result show the update dialog.
      first_start_flag = true;
      
      // "start" runs the silent startup mode of onAirCheck: no progress dialog, no error toasts,
      // and the player opens only during a live window.
      onAirCheck("start");
      StartUpdateCheck_Store_Thread();
      
      // 마시멜로 이상의 단말기인 경우(보안정책이 변경된)
      if(Build.VERSION.SDK_INT >= 23)
      {
    	  // 안내 팝업을 한번도 본적 없는 경우에만 안내 팝업 노출 시킴
    	  if(pref.getFirstIntro(this))
    	  {
    		  showPermissionPopup();  
    	  }
      }
   }
   
   // 마켓 업데이트 체크를 별도 스레드에서 호출
   private void StartUpdateCheck_Store_Thread() {
      // Each call starts a new, unretained thread that runs the store check once.
      new Thread(
         new Runnable() {
            @Override
            public void run() {
               StartUpdateCheck_Store(); 
            }
         }
      ).start();

   }   

   int cnt = 0;
   @Override
   @SuppressLint("NewApi")
   public void onWindowFocusChanged(boolean hasFocus) {
      // Reapplies the saved flags whenever the window regains focus, so bars hidden by hideSoftkey
      // stay hidden after a dialog or another activity returns.
      if(Build.VERSION.SDK_INT > 11 && hasFocus) {
         decorView.setSystemUiVisibility(uiOption);
      }
   }   
   
   private PermissionPopup mPermissionPopup;
   /**
    * Builds a fresh PermissionPopup each time; its OK button is handled by
    * mPermissionClickListener below.
    */
   public void showPermissionPopup()
	{
	  mPermissionPopup = new PermissionPopup(this,"서비스 접근권한 안내",mPermissionClickListener);
	  if(mPermissionPopup != null)
	  {
		  mPermissionPopup.show();
	  }
	}
	/**
	 * Only the OK button reacts: it clears the first-intro preference, so onCreate stops showing
	 * this popup, and it releases the popup reference.
	 */
	private View.OnClickListener mPermissionClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ok_btn)
			{
				pref.setFirstIntro(MainActivity.this, false);
				if(mPermissionPopup != null)
				{
					mPermissionPopup.dismiss();
					mPermissionPopup = null;
				}
			}
		}
		
	};
   /**
    * Starts from the current flags and adds one flag per API level: hide navigation from 14, full
    * screen from 16, immersive sticky from 19; on API 21 all three are combined. The result is
    * kept in uiOption so focus changes reapply it.
    */
   @SuppressLint("NewApi") 
   public void hideSoftkey() {
      if(Build.VERSION.SDK_INT > 11 ) {
         decorView = getWindow().getDecorView();
         uiOption = getWindow().getDecorView().getSystemUiVisibility();
         if(Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
         }
         if(Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN ;
         }
         if(Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
         }
         decorView.setSystemUiVisibility(uiOption);
         
      }      
   }
   /**
    * Resets uiOption to 0, so later focus changes keep the system bars visible too.
    */
   @SuppressLint("NewApi") 
   public void showSoftkey() {
      if(Build.VERSION.SDK_INT > 11 ) {
         decorView = getWindow().getDecorView();
         uiOption = 0;
         decorView.setSystemUiVisibility(uiOption);
      } 
   }
   
   @SuppressLint("NewApi")
   public void setClipBoardLink(Context context, String link) {
      try {
         if(Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", link);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(context,"URL이 복사되었습니다.",Toast.LENGTH_SHORT).show();
         }   
         else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(link);
            Toast.makeText(context,"URL이 복사되었습니다.",Toast.LENGTH_SHORT).show();  
         }
         
      } catch(Exception d) {}
   }

   
   /**
    * The message is both the dialog text and the mode: "start" means a silent startup check, and
    * any other text shows the progress dialog. The fetch runs on a worker thread, and activity
    * starts and toasts go through runOnUiThread.
    */
   public  void onAirCheck(final String message) {
      mDlg = new ProgressDialog(mContext);
      mDlg.setMessage(message);
      if(message.equals("start") == false)
         mDlg.show();
      
      try {
         Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
               
               t_onair_data data = HttpConnection.getOnAirData();
               
               // A null result counts as no on-air data; only a user-started check reports it.
               if(data == null) {
                  if(message != null && !message.equals("start")) {
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           Toast.makeText(MainActivity.this, "onAir정보가 없습니다.", Toast.LENGTH_LONG).show();
                        }
                     });
                  }            
                  mDlg.dismiss();
               } 
               else if(data.code.equals("100")) {
            	   if(message.equals("start")) {
                     
                      // At startup the worker waits 3000 ms before deciding whether to open the
                      // player.
                      zUtil.SleepInThread(3000);
                  }
                  
                  // DataManager is reset before the new on-air info is stored.
                  DataManager.getInstance().init();
                  
                  // Live only when start < now < end, using network time and exclusive bounds.
                  // onTime_interval is the remaining time in ms; with now 10 minutes before the
                  // end it is 600000. An unparsable start becomes 0 and passes, while an
                  // unparsable end becomes 0 and fails.
                  if(data.onAirOpenYn.equals("Y")) {
                     long standardTime = Utils.getlCurrentNetworkTime();//현재 네트워크 시간
                     long startTime = getTime(data.onAirStart); //온에어 시작시간
                     long endTime = getTime(data.onAirEnd);   //온에어 끝나는 시간 
                     
                     if(startTime < standardTime && endTime > standardTime) { 
                        data.onTime_interval = endTime - standardTime;
                        
                        DataManager.getInstance().setCurrentOnairInfo(data);
                        runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              
                              Intent i = new Intent(MainActivity.this, VideoSample.class);
                              startActivity(i); //VideoSample 시작 
                              overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                           }
                        });
                     } else {
                        // Outside the live window, or when the broadcast is not open, the startup
                        // check does nothing, but a button press still stores the data and opens
                        // VideoSample.
                        if(message.equals("start") == false) {
                           DataManager.getInstance().setCurrentOnairInfo(data);
                           runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 Intent i = new Intent(MainActivity.this, VideoSample.class);
                                 startActivity(i); //VideoSample 시작
                                 overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                              }
                           });
                        }
                     }
                     
                  } else {
                     if(message.equals("start") == false) {
                        DataManager.getInstance().setCurrentOnairInfo(data);
                        runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              Intent i = new Intent(MainActivity.this, VideoSample.class);
                              startActivity(i); //VideoSample 시작
                              overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                           }
                        });
                        
                     }
                  }
                  mDlg.dismiss();
               } 
               else {
                  if(message != null && !message.equals("start")) {
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           Toast.makeText(MainActivity.this, ""+data.message, Toast.LENGTH_LONG).show();
                        }
                     });
                  }             
                  mDlg.dismiss();
               }
               
            }
         });
         worker.start();
         
      } catch(Exception d ) {
         mDlg.dismiss();
      }
   }
   
   /**
    * Parses a 12-digit yyyyMMddHHmm string strictly in the default time zone, so a month value of
    * 13 is rejected. Any failure, including null input (which becomes the text "null"), returns 0.
    */
   public  long getTime(String date) {
      SimpleDateFormat formatter;
      long oldMillis=0;Date oldDate=null;
      try{
           formatter = new SimpleDateFormat("yyyyMMddHHmm");
           formatter.setLenient(false);
           String oldTime = date+"";
            oldDate  = formatter.parse(oldTime);
            oldMillis  = oldDate.getTime();
       }
       catch(ParseException e){
           e.printStackTrace();
       }catch (Exception e){
           e.printStackTrace();
       }
      return oldMillis;
   }
   
   /**
    * Opens a downloaded file in another app, with a type set only for .pdf and .hwp names.
    * setFlags replaces the flag added just before it, so the intent carries only
    * FLAG_ACTIVITY_CLEAR_TOP.
    */
   public void fileopen(File ff) 
   {
	   if(ff != null)
	   {
	      Intent intent = new Intent();
	      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.setAction(android.content.Intent.ACTION_VIEW);
	      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	      if (ff.getName().endsWith(".pdf"))
	    	  intent.setDataAndType(Uri.fromFile(ff), "application/pdf");
	      else if (ff.getName().endsWith(".hwp"))
	    	  intent.setDataAndType(Uri.fromFile(ff), "application/hwp");
	   
	      try 
	      {
	         MainActivity.this.startActivity(intent);
	      }
	      catch(ActivityNotFoundException e) 
	      {
	         // Reached when no installed app can handle the intent.
	         Toast.makeText(mContext, "해당파일을 실행할 수 있는 어플리케이션이 없습니다.\n파일을 열 수 없습니다." , Toast.LENGTH_SHORT).show();
	      }
	   }
   }
   
   /**
    * Loads into whichever WebView the latest onCreate stored; like any WebView call, it must run
    * on the UI thread.
    */
   public static void urlchange(String url) {
	   mWeb.loadUrl(url); 
	}   
   
   /**
    * Downloads the page with Jericho and keeps the href of the last <link> whose type equals
    * "image/ico", ignoring case. A relative href is stored as is and prefixed later in
    * AddFavorite. With no match, icon_url keeps its previous value. The method always returns
    * null; its effect is the field.
    */
   public String getData(String Url) {
      
      try {
         URL url = new URL(Url);
         
         List <Element> list = new Source(url).getAllElements("link");
         
         for(int i=0;i< list.size();i++) {
            Element element = list.get(i);
            String attributevalue = element.getAttributeValue("type");
            if(attributevalue != null) {
               if(attributevalue.equalsIgnoreCase("image/ico")) {
                  icon_url = element.getAttributeValue("href");
               }
            }
         }
            
      }  catch(OutOfMemoryError d) {
         d.printStackTrace();
         // Out-of-memory while parsing a large page is logged and followed by a GC request; other
         // failures are ignored.
         System.gc();
      } catch(Exception d) { }
   return null;
   }

   public static final int REQUEST_FILE_CANCLE=1000;
   public static final int REQUEST_FILE_PICKER = 2888;
   /**
    * These three markers delimit intent: URLs in shouldOverrideUrlLoading; the text between
    * "intent:" and "#Intent;" is the app URL to open.
    */
   public static final String INTENT_PROTOCOL_START = "intent:";
   public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
   public static final String INTENT_PROTOCOL_END = ";end;";
   public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

   /**
    * Dispatches on the request code: the settings screen (300), file chooser (2888), album pick
    * (2), camera (1) and crop (3).
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
       super.onActivityResult(requestCode, resultCode, data);  
	   // Returning from app settings with anything but RESULT_OK ends any pending file request
	   // with null and clears both callbacks.
	   if (requestCode == ACTIVITY_REQUEST_CODE_PERMISSION_SETTING) {
		   if (resultCode != RESULT_OK) {
			   if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
			   if (mUploadMessage  != null)  mUploadMessage.onReceiveValue(null);
			   mFilePathCallback = null;
			   mUploadMessage    = null;
		   }  
	   }
	   else if (requestCode == REQUEST_FILE_PICKER) {
		   // 파일 선택에 성공한 경우
		   if (resultCode == RESULT_OK) {
			   // API 21+ answers the Uri[] callback with getResultUri; older versions answer the
			   // single-Uri callback with the raw data URI. Each callback is cleared after use so
			   // the next chooser can set its own.
			   if (Build.VERSION.SDK_INT >= 21) {
				   if (mFilePathCallback == null) {  // 값 못 받는 경우
					   super.onActivityResult(requestCode, resultCode, data);
				   }
				   else {
					   Uri[] results = new Uri[]{getResultUri(data)};
					   mFilePathCallback.onReceiveValue(results);
					   mFilePathCallback = null;
				   }
			   }
			   else {
				   if (mUploadMessage == null) {
					   super.onActivityResult(requestCode, resultCode, data); 
				   }
				   else {
					   Uri result = data.getData();
					   mUploadMessage.onReceiveValue(result);
					   mUploadMessage = null;
				   }
			   }
		   } 
		   else {  // 파일 선택에 실패한 경우
			   // On cancel or failure, both callbacks get null, which ends the pending file
			   // selection in the page.
			   if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
			   if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
			   mFilePathCallback = null;
			   mUploadMessage = null;
			   super.onActivityResult(requestCode, resultCode, data);
		   }
	   }
	   else if (requestCode == PICK_FROM_ALBUM) {	   
           // The picked image is copied to a file named "tmp_" plus the current millis plus ".jpg"
           // in the external storage root, and the copy is what gets cropped and later
           // recompressed in place.
           if(null != data) {
               // 이미지 크롭을 위해 가져옵니다
               mImageCaptureUri = data.getData();
               File srcFile = Util.getImageFile(MainActivity.this, MainActivity.this, mImageCaptureUri);
               String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
               File destFile = new File(Environment.getExternalStorageDirectory(), url);
   
               if(destFile.exists()) {
                   destFile.delete();
               }
               
               Util.copyFile(srcFile, destFile);
               mImageCaptureUri = Uri.fromFile(destFile);
   
               File original_file = new File(mImageCaptureUri.getPath());
               Intent intent = new Intent(MainActivity.this, CropImage.class);
               intent.setDataAndType(mImageCaptureUri,"image/*");
               intent.putExtra("image-path", original_file.getPath());
               intent.putExtra("crop", "true");
               intent.putExtra("scale", scale);
               intent.putExtra("return-data", return_data);
               intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
               intent.putExtra("noFaceDetection", !faceDetection);
               startActivityForResult(intent,CROP_FROM_CAMERA);
	   	   }
	   }
	   else if (requestCode == PICK_FROM_CAMERA) {
           // When the camera returns no data URI, the temp file name saved in preferences under
           // Preference.CAMERA, in the external storage root, is used instead.
           if(null != data) {
               mImageCaptureUri = data.getData();
           }
           
           if(data == null || mImageCaptureUri == null) { 
               String camera_Tempfile = pref.get_String_type(Preference.CAMERA,"");
               mImageCaptureUri = Uri.fromFile(new File( Environment.getExternalStorageDirectory(), camera_Tempfile));
           }
           Intent intent = new Intent(MainActivity.this, CropImage.class);
           if(null != intent) {
               intent.setDataAndType(mImageCaptureUri,"image/*");
               intent.putExtra("crop", "true");
               intent.putExtra("scale", scale);
               intent.putExtra("return-data", return_data);
               intent.putExtra("image-path", mImageCaptureUri.getPath());
               intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
               intent.putExtra("noFaceDetection", !faceDetection);
               startActivityForResult(intent,CROP_FROM_CAMERA);
           }
	   }
	   else if (requestCode == CROP_FROM_CAMERA) {		   
	       // Uses the file left at mImageCaptureUri by the album or camera branch.
	       if (mImageCaptureUri != null) {
               try {
            	   // 파일 크기에 따라 JPEG 압축률을 정함 (최대 100)
            	   File imageFile = new File(mImageCaptureUri.getPath());
            	   // Quality is 51200000 divided by the file size, capped at 100: 1,024,000 bytes
            	   // gives 50, 2,048,000 gives 25, and 512,000 or less gives 100. A zero length,
            	   // which includes a missing file, throws ArithmeticException, caught below.
            	   int nCompress = (int)(51200000L/imageFile.length());
            	   if(nCompress > 100)
            	   {
            		   nCompress = 100;
            	   }
            	   // 이미지를 줄여서 다시 저장함 
                   try {
					   // Reloads the image through Util.GetBitmap with 1024 as its argument and
					   // rewrites the same file as JPEG at the computed quality; a null bitmap or
					   // an I/O failure stops here.
					   Bitmap bitmap = Util.GetBitmap(mImageCaptureUri.getPath(), 1024);
					   if(bitmap == null) return;
					   OutputStream outstream;
					   outstream = getContentResolver().openOutputStream(mImageCaptureUri);
					   bitmap.compress(Bitmap.CompressFormat.JPEG, nCompress, outstream);
					   outstream.close();
                   } catch (FileNotFoundException e) {
					  e.printStackTrace();
					  return;
                   } catch (IOException e) {
					  e.printStackTrace();
					  return;
                   }                   
            	   
            	   if(imageFile == null || imageFile.equals("")) return;
                   // The size is read again after the rewrite, so the dialog receives the
                   // recompressed length and decoded image.
                   long fileLength = imageFile.length();
                   Bitmap photo = BitmapFactory.decodeFile(mImageCaptureUri.getPath());                               
                   if(photo != null) 
                   {
                	   mDialog.DialogCheckForJavaScript(MainActivity.this, photo, fileLength, mImageCaptureUri.getPath(), mWeb);
                   }
	           } catch(Exception d) {
	        	   d.printStackTrace();
	           }
	       }
	   }
   }
   
   /**
    * With no data, the camera photo path is used, or null if none. On API 21+ the data string is
    * used as is; older versions resolve a real file path and add "file:", so a content URI
    * resolving to /sdcard/x.jpg becomes "file:/sdcard/x.jpg".
    */
   private Uri getResultUri(Intent data) {
      Uri result = null;
      if(data == null || TextUtils.isEmpty(data.getDataString())) {
         // If there is not data, then we may have taken a photo
         if(mCameraPhotoPath != null) {
            result = Uri.parse(mCameraPhotoPath);
         }
      } 
      else {
         String filePath = "";
         if(Build.VERSION.SDK_INT >= 21){
            filePath = data.getDataString();
         } else {
            filePath = "file:" + RealPathUtil.getRealPath(this, data.getData());
         }
         result = Uri.parse(filePath);                     
      }
      
      return result;
   }
   
   @Override
   public void onLowMemory() {
      super.onLowMemory();
   }
   
   @SuppressLint("NewApi")
   @Override
   public void onTrimMemory(int level) {
      super.onTrimMemory(level);
   }
   
   /**
    * Reads only the text from the first "&bbs_type=" up to any second one, so parameters before
    * bbs_type are ignored. For "...?x=1&bbs_type=qna&user_id=abc" the parts are ["",
    * "bbs_type=qna", "user_id=abc"]. A query without "&bbs_type=" throws
    * ArrayIndexOutOfBoundsException to the caller. The method never returns null.
    */
   public UPLOAD_PARSE getQueryMap(String query)  
   {  
	  String[] paramss = query.split("&bbs_type=");
      String[] params = ("&bbs_type="+paramss[1]).split("&");  
      UPLOAD_PARSE pINFO = new UPLOAD_PARSE();
      for (int i=0, nCount = params.length; i < nCount; i++)  
      {  
          String[] strParse = params[i].split("=");
          int nLength = strParse.length;
          
          // 값이 존재하지 않는 경우
          if(nLength == 1)
          {
        	  continue;
          }
          // 값이 존재하는 경우
          else if(nLength == 2)
          {
        	  String name = strParse[0];  
              String value = strParse[1];
              
              if(name.equals("user_id"))
              {
            	  pINFO.user_id = value;
              }
              
              if(name.equals("j_password"))
              {
            	  pINFO.j_password = value;
              }
              
              if(name.equals("bbs_type"))
              {
            	  pINFO.bbs_type = value;
              }
              
              if(name.equals("imsi_artcl_id"))
              {
            	  pINFO.imsi_artcl_id = value;
              }
              
              if(name.equals("upload_url"))
              {
            	  pINFO.upload_url = value;
              }
          }
      }
      return pINFO;
   } 
   
   /**
    * Runs on a worker because it downloads the icon. The shortcut reopens MainActivity with the
    * URL as data, which onCreate and onResume then load; package_name is not read.
    */
   public void AddFavorite(final String package_name,final String url,final String name) {
      // 아이콘을 내려받으므로 UI 스레드 밖에서 처리함
      new Thread(new Runnable() { public void run() {
      Uri uri=Uri.parse(url);
      Bitmap bm = null;
      // A relative icon path gets the portal host prepended; a null icon_url makes new URL throw
      // MalformedURLException, an IOException, so bm stays null.
      if(icon_url != null && icon_url.trim().startsWith("http://") == false && icon_url.trim().startsWith("https://") == false) icon_url = "http://m.studyhub.example" + icon_url;
      
      try { 
          URL i_url = new URL(icon_url); 
          URLConnection conn = i_url.openConnection(); 
          conn.connect(); 
          BufferedInputStream bis = new BufferedInputStream(conn.getInputStream()); 
          bm = BitmapFactory.decodeStream(bis); 
          bis.close(); 
      } 
      catch (IOException e){ 
          e.printStackTrace(); 
      } 
      
      Parcelable iconResource = Intent.ShortcutIconResource.fromContext(mContext,R.drawable.ic_launcher);
      Intent shortcutintent=new Intent(MainActivity.this, MainActivity.class);
      shortcutintent.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_CLEAR_TOP);
      shortcutintent.setData(uri);
      
      // 바로가기 설정 적용
      Intent intent = new Intent();
      intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
      intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
      
      try {
         // Falls back to the launcher icon when there is no bitmap or icon address, or when the
         // address ends in "favicon.png".
         if(bm == null || icon_url == null || icon_url.equals("") || icon_url.endsWith("favicon.png") == true){
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
         }else{
            // On API 9 to 15 the icon is scaled to a square of 48 dp (9, 10, 14, 15) or 64 dp (11
            // to 13) times density; at density 2.0 on API 14 that is 96 px. Other versions pass
            // the bitmap unscaled.
            if(Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10 || Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12 || Build.VERSION.SDK_INT == 13 || Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15){
               int appIconSize;
               if(Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10|| Build.VERSION.SDK_INT == 14|| Build.VERSION.SDK_INT == 15){
                  appIconSize = (int)(48 * getResources().getDisplayMetrics().density);
               }else{
                  appIconSize = (int)(64 * getResources().getDisplayMetrics().density);
               }
               Bitmap appIcon;
               if (bm.getWidth() == appIconSize && bm.getHeight() == appIconSize) {
                   appIcon = bm;
               } else {
                   appIcon = Bitmap.createScaledBitmap(bm, appIconSize, appIconSize, true);
               }
               intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, appIcon);

            }else{ 
               intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
            }
         }
         // Sends the launcher's install-shortcut broadcast; any failure is ignored without
         // feedback.
         intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
         mContext.sendBroadcast(intent);
      } catch(Exception d) {}
      }}).start();
   }
   
   View.OnClickListener mClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         
         switch(v.getId()) {
            // Scrolls to the top and hides this button; in the code shown, only onCreate changes
            // its visibility otherwise.
            case R.id.scroll_top: {
               mWeb.scrollTo(0, 0);
               
               scroll_top.setVisibility(View.GONE);
               break;
            }            
            case R.id.before: {
               mWeb.goBack();
               break;
            }            
            case R.id.after: {
               mWeb.goForward();
               break;
            }            
            case R.id.home: {
               mWeb.loadUrl("http://m.studyhub.example/index.do");
               break;
            }
            case R.id.refresh: {
               mWeb.reload();             
               break;
            }
            case R.id.favorite: {
               // Adding is refused while a page is loading, since favorite_name and the URL would
               // refer to an unfinished page.
               if(webpageloading_falg == false) {
            	   mDialog.NomalDialog(mContext,"페이지 로딩중입니다.");
               } else {
                  AddFavorite(mContext.getPackageName(),mWeb.getUrl(),favorite_name);  
               }
               break;
            }
            case R.id.onair: {
            	onAirCheck("onAir정보요청중입니다..");
                break;
            }
            case R.id.recode: {
            	// Sets the flag and runs the page's isLogined(); sendID reads the flag to decide
            	// whether the ID it receives opens the recorder or is stored for uploads.
            	bRecodeStart = true;
            	String javascript="javascript:isLogined()";
            	mWeb.loadUrl(javascript);
            break;
            }
            default:
               break;
         }
      }
   };
   
   
   /**
    * Bridge object exposed to pages as "AndroidApp".
    */
   class JsInterface {
      /**
         *  사용자 ID 전달 받음 
         * @param result
         */
	   @JavascriptInterface
      public void sendID(String result) {
		   
		   // An empty or null ID returns early and leaves bRecodeStart set, so the next ID
		   // received still opens the recorder.
		   if(result == null || result.equals("")) return; // 사용자 아이디가 없는 경우
		   
    	  if(bRecodeStart == true){
    		  bRecodeStart = false;
    		  Intent i = new Intent(MainActivity.this, act_recode.class);
              i.putExtra("userId", result);
              startActivity(i); 
          }else{
        	  FileUploadInfoMap.put("user_id", result);
          }
      }
   }
  /**
   * Upload details gathered from the bridges under the keys "user_id", "url", "sbjt_id" and
   * "bbs_id"; it is written from bridge threads.
   */
  HashMap<String, String> FileUploadInfoMap;
   
   /**
    * Bridge object exposed to pages as "JSInterface".
    */
   class JsInterfaceForFileUpload {
      /**
       * 사용자 업로드 정보 전달
       * URL + sbjt_id + bbs_id 
       */
      @JavascriptInterface
      public void uploadImage(String result) {
    	  if(result == null || result.equals("")) return;
    	  // 레거시 파일 업로더를 수행 한다
    	  
    	  mWeb.post(new Runnable() {
              @Override
              public void run() {
                 String javascript="javascript:isLogined()";
                 mWeb.loadUrl(javascript);
              }
           });
    	  
    	  // For "/board/up.do?sbjt_id=S1&bbs_id=B2" the path "/board/up.do" is stored with the
    	  // portal host in front, together with sbjt_id S1 and bbs_id B2. A result without "?"
    	  // makes substring throw outside the try, so nothing is stored.
    	  int intPoint = result.indexOf("?");
    	  String strUrl = result.substring(0, intPoint);
    	  try {
    		  Uri url = Uri.parse(result);
    		  String sbjt_id = url.getQueryParameter("sbjt_id");
    		  String bbs_id = url.getQueryParameter("bbs_id");
    		  FileUploadInfoMap.put("url", "http://m.studyhub.example"+strUrl);
    		  FileUploadInfoMap.put("sbjt_id", sbjt_id);
    		  FileUploadInfoMap.put("bbs_id", bbs_id);
    		  mDialog.AlertDialogUpload(mContext, MainActivity.this);
    	  }catch(Exception d) {    		  
    		  d.printStackTrace();
    	  }
    	  
      }
   }
   
   
   /**
    * URL of the latest page start, read by the getData thread when it runs, so a quick second
    * navigation can make both threads fetch the newer URL.
    */
   String parsing_url = null;
   public class mWebClient extends WebViewClient {
      
      @Override
      public void onPageFinished(WebView view, String url) {
         // Pushes cookies to storage after every page so the session persists.
         CookieSyncManager.getInstance().sync();
       
         m_progress_horizontal.setVisibility(View.GONE);
         super.onPageFinished(view, url);
         
         favorite_name = view.getTitle();
         webpageloading_falg = true;
         try {
            // Shows the update dialog once, and only while first_start_flag is set and
            // DataAsyncTask reported "true". If the result is not ready yet, the check repeats on
            // the next page finish; exceptions such as a null update_data are ignored.
            if(first_start_flag == true && DataAsyncTask.update_data.getResult() != null ) {
               if(DataAsyncTask.update_data.getResult().equals("true")) {
                  mDialog.UpdateDialog(mContext, DataAsyncTask.update_data.getMessage(), DataAsyncTask.update_data.getReturn_url());
                  first_start_flag = false;
               }
            }
         } catch(Exception d){}
      }
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         // Shows the progress bar, blocks the favorite button and starts a new icon lookup thread
         // for each page start.
         m_progress_horizontal.setVisibility(View.VISIBLE);
         super.onPageStarted(view, url, favicon);
         webpageloading_falg = false;
         parsing_url = url;
         // 페이지의 아이콘 주소를 별도 스레드에서 가져옴
         Runnable run = new Runnable() {
            @Override
            public void run() {
            	getData(parsing_url);   
            }
         };
         Thread thead = new Thread(run);
         thead.start();
      }
      
      @SuppressWarnings("deprecation")
      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
            // Network-type failures replace the page with the bundled connection_error.html; other
            // error codes keep the WebView's default handling.
            switch(errorCode) {
               case WebViewClient.ERROR_TIMEOUT :
               case WebViewClient.ERROR_IO :
               case WebViewClient.ERROR_CONNECT :        
               case WebViewClient.ERROR_HOST_LOOKUP :
               case WebViewClient.ERROR_UNKNOWN :
                  mWeb.loadUrl("file:///android_asset/connection_error.html");
                  break;            
            }
         super.onReceivedError(view, errorCode, description, failingUrl);
      }

       /**
        * Branch order matters: custom schemes are tested first, then pages outside the portal go
        * to other apps, and only portal http(s) pages reach the final branch. Returning true means
        * the app handled the URL.
        */
       @Override      
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	   
          if(url.startsWith("cnebsiapp://") == true) {
             String strWebPath = url.replaceAll("cnebsiapp://", "http://");
             if(zUtil.GetParamValue(strWebPath, "type").equals("favorites") == true) {
                //즐겨 찾기 처리
                WebBackForwardList mWebBackForwardList = mWeb.copyBackForwardList();
                // Uses the page two history steps back: at index 5 the shortcut points to entry 3.
                // With fewer than three entries, nothing is added.
                int historyIndex = mWebBackForwardList.getCurrentIndex() - 2;
                if(historyIndex >= 0) AddFavorite(mContext.getPackageName(),mWebBackForwardList.getItemAtIndex(historyIndex).getUrl(), favorite_name);
             } 
             // 레거시 업로더
             else if(zUtil.GetParamValue(strWebPath, "type").equals("file_upload") == true) {
            	 String strUrl = url;
	             //레거시 업로더(url값에 맞게 파싱하는 작업)                 
	             strUrl = strUrl.replaceFirst("cnebsiapp://", "http://");
	             try {
	            	 // 레거시 업로더용 URL 파라미터 파싱하는 작업 
	            	 String encodedURL = URLDecoder.decode(strUrl,"UTF-8");
	            	 m_FileUpLoadpINFO = getQueryMap(encodedURL);
	            	 
	            	 if(m_FileUpLoadpINFO == null) return true;
	            	 String strUploadURL = m_FileUpLoadpINFO.upload_url;
	            	 String strBBS_Type = m_FileUpLoadpINFO.bbs_type;
	            	
	            	 // BBS_TYPE 값이 비어 있으면서 페이지 제목이 듀나공감인 경우에는 bbs_type 값을 dyuna로 바꿔치기 
	            	 if( (strBBS_Type == null || strBBS_Type.equals("") || strBBS_Type.equals(" ") || strBBS_Type.equals("null")) && "듀나공감".equals(favorite_name)){
	            		 m_FileUpLoadpINFO.bbs_type = "dyuna";
	            	 }
	            	 
		     		// 업로드 URL이 있으면 이전 페이지로 돌아감
		     		if(strUploadURL != null && strUploadURL.equals("") == false){
		     			mWeb.goBack();
		     		}
	             } catch (Exception d) {d.printStackTrace();}
             } else {
	             //앱 인스톨 여부 체크 루틴
	             if(AppInstall("com.alrelix.android.ebs") == true) {
	            	 Uri uri = Uri.parse(url);
	                 intent =mContext.getPackageManager().getLaunchIntentForPackage("com.alrelix.android.ebs");
	                 intent.setData(uri);
	                 startActivity(intent);
	                 bDefaultLoad = false;
	              } else {
	                 intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alrelix.android.ebs"));
	                 startActivity(intent);
	                 bDefaultLoad = false;
	              }
             }
          }
          else if (url.startsWith("intent:kakaolink")) {
              try {
                  // Takes the text between "intent:" and "#Intent;": "intent:X#Intent;...;end;"
                  // yields X, which is opened as a VIEW intent. Without the marker the method
                  // returns false and the WebView loads the URL itself.
                  int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                  int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                  if(customUrlEndIndex < 0) {
                      return false;
                  }
                  else {
                      String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                      try {
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                      } catch(ActivityNotFoundException e1) {
                    	 // When no app handles the link, the messaging app's Play Store page is
                    	 // opened through the application context, which needs
                    	 // FLAG_ACTIVITY_NEW_TASK.
                    	 String marketUrl = "https://play.google.com/store/apps/details?id=com.kakao.talk&hl=ko";
                         intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         getApplicationContext().startActivity(intent); 
                      }
                      return true;
                  }
              }catch (Exception e2) {}
          }  
          else if (url.startsWith("kakaolink") || url.startsWith("market")) {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                 Context context = getApplicationContext();
                 context.startActivity(intent);
              } catch (ActivityNotFoundException e) {
            	  String marketUrl = "https://play.google.com/store/apps/details?id=com.kakao.talk&hl=ko";
                 Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                 intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 getApplicationContext().startActivity(intent1);   
              }
              catch (Exception e2) { }      
          }
          else if(url.startsWith("rtsp://") == true) {
             Uri uri = Uri.parse(url);
             intent = new Intent(Intent.ACTION_VIEW, uri);
             startActivity(intent);
             bDefaultLoad = false;
          } 
          else if(url.startsWith("market://") == true) {
             Uri uri = Uri.parse(url);
             intent = new Intent(Intent.ACTION_VIEW, uri);
             startActivity(intent);
             bDefaultLoad = false;
          } 
          else if(url.startsWith("intent://") == true) {
             //패키지 설치 여부에 따라 앱 실행 또는 마켓으로 이동
             String hashChar = url.substring(16, 17);
             String strWebPath = url.replaceAll("intent://viewer?", "cnebsiapp://");       
             // The package is everything after "package=" with ";end" removed, so
             // "...;package=com.x.y;end" gives "com.x.y".
             String pakagename = url.substring(url.indexOf("package=") + 8);
             pakagename = pakagename.replace(";end", "");
             Uri intent_url = null;
             if(hashChar.equals("#") == true) {
            } else {
               String[] path = strWebPath.split("#");
               intent_url = Uri.parse(path[0]);
            }
            if(AppInstall(pakagename)== true) {    // 설치 되어 있으면 앱 실행
                intent = mContext.getPackageManager().getLaunchIntentForPackage(pakagename);
                intent.setData(intent_url);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + pakagename));
            }
            startActivity(intent);
            bDefaultLoad = false;
          } 
          else if(url.startsWith("cnebsihybridapp://") == true) {
        	// QUERY STRING 파라미터에 따라 처리 함
        	  try {
        		  if(url.trim().substring(0, 18).equals("cnebsihybridapp://")) {
        			  Uri uri = Uri.parse(url);					// url 쿼리 스트링 파라미터 확보용
	                   String type = uri.getQueryParameter("type");
	                   
	                   // mp4 동영상 재생의 경우
	                   if(type != null && type.equals("mp4")){
	                	   String path = uri.getQueryParameter("path");
	                	   if(path == null || path.equals("") == true) {}
	                	   else {
	                		   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
	                		   intent.setDataAndType( Uri.parse(path), "video/mp4");
	                		   startActivity(intent);
	                	   }
	                   }
	                   
	                   String capyURL = uri.getQueryParameter("copy_url");
	                   if(capyURL == null || capyURL.equals("") == true) {
	                	  // 즐겨찾기 기능 수행하는 경우
	                	  String add_url  = URLDecoder.decode(url.substring(url.indexOf("url=") + 4 , url.indexOf("&title=")));
	                	  String title = URLDecoder.decode(url.trim().substring(url.indexOf("title=") + 6, url.indexOf("&icon=")));
	                	  icon_url  = URLDecoder.decode(url.trim().substring(url.indexOf("icon=") + 5));
	                	  AddFavorite(mContext.getPackageName(),add_url,title);
	                   } else {
	                	   // 클립보드 복사의 경우
	                	   setClipBoardLink(MainActivity.this,capyURL);
	                   }
	                  
        		  }
        	  } catch(Exception d) {}
          }
          else if(isPortalPage(Uri.parse(url)) == false) {
        	  // 포털 밖의 페이지는 자바스크립트 브리지가 없는 브라우저로 엶
        	  try {
        		  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        	  } catch(ActivityNotFoundException e) {}
          }
          else {
        	  // bDefaultLoad starts true and is only ever set to false in the branches above. Once
        	  // an external app has been launched, portal pages are loaded explicitly with
        	  // view.loadUrl instead of being returned to the WebView.
        	  if(bDefaultLoad == true)
        	  {
        		  return super.shouldOverrideUrlLoading(view, url);
        	  }
        	  else
        	  {
        		if(url.startsWith("market://") == false)
        			view.loadUrl(url); 
        	  }
          }
       return true;
    }
   }      
   
   
   /**
    * Runs on its own thread. Versions are compared as strings with compareTo, so store "1.2.1"
    * against device "1.2" prompts, while "1.10" against "1.9" does not ('1' < '9'). A null store
    * version never prompts.
    */
   private void
   StartUpdateCheck_Store()
   {
      String str_Url = "https://play.google.com/store/apps/details?id="+mContext.getPackageName();
      MarketVersionChecker mk = new MarketVersionChecker();
      try {
      PackageInfo pPI =     getPackageManager().getPackageInfo(getPackageName(), 0);
            if(pPI == null)
               return;
            str_VerStore = mk.getMarketVersion(mContext.getPackageName());
            str_VerDevice = pPI.versionName;

      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         return;
      }
      
      zUtil.SleepInThread(1000);
      if(str_VerStore != null && str_VerDevice != null && 
          str_VerStore.compareTo(str_VerDevice) > 0) {
         
           runOnUiThread(new Runnable() {
            @Override
            public void run() {
               new AlertDialog.Builder(MainActivity.this)
                 .setTitle("업데이트 알림")
                 .setMessage("새로운 버전으로 업데이트 되었습니다. 업데이트 페이지로 이동합니다. ")
                 .setPositiveButton("예", new DialogInterface.OnClickListener() {
                   // Both accepting and cancelling finish the activity: accepting opens the store
                   // page first, and cancelling (for example with back) just closes the app.
                   public void onClick(DialogInterface dialog, int which) {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                      marketLaunch.setData(Uri.parse(str_Url));
                      startActivity(marketLaunch);
                      finish();
                      dialog.dismiss();
                   }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel( DialogInterface dialog) {
                      finish();
                      dialog.dismiss();
                   }
                }).show();   
            }
         });
      }
      
      return;
   }
   
   public void hideCustomView() {
         webviewsetting.onHideCustomView();
   }
   
   /**
    * Pending file-chooser callbacks: the single-Uri form for API below 21, the Uri[] form from 21.
    * Each is answered once and then set to null.
    */
   public ValueCallback<Uri> mUploadMessage;
   public ValueCallback<Uri[]> mFilePathCallback;
   
   /**
    * Image currently being processed; set by the album and camera branches of onActivityResult and
    * read by the crop branch.
    */
   public  Uri mImageCaptureUri = null;
   public  final static int PICK_FROM_CAMERA = 1;
   public  final static int PICK_FROM_ALBUM = 2;
   public  final static int CROP_FROM_CAMERA = 3;
   
   /**
    * Crop options passed as extras; faceDetection true is sent as noFaceDetection false.
    */
   protected boolean return_data = false;
   protected boolean scale = true;
   protected boolean faceDetection = true;
   
   IntentFilter completeFilter = null;
   @Override
   protected void onResume() {
      super.onResume();
      // Resumes the WebView through reflection and restarts the JavaScript timers paused in
      // onDestroy.
      callHiddenWebViewMethod("onResume");
      mWeb.resumeTimers();
      // The filter is built once; the receiver is registered on every resume and unregistered in
      // onDestroy.
      if(completeFilter == null)
    	  completeFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
      if(completeFilter != null) {
          registerReceiver(completeReceiver,completeFilter);
      }
      Uri get_uri = getIntent().getData();
      // Loads the launch or new-intent URI only if it is a portal page, the activity is not marked
      // destroyed, and it differs from the page showing, so a repeated resume does not reload it.
      if(get_uri != null && onPause_flag == false && isPortalPage(get_uri)) {
         Uri currentUri = null;
         if(mWeb.getUrl() != null) currentUri = Uri.parse(mWeb.getUrl());
         if(get_uri.equals(currentUri) == false) {
            url = get_uri.toString();
            mWeb.loadUrl(url);
         }
         
      }
   }
   /**
    * Case-insensitive http or https check; a URI with no scheme returns false.
    */
   private static boolean isWebScheme(Uri uri) {
      String scheme = uri.getScheme();
      return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
   }
   // 자바스크립트 브리지가 붙은 WebView에는 포털의 페이지만 띄움
   private static boolean isPortalPage(Uri uri) {
      // The host must equal the portal host exactly, ignoring case; subdomains and other hosts are
      // rejected.
      return isWebScheme(uri) && "m.studyhub.example".equalsIgnoreCase(uri.getHost());
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      callHiddenWebViewMethod("onPause");
   }
   
   // WebView의 메소드를 이름으로 찾아 호출함
   private void callHiddenWebViewMethod(String name){      
	    if( mWeb != null ){
	        try{                    
	            Method method = WebView.class.getMethod(name);
	            method.invoke( mWeb );
	        } 
	        catch( NoSuchMethodException e ){
	            Log.d( "No such method: " + name + e, "" );
	        } 
	        catch( IllegalAccessException e ){
	            Log.d( "Illegal Access: " + name + e, "" );
	        } 
	        catch( InvocationTargetException e ){
	            Log.d( "Invocation Target Exception: " + name + e, "" );
	        }
	    }
	}
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      hideCustomView();
      // pauseTimers stops JavaScript timers for every WebView in the process, not only this one.
      mWeb.pauseTimers();
      onPause_flag = true;
      // When finishing, the layout holding the WebView is swapped for an empty frame.
      if(isFinishing()) setContentView(new FrameLayout(this));
      unregisterReceiver(completeReceiver);
   }
   
   /**
    * Reacts to every DOWNLOAD_COMPLETE broadcast, including downloads queued by other apps.
    */
   private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Toast.makeText(context, "파일 다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
      }
   };
   /**
    * Set only in onDestroy and cleared by onNewIntent; while it is true, onResume ignores the
    * intent URI.
    */
   boolean onPause_flag = false;
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // The new URI is copied into the activity's intent because onResume reads getIntent();
      // onResume is then called directly to load it.
      getIntent().setData(intent.getData());
      onPause_flag = false;
      onResume();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back first leaves a custom view, then walks the WebView history, and on the first page
       // asks whether to exit.
       if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           if (mCustomView == null) {
               if (mWeb.canGoBack()) {
           		mWeb.goBack();
                   return true;
               }
               else {        
            	  mDialog.SystemExitAlertDialog(mContext, completeReceiver);
            	  return true;
               }
           } else {
        	   hideCustomView();
           }       
       }
       return false;
   }   
   
   boolean bDefaultLoad = true;
   /**
    * Static copy of the latest file_upload parameters, replaced on each such link.
    */
   public static UPLOAD_PARSE m_FileUpLoadpINFO = null;
   
   /**
    * Every field defaults to "", so parameters that are absent read as empty rather than null.
    */
   public class UPLOAD_PARSE {
      String user_id = "";
      String j_password = "";
      String bbs_type = "";
      String imsi_artcl_id = "";
      String upload_url = "";
   }
   
   // 설치되어 있는 지 여부 체크
   public boolean AppInstall(String pakagename) {
	   boolean install = true;
	   PackageManager packageManager = getPackageManager();
	   try {
		   packageManager.getApplicationInfo(pakagename,
		   PackageManager.GET_META_DATA);
	   } catch (Exception e) {
		   install = false;
	   }
	   return install;
   }
   
   final MainActivity mainActivity = this;
   /**
    * Request codes that tell results apart: 100 for a single permission, 200 for the
    * camera-and-storage pair, 300 for returning from app settings.
    */
   private final int PERMISSION_REQUEST_CODE = 100;								// 단일 Permission 요청시
   private final int PERMISSION_REQUEST_BOTH_CODE = 200;						// 두개 모두 동시 요청시
   private final int ACTIVITY_REQUEST_CODE_PERMISSION_SETTING = 300;			// 설정화면으로 이동시
   private final int PERMISSION_REQUEST_SAVE_CODE = 400;
   
   /**
    * Popup types: CHECK_1ST asks again in-app, CHECK_2ND sends the user to settings.
    */
   private final int CHECK_1ST = 1;						// 접근권한 요청 팝업 
   private final int CHECK_2ND = 2;						// 설정화면 이동 팝업
   
   private AlertDialog alert = null;					// 알림 팝업
   /**
    * Keeps showAlertDialog from stacking a second popup while one is showing.
    */
   private boolean bShowPopup = false;					// 현재 팝업이 떠 있는지 여부 체크
   AlertDialog.Builder alertBuilder = null;
   
   /**
    * Set by showPermissionPopup(int, String) and passed to the dialog buttons to decide what to
    * request or show next.
    */
   int nPermissionType = 0;	// 0 : NULL 1: EXTERNAL STROAGE 2: CAMERA 3: BOTH
   
   /**
    * Rebuilt by checkBothPermission with only the denied permissions; requestBothPermission sends
    * this array, so the check must run first.
    */
   String[] askPermission = null;
   String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
   
   @TargetApi(Build.VERSION_CODES.M)
   public  boolean checkBothPermission(){
	  // Two passes, count then fill, size the array exactly. With camera denied and storage
	  // granted, askPermission becomes [CAMERA] and the result is false; with both granted it is
	  // empty and the result is true.
	  int nCount = 0;
      if(askPermission == null) askPermission = new String[permissions.length];

      // 거부된 퍼미션 개수 확인
      for (int i = 0; i < permissions.length; i++) {
          if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
        	  nCount++;
          }
      }
      askPermission = new String[nCount];
      nCount = 0;
      
      for (int i = 0; i < permissions.length; i++) {
          if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
              // 거부된 퍼미션만 추가함
              askPermission[nCount] = permissions[i];
              nCount++;
          }
      }
      
      // 허용 안된 권한이 존재하는 경우에는 해당 권한들에 대해서 요청해야 하므로
      if (askPermission.length > 0) {
          return false;
      }else{
    	  return true;
      }
   }
   
   @TargetApi(Build.VERSION_CODES.M)
   public   boolean checkMainPermission(String strPermission){
	   int iPermission = checkSelfPermission(strPermission);
      if (iPermission != PackageManager.PERMISSION_GRANTED ) {
         return false;
      } else {
    	  return true;
      }
   }
   
   @TargetApi(Build.VERSION_CODES.M)
   public   void   requestBothPermission(){
      requestPermissions(askPermission, PERMISSION_REQUEST_BOTH_CODE);
   }
   
   @TargetApi(Build.VERSION_CODES.M)
   public   void   requestPermission(String strPermission){
       requestPermissions(new String[]{strPermission}, PERMISSION_REQUEST_CODE);
   }
   
   /**
    * Korean label for the storage or camera permission; RECORD_AUDIO and anything else give "".
    */
   public String getPermissionStr(String strPermission) {
	   
	   String strPermissionStr = "";
	   if(strPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
	   {
		   strPermissionStr = "저장";
	   } 
	   else if(strPermission.equals(Manifest.permission.CAMERA))
	   {
		   strPermissionStr = "카메라";
	   }
	   else if(strPermission.equals(Manifest.permission.RECORD_AUDIO))
	   {
		   strPermissionStr = "";
	   }
	   return strPermissionStr;
   }
   
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		  int i;
		  boolean bPermissionCamera ;				// 카메라
		  boolean bPermissionSave ;					// 저장소
		  switch (requestCode) {
	      case PERMISSION_REQUEST_CODE:{
	         // A single request counts as granted if any result is granted. Then null is passed to
	         // the Uri[] callback if present, otherwise to the single-Uri one, ending the pending
	         // chooser.
	         if(grantResults.length > 0){
	            boolean bCheckPermission = false;
	            for( i = 0 ; i < permissions.length; i++){
		           if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
		        	   bCheckPermission = true;
		           }
	            }
	            
	            if(bCheckPermission){
	            	if(mFilePathCallback != null)
	            	{
	            		mFilePathCallback.onReceiveValue(null);
	            	}else if(mUploadMessage != null){
	            		mUploadMessage.onReceiveValue(null);
	            	}
	               
	            } else{
	            	if(Build.VERSION.SDK_INT >= 23)
	            	{
	            	   String strPermission = getPermissionStr(permissions[0]);
	            	   
	            	   // 다시 요청할 수 있으면 권한 요청 팝업, 아니면 설정화면 이동 팝업
		               if(shouldShowRequestPermissionRationale(permissions[0])){
		            		showPermissionPopup(CHECK_1ST,permissions[0]);
		               }else{
		                  showPermissionPopup(CHECK_2ND,permissions[0]);
		               }
	               
	            	}
	            }
	         }
	         break;
	      }case PERMISSION_REQUEST_BOTH_CODE:{
	    	  // A one-element result means checkBothPermission asked for only one permission, so
	    	  // the other is treated as granted. If only CAMERA was asked and denied, camera is
	    	  // false, save true, and the camera popup follows.
	    	  if(grantResults.length == 1)
	    	  {
	    		  if(permissions[0].equals(Manifest.permission.CAMERA))
	    		  {
	    			  if (grantResults[0]
						        == PackageManager.PERMISSION_GRANTED){
	    				  bPermissionCamera = true;
	    				  bPermissionSave = true;
	    			  }else{
	    				  bPermissionCamera = false;
	    				  bPermissionSave = true;
	    			  }
	    		  }
	    		  else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
	    		  {
	    			  if (grantResults[0]
						        == PackageManager.PERMISSION_GRANTED){
	    				  bPermissionCamera = true;
	    				  bPermissionSave = true;
	    			  }else{
	    				  bPermissionCamera = true;
	    				  bPermissionSave = false;
	    			  }
	    		  }
	    		  else
	    		  {
	    			  bPermissionCamera = false;
	    			  bPermissionSave = false;
	    		  }
	    	  }else{
	    		  bPermissionCamera = false;
			      bPermissionSave = false;
			      for( i = 0 ; i < grantResults.length; i++){
			         if(permissions[i].equals(Manifest.permission.CAMERA)) {
			            if (grantResults[i]
			                  == PackageManager.PERMISSION_GRANTED)
			               bPermissionCamera = true; 
			         } 
			         else if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			            if (grantResults[i]
			                  == PackageManager.PERMISSION_GRANTED)  
			               bPermissionSave = true;   
			         }
			      }
	    	  }
	        
			  // Both granted ends the pending Uri[] chooser with null; both denied asks for
			  // "BOTH"; otherwise the popup names the one still missing.
			  if(bPermissionSave == true && bPermissionCamera == true) {    
			      if(mFilePathCallback != null)
			      {
			    	  mFilePathCallback.onReceiveValue(null);
			      }
			  }else if( (bPermissionSave == false && bPermissionCamera == false) )
	          {
				  showPermissionPopup(CHECK_1ST,"BOTH");
			  }
	          else if( (bPermissionCamera == false ) )
	          {
	        	
					showPermissionPopup(CHECK_1ST,Manifest.permission.CAMERA);
	          }
	          else if( (bPermissionSave == false ) )
	          {
					showPermissionPopup(CHECK_1ST,Manifest.permission.READ_EXTERNAL_STORAGE);
	          }
	         break;
	      }

		  }
	}
	
   /**
     * 권한이 없을시 사용자에게 선택할수 있는 다이얼로그와 함께 설정 화면진입이 가능하게 해주는 여부 Confirm 팝업
     */
   public void showPermissionPopup(int nType, String strPer) {
	   
	   // Dismisses any showing alert and clears bShowPopup, so the new popup is not blocked by the
	   // old one.
	   String strCont = "";
	   String strPermission = "";
	   
	   if (alert != null)
	   {
		  bShowPopup = false;
		  alert.dismiss();
	      alert = null;
	   }
	   
	   // Storage maps to type 1, camera to 2 and "BOTH" to 3. Any other string leaves the label
	   // empty and nPermissionType at its previous value.
	   if(strPer.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
	   {
		   strPermission = "[저장]";
		   nPermissionType = 1;
	   }
	   else if(strPer.equals(Manifest.permission.CAMERA))
	   {
		   strPermission = "[카메라]";
		   nPermissionType = 2;
	   }
	   else if(strPer.equals("BOTH"))
	   {
		   strPermission = "[저장],[카메라]";
		   nPermissionType = 3;
	   }
	   
	   // An nType other than CHECK_1ST or CHECK_2ND shows nothing.
	   if(nType == CHECK_1ST){
		   strCont = "StudyHub+ 를 이용하려면 %s 접근 권한이 필요합니다.";
		   showAlertDialog(nType, String.format(strCont,strPermission), "확인", nPermissionType);
	   }
	   
       else if(nType == CHECK_2ND){
    	   
           strCont = "접근 권한이 없어 해당 기능을 사용할 수 없습니다.\n권한을 허용하려면 설정을 눌러 주세요.\n" + 
               		" 필요 권한 : " + "%s ";
    	   showAlertDialog(CHECK_2ND, String.format(strCont,strPermission), "설정", nPermissionType);
       }
   }
   
   /**
    * 권한 획득 안내 팝업 처리하는 부분
    */
	   @TargetApi(Build.VERSION_CODES.M)
	   public void showAlertDialog(final int iPopupType, String strMessage, String strBtn,  final int nPermissionType) {

		   // One builder is reused, and each call resets its message and both buttons, so the
		   // handlers always belong to the latest popup.
		   if(bShowPopup == false)
		   {
			   bShowPopup = true;
		      try {
		          if (alertBuilder == null) {
		     	     alertBuilder = new AlertDialog.Builder(this);
		          }
		          
		          alertBuilder.setMessage(strMessage)
		           .setPositiveButton(strBtn, new DialogInterface.OnClickListener() {
		 	         @Override
		 	         public void onClick(final DialogInterface dialog, final int which) {
		 	        	if(iPopupType == CHECK_1ST)
		 	        	{
		 	        		// Type 1 requests storage alone; types 2 and 3 request askPermission
		 	        		// as last filled by checkBothPermission.
		 	        		if(nPermissionType == 1)
		         		   {
		         			   requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		         		   }else{
		         			   requestBothPermission();
		         		   }
		 	        	}
		 	        	else if(iPopupType == CHECK_2ND)
		 	        	{
		 	        		try {
		                          // Opens this app's details screen, with the app list as
		                          // fallback; the result comes back under code 300, where a non-OK
		                          // result cancels the pending chooser.
		                          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
		                          intent.addCategory(Intent.CATEGORY_DEFAULT);
		                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		                          intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		                          startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PERMISSION_SETTING);
		                          
			                  } 
			                  catch (ActivityNotFoundException e1) {
			                	  e1.printStackTrace();
			                	  Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			                	  startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PERMISSION_SETTING);
			                  }
			               }
		 	        	bShowPopup = false;
		 	         }
		
		 	      })
		           .setNegativeButton("취소", new DialogInterface.OnClickListener() {
		              @Override
		              public void onClick(DialogInterface dialog, int which) {
		         		   // Declining the in-app popup escalates to the settings popup for the
		         		   // same permissions; showPermissionPopup closes this alert first.
		         		   if(iPopupType == CHECK_1ST) {
		         			   if(nPermissionType == 1)
		         			   {
		         				   showPermissionPopup(CHECK_2ND,Manifest.permission.READ_EXTERNAL_STORAGE);
		         			   }
		         			   else if(nPermissionType == 2)
		         			   {
		         				   showPermissionPopup(CHECK_2ND,Manifest.permission.CAMERA);
		         			   }
				 	        	else if(nPermissionType == 3)
				 	        	{
				 	        		showPermissionPopup(CHECK_2ND,"BOTH");
				 	        	}
				 	        	
			         		} else if(iPopupType == CHECK_2ND){ 
			         			bShowPopup = false;
			         			alert.dismiss();			         			
			         			// Declining the settings popup reuses the chooser-cancel path of
			         			// onActivityResult, which answers null to any pending callback.
			         			onActivityResult(REQUEST_FILE_PICKER, RESULT_CANCELED, getIntent());
			         		}
		         		   
		              }
		           });
		
		          alert = alertBuilder.create();
		          alert.show();
		      } catch(Exception e2){
		    	  // The flag is cleared on failure so later popups are not blocked permanently.
		    	  bShowPopup = false;
		      }	   
		   }
   }
   
   /**
    * False only after ACTION_UP; mMyTask hides the bottom menu only while it stays false.
    */
   boolean bTouch = true;
   /**
    * Posts to the WebView's thread, so it can be called from any thread; null is ignored.
    */
   public void setLoadURL(String strURl) {
	    if(strURl != null) {
         mWeb.post(new Runnable() {
					     @Override
					     public void run() {
					        mWeb.loadUrl(strURl);
					     }
					  });
	    }
	}
   
   
   /**
    * Created with the activity on the main thread, so mMyTask runs on the UI thread.
    */
   private Handler  mHandler = new Handler();
   private Runnable  mMyTask = new Runnable() {
      @Override
      public void run() {
         // Hides the menu only if no new touch began since the finger was lifted, then resets the
         // flag.
         if(bTouch == false) {
            mBottomView.setVisibility(View.GONE);
         }
         bTouch = true;
      }
   };
   
   View.OnTouchListener mTouchListener = new View.OnTouchListener() {
      
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         // Network state is refreshed on every touch event.
         network_info = Network_status.NetWork(mContext);         
         // A press shows the menu and cancels a pending hide. A move or other event also cancels
         // it, so a tap followed by another touch within 6 s keeps the menu visible.
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            bTouch = true;
            if(mBottomView.getVisibility() == View.GONE) {
               mBottomView.setVisibility(View.VISIBLE);
            }

            mHandler.removeCallbacks(mMyTask);
         } 
         else if(event.getAction() == MotionEvent.ACTION_UP) {
            bTouch = false;
            // 손을 뗀 뒤 6초 후 하단 메뉴를 숨김
            mHandler.postDelayed(mMyTask, 6000);
         } 
         else {
            bTouch = true;
            mHandler.removeCallbacks(mMyTask);
         }
         
         // Returns false so the WebView still receives and handles every touch.
         return false;
      }
   };
}
