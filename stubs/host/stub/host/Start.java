/*
 * The start command's entry (see README): starts the stand-in server, points the app at it, and runs the app
 * from its launcher under the stand-in host; with -Dlf.user/-Dlf.password it logs in as a person would, and
 * -Dlf.do="id,id=text,@text,back,..." taps, types, taps the view showing a text (or a catalogue cover by its
 * id), or presses Back on the screen on top, one step at a time.
 * It prints the visible texts of the screen on top and writes target/screen.png.
 */
package stub.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.talvizo.lfcatalogue.LFMiniCatalogueActivity;
import org.talvizo.lfcatalogue.ModaleLogin;
import org.talvizo.lfcatalogue.R;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class Start {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			AppHost.pointAt("http://127.0.0.1:" + server.port() + "/");
			AppHost host = new AppHost().start(LFMiniCatalogueActivity.class);
			String user = System.getProperty("lf.user");
			if (user != null && host.top() instanceof ModaleLogin) {
				host.type(R.id.tbLogin, user).type(R.id.tbPassword, System.getProperty("lf.password", "")).click(R.id.bLogin);
			}
			String steps = System.getProperty("lf.do", "");
			for (String step : steps.split(",")) {
				if (step.isEmpty()) continue;
				String name = step.split("=", 2)[0].trim();
				int id = host.top().getResources().getIdentifier(name, "id", host.top().getPackageName());
				if (name.equals("back")) host.back();
				else if (step.startsWith("@")) host.clickText(step.substring(1));
				else if (step.contains("=")) host.type(id, step.split("=", 2)[1]).settle();
				else host.click(id);
			}
			System.out.println("== " + host.top().getClass().getSimpleName() + " ==");
			System.out.print(host.visibleTexts());
			File png = new File("target/screen.png");
			host.screenshot(png);
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
