package com.ixdelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cynora.framework.api.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.BackendStub;

/**
 * Does the phone's part for the start harness and the tests: starts activities as Android does,
 * follows each one that the app starts (and hands results back), takes the steps of GUIDE.md
 * ("Starting the app") and reads what the screen shows.
 */
public class Phone {

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> mStack = new ArrayList<Screen>();
	private final PrintStream mOut;
	private Toast mLastToast;
	/** The latest intent for another app (camera, gallery, map) and the screen that sent it. */
	private ShadowActivity.IntentForResult mOutside;
	private Activity mOutsideCaller;

	public Phone(PrintStream out) {
		mOut = out;
		BackendStub.start();
		// A new phone is a new process: no uid or token held in memory from an earlier test.
		com.ixdelix.global.Common.setUid("");
		com.ixdelix.global.Common.setToken("");
	}

	/** Starts the launcher activity of the manifest, as tapping the app's icon does. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts one screen by class name (".X" or a full name) with string extras. */
	public Activity start(String className, String... extras) {
		String name = className.startsWith(".") ? "com.ixdelix" + className : className;
		Intent intent = new Intent().setComponent(new ComponentName("com.ixdelix", name));
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(intent);
	}

	private Activity start(Intent intent) {
		open(intent, -1);
		settle();
		return top();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			mStack.add(new Screen(controller, requestCode));
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	/**
	 * Runs the main looper until the app waits on nothing: the stand-in answers no request, no
	 * thread runs the app's code (a request, its parsing) and no screen was started or finished for
	 * a few rounds; at most 60 s.
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			quiet = follow() | busy() ? 0 : quiet + 1;
			sleep(quiet == 0 ? 20 : 50);
		}
	}

	/** Whether the stand-in serves a request or a thread other than the main one runs the app's code. */
	private static boolean busy() {
		if (BackendStub.serving() > 0 || requesting()) {
			return true;
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.ixdelix.") || frame.getClassName().startsWith("com.cynora.")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether HttpRequest's pool holds a request: queued, or taken by a thread that a busy machine
	 * has not run yet (its stack shows none of the app's code then).
	 */
	private static boolean requesting() {
		try {
			java.lang.reflect.Field instance = HttpRequest.class.getDeclaredField("sInstance");
			java.lang.reflect.Field executor = HttpRequest.class.getDeclaredField("mExecutor");
			instance.setAccessible(true);
			executor.setAccessible(true);
			Object request = instance.get(null);
			if (request == null) {
				return false;
			}
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(request);
			return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets time pass on the main looper's clock (delayed posts run) and in real time. */
	public void waitFor(long ms) {
		long step = 100;
		for (long t = 0; t < ms; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			follow();
			sleep(10);
		}
		settle();
	}

	private static ShadowLooper shadowOf(Looper looper) {
		return Shadow.extract(looper);
	}

	private boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		// The queue of started activities is one for the whole app; the top screen reads it.
		while (top() != null && (next = ((ShadowActivity) Shadow.extract(top())).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() == null) {
				mOut.println("(outside intent: " + next.intent + ")");
				mOutside = next;
				mOutsideCaller = top();
				continue;
			}
			if (next.intent.getComponent().getPackageName().equals("com.ixdelix") && !singleTopAgain(next.intent)) {
				if (Boolean.getBoolean("phone.trace")) {
					new Throwable("start " + next.intent.getComponent().getShortClassName()).printStackTrace(mOut);
				}
				open(next.intent, next.requestCode);
				changed = true;
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Screen screen = mStack.get(i);
			Activity activity = screen.controller.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				mStack.remove(i);
				ShadowActivity shadow = Shadow.extract(activity);
				if (i > 0 && screen.requestCode >= 0) {
					Activity caller = mStack.get(i - 1).controller.get();
					ShadowActivity callerShadow = Shadow.extract(caller);
					callerShadow.receiveResult(screen.controller.getIntent(), shadow.getResultCode(),
							shadow.getResultIntent());
				}
				if (!activity.isDestroyed()) {
					screen.controller.pause().stop().destroy();
				}
				if (i == mStack.size() && i > 0) {
					mStack.get(i - 1).controller.resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	/** A singleTop screen already on top gets the intent instead of a second copy. */
	private boolean singleTopAgain(Intent intent) {
		Activity top = top();
		if (top == null || !top.getClass().getName().equals(intent.getComponent().getClassName())) {
			return false;
		}
		try {
			ActivityInfo info = top.getPackageManager().getActivityInfo(intent.getComponent(), 0);
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				mStack.get(mStack.size() - 1).controller.newIntent(intent);
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// not in the manifest: a new copy, as Android would refuse to start it at all
		}
		return false;
	}

	private static PopupWindow popup() {
		PopupWindow popup = ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication())).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	private View root() {
		if (popup() != null) {
			return popup().getContentView();
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
				return dialogs.get(i).getWindow().getDecorView();
			}
		}
		return top().getWindow().getDecorView();
	}

	/**
	 * The view with the id that a user could see and touch: a shown one first (a view on a pager's
	 * page that is not shown only when no shown view has the id), on a dialog or popup before the
	 * screen under it. A view that is gone, hidden or without a size fails the step.
	 */
	private View find(String idName) {
		int id = top().getResources().getIdentifier(idName, "id", "com.ixdelix");
		View view = null;
		for (int pass = 0; pass < 4 && view == null; pass++) {
			view = shown(pass % 2 == 0 ? root() : top().getWindow().getDecorView(), v -> v.getId() == id, pass < 2);
		}
		if (view == null) {
			throw new IllegalArgumentException("no shown view " + idName + " on " + top().getClass().getSimpleName());
		}
		return touchable(view, idName);
	}

	/** The view itself when it and its parents have a size (the traversal saw them visible); else the step fails. */
	private View touchable(View view, String name) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE || v.getWidth() <= 0 || v.getHeight() <= 0) {
				throw new IllegalArgumentException(name + " on " + top().getClass().getSimpleName()
						+ " can't be seen or touched: " + (v == view ? "it" : "its parent " + idName(v) + " " + v.getClass().getSimpleName())
						+ (v.getVisibility() != View.VISIBLE ? " is not visible" : " is " + v.getWidth() + "x" + v.getHeight()));
			}
		}
		return view;
	}

	/** The first shown view (a hidden tab's view is passed over) that the test takes. */
	private static View shown(View view, java.util.function.Predicate<View> test) {
		return shown(view, test, true);
	}

	/** As above; onPage false also takes a pager's pages that are not shown. */
	private static View shown(View view, java.util.function.Predicate<View> test, boolean onPage) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (test.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// a view pager shows one page: the one at the current item's offset
			boolean pager = onPage && view instanceof android.support.v4.view.ViewPager && view.getWidth() > 0;
			int page = pager ? ((android.support.v4.view.ViewPager) view).getCurrentItem() * view.getWidth() : 0;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (pager && (child.getLeft() >= page + view.getWidth() || child.getRight() <= page)) {
					continue;
				}
				View found = shown(child, test, onPage);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void type(String id, String text) {
		((EditText) find(id)).setText(text);
		settle();
	}

	/**
	 * Presses the keyboard's action key in a text field: the field's own action, else the first of
	 * search, send, done and go that its listener takes.
	 */
	public void enter(String id) throws Exception {
		EditText field = (EditText) find(id);
		int own = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		Object editor = field(TextView.class, field, "mEditor");
		Object type = editor == null ? null : field(editor.getClass(), editor, "mInputContentType");
		TextView.OnEditorActionListener listener = type == null ? null
				: (TextView.OnEditorActionListener) field(type.getClass(), type, "onEditorActionListener");
		if (listener == null || own != EditorInfo.IME_ACTION_UNSPECIFIED) {
			field.onEditorAction(own);
		} else {
			for (int action : new int[] { EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND,
					EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO }) {
				if (listener.onEditorAction(field, action, null)) {
					break;
				}
			}
		}
		settle();
	}

	private static Object field(Class<?> cls, Object owner, String name) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public void click(String id) {
		find(id).performClick();
		settle();
	}

	/** Presses a view for ms milliseconds and lets it go (a long click where no time is given). */
	public void hold(String id, long ms) {
		if (ms < 0) {
			find(id).performLongClick();
			settle();
		} else {
			touch(id, 50, 50, ms);
		}
	}

	/** Touches a view at x% of its width and y% of its height, lets ms pass (in real time too) and lets go. */
	public void touch(String id, float xPercent, float yPercent, long ms) {
		View view = find(id);
		float x = view.getWidth() * xPercent / 100f, y = view.getHeight() * yPercent / 100f;
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		long end = System.currentTimeMillis() + ms;
		waitFor(ms);
		sleep(Math.max(0, end - System.currentTimeMillis()));
		t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	public void item(String listId, int position) {
		item(listId, position, null);
	}

	/**
	 * Clicks a row of a list, or the view with the id rowViewId inside the row when it is given; the
	 * list is scrolled to the row first, as a user does, and the row must show.
	 */
	public void item(String listId, int position, String rowViewId) {
		View view = find(listId);
		if (view instanceof PullToRefreshBase) {
			view = touchable(((PullToRefreshBase<?>) view).getRefreshableView(), listId);
		}
		View row;
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			if (list instanceof ListView) {
				position += ((ListView) list).getHeaderViewsCount();
			}
			if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
				list.setSelection(position);
				relayout(list);
			}
			row = list.getChildAt(position - list.getFirstVisiblePosition());
		} else if (view instanceof RecyclerView) {
			RecyclerView recycler = (RecyclerView) view;
			recycler.scrollToPosition(position);
			relayout(recycler);
			RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
			row = holder == null ? null : holder.itemView;
		} else {
			throw new IllegalArgumentException(listId + " is no list");
		}
		if (row == null) {
			throw new IllegalArgumentException("row " + position + " of " + listId + " does not show");
		}
		if (rowViewId != null) {
			touchable(rowView(row, rowViewId), rowViewId).performClick();
		} else if (view instanceof AdapterView && !row.hasOnClickListeners()) {
			// a row with a click listener of its own takes the tap itself, as on a phone
			AdapterView<?> list = (AdapterView<?>) view;
			list.performItemClick(touchable(row, listId + " row " + position), position, list.getAdapter().getItemId(position));
		} else {
			touchable(row, listId + " row " + position).performClick();
		}
		settle();
	}

	private View rowView(View row, String idName) {
		View view = row.findViewById(top().getResources().getIdentifier(idName, "id", "com.ixdelix"));
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " in the row");
		}
		return view;
	}

	/** Lays a list out again at its size, as the next frame does after a scroll. */
	private static void relayout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/**
	 * Answers the latest intent for another app as a picker does: the files as its data (several as
	 * ClipData), and for the camera the first file written where the intent asks.
	 */
	public void pick(String... files) throws Exception {
		if (mOutside == null) {
			throw new IllegalStateException("no camera, gallery or picker was asked for");
		}
		Intent data = new Intent();
		android.net.Uri first = android.net.Uri.fromFile(new java.io.File(files[0]));
		android.net.Uri output = mOutside.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			java.io.OutputStream out = mOutsideCaller.getContentResolver().openOutputStream(output);
			out.write(java.nio.file.Files.readAllBytes(new java.io.File(files[0]).toPath()));
			out.close();
		} else if (files.length == 1) {
			data.setData(first);
		} else {
			android.content.ClipData clip = android.content.ClipData.newRawUri("picked", first);
			for (int i = 1; i < files.length; i++) {
				clip.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(new java.io.File(files[i]))));
			}
			data.setClipData(clip);
		}
		ShadowActivity caller = Shadow.extract(mOutsideCaller);
		caller.receiveResult(mOutside.intent, Activity.RESULT_OK, data);
		mOutside = null;
		settle();
	}

	/** Clicks the first shown view that shows the text, or its nearest clickable parent. */
	public void press(String text) {
		View view = shown(root(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())
				&& v.getWidth() > 0 && v.getHeight() > 0);
		if (view == null) {
			throw new IllegalArgumentException("no view shows " + text + " on " + top().getClass().getSimpleName());
		}
		touchable(view, text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	public void back() {
		top().onBackPressed();
		settle();
	}

	public void shot(String file) throws Exception {
		View view = root();
		int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The texts that the top screen, a dialog on it and the latest toast show. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(top() == null ? "(no activity)" : top().getClass().getSimpleName()).append('\n');
		if (top() != null) {
			texts(top().getWindow().getDecorView(), sb);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.getWindow() != null) {
				sb.append("-- dialog\n");
				texts(dialog.getWindow().getDecorView(), sb);
			}
		}
		if (popup() != null) {
			sb.append("-- popup\n");
			texts(popup().getContentView(), sb);
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != mLastToast) {
			mLastToast = toast;
			sb.append("toast: ").append(toastText(toast)).append('\n');
		}
		return sb.toString();
	}

	public static String toastText(Toast toast) {
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && toast.getView() != null) {
			StringBuilder sb = new StringBuilder();
			texts(toast.getView(), sb);
			text = sb.toString().trim();
		}
		return text;
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				String name = view.getId() > 0 ? idName(view) : "";
				sb.append("  ").append(name.isEmpty() ? "" : name + ": ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Copies a file of this machine into the phone's external storage, as adb push does. */
	public void push(java.io.File file) throws java.io.IOException {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.nio.file.Files.copy(file.toPath(), new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				file.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Takes one step of the harness: type, enter, click, item, pick, press, launch, hold, touch, push, open, back, wait, shot. */
	public void step(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 3);
		switch (words[0]) {
		case "type":
			type(words[1], words.length > 2 ? words[2] : "");
			break;
		case "click":
			click(words[1]);
			break;
		case "enter":
			type(words[1], words.length > 2 ? words[2] : "");
			enter(words[1]);
			break;
		case "item":
			String[] rest = words[2].split("\\s+");
			item(words[1], Integer.parseInt(rest[0]), rest.length > 1 ? rest[1] : null);
			break;
		case "pick":
			pick(line.trim().substring(4).trim().split("\\s+"));
			break;
		case "press":
			press(line.trim().substring(5).trim());
			break;
		case "launch":
			launch();
			break;
		case "hold":
			hold(words[1], words.length > 2 ? Long.parseLong(words[2]) : -1);
			break;
		case "touch":
			String[] at = words[2].split("\\s+");
			touch(words[1], Float.parseFloat(at[0]), Float.parseFloat(at[1]), 0);
			break;
		case "push":
			push(new java.io.File(words[1]));
			break;
		case "open":
			String[] screen = line.trim().substring(4).trim().split("\\s+");
			start(screen[0], java.util.Arrays.copyOfRange(screen, 1, screen.length));
			break;
		case "back":
			back();
			break;
		case "wait":
			waitFor(Long.parseLong(words[1]));
			break;
		case "shot":
			shot(words[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/**
	 * Makes an account on the backend stand-in as the register screens do (a code for the phone,
	 * then regist and the profile's gender and name) and returns the user's JSON.
	 */
	public static com.alibaba.fastjson.JSONObject register(String phone, String password) throws Exception {
		String base = "https://www.app.example/index.php";
		post(base + "/User/Api/getCode", "phone", phone, "type", "0");
		String code = BackendStub.sms(phone);
		com.alibaba.fastjson.JSONObject user = post(base + "/user/Api/regist", "phone", phone, "password", password,
				"code", code).getJSONObject("data");
		post(base + "/user/api/CompleteInfo", "uid", user.getString("uid"), "token", user.getString("token"), "gender",
				"男", "name", "user" + phone.substring(phone.length() - 4));
		return user;
	}

	/**
	 * Logs an account of the stand-in in as LoginActivity does on a good answer: the user kept
	 * through Common, then the chat login. A phone that has no account yet is registered first.
	 */
	public static void login(String phone, String password) throws Exception {
		BackendStub.start();
		if (post("https://www.app.example/index.php/User/Api/checkPhone", "phone", phone).getJSONObject("data")
				.getIntValue("phone_regist") == 0) {
			register(phone, password);
		}
		com.alibaba.fastjson.JSONObject answer = post("https://www.app.example/index.php/User/Api/login", "phone", phone,
				"password", password);
		com.ixdelix.entity.User user = answer.getObject("data", com.ixdelix.entity.User.class);
		if (user == null || user.uid == null) {
			throw new IllegalArgumentException("login refused: " + answer.getString("msg"));
		}
		user.password = password;
		keep(user);
		com.ixdelix.LoveLifeApp.getInstance().loginChat();
	}

	/** Keeps the user logged in as LoginActivity does: the login answer, uid and token through Common. */
	public static com.ixdelix.entity.User keep(com.ixdelix.entity.User user) {
		com.ixdelix.global.Common.saveLoginResult(RuntimeEnvironment.getApplication(), user);
		com.ixdelix.global.Common.setUid(user.uid);
		com.ixdelix.global.Common.setToken(user.token);
		return user;
	}

	/** Posts a form (names and values in turn) to the backend stand-in as the app does; its JSON answer. */
	public static com.alibaba.fastjson.JSONObject post(String url, String... kv) throws Exception {
		BackendStub.start();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=')
					.append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
		java.io.InputStream in = conn.getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return com.alibaba.fastjson.JSON.parseObject(body);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
