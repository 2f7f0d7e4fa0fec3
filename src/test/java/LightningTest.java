import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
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
	 * Lightning as javaws hosts it: shown in a window, with parameters, status line and media from a
	 * stub, then init; keeps each frame that run paints, and counts the clips played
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
				case "showStatus": status.add ((String) a[0]); break;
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
	public void close () throws InterruptedException {
		if (app != null) {
			Thread t = app.aniThread;
			app.stop ();
			if (t != null) {
				t.join ();
			}
			app.window.dispose ();
		}
	}

	void start (Map<String, String> params) {
		app = new Hosted (params);
		app.start ();
	}

	void mouse (int id, int x) {
		app.dispatchEvent (new MouseEvent (app, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, 350, 1, false));
	}

	/** the plain colour of a placeholder image */
	static int rgb (Image im) {
		BufferedImage b = new BufferedImage (1, 1, BufferedImage.TYPE_INT_RGB);
		b.getGraphics ().drawImage (im, 0, 0, null);
		return b.getRGB (0, 0);
	}

	/** frame i, painted on tick i + 1 */
	BufferedImage frame (int i) throws InterruptedException {
		for (int n = 0; app.frames.size () <= i; n ++) {
			assertTrue ("no frame " + i, n < 200);
			Thread.sleep (50);
		}
		return app.frames.get (i);
	}

	/** the first frame from index from on, within the given ticks, that shows one of ims at (x, y) */
	int await (int from, int ticks, int x, int y, Image... ims) throws InterruptedException {
		for (int i = from; i < from + ticks; i ++) {
			for (Image im : ims) {
				if (frame (i).getRGB (x, y) == rgb (im)) {
					return i;
				}
			}
		}
		throw new AssertionError ("not shown at " + x + ", " + y);
	}

	/** job 1: init reads every image, loaded, and clip, and sizes the buffer to the background */
	@Test
	public void initReadsMedia () {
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

	/** job 2: the first small bolt flashes for one frame on tick 10, and a wave starts at (150, 307) */
	@Test
	public void smallBoltSendsWave () throws Exception {
		start (Map.of ());
		int t = await (0, 40, 165, 340, app.bottomBolt);
		assertEquals (9, t);
		assertTrue (app.bottomBoltX >= 140 && app.bottomBoltX < 160);
		// two moves on, the wave stands at x 155, where the bolt was
		assertEquals (rgb (app.waveImage[0]), frame (t + 1).getRGB (155, 307));
		assertEquals (rgb (app.background), frame (t + 1).getRGB (154, 307));
	}

	/** job 3: a wave over the figure shows the listening pose and plays one clip as it enters */
	@Test
	public void waveThunders () throws Exception {
		start (Map.of ());
		// right of every strike point
		mouse (MouseEvent.MOUSE_DRAGGED, 188);
		int t = await (0, 40, 198, 360, app.personHeard);
		assertEquals (1, app.plays);
		frame (t + 2);
		assertEquals (1, app.plays);
	}

	/**
	 * jobs 4 and 7: the big bolt on tick 20 fries the figure under it, and the message shows till the
	 * figure stands at x 500 30 ticks later
	 */
	@Test
	public void bigBoltFries () throws Exception {
		start (Map.of ());
		mouse (MouseEvent.MOUSE_DRAGGED, 320);
		int t = await (0, 40, 200, 100, app.topBolt);
		assertEquals (19, t);
		assertEquals (rgb (app.personFried), frame (t + 1).getRGB (330, 360));
		assertEquals (rgb (app.message), frame (t + 1).getRGB (500, 80));
		int r = await (t, 32, 510, 360, app.person);
		assertTrue (r >= t + 29);
		assertEquals (rgb (app.background), frame (r).getRGB (500, 80));
	}

	/**
	 * job 5: a drag moves a live figure within x 166-599; job 6's rule: a release calls the big bolt
	 * for a live figure at x 291-349
	 */
	@Test
	public void mouseRules () {
		app = new Hosted (Map.of ());
		for (int[] d : new int[][] {{165, 264}, {166, 166}, {599, 599}, {600, 599}}) {
			mouse (MouseEvent.MOUSE_DRAGGED, d[0]);
			assertEquals (d[1], app.personPosition);
		}
		for (int x : new int[] {290, 291, 349, 350}) {
			app.topBoltCounter = 50;
			mouse (MouseEvent.MOUSE_DRAGGED, x);
			mouse (MouseEvent.MOUSE_RELEASED, x);
			assertEquals (x > 290 && x < 350 ? 1 : 50, app.topBoltCounter);
		}
		// a dead figure neither moves nor calls it
		app.personState = -1;
		app.topBoltCounter = 50;
		mouse (MouseEvent.MOUSE_DRAGGED, 320);
		mouse (MouseEvent.MOUSE_RELEASED, 320);
		assertEquals (350, app.personPosition);
		assertEquals (50, app.topBoltCounter);
	}

	/**
	 * job 7: a small bolt kills a live figure at or left of its strike point, the bolt's x plus 28, 5
	 * or 20 by image
	 */
	@Test
	public void smallBoltStrikePoint () throws Exception {
		start (Map.of ());
		mouse (MouseEvent.MOUSE_DRAGGED, 166);
		int t = await (0, 40, 165, 340, app.bottomBolt);
		boolean dies = app.bottomBoltX + new int[] {28, 5, 20}[app.bottomBoltIndex] >= 166;
		assertEquals (dies, frame (t + 1).getRGB (170, 360) == rgb (app.personFried));
	}

	/**
	 * jobs 6 and 8: a release under the big bolt fires it on the next tick; with no_gore the dead
	 * figure shows fig3w
	 */
	@Test
	public void releaseCallsBigBolt () throws Exception {
		start (Map.of ("no_gore", "true"));
		frame (0);
		mouse (MouseEvent.MOUSE_DRAGGED, 320);
		mouse (MouseEvent.MOUSE_RELEASED, 320);
		int t = await (app.frames.size (), 2, 200, 100, app.topBolt);
		assertEquals (rgb (app.personDead), frame (t + 1).getRGB (330, 360));
	}

	/** job 9: stop ends the animation thread within a tick, even when start follows at once */
	@Test
	public void stopAndStart () throws Exception {
		start (Map.of ());
		frame (0);
		Thread old = app.aniThread;
		app.stop ();
		app.start ();
		old.join (400);
		assertFalse (old.isAlive ());
		frame (app.frames.size () + 1);
	}

	/** a wave's path: 2.58 px a move, 15 px up past 432, climbing, falling past 558, idle past 600 */
	@Test
	public void wavePath () {
		Waves w = new Waves (null, 150, 307);
		// a wave started again starts over
		for (int run = 0; run < 2; run ++) {
			w.setActive (true);
			w.move ();
			assertEquals (153, w.getX ());
			int moves = 1;
			for (; w.getImageType () == 0; moves ++) {
				assertEquals (307, w.getY ());
				w.move ();
			}
			assertEquals (110, moves);
			assertEquals (292, w.getY ());
			while (w.getImageType () == 1) {
				w.move ();
			}
			assertEquals (560, w.getX ());
			int y = w.getY ();
			w.move ();
			assertEquals (y + 2, w.getY ());
			while (w.isActive ()) {
				w.move ();
			}
			assertEquals (602, w.getX ());
		}
	}

	/** the hit test: the figure 1 to 30 px right of the wave's x, while the wave reaches y 326 */
	@Test
	public void waveHitsFigure () {
		Waves w = new Waves (null, 150, 307);
		w.setActive (true);
		w.move ();
		assertFalse (w.isPersonInWave (153));
		assertTrue (w.isPersonInWave (154));
		assertTrue (w.isPersonInWave (183));
		assertFalse (w.isPersonInWave (184));
		while (w.getImageType () == 0) {
			w.move ();
		}
		// from y 292 it climbs 2 px a move, and passes over the figure above y 286
		for (int y = 292; y >= 286; y -= 2, w.move ()) {
			assertTrue (w.isPersonInWave (w.getX () + 1));
		}
		assertFalse (w.isPersonInWave (w.getX () + 1));
	}
}
