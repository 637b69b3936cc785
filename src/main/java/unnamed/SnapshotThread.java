/*
 * Takes a camera snapshot away from the calling thread, stores the data and stops the player. On
 * failure it stops capture and posts the error. The preview loads whenever image data is present,
 * even after a failure.
 */
package unnamed;

final class SnapshotThread extends Thread {

	private CameraScreen owner;
	
	SnapshotThread(CameraScreen owner) {
		this.owner = owner;
	}
	
	public final void run() {
		try {
			CameraScreen.setImageData(owner, CameraScreen.fetchSnapshot(owner));
			CameraScreen.getPlayer(owner).stop();
		}
		catch(Exception e) {
			e.printStackTrace();
			owner.stopCapture();
			Screen.postMessage(e.toString(), 0);
		}
		if(CameraScreen.getImageData(owner) != null)
			CameraScreen.getPreviewScreen(owner).loadImage();
	}
	
}
