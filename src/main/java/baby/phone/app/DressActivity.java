/*
 * A dress-up screen with 24 item slots, six each for crown, dress, shoes and wand; tapping a slot
 * loads that item's remote image into the matching layer over the body. After a short delay,
 * onCreate passes each slot's storage path to AppHelper.storage, loads the URL that comes back
 * into the slot with Picasso, and records it in loadedImages by slot index. Taps are ignored until
 * every slot has loaded. Background music loops through random tracks in playRandomBgm and pauses
 * and resumes with the activity.
 */
package baby.phone.app;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.c.b;
import com.google.android.gms.c.c;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Random;

public class DressActivity extends Activity implements View.OnClickListener
{
    /**
     * Index is category * 6 + (item - 1), in crown, dress, shoes, wand order; for example ivD3 is
     * index 8. slotDrawables and imagePaths follow the same order.
     */
    int [] slotIds = {R.id.ivC1, R.id.ivC2, R.id.ivC3, R.id.ivC4, R.id.ivC5, R.id.ivC6,
            R.id.ivD1, R.id.ivD2, R.id.ivD3, R.id.ivD4, R.id.ivD5, R.id.ivD6,
            R.id.ivS1, R.id.ivS2, R.id.ivS3, R.id.ivS4, R.id.ivS5, R.id.ivS6,
            R.id.ivW1, R.id.ivW2, R.id.ivW3, R.id.ivW4, R.id.ivW5, R.id.ivW6};
    /**
     * Bundled thumbnail that replaces a slot's image once its remote image has loaded.
     */
    int[] slotDrawables = {R.drawable.crown_1, R.drawable.crown_2, R.drawable.crown_3,
                    R.drawable.crown_4, R.drawable.crown_5, R.drawable.crown_6,
                    R.drawable.dress_1, R.drawable.dress_2, R.drawable.dress_3,
                    R.drawable.dress_4, R.drawable.dress_5, R.drawable.dress_6,
                    R.drawable.shoes_1, R.drawable.shoes_2, R.drawable.shoes_3,
                    R.drawable.shoes_4, R.drawable.shoes_5, R.drawable.shoes_6,
                    R.drawable.wand_1, R.drawable.wand_2, R.drawable.wand_3,
                    R.drawable.wand_4, R.drawable.wand_5, R.drawable.wand_6};
    ImageView [] slots;
    ImageView bodyView, crownView, dressView, shoesView, wandView;
    SoundPool soundPool;
    int clickSoundId;
    /**
     * Items per category, and also the number of bgm tracks to pick from.
     */
    int perCategory = 6;

    MediaPlayer bgmPlayer = null;


    /**
     * Plays one of bgm_1..bgm_6 and picks again on completion, so music never stops. On any
     * failure the player is released and dropped and another track is tried at once, with no
     * delay between retries.
     */
    public void playRandomBgm() {
        // The player is created once and reused; its completion listener picks the next track.
        if (bgmPlayer == null) {
            bgmPlayer = new MediaPlayer();
            bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playRandomBgm();
                }
            });
        }
        // i is in 1..6, naming bgm_1 to bgm_6.
        int i = new Random().nextInt(perCategory) + 1;
        AppHelper.storage.a("BabyPhone/bgm_"+i+".mp3").b().a(new c<Uri>() {
            @Override
            public void a(Uri u) {
                try {
                    bgmPlayer.setVolume(0.2f, 0.2f);
                    // reset lets the reused player accept a new data source.
                    bgmPlayer.reset();
                    bgmPlayer.setDataSource(u.toString());
                    bgmPlayer.prepareAsync();
                    bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // When the track becomes ready during a pause, musicHeld makes
                            // onResume start it.
                            if (!paused) bgmPlayer.start();
                            else musicHeld = true;
                        }
                    });
                } catch (Exception e) {
                    bgmPlayer.release();
                    bgmPlayer = null;
                    playRandomBgm();
                }
            }
        }).a(new b() {
            @Override
            public void a(Exception e) {
                bgmPlayer.release();
                bgmPlayer = null;
                playRandomBgm();
            }
        });
    }



    @Override
    public void onBackPressed() {
        AppHelper.showInterstitial(false);
        super.onBackPressed();
    }

    /**
     * Order matches slotIds, so imagePaths line up with the slot indices.
     */
    String [] categories = {"crown", "dress", "shoes", "wand"};
    String [] imagePaths = new String [24];
    /**
     * Slot index to remote image URL; its size reaching slots.length unlocks taps and shows the
     * body.
     */
    HashMap <Integer, String> loadedImages = new HashMap<>();
    boolean paused = false;
    /** True while the music waits for onResume: cut off by onPause, or prepared while paused. */
    boolean musicHeld = false;

    public void onPause() {
        super.onPause();
        paused = true;
        // musicHeld is set only if playback was actually running.
        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
            musicHeld = true;
        }
    }
    public void onResume () {
        super.onResume();
        paused = false;
        if (bgmPlayer != null && musicHeld) {
            bgmPlayer.start();
            // musicHeld is cleared whether or not music restarted.
            bgmPlayer.seekTo(bgmPlayer.getCurrentPosition());
        }
        musicHeld = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgmPlayer != null) bgmPlayer.release();
        if (soundPool != null) soundPool.release();
    }


    @Override
    public void onClick(View view) {
        // Tags are set only on successful loads, so this gate also keeps every tag below non-null.
        if (loadedImages.size() < slots.length) return;
        int tag = (int) view.getTag();

        // Tag ranges map to categories; for example tag 13 falls in 12..17 and loads a shoes image
        // into shoesView.
        if (tag < 6) {
            Picasso.with(this).load(loadedImages.get(tag)).into(crownView, null);
        } else if (tag < 12) {
            Picasso.with(this).load(loadedImages.get(tag)).into(dressView, null);
        } else if (tag < 18) {
            Picasso.with(this).load(loadedImages.get(tag)).into(shoesView, null);
        } else if (tag < 24) {
            Picasso.with(this).load(loadedImages.get(tag)).into(wandView, null);
        }
        view.clearAnimation();
        // The zoom animation is loaded afresh on each tap and restarted from the beginning.
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_dress));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_dress);
            bodyView = findViewById(R.id.ivBody);
            crownView = findViewById(R.id.ivCrown);
            dressView = findViewById(R.id.ivDress);
            shoesView = findViewById(R.id.ivShoes);
            wandView = findViewById(R.id.ivWand);
            // One stream at a time on the music stream; the click sound is loaded into it.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            clickSoundId = soundPool.load(this, R.raw.click2, 1);

            slots = new ImageView[slotIds.length];
            for (int i=0; i<slots.length; i++) {
                slots[i] = findViewById(slotIds[i]);
                slots[i].setOnClickListener(DressActivity.this);
            }
            // The loading work runs on this thread's Handler 10 ms later, after onCreate has
            // returned.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, category index 2 and j = 4 give k = 15 and
                    // "BabyPhone/shoes_4.png", matching ivS4 at index 15.
                    int k = 0;
                    for (int i = 0; i < categories.length; i++) {
                        String category = categories[i];
                        for (int j = 1; j <= perCategory; j++) {
                            imagePaths[k] = "BabyPhone/"+category+"_"+j+".png";
                            k += 1;
                        }
                    }
                    for (int i=0; i<slots.length; i++) {
                        // A final copy of i for the callbacks, which run after the loop has
                        // finished.
                        final int index = i;
                        AppHelper.storage.a(imagePaths[i]).b().a(new c<Uri>() {
                            @Override
                            public void a(Uri u) {
                                final String imageUrl = u.toString();
                                Picasso.with(DressActivity.this).load(imageUrl)
                                        .placeholder(R.drawable.loading2)
                                        .into(slots[index], new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                loadedImages.put(index, imageUrl);
                                                slots[index].setImageResource(slotDrawables[index]);
                                                // The tag gives onClick the slot index.
                                                slots[index].setTag(index);
                                                // The body appears only when the last slot loads. A
                                                // slot whose lookup fails leaves the screen instead.
                                                if (loadedImages.size() >= slots.length) {
                                                    bodyView.setImageResource(R.drawable.body);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                            }
                        }).a(new b() {
                            @Override
                            public void a(Exception e) {
                                // An item that can't be fetched says so and leaves the screen, once.
                                if (isFinishing()) return;
                                Toast.makeText(DressActivity.this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
                    }
                    // Music starts once every slot lookup has been queued.
                    playRandomBgm();
                }
            }, 10);
        } catch (Exception e) {
            Toast.makeText(this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
}
