/*
 * Shows the camera's live picture on this canvas, and the 5 key, the key mapped to FIRE or any
 * touch takes a snapshot. StartPlayer must run first, because capture uses the player and video
 * control that it sets up. A capture decodes the snapshot and scales it to the sketch canvas's
 * screen width, keeping the aspect ratio. It then hands the image to the sketch canvas, closes the
 * player, sets the shared static screenState to -1 and makes the sketch canvas current. Any
 * failure is only printed and leaves the camera screen shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * The camera screen: shows the camera's picture, and the 5 key, the select key or a touch takes
 * the photo. The photo, scaled to the sketch screen's width, goes to the sketch canvas, which then
 * shows its progress screen.
 */
public class CameraCanvas extends Canvas {

    private MIDlet midlet;
    private FaceAgeAppCanvas sketchCanvas;
    private Player player;
    private VideoControl videoControl;

    public CameraCanvas(MIDlet midlet, FaceAgeAppCanvas sketchCanvas) {
        this.midlet = midlet;
        this.sketchCanvas = sketchCanvas;
        setFullScreenMode(true);
    }

    public void StartPlayer() {
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");
            // Direct video is drawn by the platform over this canvas, so paint only needs to clear
            // the background to black.
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            videoControl.setVisible(true);
            player.start();
        } catch (Exception ex) {
            // On failure, player or videoControl may stay null, and a later capture then throws
            // inside its own try and is only printed.
            System.out.println("Camera: " + ex);
        }
    }

    private void capture() {
        try {
            byte[] snapshot = videoControl.getSnapshot(null);
            Image photo = Image.createImage(snapshot, 0, snapshot.length);
            int width = sketchCanvas.getScreenWidth();
            // Integer maths keeps the aspect ratio: a 320x240 snapshot and a 240-pixel screen give
            // 240 * 240 / 320 = 180 rows.
            int height = photo.getHeight() * width / photo.getWidth();
            sketchCanvas.setFace(scale(photo, width, height));
            // The player is closed only after setFace has run; a failure in any earlier step keeps
            // the camera running and this screen current.
            player.close();
            FaceAgeAppCanvas.screenState = -1;
            Display.getDisplay(midlet).setCurrent(sketchCanvas);
        } catch (Exception ex) {
            System.out.println("Camera: " + ex);
        }
    }

    /**
     * Nearest-neighbour scaling, one source row fetched at a time: target row y reads source row y
     * * sourceHeight / height and column x reads x * sourceWidth / width, so for 320 to 240 wide,
     * x = 239 reads 239 * 320 / 240 = 318.
     */
    private static Image scale(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] row = new int[sourceWidth];
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            source.getRGB(row, 0, sourceWidth, 0, y * sourceHeight / height, sourceWidth, 1);
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = row[x * sourceWidth / width];
            }
        }
        // false makes the alpha bytes ignored, so every pixel comes out opaque.
        return Image.createRGBImage(pixels, width, height, false);
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
            capture();
        }
    }

    /**
     * A touch anywhere on the screen captures, whatever its coordinates.
     */
    protected void pointerPressed(int x, int y) {
        capture();
    }
}
