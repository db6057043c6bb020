import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CameraTest {

    @Test
    public void captureGoesThroughTheSketchToEditing() throws Exception {
        Phone.start(null);
        FaceAgeAppCanvas sketch = Phone.canvas();
        // -5 leaves the splash and -7 opens the camera, as in Phone.toEditing.
        Phone.key(-5);
        Phone.key(-7);
        Phone.waitFor(() -> Phone.current() instanceof CameraCanvas);

        // No picture for the camera: the capture fails and the app stays on the camera screen.
        System.clearProperty("camera.picture");
        Phone.key(Canvas.KEY_NUM5);
        // 3 is the state the camera screen runs in.
        assertEquals(3, FaceAgeAppCanvas.screenState);
        assertTrue(Phone.current() instanceof CameraCanvas);

        System.setProperty("camera.picture", Phone.picture().getPath());
        Phone.key(Canvas.KEY_NUM5);
        assertSame(sketch, Phone.sketched());
        // The 320x240 picture scaled to 240 wide: 240*240/320 = 180.
        assertEquals(240, sketch.faceImage.getWidth());
        assertEquals(180, sketch.faceImage.getHeight());
        assertTrue(sketch.progress >= 99);

        // Colour dodge: flat grey 100 gives 100*255/101 = 252 and black stays black. Beside the
        // black half the grey turns white, and beside the white square it darkens.
        int[] sketched = (int[]) Phone.field(sketch, "sketchPixels");
        assertEquals(0xFFFCFCFC, sketched[30 * 240 + 160]);
        assertEquals(0xFF000000, sketched[30 * 240 + 40]);
        // Column 121 maps to source column 161, the grey just right of the black half.
        assertEquals(0xFFFFFFFF, sketched[30 * 240 + 121]);
        // Row 90, column 148 maps to source 197,120, just left of the white square.
        assertTrue((sketched[90 * 240 + 148] & 0xFF) < 252);
    }
}
