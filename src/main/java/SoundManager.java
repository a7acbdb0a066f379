/*
 * Plays MIDI clips from a background thread. The play methods append a track index to a shared
 * queue and notify; run() removes indices one at a time under the same monitor and plays them
 * outside it through playTrack. loadPlayers, called from the constructor, realizes one player per
 * file, sets Game.soundEnabled and starts the thread; on failure it nulls the players and turns
 * sound off, so nothing is queued. playTrack drops requests while the last clip's duration has not
 * elapsed, and stopAll clears that window, stops started players and empties the queue.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager implements Runnable {

    public static final String soundFiles[] = {
        "/sound/menu.mid",
        "/sound/levelup.mid",
        "/sound/powerup.mid",
        "/sound/enemykill.mid"
    };
    /**
     * One player per entry of soundFiles, at the same index; currentIndex is the last started
     * player, or -1 before any.
     */
    public Player players[] = new Player[soundFiles.length];
    private int currentIndex;
    private Game game;
    private Vector queue;
    private boolean running;
    /**
     * Static millisecond window of the clip last started; playTrack ignores requests until
     * clipStart + clipDuration.
     */
    static long clipDuration = 0L;
    static long clipStart = 0L;

    SoundManager(Game g) {
        game = g;
        queue = new Vector(11);
        loadPlayers();
    }

    public void loadPlayers() {
        try {
            for (int i = 0; i < players.length; i++) {
                System.out.println(">>" + i);
                players[i] = createPlayer(i);
            }
            currentIndex = -1;
            running = true;
            Game.soundEnabled = true;
            Thread t = new Thread(this);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        } catch (Exception e) {
            System.out.println("err in loadPlayers>>" + e);
            Game.soundEnabled = false;
            for (int i = 0; i < players.length; i++) {
                players[i] = null;
            }
            currentIndex = -1;
        }
    }

    private Player createPlayer(int i) throws Exception {
        Player p = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[i]), "audio/midi");
        // setLoopCount(1) plays each clip once; realize() blocks, so construction waits until
        // every file is realized.
        p.setLoopCount(1);
        p.realize();
        return p;
    }

    /**
     * Synchronized because notify() needs the monitor; the request is dropped when sound is
     * disabled.
     */
    public synchronized void playMenuMusic() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(0));
            notify();
        }
    }

    public synchronized void playLevelUpMusic() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(1));
            notify();
        }
    }

    public synchronized void playPowerUpMusic() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(2));
            notify();
        }
    }

    public synchronized void playEnemyKillMusic() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(3));
            notify();
        }
    }

    public synchronized void playTrack4() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(4));
            notify();
        }
    }

    public synchronized void playTrack5() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(5));
            notify();
        }
    }

    public synchronized void playTrack6() {
        if (Game.soundEnabled) {
            queue.addElement(new Integer(6));
            notify();
        }
    }

    private void playTrack(int index) {
        // ignore requests while the previous clip is still playing
        if (System.currentTimeMillis() < clipStart + clipDuration) {
            return;
        }
        if (index < players.length && players[index] != null) {
            try {
                // MicroEmulator closes a player at the end of its media, where a phone keeps it
                // prefetched: a closed one is made again before anything plays.
                for (int i = 0; i < players.length; i++) {
                    if (players[i].getState() == Player.CLOSED) {
                        players[i] = createPlayer(i);
                    }
                }
                if (currentIndex != -1) {
                    players[currentIndex].stop();
                }
                try {
                    // Rewinding in its own try lets a player that cannot seek still start.
                    players[index].setMediaTime(0);
                } catch (Exception e) {
                    System.out.println("err in playTrack setMediaTime>>" + e);
                }
                clipDuration = players[index].getDuration() / 1000L;
                clipStart = System.currentTimeMillis();
                if (index == 0) {
                    // Index 0 loops forever but is still stopped when a later request passes the
                    // window.
                    players[index].setLoopCount(-1);
                }
                players[index].start();
                currentIndex = index;
            } catch (Exception e) {
                System.out.println("err in playTrack>>" + e);
            }
        }
    }

    public void run() {
        Integer v = null;
        while (true) {
            synchronized (this) {
                try {
                    // The loop re-checks the queue, guarding against spurious wakeups.
                    while ((running) && (queue.isEmpty())) {
                        wait();
                    }
                    if (running) {
                        v = (Integer) queue.firstElement();
                        queue.removeElementAt(0);
                    } else {
                        return;
                    }
                } catch (InterruptedException ie) {
                    System.out.println("err in run>>" + ie);
                }
            }
            // When more than three requests are still waiting, stopAll drops them all, while the
            // one just taken still plays.
            if (queue.size() > 3) {
                stopAll();
            }
            playTrack(v.intValue());
        }
    }

    public synchronized void stopAll() {
        try {
            // Resetting the window lets the next request play at once; notify wakes run(), which
            // finds the queue empty and waits again.
            clipStart = 0L;
            clipDuration = 0L;
            for (int i = 0; i < players.length; i++) {
                if (players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            }
            queue.removeAllElements();
            notify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
