import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts FaceAgeApp in the emulator, headless in this JVM, and presses its keys and screen. */
class Phone {

    /**
     * Starts the app as the emulator does, in a new user.home whose file system has the given root
     * folder, or none for null; returns that folder.
     */
    static File start(String root) throws Exception {
        // A fresh home for each start keeps file roots from leaking between tests.
        File home = new File("target/home-" + System.nanoTime()).getAbsoluteFile();
        File filesystem = new File(home, ".microemulator/filesystem");
        filesystem.mkdirs();
        // The emulator keeps .microemulator under user.home, so this is set before it starts.
        System.setProperty("user.home", home.getPath());
        // The 240x320 screen gives the 240-wide picture the tests expect.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
            "--impl", "org.microemu.cldc.file.FileSystem", "FaceAgeApp"});
        waitFor(() -> current() instanceof FaceAgeAppCanvas);
        File folder = root == null ? null : new File(filesystem, root);
        if (folder != null) {
            folder.mkdir();
        }
        return folder;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static FaceAgeAppCanvas canvas() {
        return (FaceAgeAppCanvas) current();
    }

    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // The pause lets the app handle the key before the caller asserts on its state.
        Thread.sleep(100);
    }

    static void touch(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(100);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 50 ms and gives up after 20 s. An exception from the condition ends the
        // wait.
        for (long end = System.currentTimeMillis() + 20000; !condition.holds(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Writes a 320x240 picture for the camera: left half black, right half grey 100, a white square. */
    static File picture() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                boolean square = x >= 200 && x < 260 && y >= 80 && y < 160;
                // Grey 0x64 is the value 100 that the sketch test computes with.
                image.setRGB(x, y, square ? 0xFFFFFF : x < 160 ? 0 : 0x646464);
            }
        }
        File file = new File("target/camera-picture.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** From the splash screen through the camera and the sketch to the editing screen (state 4). */
    static FaceAgeAppCanvas toEditing() throws Exception {
        System.setProperty("camera.picture", picture().getPath());
        key(-5);
        key(-7);
        waitFor(() -> FaceAgeAppCanvas.screenState == 3);
        key(Canvas.KEY_NUM5);
        return sketched();
    }

    /**
     * Waits for the editing screen and for the sketch to settle: a worker that the canvas's loop
     * started just before the first pass ended may run the pass once more.
     */
    static FaceAgeAppCanvas sketched() throws Exception {
        waitFor(() -> FaceAgeAppCanvas.screenState == 4);
        final FaceAgeAppCanvas canvas = canvas();
        // Gives such a rerun time to start before processing is checked.
        Thread.sleep(200);
        waitFor(() -> !canvas.processing);
        return canvas;
    }

    static Object field(Object object, String name) throws Exception {
        // Only fields declared on the object's own class are found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
