/*
 * Plays one of several preloaded audio clips on a low-priority background thread. playClip and the
 * end-of-media listener only record a request in nextPlayer and pending. run polls every 10 ms and
 * hands the request to startPlayer, which swaps, rewinds or starts the active player. loopsLeft is
 * shared by these paths and counts plays, with -1 meaning repeat without end. dispose releases the
 * active player, ends the polling loop, closes each loaded player and waits for the thread.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayer
implements Runnable, PlayerListener {
    private Thread playerThread;
    private boolean pending = false;
    public Player[] players;
    private Player activePlayer;
    private Player nextPlayer;
    private int loopsLeft = 1;
    private boolean running;
    /**
     * Static switch, false by default; while it is false every playClip call is ignored.
     */
    public static boolean enabled = false;

    public MusicPlayer(String[] files) {
        this.players = new Player[files.length];
        int i = 0;
        while (i < files.length) {
            this.players[i] = this.loadPlayer(files[i]);
            ++i;
        }
        this.running = true;
        this.playerThread = new Thread(this);
        this.playerThread.setPriority(Thread.MIN_PRIORITY);
        this.playerThread.start();
    }

    public void run() {
        while (this.running) {
            if (this.pending) {
                // The request is read and started outside the lock, so playClip callers are not
                // held up by prefetch or start.
                Player player = this.nextPlayer;
                boolean started = this.startPlayer(player);
                synchronized (this) {
                    // Clears the request only if it started and no newer request replaced
                    // nextPlayer meanwhile; a failed start leaves pending set, so the next pass
                    // tries again.
                    if (started && this.nextPlayer == player) {
                        this.pending = false;
                        this.nextPlayer = null;
                    }
                }
            }
            Thread.yield();
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException interruptedException) {}
        }
    }

    public synchronized void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED)) {
            // With loops 3, the first end leaves 2 and restarts, the second leaves 1 and restarts,
            // and the third leaves 0 and stops, giving three plays; -1 short-circuits the
            // decrement.
            if (this.loopsLeft == -1 || --this.loopsLeft > 0) {
                try {
                    this.nextPlayer = player;
                    this.pending = true;
                }
                catch (Exception exception) {
                    return;
                }
            }
        }
    }

    public Player loadPlayer(String name) {
        Player player = null;
        String[] types = new String[]{"audio/midi", "audio/amr", "audio/x-wav"};
        String[] extensions = new String[]{".mid", ".amr", ".wav"};
        int i = 0;
        // Tries MIDI, then AMR, then WAV; the first type for which createPlayer succeeds is kept,
        // and null comes back when none does.
        while (player == null && i < types.length) {
            try {
                player = Manager.createPlayer(this.getClass().getResourceAsStream(name + extensions[i]), types[i]);
                player.realize();
            }
            catch (Exception exception) {}
            ++i;
        }
        return player;
    }

    public boolean isPlaying() {
        if (this.activePlayer != null) {
            // An endless loop counts as playing even in the gap between the end of one pass and
            // its restart.
            if (this.loopsLeft == -1) {
                return true;
            }
            if (this.activePlayer.getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    public final synchronized void playClip(int clip, int loops) {
        if (!MusicPlayer.enabled || this.players[clip] == null) {
            return;
        }
        this.loopsLeft = loops;
        this.nextPlayer = this.players[clip];
        this.pending = true;
    }

    private final boolean startPlayer(Player player) {
        // A different player replaces the active one, while the same player still running is
        // stopped and rewound so it plays from the start.
        if (player != this.activePlayer) {
            this.releasePlayer();
            try {
                player.prefetch();
            }
            catch (Exception exception) {
                this.activePlayer = player;
                this.releasePlayer();
                return false;
            }
        } else if (player.getState() == Player.STARTED) {
            try {
                player.stop();
                player.setMediaTime(0L);
            }
            catch (Exception exception) {
                this.activePlayer = player;
                this.releasePlayer();
                return false;
            }
        }
        try {
            // The listener is needed only for repeats, since a single play never has to be
            // restarted.
            if (this.loopsLeft == -1 || this.loopsLeft > 1) {
                player.addPlayerListener(this);
            }
            player.start();
            this.activePlayer = player;
            return true;
        }
        catch (Exception exception) {
            this.activePlayer = player;
            this.releasePlayer();
            return false;
        }
    }

    public final void releasePlayer() {
        if (this.activePlayer != null) {
            this.loopsLeft = 1;
            this.activePlayer.removePlayerListener(this);
            if (this.activePlayer.getState() == Player.STARTED) {
                try {
                    this.activePlayer.stop();
                }
                catch (Exception exception) {}
            }
            // After stop the player is back in PREFETCHED, so this also frees the resources of one
            // that was running.
            if (this.activePlayer.getState() == Player.PREFETCHED) {
                this.activePlayer.deallocate();
            }
            this.activePlayer = null;
            System.gc();
        }
    }

    public final void dispose() {
        this.releasePlayer();
        // running is cleared before the join so run leaves its loop after its current pass.
        this.running = false;
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                this.players[i].close();
            }
        }
        this.players = null;
        try {
            this.playerThread.join();
        }
        catch (Exception exception) {}
        this.playerThread = null;
    }

    public final void setPriority(String name) {
        // Names other than the three Thread constants are ignored and leave the priority
        // unchanged.
        int priority = 0;
        if (name.equals("NORM_PRIORITY")) {
            priority = Thread.NORM_PRIORITY;
        } else if (name.equals("MIN_PRIORITY")) {
            priority = Thread.MIN_PRIORITY;
        } else if (name.equals("MAX_PRIORITY")) {
            priority = Thread.MAX_PRIORITY;
        } else {
            return;
        }
        this.playerThread.setPriority(priority);
    }
}
