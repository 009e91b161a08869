/*
 * A lazily created shared instance holds the current on-air record. init drops that instance, so
 * the next getInstance builds a fresh one whose record is null.
 */
package kr.co.selrifen.hybrid.util;

public class DataManager {
	private static DataManager _instance = null;
	
	/** 인스턴스 생성 */
	public static DataManager getInstance() {
		if(_instance == null) {
			_instance = new DataManager();
		}
		return _instance;
	}
	
	/*** 현재 인스턴스 삭제 */
	public void init() {
		// References already handed out keep their old object and record; only later getInstance
		// calls see the new, empty instance.
		_instance = null;
	}
	
	
	private t_onair_data  currentOnairInfo = null;
	
	
	public t_onair_data getCurrentOnairInfo() {
  		return currentOnairInfo;
  	}

  	public void setCurrentOnairInfo(t_onair_data currentOnairInfo) {
  		this.currentOnairInfo = currentOnairInfo;
  	}
}
