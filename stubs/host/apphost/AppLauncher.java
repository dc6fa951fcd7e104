/*
 * Stand-in for the Android host, which this machine does not have: Robolectric runs the app, and
 * this class does the rest of the host's part. It starts the API stand-in, launches the manifest's
 * LAUNCHER activity, plays a user's steps and runs what the app starts, as Android would.
 *
 *   mvn -q test -Dtest=AppLauncher -Dsteps="type:usernameEditText=hunter; tap:loginButton"
 *
 * Steps, separated by ";": type:ID=TEXT, tap:ID, enter:ID (the keyboard's action key of that field),
 * rate:ID=N (a touch on star N of that RatingBar), item:ID=POSITION (list, grid, expandable list,
 * spinner), choose:N (item of the open dialog), press:LABEL (button of the open dialog),
 * date:YYYY-MM-DD (the open date picker, then its OK), pick:FILE (answers the gallery's ACTION_PICK),
 * shoot:FILE (the camera stand-in: writes FILE to the capture's EXTRA_OUTPUT and answers RESULT_OK),
 * back (closes the open dialog, else the waiting gallery or camera with RESULT_CANCELED, else the
 * screen), relaunch (starts the app again from its launcher). After each step it prints the screen; at the
 * end it writes target/screenshot.png.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import apistub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/** One activity of the task, with who started it for a result. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Entry caller;
		int requestCode;
	}

	public final List<Entry> stack = new ArrayList<Entry>();
	public final List<String> unhandled = new ArrayList<String>();
	/** The gallery's or the camera's request, waiting for pick: or shoot: to answer it. */
	private IntentForResult pendingPick;
	private CharSequence lastToast;

	@Test
	public void run() throws Exception {
		launch();
		System.out.println(screen());
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			if (step.trim().length() > 0) {
				System.out.println("> " + step.trim());
				play(step.trim());
				System.out.println(screen());
			}
		}
		File shot = new File("target/screenshot.png");
		screenshot(shot);
		System.out.println("Screenshot: " + shot.getPath());
	}

	/** Starts the API stand-in and the manifest's LAUNCHER activity. */
	public void launch() {
		ApiServer.ensureStarted(RuntimeEnvironment.getApplication().getString(com.selteria.android_app.R.string.api_url));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		start(main, null, -1);
		settle();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public void play(String step) throws Exception {
		String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		String arg = step.substring(kind.length()).replaceFirst("^:", "");
		String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
		String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
		Dialog dialog = openDialog();
		if (kind.equals("type")) {
			((EditText) view(name)).setText(value);
		} else if (kind.equals("tap")) {
			view(name).performClick();
		} else if (kind.equals("enter")) {
			EditText field = (EditText) view(name);
			field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		} else if (kind.equals("rate")) {
			RatingBar bar = (RatingBar) view(name);
			float starWidth = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getNumStars();
			float x = bar.getPaddingLeft() + (Integer.parseInt(value) - 0.5f) * starWidth;
			long now = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		} else if (kind.equals("item") && view(name) instanceof AbsSpinner) {
			((AbsSpinner) view(name)).setSelection(Integer.parseInt(value));
		} else if (kind.equals("item")) {
			AbsListView list = (AbsListView) view(name);
			int position = Integer.parseInt(value);
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			// A touch reaches the row's own click listener where it has one, else the list's.
			if (row != null && row.hasOnClickListeners()) {
				row.performClick();
			} else {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		} else if (kind.equals("choose")) {
			shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(arg));
		} else if (kind.equals("press")) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().toString().equalsIgnoreCase(arg)) {
					button.performClick();
				}
			}
		} else if (kind.equals("date")) {
			String[] ymd = arg.split("-");
			DatePickerDialog picker = (DatePickerDialog) dialog;
			picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		} else if (kind.equals("pick")) {
			Intent data = new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile()));
			shadowOf(front()).callOnActivityResult(pendingPick.requestCode, Activity.RESULT_OK, data);
			pendingPick = null;
		} else if (kind.equals("shoot")) {
			Uri output = pendingPick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(new File(arg).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(front()).callOnActivityResult(pendingPick.requestCode, Activity.RESULT_OK, null);
			pendingPick = null;
		} else if (kind.equals("back")) {
			if (dialog != null) {
				dialog.cancel();
			} else if (pendingPick != null) {
				shadowOf(front()).callOnActivityResult(pendingPick.requestCode, Activity.RESULT_CANCELED, null);
				pendingPick = null;
			} else {
				front().onBackPressed();
			}
		} else if (kind.equals("relaunch")) {
			// Unlike Android, where the launcher intent brings an existing task to the front, this
			// destroys every activity and starts the LAUNCHER activity fresh.
			while (!stack.isEmpty()) {
				stack.remove(stack.size() - 1).controller.pause().stop().destroy();
			}
			launch();
		} else {
			throw new IllegalArgumentException("Unknown step: " + step);
		}
		settle();
	}

	/** Runs the main looper and what the app started or finished, until nothing changes. */
	public void settle() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // animations included
			changed = false;
			IntentForResult started;
			while (front() != null && (started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
				changed = true;
				deliver(started);
			}
			Entry top = top();
			if (top != null && top.controller.get().isFinishing()) {
				changed = true;
				finish(top);
			}
		}
	}

	private void deliver(IntentForResult started) {
		Intent intent = started.intent;
		if (Intent.ACTION_PICK.equals(intent.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			pendingPick = started;
			return;
		}
		// Android would resolve an implicit intent through the package manager, even to this app's
		// own activities; here it is only recorded and printed.
		if (intent.getComponent() == null) {
			unhandled.add(intent.toUri(0));
			System.out.println("Intent for another app: " + intent.toUri(0));
			return;
		}
		String className = intent.getComponent().getClassName();
		// Unlike Android, which in the standard launch mode without FLAG_ACTIVITY_SINGLE_TOP
		// finishes the found activity and creates it anew, this keeps the instance and hands it
		// the intent through onNewIntent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass().getName().equals(className)) {
					while (stack.size() > i + 1) {
						stack.remove(stack.size() - 1).controller.pause().stop().destroy();
					}
					ActivityController<? extends Activity> existing = stack.get(i).controller;
					existing.newIntent(intent).restart().resume();
					return;
				}
			}
		}
		start(intent, top(), started.requestCode);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Entry caller, int requestCode) {
		try {
			Entry entry = new Entry();
			entry.caller = caller;
			entry.requestCode = requestCode;
			entry.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			if (caller != null) {
				caller.controller.pause();
			}
			stack.add(entry);
			entry.controller.setup();
			if (caller != null && stack.contains(caller)) {
				caller.controller.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void finish(Entry entry) {
		stack.remove(entry);
		entry.controller.pause();
		Entry caller = entry.caller;
		if (caller != null && stack.contains(caller)) {
			Activity finished = entry.controller.get();
			if (entry.requestCode >= 0) {
				shadowOf(caller.controller.get()).callOnActivityResult(entry.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			}
		}
		Entry top = top();
		if (top != null) {
			top.controller.restart().resume();
		}
		entry.controller.stop().destroy();
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	public View view(String idName) {
		Activity activity = front();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		Dialog dialog = openDialog();
		View view = (dialog != null && dialog.findViewById(id) != null) ? dialog.findViewById(id) : activity.findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("No view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	/** The front screen as text: its activity, the texts its views show, the latest toast and dialog. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = front();
		out.append("== ").append(activity == null ? "(no activity: the app has closed)" : activity.getClass().getSimpleName()).append('\n');
		if (activity != null) {
			texts(activity.getWindow().getDecorView(), out);
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			out.append("toast: ").append(toast).append('\n');
		}
		lastToast = toast;
		Dialog dialog = openDialog();
		if (dialog != null) {
			out.append("dialog:\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "-";
			out.append("  ").append(id).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public void screenshot(File file) throws Exception {
		View root = front() != null ? front().getWindow().getDecorView() : null;
		if (root == null) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
