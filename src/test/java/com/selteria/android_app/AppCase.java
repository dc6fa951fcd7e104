package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import apistub.ApiServer;
import apphost.AppLauncher;

import com.selteria.android_app.common.Data;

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

	protected final AppLauncher app = new AppLauncher();

	@Before
	public void launchApp() {
		String apiUrl = RuntimeEnvironment.getApplication().getString(R.string.api_url);
		ApiServer.ensureStarted(apiUrl);
		ApiServer.reset(apiUrl);
		Data.clear();
		Data.tosAgreement = null;
		Data.quitApplication = false;
		app.launch();
	}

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
		assertEquals(app.screen(), expected, front() == null ? null : front().getClass());
	}
}
