import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text in the phone's system font. Font id 1, the only one the screens use,
 * is the medium plain system font, the same one the help text is wrapped with.
 */
public class AFont {

    /**
     * The font id is ignored; every id gives the medium plain system font.
     */
    private static Font getFont(int fontId) {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor, int fontId) {
        graphics.setFont(getFont(fontId));
        graphics.drawString(text, x, y, anchor);
    }

    public static int stringWidth(String text, int fontId) {
        return getFont(fontId).stringWidth(text);
    }
}
