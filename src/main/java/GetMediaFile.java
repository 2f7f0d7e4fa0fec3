import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * reads the applet's images and sound clips from the files beside its classes
 */
class GetMediaFile {
	Applet parent;
	MediaTracker tracker;

	public GetMediaFile (Applet parent) {
		this.parent = parent;
		tracker = new MediaTracker (parent);
	}

	/**
	 * returns the image only once it is fully loaded, so that its size can be read at once
	 */
	public Image getImage (String name) {
		Image image = parent.getImage (getClass ().getResource (name));
		tracker.addImage (image, 0);
		try {
			tracker.waitForID (0);
		} catch (InterruptedException e) {}
		return image;
	}

	public AudioClip getAudioClip (String name) {
		return parent.getAudioClip (getClass ().getResource (name));
	}
}
