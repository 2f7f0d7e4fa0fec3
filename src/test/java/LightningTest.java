import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

public class LightningTest {

	/**
	 * Lightning as javaws hosts it: shown in a window, its parameters, status line and media handed
	 * in through a stub, then init; each frame that run paints is kept
	 */
	static class Hosted extends Lightning {
		Frame window = new Frame ();
		List<String> status = new ArrayList<> ();
		List<BufferedImage> frames = new CopyOnWriteArrayList<> ();
		volatile int plays;

		Hosted (Map<String, String> params) {
			AudioClip clip = (AudioClip) Proxy.newProxyInstance (getClass ().getClassLoader (),
				new Class<?>[] {AudioClip.class}, (p, m, a) -> m.getName ().equals ("play") ? plays ++ : null);
			setStub ((AppletStub) Proxy.newProxyInstance (getClass ().getClassLoader (),
				new Class<?>[] {AppletStub.class, AppletContext.class}, (p, m, a) -> {
				switch (m.getName ()) {
				case "getParameter": return params.get (a[0]);
				case "getAppletContext": return p;
				case "showStatus": return status.add ((String) a[0]) ? null : null;
				case "getImage": return getToolkit ().createImage ((URL) a[0]);
				case "getAudioClip": ((URL) a[0]).openStream ().close (); return clip;
				}
				return null;
			}));
			window.add (this);
			window.setSize (600, 400);
			window.setVisible (true);
			init ();
		}

		public void paint (Graphics g) {
			super.paint (g);
			if (!EventQueue.isDispatchThread ()) {
				BufferedImage f = new BufferedImage (600, 400, BufferedImage.TYPE_INT_RGB);
				f.getGraphics ().drawImage (buf, 0, 0, null);
				frames.add (f);
			}
		}
	}

	Hosted app;

	@After
	public void close () {
		app.stop ();
		app.window.dispose ();
	}

	/**
	 * job 1: init reads every image and clip, each image fully loaded, and sizes the back buffer to
	 * the background
	 */
	@Test
	public void initReadsMediaAndBuildsBuffer () {
		app = new Hosted (Map.of ());
		assertEquals (List.of ("Reading image files...", "Creating scene..."), app.status);
		for (Image im : new Image[] {app.background, app.topBolt, app.message, app.person, app.personHeard,
				app.personFried, app.personDead, app.waveImage[0], app.waveImage[1], app.waveImage[2],
				app.bottomBolt[0], app.bottomBolt[1], app.bottomBolt[2]}) {
			assertTrue (im.getWidth (null) > 0);
		}
		for (AudioClip c : app.thunder) {
			assertNotNull (c);
		}
		assertEquals (600, app.buf.getWidth (null));
		assertEquals (400, app.buf.getHeight (null));
	}
}
