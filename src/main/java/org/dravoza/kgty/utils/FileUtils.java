/*
 * Static helpers for image files and plain files. They detect the image type from header bytes,
 * make sampled thumbnails and scaled or round-cornered bitmaps, and read, write, delete and copy
 * whole files. The file helpers print and swallow errors instead of throwing.
 */
package org.dravoza.kgty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件与图片工具
 */
public class FileUtils {

	/** 图片类型，按序号比较 */
	public static enum ImageType {
		/**
		 * checkImageType returns these ordinals, so callers compare against ImageType.X.ordinal();
		 * reordering the constants would change those numbers.
		 */
		GIF, JPG, PNG
	}

	/**
	 * 由文件头判断图片类型
	 * @return ImageType 的序号，不认识时为 -1
	 */
	public static int checkImageType(String path) {
		// A file shorter than four bytes leaves the rest zero, so it matches nothing and gives -1.
		byte[] head = new byte[4];
		try {
			InputStream in = new FileInputStream(path);
			in.read(head);
			in.close();
		} catch (Exception e) {
			return -1;
		}
		if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
			return ImageType.GIF.ordinal();
		} else if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
			return ImageType.JPG.ordinal();
		} else if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return ImageType.PNG.ordinal();
		}
		return -1;
	}

	/** 缩略图，边长约为 maxSide */
	public static Bitmap getThumBitmap(String filePath, float maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and decodes no pixels, which gives the
		// size needed to choose a sample factor.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inSampleSize = sampleSize(opts, maxSide);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * Same two-pass decode as the file version, reading from a byte array.
	 */
	public static Bitmap getThumBitmap(byte[] data, float maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = sampleSize(opts, maxSide);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static int sampleSize(BitmapFactory.Options opts, float maxSide) {
		int size = 1;
		// Doubles while the longer side, divided by the next factor, is still at least maxSide.
		// For a 1000 px side and maxSide 200: 500 ≥ 200 gives 2, 250 ≥ 200 gives 4, and 125 < 200
		// stops, so the result is 4 and the decoded side is 250.
		while (Math.max(opts.outWidth, opts.outHeight) / (size * 2) >= maxSide) {
			size *= 2;
		}
		return size;
	}

	/** 缩放到 w × h */
	public static Bitmap zoomImage(Bitmap bitmap, float w, float h) {
		Matrix matrix = new Matrix();
		// Each axis scales separately, so the aspect ratio is not kept unless w/h already matches
		// it.
		matrix.postScale(w / bitmap.getWidth(), h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 圆角图 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The corner radius is a fixed 6 pixels, whatever the bitmap size.
		canvas.drawRoundRect(new RectF(rect), 6, 6, paint);
		// SRC_IN draws the source only where the rounded rectangle already has pixels, so the
		// corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static String readFile(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			// available() sets the buffer size and a single read fills it. The bytes become text
			// with the platform default charset, and a failure returns "".
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			return new String(data);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void saveFile(byte[] data, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** 复制文件，目标在前 */
	public static void copyFile(String destPath, String srcPath) {
		try {
			FileInputStream in = new FileInputStream(srcPath);
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			saveFile(data, destPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
