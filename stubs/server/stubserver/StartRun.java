/*
 * The start run: stands in for an Android device hosting the app. It starts the stub server,
 * points the app at it (the dallario.server setting), grants the manifest's permissions as
 * Android does at the manifest's target SDK (22: all at install), launches MainActivity under
 * Robolectric, follows every activity the app starts, delivers the pushes queued for the app's
 * device token as the GCM RECEIVE broadcast, and writes a PNG of each screen to target/screens/.
 * Run it with: mvn test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.startDefault();
		System.setProperty("dallario.server", "http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity current = Robolectric.buildActivity(com.dallario.main.MainActivity.class).setup().get();
		for (int shown = 1; shown <= 10; shown++) {
			settle(5);
			deliverPushes(server, app);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, next).setup().get();
			settle(20);
			snapshot(current, new File(dir, shown + "-" + cls.getSimpleName() + ".png"));
			System.out.println("START RUN: showing " + cls.getSimpleName());
		}
	}

	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void deliverPushes(StubServer server, Application app) {
		String token = app.getSharedPreferences("GCM_NOTIF_PREFS", Context.MODE_PRIVATE).getString("registration_id", "");
		if (token.length() == 0) {
			return;
		}
		for (String message : server.pollPushes(token)) {
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
					.addCategory(app.getPackageName()).putExtra("message", message));
		}
	}

	private static void snapshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
