/*
 * Simulates an incoming call. It shows a caller picked at random from AppHelper.extraText and
 * fetches that caller's picture and voice clip by name through AppHelper.storage. Sound runs as a
 * chain: 1 s after start the dial tone plays, 1.5 s after it ends the ringing starts, and the
 * ringing repeats 700 ms apart. After the last ring the voice plays, and when the voice finishes
 * the screen closes. replayCount and audioReady link the ring loop to the voice's asynchronous
 * preparation, so whichever finishes last starts the voice. pausedPlayer carries one interrupted
 * sound from onPause to onResume.
 */
package baby.phone.app;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.c.b;
import com.google.android.gms.c.c;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CallActivity extends Activity implements View.OnClickListener {

    ImageView callerImage;
    ImageView callButton;
    TextView callTitle;

    Animation shakeAnimation;

    /**
     * Pending rings and the first dial are posted on these two handlers, so clearing both stops
     * every scheduled sound start.
     */
    Handler replayHandler;
    /**
     * Counts ring passes; onPrepared reads it to tell whether the ring loop has already ended.
     */
    int replayCount;
    Handler startHandler;

    MediaPlayer dialPlayer;
    MediaPlayer callingPlayer;
    MediaPlayer voicePlayer;
    /** The sound that onPause cut off, for onResume to play on. */
    MediaPlayer pausedPlayer = null;
    /**
     * True only once the voice clip is prepared; the last ring checks it before starting the
     * voice.
     */
    boolean audioReady = false;
    boolean paused = false;

    @Override
    public void onBackPressed() {
        // Without this, a queued ring could start sound after the screen is leaving.
        if (replayHandler != null)
            replayHandler.removeCallbacksAndMessages(null);
        if (startHandler != null)
            startHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Tapping the call button hangs up.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Called after super.onCreate but still before setContentView, which the window
            // feature needs.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_call);

            callButton = findViewById(R.id.ivCallButton);
            callerImage = findViewById(R.id.ivCallerImg);
            callTitle = findViewById(R.id.tvCallTitle);

            // One shake animation is shared and restarted on every ring.
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            replayHandler = new Handler();
            startHandler = new Handler();
            callButton.setOnClickListener(this);

            dialPlayer = MediaPlayer.create(this, R.raw.dial);
            callingPlayer = MediaPlayer.create(this, R.raw.calling);
            startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callButton.startAnimation(shakeAnimation);
                    dialPlayer.start();
                }
            }, 1000);

            // When the dial tone ends, ringing starts 1.5 s later.
            dialPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    replayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callButton.startAnimation(shakeAnimation);
                            callingPlayer.start();
                        }
                    }, 1500);
                }
            });
            callingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The count rises twice per pass: 0→2, 2→4, then 4<4 fails and leaves 5. That
                    // gives the ringing sound three plays before the voice.
                    if (replayCount++ < 4) {
                        replayCount++;
                        replayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callButton.startAnimation(shakeAnimation);
                                callingPlayer.seekTo(0);
                                callingPlayer.start();
                            }
                        }, 700);
                    } else {
                        // If the voice isn't prepared yet, nothing happens here; onPrepared sees
                        // replayCount ≥ 5 and starts it then.
                        if (audioReady) {
                            callButton.clearAnimation();
                            callButton.setImageResource(R.drawable.end);
                            voicePlayer.start();
                        }
                    }
                }
            });

            // Created after the listeners that use it; they only run on later callbacks.
            voicePlayer = new MediaPlayer();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // pick a random caller from the '#'-separated list
            ArrayList<String> names = new ArrayList<String>();
            // If no names come back, nextInt(0) throws and the outer catch closes the screen.
            AppHelper.splitTokens(AppHelper.extraText, "#", names);
            Random r = new Random();
            final String selection = names.get(r.nextInt(names.size()));
            // Underscores show as spaces in the title, but the raw name builds the storage paths.
            callTitle.setText("Calling " + selection.replace("_", " "));

            // The Uri passed to the callback is loaded into callerImage with Picasso, showing a
            // placeholder until it arrives. The failure handler is empty, so the call goes on
            // either way.
            AppHelper.storage
                    .a("BabyPhone/" + selection + ".png")
                    .b()
                    .a(new c<Uri>() {
                        @Override
                        public void a(Uri uri) {
                            Picasso.with(CallActivity.this).load(uri).placeholder(R.drawable.loading2).into(callerImage, null);
                        }
                    })
                    .a(new b() {
                        @Override
                        public void a(Exception e) {

                        }
                    });

            // The same caller name with ".mp3" gives the voice clip, whose Uri becomes the
            // player's data source.
            AppHelper.storage
                    .a("BabyPhone/" + selection + ".mp3")
                    .b()
                    .a(new c<Uri>() {
                        @Override
                        public void a(Uri uri) {
                            String url = uri.toString();
                            audioReady = false;
                            try {
                                if (voicePlayer == null) {
                                    voicePlayer = new MediaPlayer();
                                }

                                // MediaPlayer needs the data source set before prepareAsync.
                                voicePlayer.setDataSource(url);

                                voicePlayer.prepareAsync();

                                voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Lets the ring loop's final pass start the voice if
                                        // preparation finished first; once the loop has ended
                                        // (replayCount 5), the voice starts here.
                                        audioReady = true;
                                        if (replayCount >= 5) {
                                            callButton.clearAnimation();
                                            callButton.setImageResource(R.drawable.end);
                                            voicePlayer.start();
                                        }
                                    }
                                });

                                // The call ends by itself once the voice finishes.
                                voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        onBackPressed();
                                    }
                                });

                            } catch (Exception e) {
                                // audioReady stays false, so the ring loop ends without a voice.
                                voicePlayer = null;
                            }


                        }
                    })
                    .a(new b() {
                        @Override
                        public void a(Exception e) {

                        }
                    });
        } catch (Exception ex) {
            Toast.makeText(this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.pause();
            pausedPlayer = voicePlayer;
        }
        if (dialPlayer != null && dialPlayer.isPlaying()) {
            dialPlayer.pause();
            pausedPlayer = dialPlayer;
        }
        if (callingPlayer != null && callingPlayer.isPlaying()) {
            callingPlayer.pause();
            pausedPlayer = callingPlayer;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Only the sound that onPause cut off, ringing or voice, plays on.
        if (pausedPlayer != null) {
            pausedPlayer.start();
            pausedPlayer.seekTo(pausedPlayer.getCurrentPosition());
            pausedPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before the players are released, so no queued ring calls start on
        // a released player.
        super.onDestroy();
        // No ring may come after the players are released.
        if (replayHandler != null)
            replayHandler.removeCallbacksAndMessages(null);
        if (startHandler != null)
            startHandler.removeCallbacksAndMessages(null);
        if (dialPlayer != null) dialPlayer.release();
        if (callingPlayer != null) callingPlayer.release();
        if (voicePlayer != null) voicePlayer.release();
    }
}
