package cn.gardario.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.gardario.thtftv.mobile.ConnectService;
import cn.gardario.thtftv.mobile.MainActivity;
import cn.gardario.thtftv.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the phone app, not a test and not the real phone: MainActivity under Robolectric (the
 * app's host here) with the phone's Wi-Fi at 127.0.0.1, while the TV stand-in serves on the vui
 * socket port (-Dtv.port, 9999 by default; started in this run unless -Dphone.tv=external says one
 * runs already). The app shows its guide, scans, lists the TV, is tapped onto it and shows the
 * remote; each screen is saved as target/phone-N-name.png (Robolectric's native graphics).
 * Start (its name matches no test pattern, so a plain mvn test leaves it out):
 * mvn -B test -Dtest=PhoneApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneApp {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int port = Integer.getInteger("tv.port", 9999);
		if (!"external".equals(System.getProperty("phone.tv")))
			new TvStandIn().start(app, System.getProperty("tv.name", "TestTV"), port);
		TvStandIn.settings(app, "VUI_TYPE_CONTROL", port);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		ConnectService service = Robolectric.buildService(ConnectService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class), service.onBind(null));
		MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
		save(phone, "1-guide");
		idle(2000);
		ListView tvs = null;
		for (int i = 0; i < 100 && (tvs == null || tvs.getChildCount() == 0); i++, Thread.sleep(100), idle(200)) {
			Dialog list = ShadowDialog.getLatestDialog();
			tvs = list == null ? null : (ListView) list.findViewById(R.id.ip_dialog_container);
		}
		save(phone, "2-tvs");
		if (tvs == null || tvs.getChildCount() == 0) {
			System.out.println("PHONE: no TV found");
			return;
		}
		tvs.performItemClick(tvs.getChildAt(0), 0, 0);
		View remote = phone.findViewById(R.id.control_panel_include);
		for (int i = 0; i < 100 && !remote.isShown(); i++, Thread.sleep(100))
			idle(100);
		idle(2000);
		save(phone, "3-remote");
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws the activity and, centred on it as on a phone, each dialog it shows. */
	static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			View v = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((screen.getWidth() - v.getWidth()) / 2, (screen.getHeight() - v.getHeight()) / 2);
			v.draw(canvas);
			canvas.restore();
		}
		File file = new File("target", "phone-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PHONE: screen saved as " + file.getAbsolutePath());
	}
}
