/*
 * Drives the love calculator screen on the JVM under Robolectric and prints what a user would see.
 * prepareVideo registers a clip of CLIP_MILLIS and hands a prepared player to the screen's
 * prepared listener, standing in for the device's media stack. play then moves the fake clock
 * forward so that scheduled work runs. The names come from the name1 and name2 system properties,
 * and the run prints the latest toast or, if there is none, the result text and the progress
 * value.
 */
package djc.dev.lovecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app with Robolectric in the device's place, as a user would use it:
 * mvn -q test -Dtest=LoveCalculatorRun -Dname1=Romeo -Dname2=Juliet
 */
@RunWith(RobolectricTestRunner.class)
public class LoveCalculatorRun {

	/**
	 * Length in milliseconds of the clip registered for the video.
	 */
	static final int CLIP_MILLIS = 5000;

	/** The device's part: prepares R.raw.hart and hands the player to the VideoView. */
	static MediaPlayer prepareVideo(Activity activity) throws Exception {
		VideoView videoView = activity.findViewById(R.id.VideoView);
		// The URI is read back from the VideoView, so the registered media matches whatever the
		// activity set.
		Uri video = Uri.parse(shadowOf(videoView).getVideoURIString());
		// The shadow player learns the clip's duration only from this registration; the 0 is the
		// preparation delay, so prepare returns at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video),
				new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(activity, video);
		player.prepare();
		// Calling the activity's listener directly gives it this player as if the VideoView had
		// prepared it.
		shadowOf(videoView).getOnPreparedListener().onPrepared(player);
		return player;
	}

	/** Lets the given time pass on the device clock in 16 ms steps, each running one due task. */
	static void play(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each pass adds 16 ms, so play(1000) takes 63 steps and stops at 1008 ms; at most one
		// task runs per step.
		for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end;) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			if (looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()) {
				looper.runOneTask();
			}
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		prepareVideo(activity);
		((EditText) activity.findViewById(R.id.editText1)).setText(System.getProperty("name1", ""));
		((EditText) activity.findViewById(R.id.editText2)).setText(System.getProperty("name2", ""));
		activity.findViewById(R.id.button1).performClick();
		// The extra second past the clip's length leaves time for its end to be handled.
		play(CLIP_MILLIS + 1000);
		// Blank names, the default when a property is unset, lead to a toast instead of a score.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println(ShadowToast.getTextOfLatestToast());
		} else {
			System.out.println(((TextView) activity.findViewById(R.id.result)).getText() + " %, progress "
					+ ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
		}
	}
}
