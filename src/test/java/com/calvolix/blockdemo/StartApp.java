package com.calvolix.blockdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would: `mvn -B test -Dtest=StartApp`. It resolves the
 * launcher activity from the manifest, waits out the splashes and prints the menu it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calvolix.blockdemo");
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launched " + launch.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		print(main.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		} else if (v.isShown() && v instanceof TextView) {
			System.out.println("  [" + ((TextView) v).getText() + "]");
		}
	}
}
