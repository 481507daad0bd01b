/*
 * Plays one sound resource at a time through a single media Player slot. load stores parallel
 * tables of resource paths and MIME-type indices, and play looks up both by index. play builds a
 * new Player only when the requested index differs from the one in the slot, and replays the same
 * index by stopping and seeking the existing Player. playingIndex[0] records what the slot holds,
 * and stopPlayer resets it to -1 after closing the Player. play returns without sound until load
 * has run.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {
    private byte[] typeIndices;
    private String[] resourcePaths;
    private boolean loaded;
    private byte[] soundIds;
    private boolean enabled = true;
    private Player[] players = new Player[1];
    private int[] volumes = new int[1];
    private int[] playingIndex = new int[1];

    // MIME types: 0=MIDI, 1=WAV
    private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav"};

    public AudioPlayer(int channels) {
        for (int i = 0; i < 1; i++) {
            this.volumes[i] = 100;
            this.playingIndex[i] = -1;
        }
    }

    /**
     * Opens the class-path resource and realizes a Player with the MIME type picked by typeIndex
     * (0 MIDI, 1 WAV). On any failure it closes whatever was opened and returns null, which play
     * reports as false.
     */
    private Player createPlayer(Player player, String path, int typeIndex) {
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream(path);
            player = Manager.createPlayer(stream, MIME_TYPES[typeIndex]);
            player.realize();
            return player;
        } catch (Throwable e) {
            if (player != null) {
                player.close();
            }
            try {
                stream.close();
            } catch (Throwable ignored) { /* ignore */ }
            return null;
        }
    }

    /**
     * When replacing an earlier load, the slot is stopped if its index lies inside the old
     * soundIds range, so no Player from the old tables keeps running. The new arrays are kept as
     * given.
     */
    public final boolean load(String[] paths, byte[] types, byte[] soundIds) {
        if (this.loaded) {
            for (int i = 0; i < this.soundIds.length; i++) {
                if (this.playingIndex[0] == i) {
                    this.playingIndex[0] = -1;
                    this.stopPlayer(0);
                }
            }
            this.soundIds = null;
            this.loaded = false;
        }
        this.soundIds = soundIds;
        this.resourcePaths = paths;
        this.typeIndices = types;
        this.loaded = true;
        return true;
    }

    /**
     * Plays a sound by its index.
     * @param index the resource index
     */
    public final boolean play(int index, int loopType) {
        // Each early exit returns true, so a muted game, a disabled player, a missing table or a
        // zero volume counts as success rather than failure.
        if (!GameCanvas.musicOn) {
            return true;
        }
        if (!this.enabled) {
            return true;
        }
        if (!this.loaded) {
            return true;
        }
        int volume = this.volumes[0];
        if (volume == 0) {
            return true;
        }
        if (this.playingIndex[0] != index) {
            this.stopPlayer(0);
            this.players[0] = this.createPlayer(this.players[0], this.resourcePaths[index], this.typeIndices[index]);
        } else {
            // Errors from stopping or seeking are ignored so the replay goes ahead with the
            // already realized Player.
            try {
                this.players[0].stop();
                this.players[0].setMediaTime(-1);
            } catch (Throwable e) { /* ignore */ }
        }
        // A null here means createPlayer failed for this resource.
        if (this.players[0] == null) {
            return false;
        }
        this.players[0].setLoopCount(loopType); // -1: infinite loop
        try {
            // The volume is applied only if the Player exposes a VolumeControl; otherwise the
            // level is left as it is.
            VolumeControl vc = (VolumeControl) this.players[0].getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
            this.players[0].start();
        } catch (Throwable e) {
            // Clearing playingIndex makes the next play of this index build a new Player instead
            // of reusing the failed one.
            this.playingIndex[0] = -1;
            return false;
        }
        this.playingIndex[0] = index;
        return true;
    }

    public final void stopAll() {
        for (int i = 0; i < 1; i++) {
            this.stopPlayer(i);
        }
    }

    /**
     * Stop a player and close it.
     */
    private void stopPlayer(int index) {
        if (this.players[0] == null) {
            return;
        }
        try {
            int state = this.players[0].getState();
            // Only a prefetched or started Player needs stop. close follows in every case, and the
            // slot is emptied so that play builds a fresh Player next time.
            if (state == Player.PREFETCHED || state == Player.STARTED) {
                this.players[0].stop();
            }
        } catch (Throwable e) { /* ignore */ }
        this.players[0].close();
        this.players[0] = null;
        this.playingIndex[0] = -1;
    }
}
