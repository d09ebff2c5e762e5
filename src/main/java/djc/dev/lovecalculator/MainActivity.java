/*
 * Runs a love-calculator screen that plays a bundled video while a percentage counter spins, then
 * settles on a value derived from two entered names. onCreate prepares the video and stores its
 * paused MediaPlayer in mpl. A button click restarts playback and starts onResult, which reposts
 * itself on mHandler, fading the result in and showing random values. When the video stops playing
 * or the activity pauses, the loop ends with the hash-based final value.
 */
package djc.dev.lovecalculator;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

public class MainActivity extends Activity {

	private final Handler mHandler = new Handler();
	boolean resumed = true;

	private MediaPlayer mpl;
	float prozent = 0f;
	private TextView result;
	EditText name1;
	EditText name2;
	ProgressBar progress;
	float vis = 0f;
	long currentFrameStart;
	long lastFrameStart = 0;
	float deltaTime;

	private final Runnable onResult = new Runnable() {
		@Override
		public void run() {
			MainActivity.this.currentFrameStart = System.nanoTime();
			// Seconds since the previous pass, e.g. 16,000,000 ns gives 0.016.
			MainActivity.this.deltaTime = ((MainActivity.this.currentFrameStart - MainActivity.this.lastFrameStart) / 1000000000f);
			MainActivity.this.lastFrameStart = MainActivity.this.currentFrameStart;
			Log.d("vis", "vis=" + vis);
			Log.d("vis", "deltaTime=" + deltaTime);

			// Alpha rises by 0.2 per second, so a full fade-in takes about five seconds; 0.016 s
			// adds 0.0032.
			if (vis >= 1f)
				vis = 1f;
			else
				vis += (0.2f * MainActivity.this.deltaTime);
			result.setAlpha(vis);
			progress.setAlpha(vis);

			// The %04.1f format pads to four characters, so 5.0 shows as 05.0.
			result.setText(String.format("%04.1f", MainActivity.this.prozent));
			// Random step below 10, wrapped under 100, e.g. 97 plus 8 gives 5.
			MainActivity.this.prozent += (float) Math.random() * 10f;
			MainActivity.this.prozent %= 100f;
			// A zero delay queues the next pass behind other main-thread messages; the loop ends
			// once the non-looping video finishes or onPause clears resumed.
			if ((MainActivity.this.mpl.isPlaying()) && resumed) {
				MainActivity.this.mHandler.postDelayed(
						MainActivity.this.onResult, 0L);
			} else {
				// final value is derived from the hash codes of both names
				MainActivity.this.prozent = Math.abs(((float) name1.getText()
						.toString().replaceAll(" ", "").hashCode() + name2.getText()
						.toString().replaceAll(" ", "").hashCode()) % 99.99f);
				result.setText(String.format("%04.1f", MainActivity.this.prozent));
				// The float remainder keeps the sign of the summed hashes, so Math.abs puts the
				// value in 0 to below 99.99, and the bar shows its whole part.
				progress.setProgress((int) prozent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		result = findViewById(R.id.result);
		name1 = findViewById(R.id.editText1);
		name2 = findViewById(R.id.editText2);
		progress = findViewById(R.id.progressBar1);
		result.setAlpha(0f);
		progress.setAlpha(0f);
		progress.setMax(100);

		Uri video = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.hart);
		final VideoView videoView = findViewById(R.id.VideoView);
		videoView.setVideoURI(video);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Plays for 50 ms from the start, then pauses, leaving the player at the
				// beginning; setting mpl here enables the button.
				mp.setLooping(true);
				MainActivity.this.mpl = mp;
				MainActivity.this.mpl.start();
				MainActivity.this.mpl.seekTo(0);
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MainActivity.this.mpl.pause();
				MainActivity.this.mpl.setLooping(false);
			}
		});

		Button myButton = findViewById(R.id.button1);
		myButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped first, so names of only spaces count as empty and show the
				// toast.
				if ((name1.getText().toString().replaceAll(" ", "").length() != 0)
						&& (name2.getText().toString().replaceAll(" ", "")
								.length() != 0)) {
					// Nothing to play until the video is prepared.
					if (MainActivity.this.mpl == null)
						return;
					MainActivity.this.mpl.start();
					MainActivity.this.mpl.seekTo(0);
					// Resetting the clock here makes the first deltaTime measure from this click.
					lastFrameStart = System.nanoTime();
					result.setAlpha(0f);
					progress.setAlpha(0f);
					vis = 0f;
					onResult.run();
				} else {
					Toast.makeText(MainActivity.this.getApplicationContext(),
							MainActivity.this.getResources().getString(
									R.string.enter), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

    @Override
    protected void onPause() {
    	// The running onResult loop sees this and shows the final value on its next pass.
    	resumed =false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        result.setAlpha(0f);
        progress.setAlpha(0f);
        vis =0f;
        resumed  =true;
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		// mpl stays null if the video never became prepared.
		if (this.mpl != null) {
			this.mpl.release();
		}
		super.onDestroy();
	}
}
