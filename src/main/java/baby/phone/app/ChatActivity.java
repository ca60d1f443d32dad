/*
 * A chat screen where the child taps one of eight picture slots; the tapped picture is echoed into
 * a scrolling chat and its clip plays, and when that clip ends a random reply line with its own
 * picture and clip is appended. reloadPages fills the slots for the current page from
 * MainActivity.imageUrls and audioUrls using keys of the form "p<page>_<slot>", and records
 * readiness in loadedKeys and preparedKeys, which onClick checks before acting. addAutoLine shows
 * a reply only once both its image and its audio are ready. mp tracks the current player, so the
 * lifecycle methods and taps pause or resume whichever clip is active.
 */
package baby.phone.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.c.b;
import com.google.android.gms.c.c;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ChatActivity extends Activity implements View.OnClickListener
{
    /**
     * Current page; reloadPages wraps it into 1..pageCount after Next or Prev moves it.
     */
    int page;
    /**
     * Index i is slot i+1, matching the "_<i+1>" suffix that reloadPages puts in each key.
     */
    int [] buttonIds = {R.id.ivC11, R.id.ivC12, R.id.ivC13, R.id.ivC14,
                        R.id.ivC21, R.id.ivC22, R.id.ivC23, R.id.ivC24};
    ImageView nextButton, prevButton;
    ImageView [] imageViews;
    LinearLayout chatLayout;
    ScrollView chatScroll;
    /**
     * One player per slot, indexed like imageViews; onDestroy releases them.
     */
    MediaPlayer [] mps;
    MediaPlayer mp = null;
    /** The replies' own player, so a tapped slot's player keeps its clip. */
    MediaPlayer replyPlayer = null;
    String avatarUrl = null;

    /**
     * Set by whichever of the two reply callbacks runs second, so the reply line is added and
     * started only once.
     */
    boolean lineAdded = false;
    boolean autoAdvance = true;
    /**
     * Key of the pending reply; the reply callbacks read this field when they fire instead of
     * capturing a local copy.
     */
    String currentKey;
    /**
     * Keys whose audio finished preparing, and below, keys whose image finished loading; a tap
     * acts only on a key present in both.
     */
    HashMap<String, Boolean> preparedKeys = new HashMap<>();
    HashMap<String, Boolean> loadedKeys = new HashMap<>();

    TextView tvChatTitle;
    boolean paused = false, clipPaused = false;

    public void onPause() {
        super.onPause();
        paused = true;
        // clipPaused is set only when onPause actually stopped a playing clip.
        if ((mp != null) && mp.isPlaying()) { mp.pause(); clipPaused = true; }
    }
    public void onResume () {
        super.onResume();
        paused = false;
        // Only a clip that onPause cut off plays on.
        if (mp != null && clipPaused) {
            mp.start();
            mp.seekTo(mp.getCurrentPosition());
        }
        clipPaused = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mp refers to one of these players, so it needs no release of its own.
        if (mps != null) for (MediaPlayer player : mps) if (player != null) player.release();
        if (replyPlayer != null) replyPlayer.release();
    }
    
    Animation spinAnimation, shakeAnimation;
    /**
     * For example, with pageCount 10, page 11 wraps to 1 and page 0 wraps to 10; each of the eight
     * slots then gets the audio and image for that page, and a reply line is queued.
     */
    private void reloadPages() {
        // Cleared first, so taps on slots still showing the old page do nothing until the new
        // callbacks mark their keys ready.
        loadedKeys.clear();
        preparedKeys.clear();
        if (mp != null && mp.isPlaying()) mp.pause();
        if (page > MainActivity.pageCount) page = 1;
        else if (page <= 0) page  = MainActivity.pageCount;
        for (int i=0; i < 8; i++) {
            final String key = "p" + page + "_" + (i + 1);
            try {
                // A new player is made only when an earlier setup failure left this slot null.
                if (mps[i] == null) mps[i] = new MediaPlayer();
                mps[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
                // reset returns the player to idle, which setDataSource requires before it can
                // take a new clip.
                mps[i].reset();
                mps[i].setDataSource(MainActivity.audioUrls.get(key));
                mps[i].prepareAsync();
                mps[i].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedKeys.put(key, true);
                    }
                });
            } catch (Exception e) {
                // A slot whose audio setup throws gets no player and its key never enters
                // preparedKeys, so taps on it are ignored; the next reload creates a fresh player.
                mps[i] = null;
            }
            try {
                final ImageView iv = imageViews[i];
                iv.setBackgroundResource(0);
                iv.clearAnimation();
                // The spin marks the slot as loading; only onSuccess clears it.
                iv.startAnimation(spinAnimation);
                Picasso.with(this).load(MainActivity.imageUrls.get(key))
                        .placeholder(R.drawable.loading2)
                        .into(iv, new Callback() {
                            @Override
                            public void onSuccess() {
                                iv.clearAnimation();
                                loadedKeys.put(key, true);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                // onClick reads this key back to check readiness and to pick the slot's player.
                iv.setTag(key);
            } catch (Exception e) {
                ;
            }
        }

        addAutoLine();
    }

    void addAutoLine() {
        lineAdded = false;
        // Clearing autoAdvance keeps a slot clip's completion from chaining another reply until the
        // next tap sets it again.
        autoAdvance = false;
        // Asks MainActivity to preload a random page in 1..pageCount.
        MainActivity.preloadPage(new Random().nextInt(MainActivity.pageCount) + 1, 1000);
        final View cv = LayoutInflater.from(this).inflate(R.layout.chat_line_1, chatLayout, false);
        final ImageView av = cv.findViewById(R.id.ivAutoPersonImg);
        final ImageView iv = cv.findViewById(R.id.ivAutoChatImg);
        // A name is picked only while avatarUrl is null; once the success callback stores a URL,
        // later replies reuse that avatar and keep the title.
        if (avatarUrl == null) {
            ArrayList<String> extraList = new ArrayList<>();
            // Names come from AppHelper.extraText split on "#".
            AppHelper.splitTokens(AppHelper.extraText,"#", extraList);
            int i = new Random().nextInt(extraList.size());
            String name = extraList.get(i);
            tvChatTitle.setText("Chat With " + name);
            // The avatar path is built from the chosen name; the Uri callback stores its string as
            // avatarUrl and loads it into the avatar view.
            AppHelper.storage.a("BabyPhone/"+name+".png").b().a(new c<Uri>() {
                @Override
                public void a(Uri u) {
                    avatarUrl = u.toString();
                    Picasso.with(ChatActivity.this).load(avatarUrl)
                            .placeholder(R.drawable.loading2)
                            .into(av, null);
                }
            }).a(new b() {
                @Override
                public void a(Exception e) {
                    // On failure avatarUrl stays null, so the next reply picks a name and sets the
                    // title again.
                    ;
                }
            });
        } else {
            Picasso.with(this).load(avatarUrl)
                .placeholder(R.drawable.loading2)
                .into(av, null);
        }
        // The starting string is never a key, so the loop runs at least once. It keeps drawing p
        // in 1..pageCount and a slot in 1..9 until imageUrls contains the key.
        String key = "RandomeKey";
        while (!MainActivity.imageUrls.containsKey(key)) {
            int p = new Random().nextInt(MainActivity.pageCount) + 1;
            int k = new Random().nextInt(9);
            // For example, p = 3 and k = 4 give "p3_5".
            key = "p" + p + "_" + (k + 1);
        }
        currentKey = key;

        try {
            mp = replyPlayer;
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.reset();
            mp.setDataSource(MainActivity.audioUrls.get(key));
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    preparedKeys.put(currentKey, true);
                    // The line is shown here only if the image already loaded; otherwise the image
                    // callback shows it.
                    if (loadedKeys.containsKey(currentKey) && !lineAdded) {
                        lineAdded = true;
                        chatLayout.addView(cv, chatLayout.getChildCount());
                        scrollToBottom();
                        mp.start();
                    }
                }
            });
        } catch (Exception e) {
            mp = null;
        }
        Picasso.with(this).load(MainActivity.imageUrls.get(key))
                .placeholder(R.drawable.loading2)
                .into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadedKeys.put(currentKey, true);
                        // Mirror of the audio callback: the line is shown only when the audio is
                        // already prepared.
                        if (preparedKeys.containsKey(currentKey) && !lineAdded) {
                            lineAdded = true;
                            chatLayout.addView(cv, chatLayout.getChildCount());
                            scrollToBottom();
                            mp.start();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    void scrollToBottom() {
        // Posting defers the scroll until the new child has been laid out, so the scroll reaches
        // its bottom.
        chatScroll.post(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Asks AppHelper to show an interstitial before the activity closes.
        AppHelper.showInterstitial(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Any click first pauses the clip in progress, so audio never overlaps.
        if ((mp != null) && mp.isPlaying()) mp.pause();
        if (view.getId() == R.id.ivCNext) {
            page += 1;
            reloadPages();
            // Preloads the page after the new one; for example, with pageCount 5 and page now 5,
            // pg becomes 6 and wraps to 1.
            int pg = page + 1;
            if (pg > MainActivity.pageCount) pg = 1;
            MainActivity.preloadPage(pg, 1);
        } else if (view.getId() == R.id.ivCPrev) {
            page -= 1;
            reloadPages();
            // From page 1, pg becomes 0 and wraps to pageCount.
            int pg = page - 1;
            if (pg <= 0) pg = MainActivity.pageCount;
            MainActivity.preloadPage(pg, 1);
        } else {
            String key = (String) view.getTag();
            // A slot is ignored until both its image and its audio are ready.
            if (loadedKeys.containsKey(key) && preparedKeys.containsKey(key)) {
                view.startAnimation(shakeAnimation);
                ImageView iv = (ImageView) view;
                Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                final View cv = LayoutInflater.from(this).inflate(R.layout.chat_line_2, chatLayout, false);
                ImageView civ = cv.findViewById(R.id.ivChatImg);
                civ.setImageBitmap(bitmap);
                chatLayout.addView(cv, chatLayout.getChildCount());
                scrollToBottom();
                // Re-armed on each tap, so this clip's completion can queue a reply.
                autoAdvance = true;
                // the last digit of the key is the clip number on the page
                int slot = Integer.parseInt(key.substring(key.length()-1));
                if (slot > 0) {
                    mp = mps[slot - 1];
                    mp.start();
                    // The listener is replaced on each tap; on completion it adds a reply only if
                    // autoAdvance is still set.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (autoAdvance) addAutoLine();
                        }
                    });
                }
            }
        }
    }


    /**
     * Makes the window full screen, shown over the lock screen and kept awake, wires the views,
     * creates the reply and slot players, and loads page 4. Any exception shows a toast and leaves
     * the screen.
     */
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
            setContentView(R.layout.activity_chat);
            // Warms three pages through MainActivity before the first reload.
            MainActivity.preloadPage(4, 10);
            MainActivity.preloadPage(5, 1000);
            MainActivity.preloadPage(3, 2000);
            spinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_rotate);
            shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            chatLayout = findViewById(R.id.llChat);
            chatScroll = findViewById(R.id.svChat);
            tvChatTitle = findViewById(R.id.tvChatTitle);
            nextButton = findViewById(R.id.ivCNext);
            prevButton = findViewById(R.id.ivCPrev);
            nextButton.setOnClickListener(ChatActivity.this);
            prevButton.setOnClickListener(ChatActivity.this);
            page = getIntent().getIntExtra("PAGE", 4);
            // The reply player is created once and reused by every addAutoLine; mp starts out
            // pointing at it.
            mp = replyPlayer = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

            imageViews = new ImageView[8];
            mps = new MediaPlayer[8];
            // Each slot view gets this activity as its click handler and its own player.
            for (int i=0; i<8; i++) {
                imageViews[i] = findViewById(buttonIds[i]);
                imageViews[i].setOnClickListener(ChatActivity.this);
                mps[i] = new MediaPlayer();
                mps[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            page = 4;
            reloadPages();


        } catch (Exception e) {
            Toast.makeText(this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
}
