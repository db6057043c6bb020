/*
 * Starts the app, presses -5 and then the pound key, and waits up to Phone's 20-second limit for
 * the emulator's current MIDlet to change, which shows that the key ended the app.
 */
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void hashKeyEndsTheApp() throws Exception {
        Phone.start(null);
        final MIDlet app = MIDletBridge.getCurrentMIDlet();
        Phone.key(-5);
        Phone.key(Canvas.KEY_POUND);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
