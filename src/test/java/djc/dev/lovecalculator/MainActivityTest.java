/*
 * Checks the screen's launch state, the calculation run, blank-name handling and lifecycle
 * behaviour under Robolectric. Each test starts from a freshly set-up activity whose player has
 * been prepared through LoveCalculatorRun.prepareVideo, and clicks act on that player. Time moves
 * only through LoveCalculatorRun.play, so the alpha and score checks depend on how much of the
 * clip has elapsed.
 */
package djc.dev.lovecalculator;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private TextView result;
	private MediaPlayer player;

	@Before
	public void launch() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		result = activity.findViewById(R.id.result);
		// Kept so that tests can check play state and release on the same player the activity
		// received.
		player = LoveCalculatorRun.prepareVideo(activity);
	}

	/**
	 * Types straight into the activity's fields and clicks, just as a user would press the button.
	 */
	private void enter(String name1, String name2) {
		activity.name1.setText(name1);
		activity.name2.setText(name2);
		activity.findViewById(R.id.button1).performClick();
	}

	/**
	 * Checks both the shown text and the whole-number progress, for example "43.6" with 43.
	 */
	private void assertScore(String text, int progress) {
		assertEquals(text, result.getText().toString());
		assertEquals(progress, activity.progress.getProgress());
	}

	@Test
	public void launchOpensFullScreenPortraitWithResultHidden() {
		assertTrue((activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Both views start fully transparent until a calculation fades them in.
		assertEquals(0f, result.getAlpha(), 0f);
		assertEquals(0f, activity.progress.getAlpha(), 0f);
		assertEquals(100, activity.progress.getMax());
		VideoView video = activity.findViewById(R.id.VideoView);
		assertEquals("android.resource://djc.dev.lovecalculator/" + R.raw.hart,
				shadowOf(video).getVideoURIString());
	}

	@Test
	public void calculateFadesRollingResultInThenShowsScoreWhenVideoEnds() {
		enter("Romeo", "Juliet");
		assertTrue(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
		LoveCalculatorRun.play(1000);
		// After one second of the clip, the fade has passed 0.1 but not yet reached 0.5.
		assertTrue(result.getAlpha() > 0.1f && result.getAlpha() < 0.5f);
		assertEquals(result.getAlpha(), activity.progress.getAlpha(), 0f);
		LoveCalculatorRun.play(LoveCalculatorRun.CLIP_MILLIS);
		assertFalse(player.isPlaying());
		assertScore("43.6", 43);

		// Spaces inside and around the names must not change the score.
		enter(" Ro meo ", "Juli et");
		LoveCalculatorRun.play(LoveCalculatorRun.CLIP_MILLIS + 1000);
		assertScore("43.6", 43);
	}

	@Test
	public void emptyOrBlankNameShowsToastAndStartsNothing() {
		enter("", "Juliet");
		assertEquals(activity.getString(R.string.enter), ShadowToast.getTextOfLatestToast());
		enter("Romeo", "   ");
		// A second toast shows that the blank-only name was rejected as well.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(player.isPlaying());
		assertEquals("", result.getText().toString());
	}

	@Test
	public void pauseStopsRollingOnFinalScoreAndResumeHidesIt() {
		enter("Romeo", "Juliet");
		LoveCalculatorRun.play(1000);
		controller.pause();
		// Once paused, more elapsed time must leave the final score standing rather than a rolling
		// value.
		LoveCalculatorRun.play(1000);
		assertScore("43.6", 43);
		controller.resume();
		// Resuming hides the result again.
		assertEquals(0f, result.getAlpha(), 0f);
		assertEquals(0f, activity.progress.getAlpha(), 0f);
	}

	@Test
	public void destroyReleasesPlayer() {
		// Destroying the activity must bring the player to its END state.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// A screen whose video never got prepared ignores the button and closes too.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		enter("Romeo", "Juliet");
		controller.destroy();
	}
}
