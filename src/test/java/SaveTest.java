/*
 * Starts with a "photos" root and brushes once. Two presses of -5 pass through states 7 and 8. The
 * test then checks the location and the name prefix, that name_1.png holds the unedited photo and
 * that name_2.png holds the displayed, edited picture.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SaveTest {

    @Test
    public void saveWritesThePhotoAndTheEditedPicture() throws Exception {
        File photos = Phone.start("photos");
        FaceAgeAppCanvas canvas = Phone.toEditing();
        Phone.touch(135, 64 + 150);
        Phone.key(-5);
        assertEquals(7, FaceAgeAppCanvas.screenState);
        Phone.key(-5);
        assertEquals(8, FaceAgeAppCanvas.screenState);

        String name = (String) Phone.field(canvas, "fileName");
        assertEquals("file:///photos/", Phone.field(canvas, "location"));
        assertTrue(name, name.startsWith("SketchEffect_"));
        // Comparing with originalPixels, and not the display, shows that the photo was saved
        // without the stroke.
        assertArrayEquals((int[]) Phone.field(canvas, "originalPixels"), pixels(new File(photos, name + "_1.png")));
        assertArrayEquals(canvas.displayPixels, pixels(new File(photos, name + "_2.png")));
    }

    /**
     * Reads a saved PNG as ARGB ints in row order; UploadTest uses it as well.
     */
    static int[] pixels(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
