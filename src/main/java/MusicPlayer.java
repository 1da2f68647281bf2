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
    public static boolean enabled = false;

    public MusicPlayer(String[] stringArray) {
        this.players = new Player[stringArray.length];
        int n = 0;
        while (n < stringArray.length) {
            this.players[n] = this.loadPlayer(stringArray[n]);
            ++n;
        }
        this.running = true;
        this.playerThread = new Thread(this);
        this.playerThread.setPriority(Thread.MIN_PRIORITY);
        this.playerThread.start();
    }

    public void run() {
        while (this.running) {
            if (this.pending) {
                Player player = this.nextPlayer;
                boolean bl = this.startPlayer(player);
                synchronized (this) {
                    if (bl && this.nextPlayer == player) {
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

    public synchronized void playerUpdate(Player player, String string, Object object) {
        if (string.equals(PlayerListener.END_OF_MEDIA) || string.equals(PlayerListener.STOPPED)) {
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

    public Player loadPlayer(String string) {
        Player player = null;
        String[] stringArray = new String[]{"audio/midi", "audio/amr", "audio/x-wav"};
        String[] stringArray2 = new String[]{".mid", ".amr", ".wav"};
        int n = 0;
        while (player == null && n < stringArray.length) {
            try {
                player = Manager.createPlayer(this.getClass().getResourceAsStream(string + stringArray2[n]), stringArray[n]);
                player.realize();
            }
            catch (Exception exception) {}
            ++n;
        }
        return player;
    }

    public boolean isPlaying() {
        if (this.activePlayer != null) {
            if (this.loopsLeft == -1) {
                return true;
            }
            if (this.activePlayer.getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    public final synchronized void playClip(int n, int n2) {
        if (!MusicPlayer.enabled || this.players[n] == null) {
            return;
        }
        this.loopsLeft = n2;
        this.nextPlayer = this.players[n];
        this.pending = true;
    }

    private final boolean startPlayer(Player player) {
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
            if (this.activePlayer.getState() == Player.PREFETCHED) {
                this.activePlayer.deallocate();
            }
            this.activePlayer = null;
            System.gc();
        }
    }

    public final void dispose() {
        this.releasePlayer();
        this.running = false;
        for (int n = 0; n < this.players.length; ++n) {
            if (this.players[n] != null) {
                this.players[n].close();
            }
        }
        this.players = null;
        try {
            this.playerThread.join();
        }
        catch (Exception exception) {}
        this.playerThread = null;
    }

    public final void setPriority(String string) {
        int n = 0;
        if (string.equals("NORM_PRIORITY")) {
            n = Thread.NORM_PRIORITY;
        } else if (string.equals("MIN_PRIORITY")) {
            n = Thread.MIN_PRIORITY;
        } else if (string.equals("MAX_PRIORITY")) {
            n = Thread.MAX_PRIORITY;
        } else {
            return;
        }
        this.playerThread.setPriority(n);
    }
}
