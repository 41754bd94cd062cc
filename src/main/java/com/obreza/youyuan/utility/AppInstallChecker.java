/*
 * Static helpers with no state of their own, used across screens. The two party-time formatters
 * share formatSpan and fall back to the raw texts. The check-in test reads the same metre or km
 * text that the party list builds. Both bitmap helpers write JPEG at quality 90.
 */
package com.obreza.youyuan.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers: text checks, time and distance display, bitmaps as JPEG, SMS.
 */
public final class AppInstallChecker {

	/** Parties within this many metres of the device can be checked in. */
	static final int CHECKIN_RANGE = 1000;

	private AppInstallChecker() {}

	/** Tells whether a login name is an e-mail address: it holds an "@" after its first character. */
	public static boolean isEmail(String text) {
		// For example, "a@b" gives true, "@b" gives false because the index is 0, and a text
		// without "@" gives -1, so false.
		return text.indexOf('@') > 0;
	}

	public static boolean isValidEmail(String text) {
		return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** An 11-digit mobile number, e.g. "13800138000". */
	public static boolean isTelephone(String text) {
		// A whole-text match, so spaces or a leading plus sign make the number fail.
		return text.matches("1\\d{10}");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Used only to learn whether the package exists; flags 0 ask for no extra details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shows the span of two "yyyy-MM-dd H:m:s" texts (hours and minutes may be unpadded) with the
	 * given date pattern; the end's date is left out when both fall on the same day, e.g.
	 * "2013-05-01 09:05 - 18:30". Texts that do not parse, or are missing, are shown as they are.
	 */
	private static String formatSpan(String begin, String end, String datePattern) {
		// Built on every call because SimpleDateFormat keeps parse state and is not thread-safe.
		// The single-letter H, m and s fields also accept two-digit values.
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		try {
			Date b = in.parse(begin), e = in.parse(end);
			SimpleDateFormat date = new SimpleDateFormat(datePattern);
			SimpleDateFormat time = new SimpleDateFormat("HH:mm");
			String bDate = date.format(b), eDate = date.format(e);
			return bDate + " " + time.format(b) + " - "
					+ (bDate.equals(eDate) ? "" : eDate + " ") + time.format(e);
		} catch (ParseException | NullPointerException ex) {
			return begin + " - " + end;
		}
	}

	/** The full span for the party screen and notifications, e.g. "2013-05-01 09:05 - 18:30". */
	public static String formatTimeRange(String begin, String end) {
		return formatSpan(begin, end, "yyyy-MM-dd");
	}

	/** The short span of a party list row, e.g. "05-01 09:05 - 05-02 01:00". */
	public static String formatPartyTime(String begin, String end) {
		return formatSpan(begin, end, "MM-dd");
	}

	/** A comment's "yyyy-MM-dd H:m:s" creation time as "yyyy-MM-dd HH:mm". */
	public static String formatTime(String createTime) {
		try {
			// Drops the seconds and pads the fields; for example, hour 9, minute 5 and second 0
			// show as "09:05".
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat(
					"yyyy-MM-dd H:m:s").parse(createTime));
		} catch (ParseException e) {
			return createTime;
		}
	}

	/** Metres between two points, rounded. */
	public static int distanceBetween(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		// Location.distanceBetween writes the distance in metres into results[0].
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		// Rounds half up, so 12.5 metres gives 13.
		return Math.round(results[0]);
	}

	/**
	 * The party list shows a distance as metres up to 1000 ("850m", or bare digits) and as "km"
	 * beyond; only a metre text within CHECKIN_RANGE counts. Null or "" (no location) is out of
	 * range.
	 */
	public static boolean isWithinCheckinRange(String distance) {
		if (distance == null || !distance.matches("\\d+m?")) {
			return false;
		}
		// The pattern has already ensured digits with at most a trailing "m". So "850m" gives 850
		// and true, "1000" gives true, "1001m" gives false, and "1km" never reaches this line.
		return Integer.parseInt(distance.replace("m", "")) <= CHECKIN_RANGE;
	}

	/** Base64 of the bitmap as a JPEG, the "bitmap" form field. */
	public static String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A new file in the app's folder for the camera to write a photo to. */
	public static File createImageFile() {
		// Only the folder is made. The returned file is just a name, and nothing is written until
		// the camera saves to it.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/YouYuan/");
		dir.mkdirs();
		// Named by the current millisecond, so calls made a millisecond or more apart get
		// different names.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** Sends the text to the number, divided into several messages when it is long. */
	public static void sendSms(String number, String text) {
		SmsManager smsManager = SmsManager.getDefault();
		// The two null intents mean no callback is made on sending or on delivery.
		smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
	}
}
