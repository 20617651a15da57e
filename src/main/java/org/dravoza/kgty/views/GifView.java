/*
 * Shows either a fixed bitmap or an animated GIF read by GIFDecode. updateUI reads a stream and
 * takes frame 0. startThread runs a worker that calls postInvalidate every interval milliseconds.
 * Each onDraw draws the current bitmap and then replaces it with decode.next(), so the frame rate
 * follows the interval. Centering uses the screen size, so the screen setters must run before
 * drawing.
 */
package org.dravoza.kgty.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import org.dravoza.kgty.R;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.FileUtils;

/**
 * 播放GiF类
 */
public class GifView extends View implements Runnable {
	private GIFDecode decode;

	private int ind;
	private int gifCount;
	/**
	 * Volatile so the worker sees the null set by stopThread and leaves its loop.
	 */
	private volatile Thread t;
	private Bitmap bmb;
	private int screen_width;
	private int screen_height;

	final Handler handler = new Handler();
	private boolean isRunning = true;
	/**
	 * Zoom target in pixels; it stays 60 unless a dip layout size or setScreenZoomImage replaces
	 * it.
	 */
	private float widthPx = 60.0f;
	private float heightPx = 60.0f;
	private int interval;
	private boolean isZoom = false;
	private boolean isCenterInParent = false;

	public GifView(Context context) {
		super(context);
	}

	public GifView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KaguResultGifView);

		this.interval = a.getInteger(R.styleable.KaguResultGifView_interval, 500);
		this.isCenterInParent = a.getBoolean(R.styleable.KaguResultGifView_centerInParent, false);
		this.isZoom = a.getBoolean(R.styleable.KaguResultGifView_isZoom, false);
		String attWidth = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
		String attHeight = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");

		// The height is taken only when the width is given in dip, and only if it is in dip too.
		if (attWidth != null && attWidth.indexOf("dip") > 0) {
			// "120dip" gives "120", which is converted to pixels. "120dp", "match_parent" or a
			// value starting with dip keep the default.
			widthPx = AndroidUtils.dip2px(context, Float.parseFloat(attWidth.substring(0, attWidth.indexOf("dip"))));
			if (attHeight != null && attHeight.indexOf("dip") > 0)
				heightPx = AndroidUtils.dip2px(context, Float.parseFloat(attHeight.substring(0, attHeight.indexOf("dip"))));
		}
		a.recycle();
	}

	public void isZoomImage(boolean isZoom) {
		this.isZoom = isZoom;
	}

	public boolean isCenterInParent() {
		return isCenterInParent;
	}

	public void setCenterInParent(boolean isCenterInParent) {
		this.isCenterInParent = isCenterInParent;
	}

	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	public void setScreen_height(int screen_height) {
		this.screen_height = screen_height;
	}

	public void setScreenZoomImage() {
		this.widthPx = screen_width;
		this.heightPx = screen_height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bmb != null) {
			if (isZoom) {
				bmb = FileUtils.zoomImage(bmb, widthPx, heightPx);
			}
			int x = 0;
			int y = 0;
			if (isCenterInParent) {
				int width = bmb.getWidth();
				int height = bmb.getHeight();
				// Uses the screen size, not the view size. A screen width of 480 and a bitmap
				// width of 200 give x = 140; a bitmap wider than the screen gives a negative
				// offset.
				x = (screen_width - width) / 2;
				y = (screen_height - height) / 2;
			}
			canvas.drawBitmap(bmb, x, y, new Paint());
			if (decode != null) {
				// Advancing after drawing means each invalidate shows a new frame.
				bmb = decode.next();
			}
		}
	}

	public void run() {
		// Redraws every interval milliseconds, 500 by default, until stopThread clears the flag or
		// a later startThread has replaced this thread.
		while (isRunning && t == Thread.currentThread()) {
			try {
				// postInvalidate is used because this loop runs off the UI thread.
				this.postInvalidate();
				Thread.sleep(interval);
			} catch (Exception e) {
			}
		}
	}

	public void updateUI(InputStream is) {
		// A null stream leaves the current image and decoder untouched.
		if (is != null) {
			decode = null;
			decode = new GIFDecode();
			decode.read(is);
			ind = 0;
			gifCount = decode.getFrameCount();
			bmb = decode.getFrame(ind);
		}
	}

	public void startUpdateUI(final InputStream is) {
		// Decoding runs on the handler's thread, which is the thread that constructed the view.
		handler.post(new Runnable() {
			public void run() {
				updateUI(is);
			}
		});
	}

	public void setImageBitmap(Bitmap bmp) {
		bmb = bmp;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The decoder is cleared on the handler thread; from then on, onDraw keeps
				// redrawing this bitmap.
				decode = null;
			}
		});
		this.postInvalidate();
	}

	public void stopThread() {
		try {
			isRunning = false;
			t = null;
		} catch (Exception e) {
		}
	}

	public void startThread() {
		try {
			isRunning = true;
			// A thread is started only when none is recorded. After stopThread, a new thread
			// replaces the old one, which then exits on its identity check.
			if (t == null) {
				t = new Thread(this);
				t.start();
			}
		} catch (Exception e) {
		}
	}

	public boolean isZoom() {
		return isZoom;
	}

	public void setZoom(boolean isZoom) {
		this.isZoom = isZoom;
	}
}
