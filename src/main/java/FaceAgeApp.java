import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the app: shows the main canvas and runs its loop.
 */
public class FaceAgeApp extends MIDlet {

    private FaceAgeAppCanvas canvas;

    /**
     * startApp runs again after a pause. The null check keeps one canvas and one loop thread.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = new FaceAgeAppCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
