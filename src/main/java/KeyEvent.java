import javax.microedition.lcdui.Canvas;

/**
 * The key codes of the soft keys and the select key. Next is the right soft key and Back the left
 * one, as their buttons are drawn; the select key is the one the canvas maps to FIRE.
 */
public class KeyEvent {

    /**
     * Fixed codes whatever the handset; unlike the select key, the canvas is not asked.
     */
    public static int getNextKey(Canvas canvas) {
        return -7;
    }

    public static int getBackKey(Canvas canvas) {
        return -6;
    }

    public static int getSelectKey(Canvas canvas) {
        return canvas.getKeyCode(Canvas.FIRE);
    }
}
