/*
 * A full-screen tapping game in which images rise from the bottom of the layout and burst when
 * tapped. onCreate picks normal or firework mode from the "FIREWORK" intent extra and releases
 * balloon1 after 50 ms. That first run reads the layout and balloon sizes and calls
 * scheduleBalloons, which starts the other views 750 ms apart. Each view loops forever: release,
 * rise for 7 s, then release again after the same delay. onClick and releaseBalloon share the view
 * tag, which holds the image index, or -1 once the view has burst.
 */
package baby.phone.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;

public class BalloonActivity extends Activity implements View.OnClickListener {

    RelativeLayout balloonLayout;

    ImageView balloon1;
    ImageView balloon2;
    ImageView balloon3;
    ImageView balloon4;
    ImageView balloon5;
    ImageView balloon6;
    ImageView balloon7;
    ImageView balloon8;
    ImageView balloon9;
    ImageView balloon10;
    ImageView balloon11;
    ImageView balloon12;
    ImageView balloon13;
    ImageView balloon14;
    ImageView balloon15;

    /**
     * Set from the intent in onCreate; it switches the image set, sound, background, number of
     * views and how high each one rises.
     */
    boolean fireworkMode = false;

    SoundPool soundPool;
    int popSoundId;
    int fireworkSoundId;

    /**
     * Starts at index 1 because views[0] is balloon1, which onCreate already released. In normal
     * mode this starts balloon2–balloon15, delayed 750 ms to 10500 ms. In firework mode (count 7)
     * only balloon2–balloon7 run.
     */
    final void scheduleBalloons() {
        ImageView[] views = { 
            balloon1,
            balloon2, 
            balloon3, 
            balloon4, 
            balloon5, 
            balloon6,
            balloon7, 
            balloon8, 
            balloon9, 
            balloon10, 
            balloon11, 
            balloon12, 
            balloon13, 
            balloon14, 
            balloon15
        };
        int count = fireworkMode ? 7 : 15;
        for(int index=1; index<count; index++) {
            views[index].setOnClickListener(this);
            releaseBalloon(views[index], index * 750);
        }
    }

    /**
     * Each pass waits `delay`, gives the view a random image and left offset, and animates its
     * bottom margin upward over 7 s. When the animation ends, the pass schedules itself again, so
     * each view repeats with its own delay between rises.
     */
    final void releaseBalloon(ImageView balloon, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen that is gone releases no more balloons, which ends the loop.
                if (isDestroyed()) return;
                // The index must fit both the image array and its broken twin; normal arrays hold
                // 10 entries and firework arrays hold 5.
                int i = new Random().nextInt(fireworkMode ? nightBalloonImages.length : balloonImages.length);

                balloon.setImageResource(fireworkMode ? nightBalloonImages[i] : balloonImages[i]);
                // The tag carries the index onClick uses to pick the broken image. Setting it here
                // also replaces the -1 a burst left, so the view can be tapped again.
                balloon.setTag(i);
                balloon.setVisibility(View.VISIBLE);

                // Sizes are read on the first run, not in onCreate, because views have no measured
                // size until layout has happened; 0 means not read yet.
                if (areaHeight == 0)
                    areaHeight = balloonLayout.getHeight();

                if (areaWidth == 0)
                    areaWidth = balloonLayout.getWidth();

                if (balloonHeight == 0)
                    balloonHeight = balloon.getHeight();

                // The run that first stores the width also starts the other views. While the
                // stored width stays non-zero, this branch is not entered again.
                if (balloonWidth == 0) {
                    balloonWidth = balloon.getWidth();
                    scheduleBalloons();
                }

                // Keeps the view horizontally inside the area; e.g. area 1080 and balloon 200 give
                // a left offset of 0–879.
                final int left = new Random().nextInt(areaWidth - balloonWidth);
                // A firework climbs to the full area height. A balloon stops short: area 1920 and
                // balloon 300 give 1920 - (150 - 5) = 1775.
                final int to = areaHeight - (fireworkMode ? 0 : (balloonHeight / 2) - 5);
                // Starting at minus the balloon height puts the view fully below the bottom edge.
                final ValueAnimator animator = ValueAnimator.ofInt(-balloonHeight, to);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        int val = (int) updatedAnimation.getAnimatedValue();

                        // The cast assumes each balloon's layout params are RelativeLayout params.
                        // The left offset is rewritten every frame along with the margin that
                        // moves.
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) balloon.getLayoutParams();
                        rl.bottomMargin = val;
                        rl.leftMargin = left;
                        balloon.requestLayout();
                    }
                });
                animator.setDuration(7000);
                animator.start();

                // With a 7000 ms duration, the end comes long after this listener is attached.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The same view restarts with the same delay, so the loop only stops
                        // through the isDestroyed check.
                        releaseBalloon(balloon, delay);
                    }
                });

            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler posts are not removed here; they stop themselves through isDestroyed.
        if (soundPool != null) soundPool.release();
    }

    @Override
    public void onBackPressed() {
        AppHelper.showInterstitial(false);
        super.onBackPressed();
    }

    /**
     * The same position in brokenBalloonImages holds the burst version of each image; onClick
     * relies on this pairing.
     */
    int[] balloonImages = {
            R.drawable.balloon1,
            R.drawable.balloon2, R.drawable.balloon3,
            R.drawable.balloon4, R.drawable.balloon5,
            R.drawable.balloon6, R.drawable.balloon7,
            R.drawable.balloon8, R.drawable.balloon9,
            R.drawable.balloon10
    };
    int[] brokenBalloonImages = {
            R.drawable.balloon1_broken,
            R.drawable.balloon2_broken, R.drawable.balloon3_broken,
            R.drawable.balloon4_broken, R.drawable.balloon5_broken,
            R.drawable.balloon6_broken, R.drawable.balloon7_broken,
            R.drawable.balloon8_broken, R.drawable.balloon9_broken,
            R.drawable.balloon10_broken
    };


    /**
     * Paired by position with brokenFireworkImages, where all five entries share one burst image.
     */
    int[] nightBalloonImages = {
            R.drawable.r1,
            R.drawable.r2, R.drawable.r3,
            R.drawable.r4, R.drawable.r5
    };

    int[] brokenFireworkImages = {
            R.drawable.firework_broken,
            R.drawable.firework_broken, R.drawable.firework_broken,
            R.drawable.firework_broken, R.drawable.firework_broken
    };

    @Override
    public void onClick(View v) {
        // Only balloon views register this listener, so the cast holds.
        final ImageView balloon = (ImageView) v;

        if (balloon == null)
            return;

        // A tag of -1 means the view has already burst in this pass, so a second tap during the
        // zoom-out does nothing.
        Integer iTag = (Integer) balloon.getTag();

        if (iTag < 0)
            return;

        int position = iTag;
        balloon.setTag(-1);

        // Both channels at full volume, priority 1, no loop, normal rate.
        soundPool.play(fireworkMode ? fireworkSoundId : popSoundId, 1, 1, 1, 0, 1f);

        balloon.setImageResource(fireworkMode ? brokenFireworkImages[position] : brokenBalloonImages[position]);

        // The rise is a ValueAnimator on margins, not a view Animation, so it keeps running. The
        // view is hidden until its next release makes it visible again.
        balloon.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        balloon.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                balloon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Cached once measured; 0 means not yet read, which releaseBalloon checks.
     */
    int balloonHeight = 0;
    int balloonWidth = 0;
    int areaHeight = 0;
    int areaWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before setContentView. The flags let the screen
            // show over the lock screen, turn it on and keep it on.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_balloon);

            balloon1 = findViewById(R.id.ivBln1);
            balloon2 = findViewById(R.id.ivBln2);
            balloon3 = findViewById(R.id.ivBln3);
            balloon4 = findViewById(R.id.ivBln4);
            balloon5 = findViewById(R.id.ivBln5);
            balloon6 = findViewById(R.id.ivBln6);
            balloon7 = findViewById(R.id.ivBln7);
            balloon8 = findViewById(R.id.ivBln8);
            balloon9 = findViewById(R.id.ivBln9);
            balloon10 = findViewById(R.id.ivBln10);
            balloon11 = findViewById(R.id.ivBln11);
            balloon12 = findViewById(R.id.ivBln12);
            balloon13 = findViewById(R.id.ivBln13);
            balloon14 = findViewById(R.id.ivBln14);
            balloon15 = findViewById(R.id.ivBln15);
            balloonLayout = findViewById(R.id.rlBalloon);
            // Only balloon1 gets its listener here; scheduleBalloons sets it for the others.
            balloon1.setOnClickListener(this);

            fireworkMode = this.getIntent().getBooleanExtra("FIREWORK", false);

            if (fireworkMode) {
                balloonLayout.setBackgroundResource(R.drawable.night);
                // Shown until the first release replaces it with a random image.
                balloon1.setImageResource(R.drawable.r1);
            } else {
                balloonLayout.setBackgroundResource(R.drawable.background);
                balloon1.setImageResource(R.drawable.balloon5);
            }
            // This first release is where sizes get read and the remaining views are scheduled.
            releaseBalloon(balloon1, 50);

            // One stream on the music channel; both sounds load before any tap can need them.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            popSoundId = soundPool.load(this, R.raw.pop, 1);
            fireworkSoundId = soundPool.load(this, R.raw.firework, 1);
        } catch (Exception ex) {
            // Any failure during setup shows a short message and leaves the screen.
            Toast.makeText(this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
}
