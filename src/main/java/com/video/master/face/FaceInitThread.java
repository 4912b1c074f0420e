/*
 * Runs FaceDetectManager.INSTANCE.initFacepp on a new background thread so callers aren't blocked;
 * each launchInit starts another thread.
 */
package com.video.master.face;

public class FaceInitThread extends Thread {
	public static void launchInit() {
		FaceInitThread faceInitThread = new FaceInitThread();
		faceInitThread.start();
	}

	@Override
	public void run() {
		super.run();
		FaceDetectManager.INSTANCE.initFacepp();
	}
}
