/*
 * Drives voice recording and playback through engine callbacks. Callback 11 starts recording; 12
 * stops and releases the recorder, leaving a file in ThirdConstDefine.soundPath; 13 plays that
 * file; and 14 ends playback.
 */
package proj.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static proj.GameScreen.callback;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import proj.GameScreen;
import proj.unions.third.ThirdConstDefine;

@RunWith(RobolectricTestRunner.class)
public class XFMediaRecorderTest
{
	@Test
	public void recordThenPlayTheLastRecording() throws Exception
	{
		GameScreen.start();
		callback(11);
		// The static recorder field is read by reflection, so renaming it breaks this test.
		Field field = XFMediaRecorder.class.getDeclaredField("recorder");
		field.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(null));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		File file = new File(recorder.getOutputPath());
		callback(12);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(file.isFile());
		assertEquals(new File(ThirdConstDefine.soundPath), file.getParentFile());

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Registered before callback 13 so that the player it creates is captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registers a 1000 ms clip with no preparation delay for that path; the shadow player
		// needs this before it can play the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		callback(13);
		ShadowMediaPlayer player = players.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(file.getPath()), player.getDataSource());
		callback(14);
		// END means the player was released, not only stopped.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}
}
