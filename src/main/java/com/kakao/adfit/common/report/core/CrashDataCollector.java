/*
 * Builds the key/value record sent for a crash. The setters store the service name, the current
 * WebView URL and the custom data. createCrashData reads these fields when it runs, so a value set
 * later only affects later reports. createCrashData returns null when the trace lacks the
 * library's package. Otherwise it fills a d with fields from the throwable, the build, the device
 * state and the stored values. getHost and getKey work out the host and the error kind from the
 * stored URL and the trace.
 */
package com.kakao.adfit.common.report.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.kakao.adfit.common.report.MobileReport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 크래시 정보를 만드는데 필요한 데이터를 수집하여 {@link d} 객체로 제공하는 클래스.
 *
 */
public class CrashDataCollector {

	/**
	 * Every system query uses this context. createCrashData calls methods on it directly, so a
	 * null context ends that record after its first fields; getNetwork checks it for null itself.
	 */
	private final Context context;
	/**
	 * Reported as the app start date. A null value throws inside createCrashData and cuts the
	 * record short at that field.
	 */
	private final Time appStartTime;

	/**
	 * Null means there is no WebView URL: no host or referer is added, and getKey never picks the
	 * WebView key.
	 */
	private String webViewUrl = null;
	private String service = null;
	/**
	 * Kept by reference and converted to JSON only when a report is built, so later changes to the
	 * map appear in later reports.
	 */
	private Map<String, String> customData = null;

	public CrashDataCollector(Context context, Time time) {
		this.context = context;
		this.appStartTime = time;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	public void setWebViewUrl(String url) {
		this.webViewUrl = url;
	}

	public void setCustomData(Map<String, String> data) {
		customData = data;
	}

	/**
	 * Returns null only when t is non-null and its printed trace lacks the library package. With t
	 * null, the throwable fields are skipped and a record with only device data is returned. An
	 * exception partway through is logged, and the fields gathered up to that point are returned.
	 */
	public d createCrashData(Throwable t) {

		d data = new d();

		try {
			
			// Required public android report fields
			data.put(o.SERVICE, service);
			data.put(o.__REPORT_LIB_VERSION, MobileReport.getInstance().getVersion());
			data.put(o.__OS, "android");

			if (t != null) {
				String stack = getStackTrace(t);
				// The printed trace of t and its causes must mention the library's own package
				// prefix; crashes from elsewhere in the host app give null.
				if (stack == null || stack.indexOf("com.kakao.adfit") == -1) {
					return null;
				}
				String key = getKey(t);
				data.put(o.KEY, key);
				
				String host = getHost();
				// getHost returns "" without a URL and null for a malformed one; both skip host and
				// referer.
				if (!TextUtils.isEmpty(host)) {
					data.put(o.HOST, host);
					data.put(o.REFERER, webViewUrl);
				}
				
				data.put(o.__STACK_TRACE, getStackTrace(t));
			}
			
			// A null or empty map adds nothing. Otherwise the map becomes one JSON string, so
			// {Type=Banner} gives {"Type":"Banner"}.
			if (customData != null && customData.size() > 0) {
				JSONObject customJson = new JSONObject(customData);
				data.put(o.__USER_CUSTOM_DATA, customJson.toString());
			}

			// Installation Dependent
			data.put(o.__PACKAGE_NAME, "com.kakao.adfit.ads");
			// The time passed to the constructor is reported as the app start date.
			data.put(o.__APP_START_DATE, appStartTime.format3339(false));
			data.put(o.__PHONE_MODEL_ID, Build.MODEL);
			data.put(o.__BRAND, Build.BRAND);
			data.put(o.__SDK_VERSION, Build.VERSION.RELEASE);
			data.put(o.__CPU_ABI, Build.CPU_ABI);
			// CPU_ABI2 exists only from API level 8, so older devices leave this field out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				data.put(o.__CPU_ABI2, Build.CPU_ABI2);
			}
			data.put(o.__DISPLAY, Build.DISPLAY);
			// Any orientation other than portrait, including undefined, is reported as Landscape.
			if (context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				data.put(o.__UI_ORIENTATION, "Portrait");
			} else {
				data.put(o.__UI_ORIENTATION, "Landscape");
			}

			// Run Time Dependent
			data.put(o.__FREE_RAM_PERCENT, String.format("%.1f%%", m.b(context)));
			data.put(o.__FREE_RAM_SIZE, String.format("%.1f MB", m.a(context)));
			data.put(o.__TOTAL_RAM_SIZE, String.format("%.1f MB", m.a()));
			data.put(o.__FREE_SPACE_PERCENT, String.format("%.1f%%", k.c()));
			data.put(o.__FREE_SPACE_SIZE, String.format("%.1f GB", k.a()));
			data.put(o.__TOTAL_SPACE_SIZE, String.format("%.1f GB", k.b()));
			
			// Creation Time
			Time crashTime = new Time();
			crashTime.setToNow();
			data.put(o.__APP_CRASH_DATE, crashTime.format3339(false));
			
			data.put(o.__INSTALLATION_ID, i.a(context));
			data.put(o.__DEVICE_FEATURES, h.a(context));
			data.put(o.__ENVIRONMENT, n.a(Environment.class));
			data.put(o.__APP_VERSION_NAME, "3.0.8");
			data.put(o.__NETWORK, getNetwork());
			data.put(o.__APP_VERSION_CODE, "1");
			
			// Battery Level
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// The intent comes from registerReceiver with a null receiver, which returns the last
			// sticky battery broadcast without registering anything.
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// A missing level or scale gives N/A. Otherwise, level 45 of scale 100 gives 45.0%.
			if (level == -1 || scale == -1) {
				data.put(o.__BATTERY_STATUS, "N/A");
			}
			else {
				data.put(o.__BATTERY_STATUS, String.format("%.1f%%", ((float) level / (float) scale) * 100.0f));
			}
			
			// Check plugged in
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Reads the same sticky broadcast again, this time for the plug state.
			int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			// Only AC and USB count as plugged in; any other plug type, and the -1 default,
			// reports No.
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				data.put(o.__PLUGGED_IN, "Yes");
			} else {
				data.put(o.__PLUGGED_IN, "No");
			}

			// Debugger attached
			if (Debug.isDebuggerConnected()) {
				data.put(o.__DEBUGGER_ATTACHED, "Yes");
			}
			else {
				data.put(o.__DEBUGGER_ATTACHED, "No");
			}
			
			// Locale
			data.put(o.__REPORT_LOCALE, context.getApplicationContext().getResources().getConfiguration().locale.getDisplayName());
			
			// Time zone
			data.put(o.__TIME_ZONE, TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName());

			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			data.put(o.__SCREEN_WIDTH, Integer.toString(dm.widthPixels));
			data.put(o.__SCREEN_HEIGHT, Integer.toString(dm.heightPixels));
	
			// Brightness is read from the system settings, with -1 when absent. It is divided by
			// 256, so the setting 255 prints 99.6% and a missing value prints -0.4%.
			int sbl = android.provider.Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, -1);
			data.put(o.__SCREEN_BRIGHTNESS, String.format("%.1f%%", (float) ((sbl / 256.0) * 100.0)));

			// Uptime
			long msec = SystemClock.elapsedRealtime();
			// Time since boot is split into days, hours and minutes, and the day count wraps every
			// 365 days. For example, 90,061,000 ms prints 01 days 01:01.
			long min = msec / (1000 * 60) % 60;
			long hour = msec / (1000 * 60 * 60) % 24;
			long day = msec / (1000 * 60 * 60 * 24) % 365;
			data.put(o.__UPTIME, String.format("%02d days %02d:%02d", day, hour, min));
			
			// Currency
			Currency currency = NumberFormat.getCurrencyInstance().getCurrency();
			data.put(o.__CURRENCY, currency.getSymbol());
			
			// Proximity
			SensorManager mgrSensor = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			if (mgrSensor.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
				data.put(o.__PROXIMITY_SENSOR_ENABLED, "Yes");
			}
			else {
				data.put(o.__PROXIMITY_SENSOR_ENABLED, "No");
			}
			
			data.put(o.__CUSTOM_LOG_DATA, g.b());
			
			// Service Dependent
			data.put(o.ADFIT_PACKAGE_NAME, context.getPackageName());
			String version = e.a(context);
			// A null version from e.a is reported as "not set".
			data.put(o.ADFIT_APP_VERSION_NAME, version == null ? "not set" : version);
								
		} catch (Throwable error) {
			Log.e("MobileReportLib", "[createCrashData] " + error.getMessage());
		}

		return data;
	}

	/**
	 * Any connected network whose type name is not exactly MOBILE is reported as wifi. No active
	 * connection gives the last message.
	 */
	private String getNetwork() {
		if (context == null) {
			return "Context was not given";
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return "Couldn't get the connection manager";
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			String typeName = activeNetwork.getTypeName();
			if (typeName.equals("MOBILE")) {
				return "mobile";
			}
			else {
				return "wifi";
			}
		}
		return "No network activated";
	}
	
	/**
	 * URL parsing needs a protocol that java.net.URL knows, so an unknown scheme counts as
	 * malformed. A URL without a host part also gives "".
	 */
	private String getHost() {
		if (webViewUrl == null) {
			return "";
		}
		String host = null;
		try {
			host = new URL(webViewUrl).getHost();
		}
		catch (MalformedURLException e) {
			Log.d("MobileReportLib", "[getHost] " + e.getLocalizedMessage());
		}
		return host;
	}
	
	/**
	 * The WebView key is chosen only when a URL is set and some frame in t's own stack has a class
	 * name containing webkit or webview, in any case. Frames of causes are not checked. Otherwise
	 * the key follows t's own type, so a NullPointerException wrapped as a cause still gives the
	 * general key.
	 */
	private String getKey(Throwable t) {
		String key = null;
		if (webViewUrl != null) {
			StackTraceElement[] stack = t.getStackTrace();
			for (StackTraceElement item : stack) {
				if (item.getClassName().toLowerCase().contains("webkit") 
						|| item.getClassName().toLowerCase().contains("webview")) {
					key = "AND_JAVA_WEBVIEW_ERROR";
					break;
				}
			}
		}
		if (key == null) {
			if (t instanceof NullPointerException)
				key = "AND_JAVA_NULL_POINTER_ACCESS";
			else if (t instanceof OutOfMemoryError)
				key = "AND_JAVA_OUT_OF_MEMORY";
			else
				key = "AND_JAVA_GENERAL_ERROR";
		}
		return key;
	}
	
	/**
	 * Skips null and empty entries and ends each kept entry with a newline, so {"a", "", "b"}
	 * gives "a\nb\n".
	 */
	public String joinLines(String[] ary) {
		
		StringWriter writer = new StringWriter();
		
		for (String line : ary) {
			if (!TextUtils.isEmpty(line)) {
				writer.write(line);
				writer.append('\n');
			}
		}
		
		return writer.toString();
	}
	
	/**
	 * Prints the full trace of throwable, then separately the trace of each cause down the chain.
	 * createCrashData uses the result both for the package check and as the reported trace.
	 */
	private static String getStackTrace(Throwable throwable) {
		
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		Throwable cause = throwable;

		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();

		return result.toString();
	}

	public String getAppVersionName() {
		return e.a(context);
	}

	public String getAppVersionCode() {
		return String.format("%d", e.b(context));
	}

	public String getInstallationId() {
		return i.a(context);
	}
	
	public String getTimeZone() {
		return TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName();
	}
}
