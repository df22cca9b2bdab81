/*
 * Static helpers used across the app: null-tolerant lookups and conversions for maps, lists and
 * loosely typed values, reading a stream into bytes, screen orientation from display size, path
 * and file-name string handling, DES encryption with Base64 text, installed-package queries, and
 * string padding. The methods keep no state. The only call between them is the String overload of
 * encrypt, which delegates to the byte-array one. Checked failures from I/O, cryptography and
 * package lookups are rethrown wrapped in RuntimeException.
 */
package jp.co.valraro.pmfw.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Base64;
import android.view.Display;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CommonUtil {

	// マッピング(マップ)が存在する場合のみ値を取得
	public static Object getSafeMap(final HashMap<String, Object> map, final String columnDefine) {
		// Returns null for a null map, a missing key and a key mapped to null alike, so callers
		// cannot tell these cases apart.
		return (map == null)? null : map.get(columnDefine);
	}

	// リストが存在する場合のみ値を取得
	public static Object getSafeList(final ArrayList list, final int index) {
		// リストのサイズを判定
		return (list == null || list.size() < index + 1)? null : list.get(index);
	}

	// nullを空マップに変換
	@SuppressWarnings("rawtypes")
	public static HashMap nullToEmptyMap(final HashMap<String, ?> map, final String key) {
		// The source map itself must be non-null; only a missing or null entry is replaced, and
		// the new empty map is not stored back into the source map.
		HashMap resultMap = (HashMap) map.get(key);
		return (resultMap == null)? new HashMap<>() : resultMap;
	}

	// nullを空文字に変換
	public static Object nullToEmpty(Object object) {
		return (object == null)? "" : object;
	}

	// 空文字をnullに変換
	public static Object emptyToNull(Object object) {
		// Only the exact empty string becomes null; whitespace such as " " is returned unchanged.
		if ("".equals(object)) {
			return null;
		}
		return object;
	}

	// ストリームからbyteの配列を取得
	public static byte[] getBytes(InputStream is) {
		// Reads one byte per read() call, and the buffered stream batches the writes into out.
		// Flushing and closing it before toByteArray pushes the buffered tail into out. The input
		// stream is read to its end but is not closed here.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(out);
		int c;
		try {
			while((c = is.read()) != -1) {
				bos.write(c);
			}
			bos.flush();
			bos.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	// スクリーンの向きを取得
	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		// 画面サイズを取得
		Point point = new Point();
		// Orientation is derived from the display's pixel size: 1920x1080 gives landscape, while a
		// square 1080x1080 gives portrait because the comparison is strict.
		display.getSize(point);

		// 画面サイズから向き判定
		return (point.x > point.y) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	// ファイル名のみを取得（先頭以外に"/"がない場合はパスをそのまま返す）
	public static String getFileName(String path) {
		if(path == null) {
			return null;
		}

		int pos = path.lastIndexOf("/");
		// Example: "dir/sub/a.txt" yields "a.txt" and "a.txt/" yields "". "/a.txt" is returned
		// whole because its only slash is at index 0.
		return (pos > 0) ? path.substring(pos + 1) : path;
	}

	/**
	 * 暗号化
	 *
	 * @param srcString 暗号対処文字列
	 * @param secretKey 暗号キー
	 * @return Base64にエンコードした暗号化文字列
	 */
	public static String encrypt(String srcString, String secretKey) {
		// The string is turned into bytes with the platform default charset before delegating.
		return encrypt(srcString.getBytes(), secretKey);
	}

	/**
	 * DESKeySpec takes the first 8 bytes of the UTF-8 key and rejects shorter keys, which surfaces
	 * here as a RuntimeException; the cipher output is returned as single-line Base64 text.
	 */
	public static String encrypt(byte[] srcBytes, String secretKey) {
		String encryptString;
		try {
			// 暗号化
			DESKeySpec rawKeyData = new DESKeySpec(secretKey.getBytes("UTF8"));
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey key = skf.generateSecret(rawKeyData);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// バイト配列を文字列にする時は改行により途切れないように「Base64.NO_WRAP」を指定
			byte[] encryptBytes = cipher.doFinal(srcBytes);
			encryptString = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
		return encryptString;
	}

	/**
	 * 復号
	 *
	 * @param encryptString
	 *            暗号化文字列
	 * @param secretKey
	 *            暗号キー
	 * @return 復号化文字列
	 */
	public static byte[] decrypt(String encryptString, String secretKey) {
		// Returns raw bytes, so the caller chooses how to turn them back into text.
		byte[] decryptBytes;
		try {
			DESKeySpec rawKeyData = new DESKeySpec(secretKey.getBytes("UTF8"));
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey key = skf.generateSecret(rawKeyData);

			// Decoding with NO_WRAP matches the single-line Base64 produced by encrypt; the same
			// key string given to encrypt is needed to get the original bytes back.
			byte[] encryptBytes = Base64.decode(encryptString, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			decryptBytes = cipher.doFinal(encryptBytes);
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
		return decryptBytes;
	}

	/**
	 * 終端に"/"を付け足す
	 *
	 * @param path 付け足す対象のパス
	 * @return 処理後のパス
	 */
	public static String addLastSlash(String path) {
		String res = path;
		if (path != null) {
			// Null and empty paths come back unchanged; "logs" becomes "logs/", while "logs/" is
			// left as is.
			if (path.length() > 0) {
				if (!"/".equals(path.substring(path.length() - 1))) {
					res += "/";
				}
			}
		}
		return res;
	}

	public static boolean isInstalledApplication(PackageManager packageManager, String applicationPackageName) {
		// Flag 0 requests no extra info; the list is scanned in order for an exact package-name
		// match.
		List<ApplicationInfo> packageList = packageManager.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : packageList) {
			if (applicationInfo.packageName.equals(applicationPackageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * アプリのバージョンを取得
	 *
	 * @param packageManager パッケージマネージャ
	 * @param applicationPackageName バージョンを調べるアプリのパッケージ名
	 * @return アプリのバージョン
	 */
	public static String getApplicationVersion(PackageManager packageManager, String applicationPackageName) {
		String version = "";
		try {
			// A package that is not installed makes getApplicationInfo throw, and that is rethrown
			// as RuntimeException instead of returning the empty default.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationPackageName, 0);
			if (applicationPackageName.equals(applicationInfo.packageName)) {
				PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
				version = packageInfo.versionName;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return version;
	}

	/**
	 * Only "true" in any letter case, the string "1", the Integer 1 and Boolean true give true;
	 * null, strings such as "yes", other numbers and other types give false.
	 */
	public static boolean getBooleanValue(Object object) {
		boolean b = false;
		if (object instanceof String) {
			b = Boolean.valueOf((String)object);
			if (!b) {
				if (object.equals("1")) {
					b = true;
				}
			}
		} else if (object instanceof Integer) {
			if (((Integer)object).intValue() == 1) {
				b = true;
			}
		} else if (object instanceof Boolean) {
			b = (Boolean)object;
		}
		return b;
	}

	/**
	 * パディングを行う列挙体
	 */
	public static enum PaddingPosition {
		LEFT,
		RIGHT		
	}

	/**
	 * 文字列のパディング処理を行う
	 *
	 * @param str パディング対象の文字列
	 * @param ch パディングされる文字
	 * @param offsetLen パディングの長さ（長さ0以下の場合は、パディング処理しない）
	 * @param position パディングする位置
	 * @return パディング処理後の文字列
	 */
	public static String padding(String str, String ch, int offsetLen, PaddingPosition position) {
		StringBuilder stringBuilder = new StringBuilder();
		// offsetLen counts repetitions of ch, not a target length: padding("7", "0", 2, LEFT)
		// gives "007" and RIGHT gives "700"; zero or negative adds nothing.
		if (position == PaddingPosition.RIGHT) {
			stringBuilder.append(str);
		}
		for(int i = 0; i < offsetLen; i++) {
			stringBuilder.append(ch);
		}
		if (position == PaddingPosition.LEFT) {
			stringBuilder.append(str);
		}
		return(stringBuilder.toString());
	}

	public static String appendPathComponent(String path1, String path2) {
		// A separator is added only when path1 lacks a trailing slash; a leading slash on path2 is
		// kept, so "a/" and "/b" give "a//b".
		if (path1.endsWith("/")) {
			return path1 + path2;
		} else {
			return path1 + "/" + path2;
		}
	}
}
