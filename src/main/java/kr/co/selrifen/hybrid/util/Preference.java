/*
 * Wraps SharedPreferences with string and boolean getters and setters plus a fixed recode_pop
 * flag, all kept in the private PREF_DB file. The first-intro flag is kept in the app's default
 * preferences instead, so the two groups live in separate stores. Every call reopens its store,
 * and every write uses commit, which is synchronous.
 */
package kr.co.selrifen.hybrid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {
	
	public final static String TODAY="today";
	public final static String CAMERA="camera";
	/**
	 * Static, so constructing any Preference replaces the context used by all instances.
	 */
	private static Context mContext = null;
	private SharedPreferences pref = null;
	private final String PREF_DB = "EBSi";

	public Preference(Context context) {
		mContext = context;
		
	}
	public void String_type(String key, String value){
		pref = mContext.getSharedPreferences(PREF_DB, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
	}
	/**
	 * Returns the stored string, or Value when the key is absent. An exception while reading, such
	 * as the key holding a non-string, also yields Value.
	 */
	public String get_String_type(String key,String Value){
		pref = mContext.getSharedPreferences(PREF_DB, Context.MODE_PRIVATE);
		try {
			Value = pref.getString(key,Value);
		} catch (Exception e) {
		}
		return Value;
	}
	public void Boolean_Type(String key, Boolean value){
		pref = mContext.getSharedPreferences(PREF_DB, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
	}
	public boolean get_Boolean_Type(String key,Boolean Value){
		pref = mContext.getSharedPreferences(PREF_DB, Context.MODE_PRIVATE);
		// toggle starts as the default, so a read that throws still returns the caller's default.
		boolean toggle = Value;
		try {
			toggle = pref.getBoolean(key,Value);
		} catch (Exception e) {
		}
		return toggle;
	}
	
	public void setRecoderAlertPopup(boolean value) {
		pref = mContext.getSharedPreferences(PREF_DB, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("recode_pop", value);
        edit.commit();
	}
	
	public boolean getRecoderAlertPopup() {
		pref = mContext.getSharedPreferences(PREF_DB, Context.MODE_PRIVATE);
		boolean toggle = false;
		try {
			toggle = pref.getBoolean("recode_pop",false);
		} catch (Exception e) {
		}
		return toggle;
	}

	
	
	
	// 인트로 첫 실행 여부(bFirstIntro) 저장
	public boolean setFirstIntro( Context mContext, boolean bFirst )
	{
		// Uses the mContext parameter, which hides the static field, and the default preferences
		// file rather than PREF_DB.
		pref = PreferenceManager.getDefaultSharedPreferences( mContext );
		
		if( pref == null ) {
			return false;
		}
		
		// 1. 수정을 위해 Editor를 얻습니다.
		SharedPreferences.Editor edit = pref.edit();
		
		// 2. 새로운 값으로 업데이트 합니다.
		edit.putBoolean( "bFirstIntro", bFirst );
		
		// 3. 저장
		edit.commit();
		
		return true;		
	}

	public boolean getFirstIntro( Context mContext )
	{
		pref = PreferenceManager.getDefaultSharedPreferences( mContext );
		
		// Defaults to true, so when nothing is stored this reads as a first intro until
		// setFirstIntro stores false.
		return pref.getBoolean("bFirstIntro", true);		
	}	

	
}
