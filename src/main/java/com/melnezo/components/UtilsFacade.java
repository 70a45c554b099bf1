/*
 * Static helpers that bridge to analytics, device identifiers and APK updates. Event logging goes
 * to Apsalar, with an optional JSON attribute string, and crash capture goes to Flurry.
 * downloadApk uses the system DownloadManager when its Downloads UI is installed and launches the
 * package installer when that download completes; otherwise it hands the URL to DownloadApk. The
 * identifier getters read the Android ID, the Wi-Fi MAC address and the telephony device id.
 */
package com.melnezo.components;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.apsalar.sdk.Apsalar;
import com.melnezo.utils.DownloadApk;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsFacade {
	private Context context;

	public UtilsFacade(Activity context) {
		this.context = context;
	}

	public static void startSession(Activity activity, String id, String key) {
		Apsalar.startSession(activity, id, key);
	}

	public static void enableFlurryCrash() {
		System.out.println("FlurryAgent.setCaptureUncaughtExceptions(true);");
		FlurryAgent.setCaptureUncaughtExceptions(true);
	}

	public static void logEvent(String eventName) {
		Apsalar.event(eventName);
	}

	/**
	 * The attributes must form a JSON object string; if parsing fails, the event is still logged
	 * without attributes.
	 */
	public static void logEvent(String eventName, String attr) {
		try {
			JSONObject obj = new JSONObject(attr);
			Apsalar.event(eventName, obj);
		} catch (JSONException e) {
			e.printStackTrace();
			Apsalar.event(eventName);
		}
	}

	public static void downloadApk(Activity activity, String url, String title, String description) {
		if (UtilsFacade.isDownloadManagerAvailable(activity)) {
			System.out.println("USING DOWNLOADMANAGER TO DOWNLOAD APK");
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setDescription(description);
			request.setTitle(title);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// The timestamp keeps each download's file name distinct, and the receiver reuses the
			// same name to find the file.
			final String apkName = "mwb2_update_" + System.currentTimeMillis() + ".apk";
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			// The id returned by enqueue lets the receiver ignore completion broadcasts for other
			// downloads.
			final long downloadId = downloadManager.enqueue(request);

			activity.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// Other downloads carry other ids and are skipped, so the receiver stays
					// registered until its own download completes.
					if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
						return;
					}
					// Unregistered before the installer is launched, so it acts only once.
					context.unregisterReceiver(this);
					Intent i = new Intent(Intent.ACTION_VIEW);
					File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					i.setDataAndType(Uri.fromFile(new File(base, apkName)), "application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		} else {
			DownloadApk da = new DownloadApk();
			da.setContext(activity.getApplicationContext());
			da.execute(url);
		}
	}

	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			// Checks whether the Downloads list activity resolves; below Gingerbread, or on any
			// exception, the answer is false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName("com.android.providers.downloads.ui",
						"com.android.providers.downloads.ui.DownloadList");
				List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				return list.size() > 0;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static String getCarrierInfo(Activity activity) {
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	public static String getAndroidUDID(Activity activity) {
		String udid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// This exact value is treated as no usable ID, so null is returned for it.
		if (ANDROID_DEFAULT_UUID.equals(udid)) {
			return null;
		}
		return udid;
	}

	public static String getAndroidMACAddress(Activity activity) {
		WifiManager man = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Returns null only when there is no Wi-Fi service; otherwise it returns whatever address
		// getConnectionInfo reports.
		if (man != null) {
			WifiInfo inf = man.getConnectionInfo();
			return inf.getMacAddress();
		}
		return null;
	}

	public static String getAndroidIMEISerialID(Activity activity) {
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String udid = manager.getDeviceId();
		// Falls back to the build serial when telephony gives no device id.
		if (udid == null) {
			udid = Build.SERIAL;
		}
		return udid;
	}

	private static String ANDROID_DEFAULT_UUID = "9774d56d682e549c";

	public static void applicationDidBecomeActive(Activity activity) {
	}

	public static void applicationWillResignActive(Activity activity) {
	}
}
