/*
 * Stateless network, Wi-Fi and file-type helpers, with two date helpers. Each Wi-Fi method fetches
 * WifiManager or ConnectivityManager from the given context on every call. scanOurWifiAP filters
 * scan results through isOurWifi, while connectNetwork and getOurWifiConfig build WPA-PSK
 * configurations for such an access point. The only shared state is sWifiCallback, which
 * SetWifiNetworkType keeps so a later call can unregister the previous network request before
 * filing a new one.
 */
package com.zensarix.recoder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zensarix.recoder.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NetUtitls {

	/**
	 * False for a null root or empty path; otherwise path is resolved relative to root.
	 */
	public static boolean isFileExist(File root, String path){
		if(root == null || TextUtils.isEmpty(path)){
			return false;
		}
		return new File(root,path).exists();
	}
	
	/**
	 * Takes the extension from the URL and asks MimeTypeMap for its type, so photo.jpg gives
	 * image/jpeg; null for empty input or an unknown extension.
	 */
	public static String getMiniType(String url) {
		if (!TextUtils.isEmpty(url)) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return null;
	}

	/**
	 * Subtracts from the day of month and lets the lenient Calendar roll over, so on March 2 with
	 * days 5 it lands on February 25 (26 in a leap year) at the current time of day.
	 */
	public static long getTimeBefore(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days);
		return calendar.getTimeInMillis();
	}

	/**
	 * Same roll-over as getTimeBefore in the other direction; a negative days value moves back
	 * instead.
	 */
	public static long getTimeAfter(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days);
		return calendar.getTimeInMillis();
	}

	public static boolean wifiIsOpened(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * WifiInfo.getSSID wraps the name in double quotes when it decodes as UTF-8, so comparisons
	 * must allow for them; null only when no connection info is available.
	 */
	public static String getSSID(Context context) {
		WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifimanage.getConnectionInfo();
		if (info != null) {
			return info.getSSID();
		} else {
			return null;
		}
	}

	public static String getWifiGateWayAddress(Context context) {
		WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
		if (dhcpInfo != null) {
			// gateway is stored with the first octet in the lowest byte
			return ((dhcpInfo.gateway & 0xFF) + "." + (dhcpInfo.gateway >> 8 & 0xFF) + "."
					+ (dhcpInfo.gateway >> 16 & 0xFF) + "." + (dhcpInfo.gateway >> 24 & 0xFF));
		} else {
			return null;
		}
	}

	/**
	 * Adds a new saved network on every call, never reusing an earlier entry, then enables it with
	 * disableOthers true; addNetwork returns -1 on failure, which enableNetwork rejects, so the
	 * result is then false.
	 */
	public static boolean connectNetwork(Context context , String SSID){
		WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.SSID = "\"" + SSID + "\"";
		configuration.preSharedKey = "\"" + "1234567890" + "\"";   
        configuration.hiddenSSID = true;   
        configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); 
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);   
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);  
        configuration.status = WifiConfiguration.Status.ENABLED;
        int netId = wifimanage.addNetwork(configuration);
        return wifimanage.enableNetwork(netId, true);
	}
	
	/**
	 * Drops the current Wi-Fi association; saved network entries stay in place.
	 */
	public static void disconnectNetwork(Context context){
		WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifimanage.disconnect();
	}
	
	/**
	 * Lowercases first so the extension check ignores case, e.g. PHOTO.JPG passes.
	 */
	public static boolean isSupportImageThumbnails(String fileName){
		String lower = fileName.toLowerCase(Locale.CHINA);
		return (lower.endsWith(".png") 
		|| lower.endsWith(".jpg")
		|| lower.endsWith(".jpeg")
		|| lower.endsWith(".bmp")
		|| lower.endsWith(".gif"));
	}

	public static boolean isSupportVideoThumbnails(String filePath) {
		String lower = filePath.toLowerCase(Locale.CHINA);
		return (lower.endsWith(".3gp") 
				|| lower.endsWith(".mp4"));
	}
	
		/**
		 * WifiConfiguration expects plain SSIDs and passphrases wrapped in double quotes.
		 */
		static String convertToQuotedString(String string) {
			  return "\"" + string + "\"";
		}
		/**
		 * nwID -1 describes a new network by SSID; any other value targets an existing saved
		 * network by id and leaves SSID unset. Only key management and the preshared key are
		 * filled in, and the config is not applied here.
		 */
		public static WifiConfiguration getOurWifiConfig( String ssid , int nwID) {
			WifiConfiguration config = new WifiConfiguration();
			 if (nwID == -1) { 
				 config.SSID = convertToQuotedString(ssid);
			 }
			 else 
			{ 
				 config.networkId = nwID;
			}

			 config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			 String preshareKey ="1234567890";
			 // a 64 hex digit key is used raw, a passphrase must be quoted
		     if (preshareKey.matches("[0-9A-Fa-f]{64}")) {
		    	 config.preSharedKey = preshareKey;
		     }
		     else {
		    	 config.preSharedKey = '"' + preshareKey +'"';
		     }
		    
		     return config;
		}
		
		/**
		 * Skips blank SSIDs and ad-hoc ([IBSS]) networks and keeps names isOurWifi accepts; one
		 * SSID heard from several access points is added once per result. The returned list is
		 * empty, never null, when there are no results.
		 */
		public static List<String> scanOurWifiAP(WifiManager wifiManager){
	    	List<String> ourWifiList = new ArrayList<String>();
	        List<ScanResult> listAll = wifiManager.getScanResults();
	        Log.d("NetUtitls", "results ---> " + listAll);
	        if(listAll != null){
	        for (ScanResult r : listAll) {
	            if (r.SSID == null || r.SSID.length() == 0 || r.capabilities.contains("[IBSS]")) continue;
	            if(isOurWifi(r.SSID))ourWifiList.add(r.SSID);
	        }
	        }
	        return ourWifiList;
	    }
		
		/**
		 * Case-sensitive prefix match against Config.SURVEIL_DEVICE_AP_NAME_START_WITH.
		 */
		public static boolean isOurWifi(String SSID){
	    	return SSID.startsWith(Config.SURVEIL_DEVICE_AP_NAME_START_WITH);
	    }
		
		/**
		 * Process-wide holder of the last callback passed to requestNetwork, kept so the next
		 * SetWifiNetworkType call can unregister it.
		 */
		private static ConnectivityManager.NetworkCallback sWifiCallback;

		/**
		 * Does nothing below Lollipop. M and later bind the process with bindProcessToNetwork;
		 * older releases use the static setProcessDefaultNetwork. A request from an earlier call is
		 * released first.
		 */
		public static void SetWifiNetworkType(final Context mContext)
		{
			if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP)
			{	
				final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
				if (sWifiCallback != null) {
					connectivityManager.unregisterNetworkCallback(sWifiCallback);
				}
				// route this process's traffic over Wi-Fi once it is available
				connectivityManager.requestNetwork(builder.build(),sWifiCallback = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
						{
							// All sockets the process opens afterwards go over this Wi-Fi network
							// until the process is bound elsewhere.
							connectivityManager.bindProcessToNetwork(network);
						}
						else {
							ConnectivityManager.setProcessDefaultNetwork(network);
						}
					}
				});
			}
		}
}
