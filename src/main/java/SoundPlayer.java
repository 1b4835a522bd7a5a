/*
 * Wraps one MIDI Player loaded from /sound/<name>.mid. play creates, realizes and prefetches it
 * with a loop count but does not start it; start and pause drive it, and close stops and releases
 * it. setVolume needs a player from an earlier play.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/* 사운드 플레이어에 대한 클래스 */
public final class SoundPlayer {

    private VolumeControl volumeControl;

    public Player player = null;

    private int volume = 100;

    public final void play(String filename, int repeat) {
        InputStream input = getClass().getResourceAsStream("/sound/" + filename + ".mid");

        // Any failure is printed and swallowed; if createPlayer throws, player keeps its earlier
        // value.
        try {
            player = Manager.createPlayer(input, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(repeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps the level to 0..100, so 150 becomes 100 and -5 becomes 0.
     */
    final void setVolume(int newVolume) {
        volume = newVolume;

        if (volume > 100) {
            volume = 100;
        } else if (volume <= 0) {
            volume = 0;
        }

        volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        volumeControl.setLevel(volume);
    }

    public final void close() {
        if (player != null) {
            // A started player is stopped first, and the field is set to null so later start and
            // pause calls do nothing.
            if (player.getState() == Player.STARTED) pause();
            player.close();
            player = null;
        }
    }

    public final void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void start() {
        if (player != null) {
            try {
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
}
