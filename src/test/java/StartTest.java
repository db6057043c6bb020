/*
 * Starts one app for the whole class in @BeforeClass. The splash check therefore expects state 0
 * only when no key has yet been pressed in this app. The wrapping test uses only LineEnumeration
 * and a font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
    }

    @Test
    public void splashThenAKeyShowsHelp() throws Exception {
        assertEquals(0, FaceAgeAppCanvas.screenState);
        Phone.key(Canvas.KEY_NUM2);
        Phone.waitFor(() -> FaceAgeAppCanvas.screenState == 1);
        assertTrue(Phone.current() instanceof FaceAgeAppCanvas);
    }

    @Test
    public void helpLinesFitTheWidthWithWordsWhole() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        String text = "Help: Capture a Image. Use 5 key to finalize it. Use 5 key to save Image in Gallery->Image directory";
        // The width of one short phrase forces the text onto several lines.
        int width = font.stringWidth("Capture a Image.");
        StringBuffer joined = new StringBuffer();
        for (Enumeration lines = new LineEnumeration(font, text, width); lines.hasMoreElements(); ) {
            String line = (String) lines.nextElement();
            // A line may be wider than the width only if it is one word, because words are never
            // split.
            assertTrue(line, font.stringWidth(line) <= width || line.indexOf(' ') < 0);
            joined.append(joined.length() == 0 ? "" : " ").append(line);
        }
        // Rejoining with single spaces must give the exact text, which works because the text has
        // single spaces and no leading or trailing blanks.
        assertEquals(text, joined.toString());
    }
}
