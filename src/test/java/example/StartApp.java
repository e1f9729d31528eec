/*
 * A launch check rather than an assertion test: it resolves the launcher intent for the package
 * normerio.app.dating, builds that activity with the intent, and reports what its window shows.
 * Native graphics mode lets the window's drawing produce real pixels for the saved image.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, under Robolectric (the app's host here): the manifest's
 * application is created, the launcher intent picks the activity, and the screen's visible texts
 * are printed and its picture written to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Null when the manifest declares no launcher activity, in which case the next line
		// throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("normerio.app.dating");
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
				+ " and " + activity.getClass().getName() + ": " + activity.getTitle());

		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The decor view is forced to exactly 480 by 800 and laid out at that size, so it fills
		// the bitmap created below.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(picture));
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start-screen.png");
	}

	private static void print(View view) {
		// A view that is not visible is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
					+ (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
