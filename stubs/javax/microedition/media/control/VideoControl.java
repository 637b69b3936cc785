/*
 * Stand-in for the JSR-135 (Mobile Media API) VideoControl, which no served jar has. It is
 * compiled with the project so CameraScreen builds, but it is not packed in the MIDlet jar: on a
 * device the phone's own JSR-135 implementation provides the real interface. Only the members
 * CameraScreen uses are declared, with their JSR-135 signatures.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	/** Display mode that draws the video directly onto a Canvas passed to initDisplayMode. */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	int getSourceWidth();

	int getSourceHeight();

	int getDisplayWidth();

	int getDisplayHeight();

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayLocation(int x, int y);

	byte[] getSnapshot(String imageType) throws MediaException;
}
