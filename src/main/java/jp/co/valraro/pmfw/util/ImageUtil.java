package jp.co.valraro.pmfw.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * @class ImageUtil.java
 * 画像ユーティリティクラス
 */
public class ImageUtil {

	/** JPEGの画質 */
	private static final int JPEG_QUALITY = 100;

	/**
	 * ビットマップをバイト配列に変換
	 *
	 * JPEG, as the upload names the file ".jpg" with content type image/jpeg.
	 */
	public static byte[] convertByte(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return out.toByteArray();
	}

	/**
	 * 画像をリサイズ
	 *
	 * Scales the image, keeping its proportions, to fit a box of shortSide x longSide turned the
	 * way the image is (so 480, 640 gives at most 640x480 for a landscape image and 480x640 for a
	 * portrait one). filter is Bitmap.createScaledBitmap's: smooth (bilinear) scaling.
	 *
	 * @param image 画像
	 * @param shortSide 短辺の最大
	 * @param longSide 長辺の最大
	 * @param filter 補間する
	 * @return リサイズした画像
	 */
	public static Bitmap resizeImage(Bitmap image, float shortSide, float longSide, boolean filter) {
		int width = image.getWidth();
		int height = image.getHeight();
		float scale;
		if (width >= height) {
			scale = Math.min(longSide / width, shortSide / height);
		} else {
			scale = Math.min(shortSide / width, longSide / height);
		}
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(image, newWidth, newHeight, filter);
	}
}
