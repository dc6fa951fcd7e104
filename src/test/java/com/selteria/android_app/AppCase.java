package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import apistub.ApiServer;
import apphost.AppLauncher;

import com.readystatesoftware.viewbadger.BadgeView;
import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app from its launcher against the API stand-in, reset to its seed data, and plays a
 * user's steps on it through the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * One launcher per test, as JUnit makes a new instance for each test method.
	 */
	protected final AppLauncher app = new AppLauncher();

	@Before
	public void launchApp() {
		String apiUrl = RuntimeEnvironment.getApplication().getString(R.string.api_url);
		// Started once and reset before each test, so writes from earlier tests do not leak into
		// this one.
		ApiServer.ensureStarted(apiUrl);
		ApiServer.reset(apiUrl);
		// Static app state outlives a test, so it is reset here along with the launch.
		Data.clear();
		Data.tosAgreement = null;
		Data.quitApplication = false;
		app.launch();
	}

	/** The phone loses its connection: every request of the app fails until online() or the test's end. */
	protected static void offline() {
		// Every URL goes through a proxy on port 1 of this machine, so each connection fails. The
		// failure is not offline state kept by the app.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			// Failures are ignored, and the selector offers no direct route to fall back on.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/**
	 * Runs after every test, even a failed one, so offline never carries into the next test.
	 */
	@After
	public void online() {
		ProxySelector.setDefault(ONLINE);
	}

	/**
	 * Captured when the class loads, before any test could replace the default.
	 */
	private static final ProxySelector ONLINE = ProxySelector.getDefault();

	protected void play(String... steps) throws Exception {
		for (String step : steps) {
			app.play(step);
		}
	}

	protected void signIn(String username, String password) throws Exception {
		play("type:usernameEditText=" + username, "type:passwordEditText=" + password, "tap:loginButton");
	}

	/** Signs in as the seed's member who has agreed to the terms. */
	protected void signIn() throws Exception {
		signIn("hunter", "hunter123");
	}

	protected Activity front() {
		return app.front();
	}

	protected void assertFront(Class<? extends Activity> expected) {
		// The message is the screen dump, so a failure shows what was in front. front() is null
		// when no screen is open.
		assertEquals(app.screen(), expected, front() == null ? null : front().getClass());
	}

	/** The texts the front screen shows in the views of this id, top to bottom. */
	protected List<String> texts(String id) {
		List<String> texts = new ArrayList<String>();
		for (String line : app.screen().split("\n")) {
			// Dump lines read "  id: text". The text starts after two spaces, the id, ": ", so for
			// "  button7: Duck Season" at 7 + 4 = 11.
			if (line.startsWith("  " + id + ": ")) {
				texts.add(line.substring(id.length() + 4));
			}
		}
		return texts;
	}

	protected String text(String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** The captions of the photos or videos the grid shows, in order. */
	protected List<String> captions() {
		AdapterView<?> grid = (AdapterView<?>) app.view("gridView1");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Grid items are the server's JSONObjects; an item with no caption gives "".
			out.add(((JSONObject) grid.getItemAtPosition(i)).optString("caption"));
		}
		return out;
	}

	/** Chooses the spinner's item with this label. */
	protected void select(String spinnerId, String label) {
		Spinner spinner = (Spinner) app.view(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// No break: with repeated labels the last one is chosen, and a missing label changes
			// nothing.
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Lets the selection's listener and any load it starts finish before the next step.
		app.settle();
	}

	/** A request of another session (name, value, name, value...), outside the app's screens. */
	protected static JSONObject call(String action, String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Pairs must come in twos; an odd count throws. Passing auth_token makes the request act
		// as that session.
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return Util.makeRequest(RuntimeEnvironment.getApplication(), action, list);
	}

	/** What the badge shows: its number, or "none" while hidden. */
	protected static String badge(BadgeView badge) {
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "none";
	}

	/** Does what the counts timer does on each tick, now rather than within 10 s. */
	protected void countsTimerTicks() {
		// The front screen has to be a BaseActivity, or the cast throws.
		CountsTimer.tick((BaseActivity) front());
		app.settle();
	}

	private static class CountsTimer extends BaseActivity {
		static void tick(BaseActivity screen) {
			refreshNotificationCount(screen);
		}
	}
}
