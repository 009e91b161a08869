/*
 * Formats second counts as clock text and reads the current time from a public NTP server, using
 * the device clock when the query fails. Both time methods query the same host with a five-second
 * timeout and close the client in finally.
 */
package kr.co.selrifen.hybrid;

import android.text.format.DateFormat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class Utils {

	/**
	 * Example: 3725 gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, so
	 * "1:02:05". Hours are not wrapped at 24.
	 */
	public static String durationInSecondsToString(int sec) {
        int hours = sec / 3600;
        int minutes = sec / 60 - hours * 60;
        int seconds = sec - hours * 3600 - minutes * 60;

        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

	public static final String TIME_SERVER = "time-a.nist.gov";

	public static String getCurrentNetworkTime() {
        String sreturnTime = "";

        NTPUDPClient timeClient = new NTPUDPClient();

        try {
               timeClient.setDefaultTimeout(5000);
               InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
               // The device time is formatted before the query, so a later failure still returns
               // it as yyyyMMddHHmm.
               sreturnTime = DateFormat.format("yyyyMMddHHmm", new java.sql.Date(System.currentTimeMillis())).toString();
               TimeInfo timeInfo = timeClient.getTime(inetAddress);
               long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();

               // Only a positive server timestamp replaces the device time.
               if(returnTime > 0) {
                      sreturnTime = DateFormat.format("yyyyMMddHHmm", new java.sql.Date(returnTime)).toString();
               }



        } catch (UnknownHostException e) {
               e.printStackTrace();
        } catch (IOException e) {
        } catch (Exception e) {
		} finally {
               timeClient.close();
		}

        return sreturnTime;
	}

	/**
	 * Returns epoch milliseconds from the server, or the device clock if the lookup fails or the
	 * server value is negative.
	 */
	public static long getlCurrentNetworkTime() {
        long returnTime = System.currentTimeMillis();
        NTPUDPClient timeClient = new NTPUDPClient();

        try {
               timeClient.setDefaultTimeout(5000);
               InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
               TimeInfo timeInfo = timeClient.getTime(inetAddress);
               returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
               if(returnTime < 0) {
                      returnTime = System.currentTimeMillis();
               }



        } catch (UnknownHostException e) {
               e.printStackTrace();
        } catch (IOException e) {
        } catch (Exception e) {
		} finally {
               timeClient.close();
		}

        return returnTime;
	}
}
