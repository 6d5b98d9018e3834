/*
 * Returns the app's files directory on external storage, or the internal files directory when
 * getExternalFilesDir gives null because shared storage is not available.
 */
package com.Zalvovel.WOOOH.tools;

import android.content.Context;

import java.io.File;

public class FileUtil {
	/** 应用在外部存储上的文件目录，没有外部存储时用内部目录 */
	public static String getExternalFileDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
