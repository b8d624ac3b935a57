/*
 * Loads a fixed table of MIDI and WAV resources into MIDP media players and plays at most one of
 * them at a time. The constructor must run first because it sets the instance used to find
 * resources and allocates the player array. loadAudio then fills that array by index. playClip and
 * playCue start the player at an index only when nothing is playing, and they record it in
 * currentPlayer so that stopPlayer and release can stop and free it. Load failures are reported
 * through the MainCanvas message lines.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class AudioPlayer {
    private static AudioPlayer instance;
    private static Player[] players;
    private static Player currentPlayer;

    /**
     * These indexes are the ones passed to playClip; IntroScreen plays index 3, "bank.wav", as its
     * page cue.
     */
    private static final String[] resourceNames = { "Music_Title.mid", "Music_LevelComplete.mid", "Music_LevelGetReady.mid", "bank.wav", "ShipCannon_8Khz.wav", "Splash_8Khz.wav", "LandCannon_8Khz.wav", "Explosion_8Khz.wav", "Pickup_8Khz.wav" };

    /**
     * Runs parallel to resourceNames: true selects the audio/x-wav content type and false selects
     * audio/midi.
     */
    private static final boolean[] isWav = { false, false, false, true, true, true, true, true, true };

    public AudioPlayer() {
        instance = this;
        currentPlayer = null;
        players = new Player[AudioPlayer.resourceNames.length];
    }

    public static boolean loadAudio() {
        return loadAudioFiles();
    }

    private static boolean loadAudioFiles() {
        int loaded = 0;
        try {
            for (int i = 0; i < AudioPlayer.resourceNames.length; ++i) {
                System.out.println("trying: res/" + AudioPlayer.resourceNames[i]);
                // Resources are read from /res/ on the class path; a missing file gives a null
                // stream.
                final InputStream resourceAsStream = instance.getClass().getResourceAsStream("/res/" + AudioPlayer.resourceNames[i]);
                if (AudioPlayer.isWav[i]) {
                    AudioPlayer.players[i] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                }
                else {
                    AudioPlayer.players[i] = Manager.createPlayer(resourceAsStream, "audio/midi");
                }
                if (AudioPlayer.players[i] != null) {
                    System.out.println("loaded: res/" + AudioPlayer.resourceNames[i]);
                    ++loaded;
                }
            }
            // Returns true here only when every entry produced a player; otherwise control falls
            // through to the message handling below.
            if (loaded == AudioPlayer.resourceNames.length) {
                return true;
            }
        }
        catch (IOException e) {
            // The loop stops at the first failure, so loaded counts the players created before it;
            // for example, a failure on the fourth resource reports "Audio file (3)".
            MainCanvas.messageLine1 = "Audio file (" + loaded + ") - IOException";
            System.out.println("Audio file - IOException: " + e.getMessage());
        }
        catch (MediaException e) {
            MainCanvas.messageLine1 = "Audio file (" + loaded + ") - MediaException ";
            MainCanvas.messageLine2 = e.getMessage();
            System.out.println("Audio file - MediaException: " + e.getMessage());
        }
        catch (Exception e) {
            MainCanvas.messageLine1 = "Audio file (" + loaded + ") - Exception";
            MainCanvas.messageLine2 = e.getMessage();
            System.out.println("Audio file - Extception: " + e.getMessage());
        }
        // This is reached without an exception only when some createPlayer call returned null; it
        // records the count unless a message is already set.
        if (MainCanvas.messageLine1 == null) {
            MainCanvas.messageLine1 = "Audio file (" + loaded + ") - Uncaught exception";
        }
        // Returns true even when loading failed, so callers learn of problems only through the
        // MainCanvas messages.
        return true;
    }

    public static boolean playClip(final int index) {
        if (!MainCanvas.soundEnabled) {
            return true;
        }
        // A clip that is still STARTED is never interrupted: the call returns false and the new
        // clip is not played.
        final boolean playing = AudioPlayer.currentPlayer != null && AudioPlayer.currentPlayer.getState() == Player.STARTED;
        if (!playing && index < AudioPlayer.players.length) {
            try {
                // Stops and deallocates the previous clip before the new one is realized.
                stopPlayer();
                if (AudioPlayer.players[index] == null) {
                    return false;
                }
                // realize and prefetch must come before start; a player deallocated by stopPlayer
                // goes back through them each time it is played.
                AudioPlayer.players[index].realize();
                AudioPlayer.players[index].prefetch();
                AudioPlayer.players[index].start();
                AudioPlayer.currentPlayer = AudioPlayer.players[index];
                return true;
            }
            catch (MediaException e) {
                System.out.println(e);
            }
        }
        return false;
    }

    public static boolean stopPlayer() {
        if (AudioPlayer.currentPlayer != null) {
            try {
                AudioPlayer.currentPlayer.stop();
                AudioPlayer.currentPlayer.deallocate();
                // Spins until the player leaves the STARTED state before clearing currentPlayer.
                while (AudioPlayer.currentPlayer.getState() == Player.STARTED) {}
                AudioPlayer.currentPlayer = null;
            }
            catch (MediaException e) {
                // When this fails, currentPlayer is kept, so a later call tries to stop the same
                // player again.
                return false;
            }
        }
        return true;
    }

    public static boolean playCue(final int index) {
        return playClip(index);
    }

    public static void release() {
        stopPlayer();
        stopPlayer();
        if (AudioPlayer.players != null) {
            for (int i = 0; i < AudioPlayer.players.length; ++i) {
                if (AudioPlayer.players[i] != null) {
                    AudioPlayer.players[i].deallocate();
                    AudioPlayer.players[i].close();
                    AudioPlayer.players[i] = null;
                }
            }
        }
        // The array is left null, so the constructor has to run again before any loading or
        // playing.
        AudioPlayer.players = null;
    }
}
