package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the phone's JSR-135 Manager, for the emulator, which has no camera: it comes before
 * the emulator's own Manager on the classpath. A "capture://" locator gives a camera whose
 * snapshot is the picture file that the system property "camera.picture" names when it is taken.
 */
public final class Manager {

    /**
     * Null gives MediaException here; JSR-135 throws IllegalArgumentException.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new CapturePlayer();
        }
        throw new MediaException("No player for " + locator);
    }
}
