/*
 * Stand-in for the Android host (the activity manager of a device): under Robolectric it starts the launcher,
 * brings up each activity that the one on top starts, hands results back when one finishes, and lets
 * time pass until the app waits for the user.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.rennodex.protocollo.CMUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

public class AppHost {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
		Activity activity() { return controller.get(); }
	}

	private final List<Entry> stack = new ArrayList<>();

	/**
	 * Points the app at a server through its own setting, the first line of server_lf.txt in its private files, and points the
	 * built-in addresses of CMUtils (image bases, defaults until a reply sets them) at the same machine.
	 */
	public static void pointAt(String baseUrl) throws Exception {
		for (Field f : CMUtils.class.getFields()) {
			if (f.getType() == String.class && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
					&& f.get(null) != null && ((String) f.get(null)).startsWith("http://")) {
				f.set(null, ((String) f.get(null)).replaceFirst("^http://[^/]+/", baseUrl));
			}
		}
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		try (FileWriter w = new FileWriter(new File(dir, "server_lf.txt"))) {
			w.write(baseUrl + "\n");
		}
	}

	public AppHost start(Class<? extends Activity> launcher) {
		launch(new Intent(Intent.ACTION_MAIN).setClassName("org.talvizo.lfcatalogue", launcher.getName()), launcher, -1);
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	public List<Activity> activities() {
		List<Activity> l = new ArrayList<>();
		for (Entry e : stack) l.add(e.activity());
		return l;
	}

	/** Lets time pass (about 50 ms a step) until nothing has happened for quietMs, or maxMs is over. */
	public AppHost settle(long quietMs, long maxMs) {
		long quiet = 0;
		for (long t = 0; t < maxMs && quiet < quietMs; t += 50) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			busy |= step() || backgroundBusy();
			try { Thread.sleep(busy ? 5 : 50); } catch (InterruptedException e) { break; }
			quiet = busy ? 0 : quiet + 50;
		}
		return this;
	}

	/** The app's background work still running: its AsyncTasks, thread pools (loopj, AQuery) and threads. */
	private static boolean backgroundBusy() {
		for (Thread th : Thread.getAllStackTraces().keySet()) {
			String n = th.getName();
			if (th != Thread.currentThread() && th.getState() == Thread.State.RUNNABLE
					&& (n.startsWith("AsyncTask") || n.startsWith("pool-") || n.startsWith("Thread-"))) return true;
		}
		return false;
	}

	public AppHost settle() {
		return settle(1500, 30000);
	}

	public AppHost click(int id) {
		View v = top().findViewById(id);
		if (v == null) throw new IllegalStateException("no view " + id + " on " + top().getClass().getSimpleName());
		v.performClick();
		return settle();
	}

	/** Taps the first view shown on top whose text, or catalogue tag (R.id.TAG_ID_CAT), is the given one (or its row). */
	public AppHost clickText(String text) {
		View v = find(top().getWindow().getDecorView(), text);
		if (v == null) throw new IllegalStateException("no view \"" + text + "\" on " + top().getClass().getSimpleName());
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		return settle();
	}

	private static View find(View v, String text) {
		if (!v.isShown()) return null;
		if (text.equals(v.getTag(org.talvizo.lfcatalogue.R.id.TAG_ID_CAT))
				|| v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	public AppHost type(int id, String text) {
		TextView v = top().findViewById(id);
		v.requestFocus();
		shadowOf(top()).setCurrentFocus(v);
		v.setText(text);
		return this;
	}

	/** The Back key on the screen on top. */
	public AppHost back() {
		top().onBackPressed();
		return settle();
	}

	/** One pass over the stack: new activities started, finished ones closed. Returns true if anything changed. */
	private boolean step() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			IntentForResult next = shadowOf(e.activity()).getNextStartedActivityForResult();
			if (next != null) {
				// Robolectric logs each start in both lists: drop its copy from the application's.
				shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
				startFrom(next.intent, next.requestCode);
				return true;
			}
		}
		Intent fromApp = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (fromApp != null) {
			startFrom(fromApp, -1);
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity().isFinishing()) {
				finish(i);
				changed = true;
				break;
			}
		}
		return changed;
	}

	private void startFrom(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception ex) {
			throw new IllegalStateException("cannot start " + intent, ex);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).activity().getClass() == cls && !stack.get(i).activity().isFinishing()) {
					while (stack.size() > i + 1) {
						Entry gone = stack.remove(stack.size() - 1);
						gone.controller.pause().stop().destroy();
					}
					Entry e = stack.get(i);
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) { // standard launch mode: re-created with the new intent
						stack.remove(i);
						e.controller.pause().stop().destroy();
						launch(intent, cls, e.requestCode);
						return;
					}
					e.controller.newIntent(intent);
					e.controller.restart().start().resume();
					return;
				}
			}
		}
		launch(intent, cls, requestCode);
	}

	private void launch(Intent intent, Class<? extends Activity> cls, int requestCode) {
		Activity below = top();
		if (below != null && !below.isFinishing()) {
			stack.get(stack.size() - 1).controller.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(new Entry(c, requestCode));
		c.setup();
		if (below != null && !below.isFinishing()) {
			for (Entry e : stack) if (e.activity() == below) e.controller.stop();
		}
	}

	private void finish(int index) {
		Entry gone = stack.remove(index);
		Activity a = gone.activity();
		boolean wasTop = index == stack.size();
		gone.controller.pause().stop().destroy();
		if (index > 0 && wasTop) {
			Entry caller = stack.get(index - 1);
			// As Android does: the caller starts again, gets the result, then resumes.
			boolean back = !caller.activity().isFinishing();
			if (back) caller.controller.restart().start();
			if (gone.requestCode >= 0) {
				shadowOf(caller.activity()).callOnActivityResult(gone.requestCode, shadowOf(a).getResultCode(),
						shadowOf(a).getResultIntent());
			}
			if (back && !caller.activity().isFinishing()) caller.controller.resume();
		}
	}

	/** The texts a person sees on the screen on top, one a line. */
	public String visibleTexts() {
		StringBuilder sb = new StringBuilder();
		collect(top().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** Draws the screen on top into a PNG file (needs NATIVE graphics). */
	public void screenshot(File png) throws Exception {
		View decor = top().getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
