/*
 * Sorts current connectivity into one of four labels, "3G", "WIFI", "4G" or "OUTNETWORK". The
 * result is also kept in the static network_status field.
 */
package kr.co.selrifen.hybrid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network_status {
	public static String network_status;
	
	public static String NetWork(Context context) 
	{
		try{
		String mobile = "3G";
		String wifi = "WIFI";
		String wimax ="4G";
		String outnetwork ="OUTNETWORK";
		ConnectivityManager connMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
		NetworkInfo pMobile = connMg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo pWifi = connMg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo pWimax = connMg.getNetworkInfo(ConnectivityManager.TYPE_WIMAX); 
		
		// The order of the checks sets priority: with mobile and Wi-Fi both up, the result is
		// "3G". isConnectedOrConnecting also counts a link that is still coming up.
		if (pMobile != null && pMobile.isConnectedOrConnecting()) {
			network_status = mobile;
		} else if (pWifi != null && pWifi.isConnectedOrConnecting()) {
			network_status = wifi;
		} else if (pWimax != null && pWimax.isConnectedOrConnecting()) {
			network_status = wimax;
		} else {
			network_status = outnetwork;
		}

		return network_status;
		}catch (NullPointerException e) {
			return null;
		}
	}
}
