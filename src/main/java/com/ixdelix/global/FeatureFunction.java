/*
 * Collects stateless static helpers used across the app: unit conversion, number and price text,
 * input checks, date parsing and formatting, file-type tests by extension, app-private folders and
 * HTTP downloads. Date text goes through parseDate, which tries DATE_PATTERNS in order, and the
 * second-based methods multiply or divide by 1000 around Date. The file helpers share appDir,
 * which places folders under the external files dir or else the internal files dir of the
 * LoveLifeApp instance. getImage and getFileFromServer both stream through the private download
 * method on the calling thread.
 */
package com.ixdelix.global;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixdelix.LoveLifeApp;
import com.ixdelix.R;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.exception.SPException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用的静态工具：尺寸换算、价格与时间的格式、输入检查、文件类型、图片与下载。
 * 服务器的时间都以秒计；名字里带 TimeStamp 的 getTimeStamp 和 getLongTime(String) 也回秒，
 * 其余取毫秒或回毫秒的在各自的说明里写明。
 */
public class FeatureFunction {

	/** 解析时间文本时依次试的格式（须整段吻合） */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
			"yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日" };

	/**
	 * Entries are lowercase and have no dot, because extension() lowercases the name and strips
	 * everything up to the last dot before isType compares.
	 */
	private static final String[] VIDEO_TYPES = { "mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv",
			"rmvb", "rm", "mpeg", "mpg", "m4v", "webm" };
	private static final String[] PIC_TYPES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] WORD_TYPES = { "doc", "docx", "wps" };
	private static final String[] EXCEL_TYPES = { "xls", "xlsx", "et", "csv" };

	private FeatureFunction() {
	}

	/************************** 尺寸 **************************/

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for positive input, e.g. 3dp
		// at density 1.5 is 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px but dividing, e.g. 100px at density 3 is 33.33 + 0.5, which
		// becomes 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/************************** 数字与价格 **************************/

	/**
	 * 价格保留两位小数，如 12.5 → "12.50"
	 */
	public static String formatPrice(double price) {
		// DecimalFormat rounds half-even by default, so 0.125 gives "0.12", while formatToNumber
		// rounds half-up.
		return new DecimalFormat("0.00").format(price);
	}

	/**
	 * 金额保留两位小数（四舍五入），如 3.456 → "3.46"
	 */
	public static String formatToNumber(BigDecimal number) {
		if (number == null) {
			return "0.00";
		}
		// toPlainString keeps large or tiny values out of exponent notation, e.g. 1E+3 prints as
		// "1000.00".
		return number.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 正整数（不含 0）
	 */
	public static boolean isPositiveNum(String str) {
		return str != null && str.matches("[1-9]\\d*");
	}

	/**
	 * 距离（米）：不到 1000 米显示 "xxm"，否则 "x.xkm"
	 */
	public static String getDistance(Double meters) {
		if (meters == null) {
			return "";
		}
		if (meters < 1000) {
			// Below 1000 the value is rounded to whole metres, e.g. 356.4 gives "356m"; from 1000
			// up it is kilometres with one decimal, e.g. 1260 gives "1.3km".
			return (int) Math.round(meters) + "m";
		}
		return new DecimalFormat("0.0").format(meters / 1000) + "km";
	}

	/**
	 * 同 getDistance，距离是文本；不是数字时原样返回
	 */
	public static String convertDistance(String meters) {
		if (TextUtils.isEmpty(meters)) {
			return "";
		}
		try {
			// Trimming lets padded text such as " 850 " parse before it goes through getDistance.
			return getDistance(Double.valueOf(meters.trim()));
		} catch (NumberFormatException e) {
			return meters;
		}
	}

	/************************** 输入检查 **************************/

	/**
	 * 11 位手机号，1 开头、第二位 3 到 9
	 */
	public static boolean isMobileNum(String mobiles) {
		// String.matches must cover the whole string, so extra characters before or after the
		// eleven digits fail.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email != null
				&& email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 手机号中间四位换成星号：13812345678 → 138****5678；不是 11 位时原样返回
	 */
	public static String getStarMobile(String mobile) {
		if (mobile == null || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * 版本号 newVersion 是否比 oldVersion 新，按点分的各段数字比较，如 "1.10" 比 "1.9" 新
	 */
	public static boolean compareVersion(String newVersion, String oldVersion) {
		if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion)) {
			return false;
		}
		// Missing trailing segments count as 0, so "1.0" against "1" finds no difference and
		// returns false.
		String[] a = newVersion.trim().split("\\.");
		String[] b = oldVersion.trim().split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			int x = i < a.length ? parseLeadingInt(a[i]) : 0;
			int y = i < b.length ? parseLeadingInt(b[i]) : 0;
			if (x != y) {
				// The first differing segment decides, e.g. "1.10" against "1.9" gives 1 = 1 and
				// then 10 > 9, so the result is true.
				return x > y;
			}
		}
		return false;
	}

	/**
	 * Reads digits only until the first non-digit, so "3beta" gives 3 and a segment starting with
	 * a letter gives 0.
	 */
	private static int parseLeadingInt(String s) {
		int v = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
			v = v * 10 + (s.charAt(i) - '0');
		}
		return v;
	}

	/************************** 请求参数 **************************/

	/**
	 * 把参数表拼成表单参数；值为空的写成 ""，图片参数（picList）不在表单里
	 */
	public static Map<String, String> spellParams(List<ParamsKey> params) {
		Map<String, String> map = new HashMap<String, String>();
		if (params == null) {
			return map;
		}
		for (ParamsKey key : params) {
			// Null entries, unnamed entries and entries carrying a picList are left out; a later
			// entry with the same name replaces an earlier one in the map.
			if (key == null || key.paramsName == null || key.picList != null) {
				continue;
			}
			map.put(key.paramsName, key.paramsValue == null ? "" : key.paramsValue);
		}
		return map;
	}

	/************************** 时间 **************************/

	/**
	 * 按 DATE_PATTERNS 依次解析，全不吻合时为 null
	 */
	private static Date parseDate(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		text = text.trim();
		for (String pattern : DATE_PATTERNS) {
			// Each pattern gets its own formatter instance; SimpleDateFormat is not thread-safe,
			// so none is shared between calls.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			// The position check rejects text that only starts with a date; with the longer
			// patterns listed first, the full form that matches wins.
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 秒 → 按 pattern 的文本
	 */
	public static String formartTime(long seconds, String pattern) {
		// Server seconds become milliseconds for Date, e.g. 1700000000 becomes 1700000000000.
		return formatDate(new Date(seconds * 1000L), pattern);
	}

	/**
	 * 秒 → "yyyy-MM-dd HH:mm"
	 */
	public static String formatLongTimeToString(long seconds) {
		return formartTime(seconds, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 秒 → "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatAllLongTimeToString(long seconds) {
		return formartTime(seconds, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 毫秒 → "yyyy-MM-dd"
	 */
	public static String getYearTime(long millis) {
		return formatDate(new Date(millis), "yyyy-MM-dd");
	}

	/**
	 * 毫秒 → "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getSecondTime(long millis) {
		return formatDate(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 毫秒 → 列表里的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"
	 */
	public static String getTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Date date = then.getTime();
		Calendar yesterday = Calendar.getInstance();
		// Yesterday is tested first by both year and day-of-year, so the last day of a year still
		// reads as yesterday on the first day of the next.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + formatDate(date, "HH:mm");
		}
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return formatDate(date, "yyyy-MM-dd");
		}
		// Within one year, a difference of 0 days means today; any other day, including a future
		// one, shows month and day.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return formatDate(date, "HH:mm");
		}
		return formatDate(date, "MM-dd HH:mm");
	}

	/**
	 * 发布了多久：刚刚、n分钟前、n小时前、n天前，30 天以上为 "yyyy-MM-dd"
	 */
	public static String calculaterReleasedTime(Context context, Date date) {
		// Elapsed whole seconds; integer division floors each unit, e.g. 5400 s gives "1小时前", and
		// a future date gives a negative value that falls into "刚刚".
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 30L * 24 * 3600) {
			return diff / (24 * 3600) + "天前";
		}
		return formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * 前一天（相对今天）按 pattern 的文本
	 */
	public static String dateTime(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so the first day of a month becomes the
		// last day of the one before.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return formatDate(calendar.getTime(), pattern);
	}

	/**
	 * 现在，"yyyy-MM-dd HH:mm"
	 */
	public static String getCurrentTimeString() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 现在，"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentYearTimeString() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 日期（年月日，时间可有可无）→ 毫秒；解析不了时为 0
	 */
	public static long getBirthdayTimeStamp(String date) {
		Date d = parseDate(date);
		return d == null ? 0 : d.getTime();
	}

	/**
	 * 时间文本 → 秒；解析不了时为 0
	 */
	public static long getTimeStamp(String time) {
		Date d = parseDate(time);
		// Dividing by 1000 drops the milliseconds, which gives the seconds the server uses.
		return d == null ? 0 : d.getTime() / 1000;
	}

	/**
	 * 时间文本 → 秒（同 getTimeStamp）
	 */
	public static long getLongTime(String time) {
		return getTimeStamp(time);
	}

	/**
	 * 按 pattern 解析 → 毫秒；解析不了时为 0
	 */
	public static long getLongTime(String time, String pattern) {
		return date2TimeStamp(time, pattern);
	}

	/**
	 * 按 pattern 解析 → 毫秒；解析不了时为 0
	 */
	public static long date2TimeStamp(String date, String pattern) {
		if (TextUtils.isEmpty(date)) {
			return 0;
		}
		try {
			// Any failure, from a bad pattern to text that does not parse, yields 0; unlike
			// parseDate, parse(String) accepts trailing text after a date it can read and is
			// lenient by default.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 一天里的时刻 "HH:mm"（或 "HH:mm:ss"）→ 从零点起的毫秒；解析不了时为 -1
	 */
	public static long getShortLongTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		// Only two or three fields are accepted; the loop pairs them with the hour, minute and
		// second units in that order.
		if (parts.length < 2 || parts.length > 3) {
			return -1;
		}
		try {
			long millis = 0;
			long[] units = { 3600000L, 60000L, 1000L };
			for (int i = 0; i < parts.length; i++) {
				// E.g. "08:30" gives 8 × 3600000 + 30 × 60000 = 30600000; the fields are not
				// range-checked, so "25:70" still gives a value.
				millis += Long.parseLong(parts[i].trim()) * units[i];
			}
			return millis;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 日期选择的结果（月份从 0 起）→ "yyyy-MM-dd"
	 */
	public static String showdate(int year, int month, int day) {
		// Adds 1 because Calendar months start at 0, e.g. (year, 4, 1) gives "-05-01" after the
		// year.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
	}

	/**
	 * 日期时间选择的结果（月份从 0 起）→ "yyyy-MM-dd HH:mm"；早于现在时为 ""
	 */
	public static String showTimedate(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Seconds are set to 59, so choosing the current minute is not yet in the past; the
		// milliseconds keep the value from getInstance.
		calendar.set(year, month, day, hour, minute, 59);
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			return "";
		}
		return formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 生日（年月日文本）→ 周岁；解析不了时为 0
	 */
	public static int dateToAge(String birthday) {
		Date date = parseDate(birthday);
		if (date == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(date);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// Takes one year off when this year's birthday has not come yet, comparing the month first
		// and then the day.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		// A birthday in the future gives 0 instead of a negative age.
		return Math.max(age, 0);
	}

	/************************** 文件类型 **************************/

	/**
	 * 取扩展名（小写，不带点）：可传路径、网址、".mp4" 或 "mp4"
	 */
	private static String extension(String name) {
		if (name == null) {
			return "";
		}
		String s = name.trim();
		// The query string is cut first, so a URL ending in "a.mp4?x=1" gives "mp4".
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		int dot = s.lastIndexOf('.');
		if (dot >= 0) {
			// With no dot the whole trimmed string counts as the extension, which is how a bare
			// "mp4" matches.
			s = s.substring(dot + 1);
		}
		return s.toLowerCase(Locale.US);
	}

	private static boolean isType(String name, String[] types) {
		String ext = extension(name);
		for (String t : types) {
			if (t.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isVideo(String name) {
		return isType(name, VIDEO_TYPES);
	}

	public static boolean isMP4Video(String name) {
		return "mp4".equals(extension(name));
	}

	public static boolean isPic(String name) {
		return isType(name, PIC_TYPES);
	}

	public static boolean isWord(String name) {
		return isType(name, WORD_TYPES);
	}

	public static boolean isExcel(String name) {
		return isType(name, EXCEL_TYPES);
	}

	public static boolean isPDF(String name) {
		return "pdf".equals(extension(name));
	}

	public static boolean isTXT(String name) {
		return "txt".equals(extension(name));
	}

	/************************** 文件与图片 **************************/

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用自己的文件夹（外部存储可用时在外部）
	 */
	private static File appDir(String name) {
		Context context = LoveLifeApp.getInstance();
		// getExternalFilesDir can return null even while storage is mounted, so the internal files
		// dir is the fallback.
		File base = checkSDCard() ? context.getExternalFilesDir(null) : null;
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 新照片的文件：type 1 是拍照存放的文件，0 是保存到相册用的（两者只是文件夹不同）；
	 * 名字按时间，如 IMG_20240501_120000.jpg
	 */
	public static File getPhotoFileName(int type) {
		String name = "IMG_" + formatDate(new Date(), "yyyyMMdd_HHmmss") + ".jpg";
		// Any type other than 1 goes to the pictures folder; names resolve to one second, so two
		// calls in the same second return the same file.
		return new File(appDir(type == 1 ? "camera" : "pictures"), name);
	}

	/**
	 * 把图片存成临时 JPEG，返回路径；存不了时为 null
	 */
	public static String saveTempBitmap(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(appDir("temp"), name);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Writes quality-90 JPEG data under the given name as-is, whatever extension that name
			// has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 回收缓存里的图片并清空
	 */
	public static void freeBitmap(HashMap<String, Bitmap> cache) {
		if (cache == null) {
			return;
		}
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		while (it.hasNext()) {
			Bitmap bitmap = it.next().getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		cache.clear();
		System.gc();
	}

	/**
	 * 视频压缩的输出文件夹：原文件所在的文件夹
	 */
	public static String fixFileName(String path) {
		File parent = new File(path).getParentFile();
		// A bare file name has no parent, and then the app's video folder is used instead.
		return parent != null ? parent.getAbsolutePath() : appDir("video").getAbsolutePath();
	}

	/**
	 * 由网址得出一个固定的本地文件名（网址的 MD5）
	 */
	public static String generator(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and written as two hex digits, so the name is
				// always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the string hash is used instead; it can be negative
			// and then starts with '-'.
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * 相册里一张图片的文件路径；查不到时为 null
	 */
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			// file: URIs already hold the path; any other scheme is queried for the DATA column.
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no DATA column, and the catch
				// below turns that into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 选中的文件的本地路径（必要时复制到应用文件夹）；取不到时为 null
	 */
	public static String uriToFile(Context context, Uri uri) {
		File file = FileUtils.uriToFile(uri, context);
		return file != null ? file.getAbsolutePath() : null;
	}

	/**
	 * 下载一张图片，返回其字节；pd 不为空时显示进度；失败时为网络错误
	 */
	public static byte[] getImage(URL url, ProgressDialog pd) throws SPException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			download(url, out, pd);
		} catch (Exception e) {
			e.printStackTrace();
			// Any download failure, including a status other than 200, becomes SPException
			// carrying the network_error string id.
			throw new SPException(R.string.network_error);
		}
		return out.toByteArray();
	}

	/**
	 * 下载新版本的安装包到应用文件夹，返回该文件；pd 不为空时显示进度
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// The name is fixed, so each update download truncates and overwrites the previous file.
		File file = new File(appDir("download"), "update.apk");
		OutputStream out = new FileOutputStream(file);
		try {
			download(new URL(path), out, pd);
		} finally {
			out.close();
		}
		return file;
	}

	private static void download(URL url, OutputStream out, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			// Any status other than 200, such as 206 or 404, throws before a byte is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			if (pd != null) {
				// getContentLength is -1 when the server sends no length, and that value becomes
				// the progress maximum.
				pd.setMax(conn.getContentLength());
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int total = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				total += n;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
			// The input stream is closed only when the copy completes; disconnect in finally
			// releases the connection in every case.
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	/************************** 应用与设备 **************************/

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 本机的编号（ANDROID_ID）
	 */
	public static String getDeviceID() {
		String id = Settings.Secure.getString(LoveLifeApp.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A missing id becomes "" so callers never receive null.
		return id == null ? "" : id;
	}

	/**
	 * 按名字找 drawable 的编号；没有时为 0
	 */
	public static int getSourceIdByName(String name) {
		Context context = LoveLifeApp.getInstance();
		// The same name lookup EmojiUtil uses; it returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
