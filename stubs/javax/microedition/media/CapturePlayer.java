/*
 * Imitates a camera player that is its own video control and tracks lifecycle state.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

/**
 * Stand-in camera player: its VideoControl's snapshot is the bytes of the picture file that the
 * system property "camera.picture" names, so the camera "sees" whatever picture it is given.
 * Nothing is drawn on the screen.
 */
class CapturePlayer implements Player, VideoControl {

    private int state = UNREALIZED;

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
        String picture = System.getProperty("camera.picture");
        if (picture == null) {
            throw new MediaException("No picture for the camera: set camera.picture");
        }
        try {
            return Files.readAllBytes(Paths.get(picture));
        } catch (IOException e) {
            throw new MediaException("Camera picture unreadable: " + e);
        }
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setVisible(boolean visible) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/raw";
    }

    public void setLoopCount(int count) {
    }

    /**
     * The listener is ignored, so no events arrive, unlike JSR-135 players, which report events to
     * listeners.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
