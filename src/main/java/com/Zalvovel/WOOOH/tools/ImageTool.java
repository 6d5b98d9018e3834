/*
 * Crops the largest centred square from a bitmap and scales it to edge by edge pixels with
 * filtering.
 */
package com.Zalvovel.WOOOH.tools;

import android.graphics.Bitmap;

public class ImageTool {
	/** 取图片中间的正方形并缩放到edge边长 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edge) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For a 400x300 bitmap, side is 300 and the crop starts at x=50, y=0; odd differences
		// round down, so the extra pixel stays on the right or bottom.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, edge, edge, true);
	}
}
