/*
 * Reaches the editing screen and brushes twice, then checks every displayed pixel: it must be the
 * sketch inside either brush circle and the photo elsewhere. After -7 the same touches must leave
 * the whole display equal to the photo.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaintTest {

    @Test
    public void brushCopiesTheSketchInSketchModeAndThePhotoOtherwise() throws Exception {
        Phone.start(null);
        FaceAgeAppCanvas canvas = Phone.toEditing();
        int[] shown = canvas.displayPixels;
        int[] photo = (int[]) Phone.field(canvas, "originalPixels");
        int[] sketch = (int[]) Phone.field(canvas, "sketchPixels");
        int radius = ((Integer) Phone.field(canvas, "brushRadius")).intValue();
        // The picture is drawn 64 pixels down, so a touch at y = 214 lands on image row 150.
        int top = 64;

        // One stroke in the grey, one at the left edge, where the brush must not wrap into the
        // row above.
        Phone.touch(135, top + 150);
        // The column in the mask is the picture's x, so the image starts at the screen's left
        // edge.
        Phone.touch(3, top + 150);
        for (int i = 0; i < shown.length; i++) {
            int row = i / 240;
            int column = i % 240;
            int near = Math.min(square(column - 135), square(column - 3)) + square(row - 150);
            // Expected mask: strictly inside the radius of either centre, with column 0 always
            // left as the photo.
            boolean brushed = column > 0 && near < radius * radius;
            assertEquals("pixel " + column + "," + row, brushed ? sketch[i] : photo[i], shown[i]);
        }

        // After this key, the earlier strokes must be gone as well, because every pixel is
        // compared with the photo.
        Phone.key(-7);
        Phone.touch(135, top + 150);
        Phone.touch(3, top + 150);
        for (int i = 0; i < shown.length; i++) {
            assertEquals(photo[i], shown[i]);
        }
    }

    private static int square(int value) {
        return value * value;
    }
}
