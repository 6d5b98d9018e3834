/*
 * Prepares picked images for upload and holds the static state around it. SaveImgAnthum scales a
 * file to at most 560 pixels wide and saves it as JPEG under newFilepath. When MSAVESTATE is 0 it
 * also saves a 150-pixel square thumbnail under thumfilePath. It then records the paths and sizes,
 * which DelAllImage later walks to delete the files. Both prefixes must be set first, since the
 * file name is appended with no separator. The other methods are standalone file and unit helpers.
 */
package com.Zalvovel.WOOOH.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 共享数据与工具：服务器地址、支付信息、待上传图片列表，以及图片与文件的处理
 */
public class Util {
	public static String ImageUrl = "";// 图片上传地址
	public static String severPostUrl = "";// 游戏服务器地址（发帖、回复、微信下单）
	public static String AlicallBackUrl = "";// 支付宝异步通知地址
	public static String WXpayPrice = "";
	public static String WXpayID = "";
	public static String MglodNum = "0";// 金币余额
	public static String AddMoneyNum = "0";// 红包金额
	public static int MSAVESTATE = 0;// 0 发帖 1 回复
	public static boolean isSendOver = false;// 正在发送
	public static String newFilepath = "";// 处理后的图片目录
	public static String thumfilePath = "";// 缩略图目录
	public static String BmpPath = "";// 最后处理的图片
	public static String thumPath = "";// 最后处理的缩略图
	public static String ImgH = "";
	public static Bitmap showbmp;
	public static ArrayList<String> imageUrls = new ArrayList<String>();
	public static ArrayList<String> thumbnailurls = new ArrayList<String>();
	// 以图片路径为键的高和宽
	public static HashMap<String, String> imageH = new HashMap<String, String>();
	public static HashMap<String, String> imageW = new HashMap<String, String>();

	private static final int MAX_WIDTH = 560;
	private static final int MAX_HEIGHT = 4000;
	private static final int THUMB_EDGE = 150;

	/**
	 * 把图片缩放到560宽以内另存到newFilepath，同时在thumfilePath生成缩略图，并记入待上传列表
	 */
	public static void SaveImgAnthum(String srcPath, String fileName) {
		Bitmap src = BitmapFactory.decodeFile(srcPath);
		if (src == null) {
			return;
		}
		Bitmap bmp = src;
		if (src.getWidth() > MAX_WIDTH) {
			// Height is scaled by the same ratio in integer math, multiplying before dividing: a
			// 1120x801 image becomes 560 by 801*560/1120 = 400.
			bmp = Bitmap.createScaledBitmap(src, MAX_WIDTH, src.getHeight() * MAX_WIDTH / src.getWidth(), true);
		}
		// Set before the height check and the saves, so it holds the scaled bitmap even when the
		// image is then not recorded.
		showbmp = bmp;
		// 过高的图片由界面拒绝，不记入列表
		if (bmp.getHeight() > MAX_HEIGHT) {
			return;
		}
		String imgPath = newFilepath + fileName;
		// 只有发帖上传缩略图
		String thumbPath = MSAVESTATE == 0 ? thumfilePath + fileName : null;
		if (!saveBitmap(bmp, imgPath)
				|| (thumbPath != null && !saveBitmap(ImageTool.centerSquareScaleBitmap(bmp, THUMB_EDGE), thumbPath))) {
			return;
		}
		String height = String.valueOf(bmp.getHeight());
		// Fields and collections change together under the imageUrls lock. A repeated path is
		// listed twice, but its sizes are overwritten.
		synchronized (imageUrls) {
			BmpPath = imgPath;
			thumPath = thumbPath;
			ImgH = height;
			imageUrls.add(imgPath);
			if (thumbPath != null) {
				thumbnailurls.add(thumbPath);
			}
			imageH.put(imgPath, height);
			imageW.put(imgPath, String.valueOf(bmp.getWidth()));
		}
	}

	private static boolean saveBitmap(Bitmap bmp, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 80; the result is compress's own success flag, and an IOException also gives
			// false.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 发送成功后删除处理过的图片和缩略图 */
	public static void DelAllImage() {
		for (String path : imageUrls) {
			new File(path).delete();
		}
		for (String path : thumbnailurls) {
			new File(path).delete();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds: 11dp at density 1.5 is 16.5, plus 0.5 gives 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 日期加随机数，用作文件名 */
	public static String getDateRandom() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + Math.random();
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	public static String fileCopy(String src, String destDir, String destPath) throws IOException {
		new File(destDir).mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
			copy(in, out);
		}
		return destPath;
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}

	public static void deleteDirectory(File dir) {
		// listFiles is null for a plain file, which is then just deleted. Children go before their
		// directory, so it is empty when deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file);
			}
		}
		dir.delete();
	}
}
