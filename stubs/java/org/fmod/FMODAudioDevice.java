// Stand-in for the audio library's Java audio device: plain replacement so the app's code runs; not the real library.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice {
	/** Whether start() was called more recently than stop(); tests read it. */
	public boolean running;

	public void start() {
		running = true;
		Log.i("audio", "audio device started");
	}

	public void stop() {
		running = false;
		Log.i("audio", "audio device stopped");
	}
}
