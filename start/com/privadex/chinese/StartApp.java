package com.privadex.chinese;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privadex.chinese.activities.RGuideLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import transitserver.TransitServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host (Robolectric) would: the launcher RGuideLoading with the transit server
 * stand-in running, then the screen it hands on to, and prints what that screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TransitServer.start();
		Activity loading = Robolectric.buildActivity(RGuideLoading.class).setup().get();
		// Loading hands on later rather than during setup, so next polls for the started intent
		// before follow builds that screen.
		Activity screen = follow(next(loading));
		System.out.println("[RGuideLoading]\n" + ShadowToast.getTextOfLatestToast() + "\n");
		System.out.println(show(screen));
	}

	/** Runs the main looper until the activity starts another one, and returns that intent. */
	public static Intent next(Activity from) throws InterruptedException {
		// 600 rounds of 50 ms give the screen about 30 seconds to start another activity before
		// the AssertionError.
		for (int i = 0; i < 600; i++) {
			// Idling runs callbacks posted to the main looper, such as a message that starts the
			// next screen.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
	}

	/** Starts the screen an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so an intent with no explicit component
		// throws NullPointerException here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling after setup runs work the new screen posted while being created, so callers see
		// its settled state.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen's name and the texts it shows, one line a view, list rows indented. */
	public static String show(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
		texts(activity.getWindow().getDecorView(), "", sb);
		return sb.toString();
	}

	private static void texts(View view, String indent, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(indent).append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), "", row);
				// A row's lines are joined on one line after "- ", so a row showing 北京 and 下载
				// becomes "- 北京 | 下载".
				sb.append(indent).append("- ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			// Other containers pass the same indent down, so nesting adds no indent and only list
			// rows are marked.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent, sb);
			}
		}
	}
}
