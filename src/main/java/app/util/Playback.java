package app.util;

/**
 * Lifecycle contract for something that can be begun, paused and cleared, with state queries and a
 * check for conflict with another Playback.
 */
public interface Playback {

    void begin();

    void pause();

    void clear();

    boolean isRunning();

    boolean isStarted();

    boolean isPaused();

    boolean isFinished();

    boolean conflictsWith(Playback playback);

}
