/*
 * Records microphone audio into one fixed .m4a file, plays it back, and passes it to an upload
 * dialog with its length in seconds. The button listeners set up in onCreate call toRecoder.
 * toRecoder runs a small state machine held in mState and isPause, and calls startRec/stopRec and
 * startPlay/pausePlay/resumePlay/stopPlay. Two Handlers tick every 100 ms to update the time
 * label: one counts recording time, the other reads the player position. Recording is gated on
 * runtime permissions, and a denial leads first to an explanation dialog and then to one that
 * opens app settings. Closing with a non-empty file asks for confirmation, then stops playback and
 * recording, deletes the file and finishes.
 */
package com.alrelix.recoder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import kr.co.selrifen.hybrid.R;
import kr.co.selrifen.hybrid.util.Preference;

/**
 * Everything runs on the main thread: the click listeners, the dialog callbacks, the media
 * completion callback and both Handlers are the only writers of the shared state fields.
 */
public class act_recode extends Activity {
		
	private boolean isPause = false;
	
	/**
	 * Also reused by closeRecodeAPP to mean that the output file holds data, not just that
	 * recording is active.
	 */
	public boolean isRecoding = false;	
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	
	/**
	 * mState takes one of these five values; toRecoder also receives them, but as action codes
	 * rather than target states.
	 */
	static final private int REC_STOP = 0;
	static final private int RECORDING = 1;
	static final private int PLAY_STOP = 2;
	static final private int PLAYING = 3;
	static final private int PLAY_PAUSE = 4;
	private int mState = REC_STOP;
	
	/**
	 * Popup stages for showPermissionPopup: the first explains the need and asks again, the second
	 * points to settings.
	 */
	private final int CHECK_1ST = 0x01;
	private final int CHECK_2ND = 0x02;
	
	private AlertDialog alert = null;
	AlertDialog.Builder alertBuilder = null;
	AlertDialog.Builder dialogBuilder = null;
	
	private boolean bShowPermissionPopup = false;
	/**
	 * Set by showPermissionPopup to 1, 2 or 3 and read back when the first-stage dialog is
	 * refused.
	 */
	int nPermissionType = 0;
	
	private String mFileName = "ebs_recode.m4a";
	private String mFilePath;
	
	/**
	 * Milliseconds: 600000 / 1000 = 600 s, so the recorder and the progress handler both stop at
	 * ten minutes.
	 */
	private int nMaxDuration = 600000;
	
	private Preference preference = null;
	private FrameLayout recode_layout = null;
	public LinearLayout recode_control_layout = null;
	private RelativeLayout recode_state_layout;
	private Button btn_play, btn_recode, btn_send, btn_close;
	private TextView tvPlayStartPoint, mTvPlayMaxPoint;
	private TextView tv_percent, tv_mg;
	
	/**
	 * Recording clock in ms, advanced 100 per progress tick; stopRec sets it negative to end the
	 * tick loop.
	 */
	private int mCurRecTimeMs = 0;
	/**
	 * Elapsed recording time in ms shown on the label and sent, divided by 1000, as the upload's
	 * length.
	 */
	private int mCurProgressTimeDisplay = 0;
	private static final int ACTIVITY_REQUEST_CODE_PERMISSION_SETTING = 300;
	private static final int PERMISSION_REQUEST_CODE_AUDIO = 100;
	private String userId = "";
	/**
	 * Holds only the currently denied entries of permissions after checkPermission; it is what
	 * requestPermissions is given.
	 */
	String[] askPermission = null;
	String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
	String m_CurrentSelectCaptionName = "녹화";
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recode);		
		isRecoding = false;
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		preference = new Preference(this);
		// The info popup appears only while the stored preference is false; RecodeInfoPopupDialog
		// receives the preference to update it.
		if (!preference.getRecoderAlertPopup() ){
			RecodeInfoPopupDialog infoPopup = new RecodeInfoPopupDialog(preference, act_recode.this);
			infoPopup.show();
		}	
		
		userId = getIntent().getStringExtra("userId");
		// finish() does not return, so the view setup below still runs before the activity closes.
		if(userId == null || userId.equals("")){
			finish();
		}
		// The output path is fixed per run, so every new recording overwrites the same file.
		mFilePath = SunUtil.makeDir("ebsi") + mFileName;		
		tv_percent = (TextView)findViewById(R.id.tv_percent);
		tv_mg = (TextView)findViewById(R.id.tv_mg);
		recode_state_layout = (RelativeLayout)findViewById(R.id.recode_state_layout);
		recode_layout = (FrameLayout)findViewById(R.id.recode_layout);
		recode_control_layout = (LinearLayout)findViewById(R.id.recode_control_layout);
		
		btn_play = (Button)findViewById(R.id.btn_play);
		// Play and send stay disabled until a recording has been stopped (toRecoder REC_STOP
		// enables them).
		btn_play.setEnabled(false);
		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// REC_STOP and PLAY_STOP start playback from the start, PLAYING pauses, and
				// PLAY_PAUSE resumes because isPause is still true. RECORDING is not handled, so a
				// press while recording does nothing.
				if (mState == REC_STOP) {
					toRecoder(PLAY_STOP);
				} else if (mState == PLAYING) {
					toRecoder(PLAYING);
				} else if (mState == PLAY_PAUSE) {
					toRecoder(PLAY_STOP);				
				} else if( mState == PLAY_STOP ) {
					toRecoder(PLAY_STOP);
				}
			}
		});
        
        btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeRecodeAPP();
			}
		});
		
        btn_recode = (Button)findViewById(R.id.btn_recode);
        btn_recode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// checkPermission also refills askPermission, so the request below asks only for
				// what is still denied.
				if( !checkPermission() )
				{
			    	requestPermissions( askPermission, PERMISSION_REQUEST_CODE_AUDIO);
				}
				else
				{
					// Toggles: any state but RECORDING starts a new recording, and a press while
					// recording stops it.
					if (mState != RECORDING) {				
						toRecoder(RECORDING);
					} else {				
						toRecoder(REC_STOP);
					}
									
				}
			
			}
		});
        
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setEnabled(false);
        btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							
				// The controls are hidden while the upload dialog is open; showControl restores them.
				recode_state_layout.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
				recode_control_layout.setVisibility(View.GONE);
				tv_mg.setVisibility(View.GONE);
				
				// Integer seconds, e.g. 12300 ms gives "12".
				String play_tm = String.valueOf(mCurProgressTimeDisplay/1000);
				RecodeFileUploadDialog dialog = new RecodeFileUploadDialog(act_recode.this,userId,mFilePath,play_tm );
				// Not cancelable, so the controls hidden above come back only through the dialog
				// calling showControl.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		
		mTvPlayMaxPoint = (TextView)findViewById(R.id.tvPlayMaxPoint);
		tvPlayStartPoint = (TextView)findViewById(R.id.tvPlayStartPoint);
		
	}
	
	
	/**
	 * Shared guard for the three Context-based dialogs so only one of them is open at a time; each
	 * button or cancel path clears it.
	 */
	private boolean bShowPopup = false;
	
	/**
	 * Errors are swallowed; callers go on to finish() whether or not the file was removed.
	 */
	public void FileDel() {
		try {
			File f = new File(mFilePath);	
			if (f != null && f.exists()) {
				f.delete();
			}	
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		closeRecodeAPP();
	}
	
	@SuppressLint("NewApi")
	public boolean checkPermission()
	{
		boolean bGetPermission = true;

		// Below API 23 permissions are granted at install time, so the method returns true without
		// checking.
		if (Build.VERSION.SDK_INT >= 23) {
		
			int nCount = 0;
			
			if( askPermission == null ) askPermission = new String[permissions.length];
			
			for( int i=0; i < permissions.length; i++ )
			{
				if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
					askPermission[nCount] = permissions[i];
					nCount++;
			    }
			}
				
			// Recreated at the exact count of denied permissions and filled again, e.g. storage
			// granted and microphone denied gives {RECORD_AUDIO} and a false result.
			askPermission = new String[nCount];			
		
			nCount = 0;
			for( int i=0; i < permissions.length; i++ )
			{
				if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
					askPermission[nCount] = permissions[i];
					nCount++;
			    }
			}
			
			if ( askPermission.length > 0 )
				bGetPermission = false;
			else
				bGetPermission = true;
		}
	
		
		
		return bGetPermission;
	}
	
	
	public void showControl() {		
		recode_state_layout.setVisibility(View.VISIBLE);
		btn_close.setVisibility(View.VISIBLE);
		recode_control_layout.setVisibility(View.VISIBLE);
		tv_mg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Decides by file size, not by state: a missing or empty file (length 0) closes at once, and
	 * any data asks first.
	 */
	public void closeRecodeAPP() {
		//recode 파일 있으면 삭제 메세지
		try {
			File f = new File(mFilePath);
			if (f != null && f.length() > 0) {
				isRecoding = true;
			} else {
				isRecoding = false;
			}
			
			if (isRecoding) {
				showAlertDialog(this, "", "녹음된파일이 삭제되고 녹음기가 닫힙니다.");
			} else {
				finish();
			}		
		} catch (Exception e) {
			finish();
		}
	}
	
	/**
	 * Like the confirm dialog but with a single, non-cancelable button that always closes and
	 * deletes.
	 */
	public void showOneButtonAlertDialog(Context pContext, String strMessage) {
		
		if (!bShowPopup) {
			bShowPopup = true;			
			try {				
				new AlertDialog.Builder(pContext)
										.setTitle("")
										.setCancelable(false)
										.setMessage(strMessage)
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												bShowPopup= false;
												dialog.dismiss();
												closeRecoderAPP();
											}
										})
										.show();
			} catch (Exception e) {}
		}
	}
	
	
	
	/**
	 * The cancel button and back-key cancel only clear the guard, so the recorder stays open with
	 * its file.
	 */
	public void showAlertDialog(Context pContext, String strTitle, String strMessage) {
		
		if (!bShowPopup) {
			bShowPopup = true;			
			try {				
				new AlertDialog.Builder(pContext)
										.setTitle(strTitle)
										.setMessage(strMessage)
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												bShowPopup= false;
												dialog.dismiss();
												closeRecoderAPP();
											}
										})
										.setNegativeButton("취소", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												bShowPopup= false;
												dialog.dismiss();
											}
										})	
										.setOnCancelListener(new DialogInterface.OnCancelListener(){
											@Override
											public void onCancel(DialogInterface arg0) {
												bShowPopup = false;
											}
										})
										.show();
			} catch (Exception e) {}
		}
	}
	
	
	/**
	 * Order matters: the player and the recorder must release the file before it is deleted.
	 */
	public void closeRecoderAPP()
	{
		if (mPlayer != null) stopPlay();
		stopRec();
		FileDel();
		finish();		
	}
	
	
	/**
	 * Shown when recording is pressed again after a first take. Confirm clears isRecoderFirst so
	 * startRec runs again and writes over the same path.
	 */
	public void recodeRetryAlertDialog(Context pContext, String strTitle, String strMessage) {
		
		if (!bShowPopup) {
			bShowPopup = true;			
			try {				
				new AlertDialog.Builder(pContext)
										.setTitle(strTitle)
										.setCancelable(false)
										.setMessage(strMessage)
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												bShowPopup= false;
												isRecoderFirst = false;
												toRecoder(RECORDING);
											}
										})
										.setNegativeButton("취소", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												bShowPopup= false;
												dialog.dismiss();
												
											}
										})										
										.show();
			} catch (Exception e) {
				bShowPopup = false;
			}
		}
	}
	
	
	private boolean isRecoderFirst = false;
	private boolean bMediaComplete = false;
	/**
	 * Action codes, not target states. REC_STOP stops recording, RECORDING starts recording,
	 * PLAY_STOP starts or resumes playback and PLAYING pauses it, so the play button passes
	 * PLAY_STOP to play and PLAYING to pause.
	 */
	public void toRecoder(int nPos) {
		// Each case updates mState before calling the media methods, because startPlay reads
		// mState.
		switch (nPos) {
		case REC_STOP:
			mState = REC_STOP;
			stopRec();
			isPause = false;
			btn_recode.setBackgroundResource(R.drawable.recode_btn_recode);
			btn_play.setEnabled(true);
			btn_send.setEnabled(true);			
			break;
		case RECORDING:
		
		// The player is released before recording, so the file is not read while the recorder
		// writes it.
		if (isPlaying())
		{
			stopPlay();
		}
		
		mState = RECORDING;
		if (!startRec()) {
			// startRec returns false both for an exception and for an earlier take; only the
			// latter, with isRecoderFirst true, offers the retry dialog.
			if (isRecoderFirst) {
				mState = REC_STOP;
				recodeRetryAlertDialog(this, "", "녹음한 파일이 삭제되고 다시 녹음됩니다.");
			} else {
				Toast.makeText(act_recode.this, "녹화할 수 없습니다.", 3000).show();
			}
			
		} else {
			btn_play.setEnabled(false);				
			btn_send.setEnabled(false);	
			btn_recode.setBackgroundResource(R.drawable.btn_stop);
			// While recording, the end label shows the limit, e.g. 600000 ms becomes
			// ParsingTime(600) = "10:00".
			mTvPlayMaxPoint.setText(ParsingTime(nMaxDuration/1000));	
		}
		
			
		break;
	case PLAY_STOP:	
		// 일지정지->이어서	
		mState = PLAYING;
		if (isPause) {			
			resumePlay();
			break;
		} else if (startPlay()) {
		// 처음 재생음
		} else {
			Toast.makeText(act_recode.this, "재생할 수 없습니다.", 3000).show();
			break;
		}	
		
		btn_recode.setBackgroundResource(R.drawable.recode_btn_recode);
		btn_play.setBackgroundResource(R.drawable.btn_pause);
		
		btn_send.setEnabled(false);
		// Recording is locked while playing; pause or completion unlocks it.
		btn_recode.setEnabled(false);
		
		break;
	case PLAYING:
		// 일시정지
		mState = PLAY_PAUSE;
		pausePlay();
		isPause = true;			
		btn_play.setBackgroundResource(R.drawable.recode_btn_play);		
		btn_recode.setBackgroundResource(R.drawable.recode_btn_recode);
		btn_send.setEnabled(true);
		btn_recode.setEnabled(true);
		break;
		}
	}
	
	private boolean startRec() {
		boolean bRecode = false;	
				
		// Only one take per isRecoderFirst cycle: after the first call returns, later calls return
		// false until the retry dialog resets the flag.
		if (!isRecoderFirst) {
			isRecoderFirst = true;
			
			mCurRecTimeMs = 0;
			mCurProgressTimeDisplay = 0;
		
			try {
				if (mRecorder == null) {
					mRecorder = new MediaRecorder();
					// reset() puts the recorder in its initial state, which the setter sequence
					// below requires in this order: source, format, encoder, file.
					mRecorder.reset();
				} else {
					mRecorder.reset();
				}			
			
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mRecorder.setOutputFile(mFilePath);
							
				if (android.os.Build.VERSION.SDK_INT >= 10) {
					mRecorder.setAudioSamplingRate(44100);			
				}			
				mRecorder.setMaxDuration(nMaxDuration);
			
				mRecorder.prepare();
				mRecorder.start();
				
				// Starts the recording tick loop; the first tick comes after 100 ms.
				mProgressHandler.sendEmptyMessageDelayed(0, 100);		
				bRecode = true;			
				isRecoding = true;
				
			} catch (Exception e) {

				Toast.makeText(act_recode.this, "녹화할 수 없습니다.", 3000).show();			
			}	
		}
		return bRecode;
	}
	
	private void stopRec() {
		
		if (mRecorder != null) {
			try {
				// stop() can throw, e.g. when called right after start with no data; release and
				// nulling still happen in finally.
				mRecorder.stop();				
			} catch (Exception e) {
				
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
			
			// Negative sentinel for mProgressHandler: the immediate tick turns -999 into -899,
			// still below zero, so the loop ends. Any tick already queued also lands below zero.
			mCurRecTimeMs = -999;
			tvPlayStartPoint.setText(ParsingTime(mCurProgressTimeDisplay/1000) + " - 녹음중지");
			mProgressHandler.sendEmptyMessageDelayed(0, 0);
			
		}
	}
	
	private boolean isPlaying() {	
		return (mPlayer != null ? mPlayer.isPlaying() : false);
	}
	
	private boolean startPlay() {
		
		boolean bPlay = false;		
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}
		// On completion the player is released and mState becomes PLAY_STOP, so the next play
		// press rebuilds it and starts from the beginning.
		mPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
	    	public void onCompletion(MediaPlayer mp) {	      		
	            isPause = false;  
	            bMediaComplete = true;
	      		stopPlay();
	      		mState = PLAY_STOP;
	      		btn_play.setBackgroundResource(R.drawable.recode_btn_play);
	      		btn_recode.setBackgroundResource(R.drawable.recode_btn_recode);
	      		
	      		btn_send.setEnabled(true);
	    		btn_recode.setEnabled(true);
	      	}
	    });
		
		try {
			mPlayer.setDataSource(mFilePath);				
			mPlayer.prepare();
			// Duration is in ms, e.g. 75000 becomes ParsingTime(75) = "01:15".
			int point = mPlayer.getDuration();				
			
			mTvPlayMaxPoint.setText(ParsingTime(point/1000));
		} catch ( Exception e ){		  
			return bPlay;
		}
	
		// With mState not PLAYING the player is only prepared and true is still returned.
		if (mState == PLAYING) {
			try {				
				// The first tick is queued before start() so the label begins updating about 100
				// ms into playback.
				mPlayProgressHandler.sendEmptyMessageDelayed(0, 100);
				
				mPlayer.start();
			} catch (Exception e) {														
				return bPlay;		
			}	
		}		
		bPlay = true;
		
		return bPlay;
	}
	
	private void stopPlay() {
		// Callers must make sure mPlayer is not null. The player is released and nulled, so the
		// immediate mPlayProgressHandler tick finds no player and the display loop ends.
		isPause = false;			
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		mPlayProgressHandler.sendEmptyMessageDelayed(0, 0);
		
		tvPlayStartPoint.setText("00:00");

	}
	
	private void pausePlay() {
		if (mPlayer != null) {
			try {			
				mPlayer.pause();
			
				tvPlayStartPoint.setText(ParsingTime(mPlayer.getCurrentPosition()/1000) + " - 일시정지");
			
			} catch(Exception e) {
						
			}
		}		
	}
	
	private void resumePlay() {		
		try {			
			btn_play.setBackgroundResource(R.drawable.btn_pause);
			btn_send.setEnabled(false);
			
			// The position is read before start() and sought to afterwards, so playback continues
			// where pause() left it.
			int length = mPlayer.getCurrentPosition();
			mPlayer.start();		
			mPlayer.seekTo(length);
			int point = mPlayer.getDuration();				
			mTvPlayMaxPoint.setText(ParsingTime(point/1000));	
			mPlayProgressHandler.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {}
	}
	

	Handler mProgressHandler = new Handler()	{
		public void handleMessage(Message msg)	{					
			// Both counters advance together; the display counter is never made negative, so it
			// keeps the recorded length.
			mCurRecTimeMs += 100;
			mCurProgressTimeDisplay += 100;
						
			// a negative time means recording was stopped
			if (mCurRecTimeMs >= 0) {
				// Stops on the tick after the clock passes the limit: 600100 > 600000 triggers
				// REC_STOP, which stops the recorder and enables play and send.
				if (mCurRecTimeMs < nMaxDuration+1) {										
					tvPlayStartPoint.setText(ParsingTime(mCurProgressTimeDisplay/1000) + " - 녹음중");	
					mProgressHandler.sendEmptyMessageDelayed(0, 100);
				}
				else
				{
					toRecoder(REC_STOP);	
					
					// A plain notice; the recording is kept and can still be played or sent.
					new AlertDialog.Builder(act_recode.this)				
					.setTitle("")
					.setMessage("파일이 10분을 초과하여 녹음이 중지되었습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
						}
					})
					.setOnCancelListener(new  DialogInterface.OnCancelListener() {	
						@Override
						public void onCancel(DialogInterface arg0) {
							
						}
					} )
					.show();
					
				}
			}
			
		}
	};

	Handler mPlayProgressHandler = new Handler()	{
		public void handleMessage(Message msg)	{
			
			if (mPlayer != null) {
				try {
					// Reschedules only while the player runs, so pausing or releasing it ends the
					// loop without a separate cancel.
					if (mPlayer.isPlaying()) {
						tvPlayStartPoint.setText(ParsingTime(mPlayer.getCurrentPosition()/1000) + " - 재생중");
						
						mPlayProgressHandler.sendEmptyMessageDelayed(0, 100);
					}	
				} catch( IllegalStateException e ) {
					
				} catch( Exception e ) {
					
				}	
			}		
		}
	};
	
	/**
	 * Converts whole seconds to a label, e.g. 3725 gives 1 h 2 min 5 s = "01:02:05", 75 gives
	 * "01:15", 42 gives "00:42", and 0 or less gives "00:00".
	 */
	public static String ParsingTime(int nTotalSec)	{				
		String strTime = "00:00";
		if( nTotalSec <= 0 ) return strTime;
		
		int nSec = nTotalSec % 60;
		int nMin = (nTotalSec / 60) % 60;
		// Hours are reduced modulo 60 like the smaller units.
		int nHour = ((nTotalSec / 60) / 60) % 60;
		
		if( nHour > 0 )
		{
			strTime = String.format("%02d:%02d:%02d", nHour, nMin, nSec);
		}
		else if( nMin > 0 )
		{
			strTime = String.format("%02d:%02d", nMin, nSec);
		}
		else {
			strTime = String.format("00:%02d", nSec);
		}
		
		return strTime;
	}

@TargetApi(Build.VERSION_CODES.M)
@Override
public void onRequestPermissionsResult(int requestCode,    String[] permissions, int[] grantResults) {
	  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  
	  boolean bPermissionSave = false;
	  boolean bPermissionRecode = false;
	  switch (requestCode){		  
		  case PERMISSION_REQUEST_CODE_AUDIO:
			  
			  
			  // A single result means only one permission was asked, since askPermission held only
			  // denied ones; the other is taken as already granted.
			  if( grantResults.length == 1 )			  
			  {
				  	if( permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )			  
					  {
						  //권한을 받음.
						  if(grantResults[0] == PackageManager.PERMISSION_GRANTED)					
						  {
							  bPermissionSave = true;
							  bPermissionRecode = true;						 
						  }
						  else
						  {
							  bPermissionSave = false;
							  bPermissionRecode = true;							
						  }	
						  
					  }				
					  else if( permissions[0].equals(Manifest.permission.RECORD_AUDIO) )
					  {
						  if(grantResults[0] == PackageManager.PERMISSION_GRANTED)					
						  {
							  bPermissionSave = true;
							  bPermissionRecode = true;
							 
						  }
						  else
						  {
							  bPermissionSave = true;
							  bPermissionRecode = false;
						  }					  
					  }					  			  				 				 		
			  }
			  else
			  {
				  // With both asked, each flag turns true only if its own permission was granted.
				  for( int i=0; i < grantResults.length; i++ )
				  {
					  if( permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
					  {	  
						  if(grantResults[i] == PackageManager.PERMISSION_GRANTED)					
						  {
							  bPermissionSave = true;							 
						  }						  
					  }		
					  
					  if( permissions[i].equals(Manifest.permission.RECORD_AUDIO) )
					  {
						  if(grantResults[i] == PackageManager.PERMISSION_GRANTED)					
						  {
							  bPermissionRecode = true;							 
						  }							 
					  }
				  }
			  }
			  
			  
			  
			  // When both are granted nothing else happens; the user presses record again, and
			  // checkPermission then passes.
			  if( bPermissionSave && bPermissionRecode )
			  {
				  
			  }
			  else if( !bPermissionSave && !bPermissionRecode )
			  {
				  // Any denial starts the first-stage popup naming what is missing.
				  showPermissionPopup(CHECK_1ST, "BOTH");
			  }
			  else if( !bPermissionSave )
			  {
				  showPermissionPopup(CHECK_1ST, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			  }
			  else if( !bPermissionRecode )
			  {
				  showPermissionPopup(CHECK_1ST, Manifest.permission.RECORD_AUDIO);				  
			  }
			  	
		  break;	  
	  }
}

/**
 * nType CHECK_1ST explains the need and asks again; CHECK_2ND sends the user to the app settings.
 * nPermissionType records which permission is missing: 1 microphone, 2 storage, 3 both.
 */
public void showPermissionPopup(int nType, String strPer)
{
	String strPermission = "";
	
	// Dismisses any open permission dialog and clears its guard so the new one can be shown.
	if( alert != null )
	{
		bShowPermissionPopup = false;
		alert.dismiss();
		alert = null;
	}
	
	if( strPer.equals(Manifest.permission.RECORD_AUDIO))
	{
		strPermission = "[마이크]";
		nPermissionType = 1;
	}
	else if( strPer.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
	{
		strPermission = "[저장]";
		nPermissionType = 2;
	}
	else if( strPer.equals("BOTH"))
	{
		strPermission = "[저장],[마이크]";
		nPermissionType = 3;
	}
	
	String strCont = "";
	
	if( nType == CHECK_1ST )
	{
		strCont = "EBSi플래너를 이용하려면 %s 접근 권한이 필요합니다.";	
		
		// Calls the four-argument showAlertDialog overload, which uses bShowPermissionPopup, not
		// bShowPopup.
		showAlertDialog(nType, String.format(strCont, strPermission), "확인", nPermissionType);
	}
	else if( nType == CHECK_2ND )
	{
		strCont = "접근 권한이 없어 해당 기능을 사용할 수 없습니다.\n권한을 허용하려면 설정을 눌러 주세요.\n 필요 권한 : %s ";
		
		showAlertDialog(CHECK_2ND, String.format(strCont, strPermission), "설정", nPermissionType);
	}
		
}

@SuppressLint("NewApi") 
public void showAlertDialog(final int iPopupType, String strMessage, String strBtn, final int nPermissionType) {
	if (!bShowPermissionPopup) {
		bShowPermissionPopup = true;
		try {
			if( alertBuilder == null )
				alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setMessage(strMessage).
				setPositiveButton(strBtn,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if( iPopupType == CHECK_1ST)
					{										
						// Asks again for the permissions left in askPermission by the last
						// checkPermission call.
						requestPermissions(askPermission, PERMISSION_REQUEST_CODE_AUDIO);	
					}
					else if( iPopupType == CHECK_2ND)
					{					
						try {   					
							// Opens this app's details page in system settings; the package URI
							// selects the app.
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
							.setData(Uri.parse("package:" + getPackageName()));
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PERMISSION_SETTING);   							
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							// Falls back to the general application list if the details screen
							// cannot be opened.
							Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);							
							startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PERMISSION_SETTING);   							
						}							
					}
					
					bShowPermissionPopup= false;
				}
				
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {														
							// Refusing the first stage escalates to the settings stage for the
							// same permission, using the type recorded by showPermissionPopup.
							if( iPopupType == CHECK_1ST)
							{								
								if( nPermissionType == 1 )
								{
									showPermissionPopup(CHECK_2ND, Manifest.permission.RECORD_AUDIO);
								}
								else if( nPermissionType == 2 )
								{
									showPermissionPopup(CHECK_2ND, Manifest.permission.WRITE_EXTERNAL_STORAGE);
								}
								else if( nPermissionType == 3 )
								{
									showPermissionPopup(CHECK_2ND, "BOTH");
								}
							}
							else if( iPopupType == CHECK_2ND)
							{
								bShowPermissionPopup= false;
								alert.dismiss();
							}
						}
					});
				
				alert = alertBuilder.create();
				alert.show();				
		} catch (Exception e) {
			bShowPermissionPopup = false;
		}
	}
}


}
