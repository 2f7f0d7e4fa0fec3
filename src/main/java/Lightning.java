/*
 * An applet animation in which lightning strikes a figure the user can drag. `init` loads the
 * clips and images and builds a pool of 20 `Waves`. `start` launches a thread whose `run` loop
 * ticks every 300 ms. Each tick counts down the top- and bottom-bolt timers, kills the figure when
 * a bolt reaches it, launches a wave per bottom bolt, plays thunder when a wave first covers the
 * figure, and then repaints. `paint` composes the scene in an offscreen buffer. The mouse handlers
 * and the animation thread share the figure's position and state fields.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;

public class Lightning extends Applet implements Runnable {
	Thread aniThread  = null;
	/**
	 * Keeps `paint` from touching `buf` or `soundWave` before `init` has created them.
	 */
	boolean initDone = false;

	Image background;
	Image topBolt;
	Image message;
	Image person;
	Image personHeard;
	Image personFried;
	Image personDead;
	/**
	 * Set when the `no_gore` parameter starts with "t"; `paint` then draws `personDead` instead of
	 * `personFried`.
	 */
	boolean noGore;
	
	Image[] waveImage;
	Image[] bottomBolt;
	Image buf;

	/**
	 * `run` sets these flags and `paint` clears them after drawing, so each bolt appears for one
	 * frame.
	 */
	boolean showTopBolt = false;
	boolean showBottomBolt = false;

	boolean showInCloudBolt = false;
	boolean friedByBigBolt = false;
	boolean personToDie = false;

	int personPosition = 264;
	/**
	 * 0 is idle, 1 means inside a wave, and -1 means dead; `paint` draws any other value as dead.
	 */
	int personState = 0;

	int bottomBoltX = 174;
	int bottomBoltIndex = 0;
	int topBoltCounter = 0;
	/**
	 * `run` decrements the counter before testing it, so a value of 1 fires the top bolt on the
	 * next tick.
	 */
	int TOPBOLTDELAY = 1;

	/**
	 * Indexed by `bottomBoltIndex` and added to `bottomBoltX` to give the x of the strike tested
	 * against `personPosition`.
	 */
	int []bottomBoltOffset = {28, 5, 20};

	AudioClip thunder[];
	Waves[] soundWave;

	public void init () {

		showStatus ("Reading image files...");
		thunder = new AudioClip[3];
		GetMediaFile mediaFile = new GetMediaFile (this);
		
		thunder[0] = mediaFile.getAudioClip ("thunder.au");
		thunder[1] = mediaFile.getAudioClip ("thunder2.au");
		thunder[2] = mediaFile.getAudioClip ("thunder3.au");

		background = mediaFile.getImage ("background10.gif");
		topBolt = mediaFile.getImage ("lightning_top.gif");
		message = mediaFile.getImage ("message.gif");
		person = mediaFile.getImage ("fig1.gif");
		personHeard = mediaFile.getImage ("fig2.gif");
		personFried = mediaFile.getImage ("fig3.gif");
		personDead = mediaFile.getImage ("fig3w.gif");

		noGore = false;
		String temp = getParameter ("no_gore");
		if (temp != null && temp.startsWith ("t")) {
			noGore = true;
		}

		waveImage = new Image[3];
		waveImage[0] = mediaFile.getImage ("wave.gif");
		waveImage[1] = mediaFile.getImage ("wave_up.gif");
		waveImage[2] = mediaFile.getImage ("wave_down.gif");

		bottomBolt = new Image[3];
		bottomBolt[0] = mediaFile.getImage ("lightning_bottom.gif");
		bottomBolt[1] = mediaFile.getImage ("lightning_b_2.gif");
		bottomBolt[2] = mediaFile.getImage ("lightning_b_3.gif");

		showStatus ("Creating scene...");
		buf = createImage (background.getWidth (this), background.getHeight (this));
		soundWave = new Waves [20];
		for (int i = 0; i < 20; i ++) {
			// All waves start inactive at (150, 307) and are reused through `setActive`.
			soundWave [i] = new Waves (this, 150, 307);
		}

		initDone = true;	

	}

	/**
	 * Calls `paint` directly, without clearing first; the buffer covers the whole scene anyway.
	 */
	public void update (Graphics g) {
		paint (g);
	}

	public void paint (Graphics g) {

		if (!initDone) {
			return;
		}

		// Drawn in order background, waves, figure, then bolts, so the bolts end up on top.
		Graphics gb = buf.getGraphics ();
		gb.drawImage (background, 0, 0, this);

		for (int i = 0; i < 20; i ++) {
			if (soundWave [i].isActive ()) {
				gb.drawImage (waveImage [soundWave [i].getImageType ()], soundWave [i].getX (), soundWave [i].getY (), this);
			}
		}

		if (personState == 0) {
			gb.drawImage (person, personPosition, 326, this);
		} else if (personState == 1) {
			gb.drawImage (personHeard, personPosition, 322, this);
		} else {
			if (noGore) {
				gb.drawImage (personDead, personPosition, 330, this);
			} else {
				gb.drawImage (personFried, personPosition, 330, this);
			}

			// The message shows only while the figure is dead from the top bolt.
			if (friedByBigBolt) {
				gb.drawImage (message, 340, 64, this);
		
			}
		}

		if (showBottomBolt) {
			gb.drawImage (bottomBolt[bottomBoltIndex], bottomBoltX, 303, this);
			showBottomBolt = false;
		}

		if (showTopBolt) {
			gb.drawImage (topBolt, 195, 75, this);
			showTopBolt = false;
		}
		gb.dispose ();

		g.drawImage (buf, 0, 0, this);

	}

	public boolean mouseDrag (Event evt, int x, int y) {

		// Limits the figure to x 166..599, and it cannot be moved while dead.
		if (x > 165 && x < 600 && personState != -1) {
			personPosition = x;
		} 
		return true;
	}

	public boolean mouseUp (Event evt, int x, int y) {
	
		// releasing the figure under the big bolt triggers it on the next tick
		if (personPosition > 290 && personPosition < 350 && personState != -1) {
			if (!personToDie) {
				topBoltCounter = TOPBOLTDELAY;
			}
			// Returning true marks the release as handled.
			return true;
		
		}
	
		return false;
		

	}

	public void start () {

		if (aniThread == null) {
			aniThread = new Thread (this);
			aniThread.start ();
		}
	}

	public void stop () {

		// run checks aniThread once per 300 ms tick, so the old thread ends within a tick, even
		// when start has started a new one
		aniThread = null;
	}

	public void run () {

		topBoltCounter = 0;
		int personTimer = 0;
		int thunderIndex = 0;

		Random r = new Random ();

		// The first top bolt comes after 20 ticks (about 6 s) and the first bottom bolt after 10.
		topBoltCounter = 20;
		int bottomBoltCounter = 10;	

		while (aniThread == Thread.currentThread ()) {
			try {
				Thread.sleep (300);
			} catch (Exception e) {}


			topBoltCounter --;
			if (topBoltCounter == 0) {
				showTopBolt = true;
				// `nextFloat` lies in [0, 1), so the next top bolt comes 100 to 299 ticks later.
				topBoltCounter = 100 + (int)(r.nextFloat () * 200.0f);

				// A figure at x 291..349 is hit by the top bolt.
				if (personPosition > 290 && personPosition < 350 && personState != -1) {
					personState = -1;
					personTimer = 30;
					personToDie = false;
					friedByBigBolt = true;
				}

			}
			
			bottomBoltCounter --;
			if (bottomBoltCounter == 0) {
				// The bolt's x is 140..159, and its next delay is 3..35 ticks.
				bottomBoltX = 140 + (int) (r.nextFloat () * 20.0f); 
				showBottomBolt = true;
				bottomBoltCounter = 3 + (int)(r.nextFloat () * 33.0f);
				// Scaling by 2.5 gives index 0 or 1 with 40% chance each and 2 with 20%.
				bottomBoltIndex = (int)(r.nextFloat () * 2.5f);
			
				// For example, x 150 with index 0 gives 178, so a figure at 170 dies and one at
				// 264 survives.
				int bX = bottomBoltX + bottomBoltOffset[bottomBoltIndex];
				if (bX >= personPosition && personState != -1) {
					personState = -1; // dead
					personTimer = 30;
				} 

				// Starts the first idle wave; if all 20 are active, no wave is launched.
				for (int i = 0; i < 20; i ++) {
				
					if (!soundWave [i].isActive ()) {
						soundWave [i].setActive (true);
						break;
					}
				}
			}

			// Death sets the timer to 30, so the figure returns at x 500 after 30 ticks (9 s);
			// otherwise the timer only goes negative.
			personTimer --;
			if (personTimer == 0) {
				personState = 0;
				personPosition = 500;
				friedByBigBolt = false;
			}
	
		
			int personInWave = 0;
			for (int i = 0; i < 20; i ++) {

				if (soundWave [i].isActive ()) {

					if (soundWave [i].isPersonInWave (personPosition)) {
						personInWave = 1;

						// The flag plays one clip per entry into a wave; leaving the wave clears
						// it, so entering again plays another clip.
						if (!soundWave [i].isThundering ()) {
							soundWave[i].setThundering (true);

							// Scaling by 2.95 gives an index of 0..2.
							thunderIndex = (int) (r.nextFloat () * 2.95f); 
							thunder [thunderIndex].play ();

						}
					} else {
						soundWave [i].setThundering (false);
					}

					// The wave moves after the test, so the test uses its current position.
					soundWave [i].move ();
				}
			}
	
			// A dead figure keeps state -1 until the timer revives it.
			if (personState != -1) {
				personState = personInWave;	
			}	
		
			// getGraphics gives null while the applet has no peer
			Graphics g = getGraphics ();
			if (g != null) {
				paint (g);
				g.dispose ();
			}
		}

	}
}
