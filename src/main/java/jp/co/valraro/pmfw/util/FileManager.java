/*
 * Singleton that writes and deletes files under a base directory held in a static field.
 * getInstance must be called before any file operation, because it stores the base directory,
 * joined through CommonUtil.appendPathComponent with an empty component. Every call replaces that
 * base for all callers, since there is only one shared instance. mkDir, saveFile and removeFile
 * each prefix their relative path with this base.
 */
package jp.co.valraro.pmfw.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * @class FileManager.java
 * ファイル管理クラス(シングルトン)
 */
public class FileManager {
	private static String filesDir;

	/** インスタンスを返す */
	private final static FileManager instance = new FileManager();
	public static FileManager getInstance(String dirName) {
		filesDir = CommonUtil.appendPathComponent(dirName, "");
		return instance;
	}
	public static String getFilesDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/** コンストラクタ */
	private FileManager() {
	}

	/** ディレクトリ作成(filesDirからのパス) */
	public boolean mkDir(String dirPath) {
		File dir = new File(filesDir + dirPath);
		// mkdirs also creates missing parent directories, and returns false when the directory
		// already exists or cannot be created.
		return dir.mkdirs();
	}

	/** ファイル書き込み */
	public void saveFile(byte[] data, String dirPath, String fileName) {
		File dir = new File(dirPath);
		if(!dir.exists()){
			mkDir(dirPath);
		}
		try {
			String filePath = filesDir + dirPath;
			File file = new File(CommonUtil.appendPathComponent(filePath,fileName));
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
		        fos.flush();
			} finally {
		        fos.close();
			}
		}  catch ( Exception e ) {
			// Any I/O failure, such as a directory that cannot be opened for writing, is rethrown
			// as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/** ファイル削除 */
	public void removeFile(String path) {
		String target = filesDir + path;
		File file = new File(target);
		try {
			// Deletes the whole tree at filesDir + path, and wraps any failure in a
			// RuntimeException.
			FileUtils.deleteDirectory(file);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
