/*
 * Stand-in for the device's system side under Robolectric, which runs an app's code but not the
 * system around it: this class starts the services and screens the app asks for, keeps the stack
 * of screens (pause, stop, resume, results, CLEAR_TOP, singleTop, singleTask), stops services that stop, lets
 * the app's threads and broadcasts run, and prints each screen that comes to the front.
 * The start (Start) and the tests drive the app through it.
 */
package org.dravoza.kgty.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class Device {

	/** A screen on the stack, with who started it for a result. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen requester;
		int requestCode = -1;
		Intent intent;
		boolean stopped;

		/** Leaves the front: paused and stopped, unless it is already. */
		void leave() {
			if (!stopped) {
				controller.pause().stop();
				stopped = true;
			}
		}

		/** Comes back to the front. */
		void back() {
			if (stopped) {
				controller.restart();
				stopped = false;
			}
			controller.resume();
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication system = shadowOf(app);
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Every service start the app asked for, in order. */
	public final List<Intent> serviceStarts = new ArrayList<Intent>();
	/** Intents the app sent outside itself (home screen, settings, installer, camera...). */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** The screen that asked another app for a result last, and its request code. */
	private Screen outsideRequester;
	private int outsideCode;
	private final PrintStream log;
	private int startId;
	private long clock = System.currentTimeMillis();

	public Device(PrintStream log) {
		this.log = log;
		// the phone's contacts
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// the phone's SD card, empty: one folder for every test, since the app keeps its folders in
		// static fields
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		wipe(sdcard);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// the phone's media store
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// the device is on Wi-Fi
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// granted at install, as the manifest asks (targetSdk 22); the SD card is in
		system.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// its media player decodes nothing: every source plays for CLIP_MS, and a stream (http)
		// reports its buffering as it starts
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
			if (ReflectionHelpers.<String>getField(source, "dataSource").startsWith("http")) {
				info.scheduleEventAtOffset(1, (player, shadow) -> {
					MediaPlayer.OnBufferingUpdateListener l = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
					if (l != null) {
						l.onBufferingUpdate(player, 100);
					}
				});
			}
			return info;
		});
	}

	/** How long every sound plays on this device. */
	private static final int CLIP_MS = 10000;

	/** Starts the activity that the manifest's MAIN/LAUNCHER intent names. */
	public Activity launch() {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(main, null, -1);
		return front();
	}

	/** Starts a screen as the app would (also for tests that begin at a given screen). */
	public Activity startActivity(Intent intent) {
		start(intent, null, -1);
		return front();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T> T front(Class<T> type) {
		Activity a = front();
		return type.isInstance(a) ? (T) a : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : (T) c.get();
	}

	/** The dialog shown last, while it shows; a screen's dialogs go with it when it is destroyed. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (!(owner instanceof Activity) || !((Activity) owner).isDestroyed()) {
				return shown.get(i).isShowing() ? shown.get(i) : null;
			}
		}
		return null;
	}

	/** Clicks a view of the front screen, or of the dialog shown over it. */
	public void click(int id) {
		Dialog d = dialog();
		View v = d != null && d.findViewById(id) != null ? d.findViewById(id) : front().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on "
					+ front().getClass().getSimpleName());
		}
		v.performClick();
		step();
	}

	/** The user presses the Back key on the front screen. */
	public void back() {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** The user presses the Home key: the front screen is paused and stopped. */
	public void home() {
		stack.get(stack.size() - 1).leave();
		step();
	}

	/** The user taps a notification (or anything else that holds a PendingIntent). */
	public void open(PendingIntent intent) throws PendingIntent.CanceledException {
		intent.send();
		step();
	}

	/** The other app that a screen asked for a result (camera, gallery...) gives it. */
	public void reply(int resultCode, Intent data) {
		shadowOf(outsideRequester.controller.get()).callOnActivityResult(outsideCode, resultCode, data);
		step();
	}

	/** Runs the app for a while: its threads, broadcasts, services and screens. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			sleep();
		}
	}

	/** Runs the app until the condition holds, or fails after the time given. */
	public void runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + millis + " ms; front: "
						+ (front() == null ? "none" : front().getClass().getSimpleName()));
			}
			sleep();
		}
	}

	/** One round of the system's work; loops until nothing is left that it can do now. */
	public void step() {
		boolean busy = true;
		while (busy) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			busy = services() | activities();
		}
	}

	private boolean services() {
		boolean busy = false;
		Intent intent;
		// stops first: a service stopped and started again in one go (a player that changes
		// its clip) runs afresh
		while ((intent = system.getNextStoppedService()) != null) {
			busy = true;
			stopService(intent.getComponent().getClassName());
		}
		while ((intent = system.getNextStartedService()) != null) {
			busy = true;
			serviceStarts.add(intent);
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(name);
			if (c == null) {
				c = Robolectric.buildService(serviceClass(name), intent).create();
				services.put(name, c);
			}
			// startId counts across all services here, and the flags are always 0. The system
			// numbers each service's starts separately, with 1 for the first start.
			c.withIntent(intent).startCommand(0, ++startId);
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				stopService(name);
			}
		}
		return busy;
	}

	/**
	 * The service is destroyed as soon as it stops, even if a client is still bound to it. The
	 * system keeps a bound service until its last client unbinds.
	 */
	private void stopService(String name) {
		ServiceController<? extends Service> c = services.remove(name);
		if (c != null) {
			c.destroy();
		}
	}

	private boolean activities() {
		boolean busy = false;
		ShadowActivity.IntentForResult started;
		while ((started = system.getNextStartedActivityForResult()) != null) {
			busy = true;
			system.getNextStartedActivity();
			start(started.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), started.requestCode);
		}
		Intent other;
		while ((other = system.getNextStartedActivity()) != null) {
			busy = true;
			start(other, stack.isEmpty() ? null : stack.get(stack.size() - 1), -1);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (s.controller.get().isFinishing()) {
				busy = true;
				boolean top = i == stack.size() - 1;
				if (top && !s.stopped) {
					s.controller.pause();
				}
				stack.remove(i);
				if (!s.stopped) {
					s.controller.stop();
				}
				s.controller.destroy();
				// Here the finished screen is destroyed first, and the requester gets its result
				// while still stopped, before back() restarts it. On a device, the requester is
				// restarted and started, then gets the result, then resumes, and only after that
				// is the finished screen stopped and destroyed.
				if (s.requester != null && s.requestCode >= 0 && stack.contains(s.requester)) {
					ShadowActivity finished = shadowOf(s.controller.get());
					shadowOf(s.requester.controller.get()).callOnActivityResult(s.requestCode,
							finished.getResultCode(), finished.getResultIntent());
				}
				if (top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).back();
					shown();
				}
			}
		}
		return busy;
	}

	private void start(Intent intent, Screen requester, int requestCode) {
		ComponentName cn = intent.getComponent();
		// Any intent without a component counts as outside the app. The system resolves such an
		// implicit intent against every app's filters, including the app's own activities.
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			outsideRequester = requestCode >= 0 ? requester : null;
			outsideCode = requestCode;
			print("outside the app: " + intent);
			return;
		}
		Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// singleTask (one task here): the screen's one instance comes to the front, those above it close
		int mode = launchMode(cn);
		boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean singleTop = singleTask || mode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass().getName().equals(cn.getClassName())) {
					while (stack.size() > i + 1) {
						Screen gone = stack.remove(stack.size() - 1);
						gone.controller.get().finish();
						gone.leave();
						gone.controller.destroy();
					}
					top = stack.get(i);
					if (!singleTop) {
						stack.remove(i);
						top.controller.get().finish();
						top.leave();
						top.controller.destroy();
						top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
					}
					break;
				}
			}
		}
		if (singleTop && top != null && top.controller.get().getClass().getName().equals(cn.getClassName())) {
			if (!top.stopped) {
				top.controller.pause();
			}
			top.controller.newIntent(intent);
			top.stopped = false;
			top.controller.resume();
			shown();
			return;
		}
		if (top != null && !top.stopped && !top.controller.get().isFinishing()) {
			top.controller.pause();
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requester = requester;
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(activityClass(cn.getClassName()), intent).setup();
		if (s.controller.get().isFinishing()) {
			s.controller.pause().stop().destroy();
			if (top != null && !top.controller.get().isFinishing()) {
				top.back();
			}
			return;
		}
		stack.add(s);
		if (top != null && stack.contains(top) && !top.stopped) {
			top.controller.stop();
			top.stopped = true;
		}
		shown();
	}

	private void shown() {
		print("front: " + front().getClass().getSimpleName());
	}

	private void print(String s) {
		if (log != null) {
			log.println(s);
		}
	}

	private int launchMode(ComponentName cn) {
		try {
			return app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (Exception e) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void wipe(File f) {
		File[] inside = f.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++) {
			wipe(inside[i]);
		}
		f.delete();
	}

	/** A picture of the front screen, with the dialog that shows over it, as a PNG. */
	public void screenshot(File png) throws Exception {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		draw(front().getWindow().getDecorView(), canvas, dm, false);
		Dialog d = dialog();
		if (d != null) {
			canvas.drawColor(0x80000000);
			draw(d.getWindow().getDecorView(), canvas, dm, true);
		}
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		print("screen: " + png);
	}

	private static void draw(View v, Canvas canvas, DisplayMetrics dm, boolean centred) {
		int w = View.MeasureSpec.makeMeasureSpec(dm.widthPixels - (centred ? dm.widthPixels / 10 : 0), View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, centred ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
		v.measure(w, h);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		canvas.save();
		if (centred) {
			canvas.translate((dm.widthPixels - v.getMeasuredWidth()) / 2f, (dm.heightPixels - v.getMeasuredHeight()) / 2f);
		}
		v.draw(canvas);
		canvas.restore();
	}
}
