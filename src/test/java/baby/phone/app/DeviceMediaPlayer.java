package baby.phone.app;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.EnumSet;

/**
 * The host's MediaPlayer, as a device has it: start() and seekTo() on a player that has no source
 * yet, or is still preparing, change nothing, and the player still reports prepared. Robolectric's
 * own shadow fails there with a NullPointerException, or starts the player so it never reports
 * prepared.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    private boolean playable() {
        return EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED).contains(getState());
    }

    @Implementation
    @Override
    protected void start() {
        if (playable()) super.start();
    }

    @Implementation
    @Override
    protected void seekTo(int position) {
        if (playable()) super.seekTo(position);
    }
}
