/*
 * A single sound wave that travels right from its start point. Each `move` call adds 2.58 to x and
 * rounds it. Past x 432 the wave switches to image 1 and rises, past 558 it switches to image 2
 * and falls, and beyond 600 it goes inactive. `setActive(true)` resets it for reuse.
 */
import java.applet.Applet;

class Waves {
	int xBegin;
	int yBegin;

	boolean alive;
	boolean thundering;

	Applet parent;

	int PERSON_DISPLAY_Y = 307 + 19;
	int OFF_SCREEN_X = 600;
	double INCREMENT_X = 2.58;
	int MILE_6 = 432;
	int MILE_9 = 558;

	double xf;
	int x; 
	int y; 

	int yIncrement;
	int imageType;
	
	public Waves (Applet parent, int xBegin, int yBegin) {
		this.parent = parent;
		this.xBegin = xBegin;
		this.yBegin = yBegin;

		xf = xBegin;
		y = this.yBegin;
	
		thundering = false;	
		alive = false;
		yIncrement = 0;
		imageType = 0;

	}

	public int getX () {
		return x;
	}

	public int getY () {
		return y;
	}

	public int getImageType () {
		return imageType;
	}

	public void move () {
		xf += INCREMENT_X;
		// Rounds half up, so an `xf` of 152.58 gives 153.
		x = (int)(xf + 0.5);
	
		y += yIncrement;

		if (x > MILE_6) {
			if (imageType == 0) {
				// Still image 0 means the first move past 432, so the 15-pixel jump happens once.
				y -= 15;
			}
			imageType = 1;
			// `(int)2.58` is 2, so y goes up 2 per move.
			yIncrement = -(int)INCREMENT_X;
		}

		if (x > MILE_9) {
			imageType = 2;
			yIncrement = (int)INCREMENT_X;
		}

		if (x > OFF_SCREEN_X) {
			alive = false;
		}

		
	}

	public void setActive (boolean state) {

		alive = state;
		
		if (alive) {
			thundering = false;
			xf = xBegin;
			y = yBegin;
			yIncrement = 0;
			imageType = 0;
		}
	}

	public void setThundering (boolean state) {
		thundering = state;
	}

	public boolean isActive () {
		return alive;
	}

	public boolean isThundering () {
		return thundering;
	}


	public boolean isPersonInWave (int pX) {

		// For example, x 250 and pX 264 give 280 >= 264 and 250 < 264; y 307 gives 347 >= 326, so
		// the result is true.
		if (((x + 30) >= pX) && (x < pX) && (y + 40 >= PERSON_DISPLAY_Y)) {
			return true;	
		}

		return false;
	}
}
