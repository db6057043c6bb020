import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

/**
 * The lines of a text, broken between words so that each line fits the width in the given font.
 * A word wider than the width stands alone on its line, whole.
 */
public class LineEnumeration implements Enumeration {

    private Font font;
    private String text;
    private int width;
    private int position = 0;

    public LineEnumeration(Font font, String text, int width) {
        this.font = font;
        // Trimming means outer spaces make no empty first or last line. An all-space text gives no
        // lines.
        this.text = text.trim();
        this.width = width;
    }

    public boolean hasMoreElements() {
        return position < text.length();
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        // The first word is always taken, even when it alone is wider than the width.
        int end = text.indexOf(' ', position);
        if (end < 0) {
            end = text.length();
        }
        // Take further words while the line with them still fits.
        while (end < text.length()) {
            int next = text.indexOf(' ', end + 1);
            if (next < 0) {
                next = text.length();
            }
            // Measures from the line's start to the next word's end, so the spaces between words
            // count.
            if (font.substringWidth(text, position, next - position) > width) {
                break;
            }
            end = next;
        }
        String line = text.substring(position, end);
        position = end;
        // Skips every space at the break so the next line starts on a word.
        while (position < text.length() && text.charAt(position) == ' ') {
            position++;
        }
        return line;
    }
}
