/*
 * Drives a fixed 240x320 full-screen touch and keypad interface that turns a captured photo into a
 * sketch-style grey image the user can brush over, then save or upload. A static screenState
 * selects what paint draws and how input reacts: pointerPressed only records which button was hit
 * in the *Pressed flags and pointerReleased acts on them, while keyPressed acts at once. run
 * repaints every 80 ms and, when screenState is -1 and faceImage is set, starts a worker thread
 * that calls processSketchMe, which fills the pixel buffers and switches to state 4. In state 4
 * moveXY copies sketch or photo pixels into displayPixels under a round brush, and states 7 and 8
 * save or upload that buffer.
 */
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends Canvas to draw and to receive raw key and pointer events, and implements Runnable so its
 * run loop can drive the animation and start processing. Every screen of the flow is drawn by this
 * one instance from its fields.
 */
public class FaceAgeAppCanvas extends Canvas implements Runnable {

    boolean ready = false;
    private boolean busy = false;
    private boolean cancelled = false;
    /**
     * Bitmap text renderer used for each drawString here; every call in this class passes 1 as the
     * last argument.
     */
    private AFont font;
    /**
     * run compares zoom against this value on every tick.
     */
    private int zoomThreshold = 400;
    MIDlet midlet;
    Image faceImage;
    private Image arrowImage;
    private int loadFrame = 0;
    /**
     * Layout uses this fixed 240x320 size rather than the canvas's reported size, so every button
     * position is computed for that size.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * Fixed-point base sizes that are divided by scaleUnit squared to give scaledWidth and
     * scaledHeight; see the constructor and updateScaledSize.
     */
    private int baseWidth;
    private int baseHeight;
    /**
     * Zoom in thousandths: scaledWidth = baseWidth * zoom / 1,000,000. It starts at 400, moves in
     * steps of 10 and is set to 200 when the camera is reopened.
     */
    private int zoom;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Acceleration counter for keypad brush moves: reset to 1 when a different key arrives, raised
     * by one each time the same key moves the brush.
     */
    private int moveStep = 0;
    /**
     * Screen coordinates of the brush and of the arrow drawn in state 4; moveXY updates them only
     * for points that fall inside the photo.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Row-major ARGB buffers the size of faceImage: originalPixels keeps the photo, displayPixels
     * is what states 4 and 7 draw and what gets saved and uploaded, and sketchPixels holds the
     * processed sketch. All three are allocated by processSketchMe.
     */
    private int[] originalPixels;
    int[] displayPixels;
    /**
     * Fixed-point unit, 1000 meaning 1.0, shared by zoom, the box factors and the colour ratios.
     */
    private int scaleUnit = 1000;
    /**
     * Static screen state read by paint and every input handler: 0 splash, 1 help, 3 while the
     * camera canvas is current (handlers ignore input), 4 brush editing, 6 a Back/Next step
     * between 4 and 7, 7 result, 8 saved, -1 processing. Being static and package-visible, it is
     * shared by every instance and can be set from other classes.
     */
    static int screenState = 0;
    private String statusText;
    private boolean enabled = false;
    /**
     * Per-mille multipliers of scaledWidth that checkBoundry uses to extend the box around the
     * cursor to the left, right, top and bottom; widthFactor derives baseHeight from baseWidth.
     */
    private int widthFactor = 1150;
    private int leftFactor = 250;
    private int topFactor = 1100;
    private int bottomFactor = 800;
    private int rightFactor = 600;
    private Image splashImage;
    private Image backgroundImage;
    private Image bottomBarImage;
    private Image titleImage;
    private Image outlineImage;
    private Image topImage;
    private Image topBarImage;
    private Image nextOffImage;
    private Image nextOnImage;
    private Image backOffImage;
    private Image backOnImage;
    private Image zoomOutOffImage;
    private Image zoomOutOffImage2;
    private Image zoomInOnImage;
    private Image zoomInOnImage2;
    private Image okOffImage;
    private Image okOnImage;
    private Image exitOffImage;
    private Image exitOnImage;
    private Image cameraOffImage;
    private Image cameraOnImage;
    private Image saveOffImage;
    private Image saveOnImage;
    private Image facebookIconImage;
    private Image facebookIconPressedImage;
    private Image[] loadingImages;
    private boolean blink = false;
    private boolean femaleToggle = false;
    /**
     * Button positions: next, back, save, camera, exit and the upload icon are fixed in the
     * constructor, while mode and ok are recorded each time paint draws them, so their hit tests
     * depend on a prior paint in state 4.
     */
    private int nextX;
    private int backX;
    private int nextY;
    private int backY;
    private int modeX;
    private int modeY;
    private int zoomOutX;
    private int zoomOutY;
    private int exitX;
    private int exitY;
    private int okX;
    private int okY;
    private int saveX;
    private int saveY;
    private int cameraX;
    private int cameraY;
    private int maleX;
    private int maleY;
    private int femaleX;
    private int femaleY;
    private int facebookX;
    private int facebookY;
    /**
     * Press flags set by the hit tests in pointerPressed and consumed, then cleared, by
     * pointerReleased; the drawing methods choose the on or off image from them.
     */
    private boolean femalePressed = false;
    private boolean malePressed = false;
    private boolean nextPressed = false;
    private boolean backPressed = false;
    /**
     * Chooses the brush source: true copies from sketchPixels, false restores from originalPixels.
     */
    private boolean sketchMode = true;
    private boolean zoomOutPressed = false;
    private boolean okPressed = false;
    private boolean exitPressed = false;
    private boolean savePressed = false;
    private boolean cameraPressed = false;
    /**
     * Save result text shown in state 8; saveImages or the failure path fills it in.
     */
    private String fileName = "";
    private String location = "";
    private boolean facebookPressed = false;
    private CameraCanvas cameraCanvas;
    private int tick = 0;
    /**
     * Top of the photo on screen, 320 / 5 = 64. Touch y values become image rows by subtracting
     * it.
     */
    private int imageOffsetY = screenHeight / 5;
    private boolean zoomLow = false;
    /**
     * Brush radius in pixels, scaled by the canvas area relative to 240x320; at exactly that size
     * it is (10*240*320)/(320*240) = 10.
     */
    private int brushRadius = (10 * getWidth() * getHeight()) / (320 * 240);
    /**
     * Last key that moved the brush, compared with each new key to restart the moveStep
     * acceleration.
     */
    private int lastKey = 0;
    /**
     * Shared with the worker thread: processing is true while processSketchMe runs, and progress
     * is the percentage painted in state -1.
     */
    boolean processing = false;
    int progress = 0;
    private int[] sketchPixels;
    /**
     * True while an upload thread runs; paint animates the loading frames in states 7 and 8, and
     * the handlers start no second upload while it is set.
     */
    boolean uploading = false;
    /**
     * Static table rebuilt before each exit agent is created; its keys configure that agent.
     */
    static Hashtable vservConfigHashTable;

    /**
     * Returns the fixed layout width, not the canvas's getWidth().
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Stores the photo to process; run waits for a non-null faceImage before starting
     * processSketchMe, and saveImages and the upload both read its size.
     */
    public void setFace(Image face) {
        faceImage = face;
    }

    /**
     * Loads every image resource and fixes the constant button positions; the mode and OK
     * positions are left for paint to record.
     */
    public FaceAgeAppCanvas(MIDlet midlet) {
        font = new AFont();
        cameraCanvas = new CameraCanvas(midlet, this);
        this.midlet = midlet;
        statusText = "";
        setFullScreenMode(true);
        // This zoom of 500 is only used to derive the base sizes: baseWidth = 240*500/2 = 60000
        // and baseHeight = 60000*1150/1000 = 69000.
        zoom = 500;
        baseWidth = screenWidth * zoom / 2;
        baseHeight = baseWidth * widthFactor / scaleUnit;
        cursorX = 50;
        cursorY = 100;
        // Starting zoom; with the base sizes above, updateScaledSize gives 60000*400/1,000,000 =
        // 24 by 69000*400/1,000,000 = 27.
        zoom = 400;
        // An image that fails to load abandons the rest of this block, leaving the later images
        // null and the remaining button positions at 0.
        try {
            splashImage = Image.createImage("/SplashScreen.png");
            backgroundImage = Image.createImage("/Background.png");
            bottomBarImage = Image.createImage("/Bottombar.png");
            titleImage = Image.createImage("/title.png");
            outlineImage = Image.createImage("/OutlineImages.png");
            topImage = Image.createImage("/top_Images.png");
            topBarImage = Image.createImage("/top_Bar.png");
            System.out.println("CHECKPOINT -1");
            nextOffImage = Image.createImage("/NextOff.png");
            backOffImage = Image.createImage("/BackOff.png");
            nextOnImage = Image.createImage("/NextOn.png");
            backOnImage = Image.createImage("/BackOn.png");
            okOffImage = Image.createImage("/OkOff.png");
            okOnImage = Image.createImage("/OkOn.png");
            exitOffImage = Image.createImage("/TopExitOff.png");
            exitOnImage = Image.createImage("/TopExitOn.png");
            cameraOffImage = Image.createImage("/CamraButtonOff.png");
            cameraOnImage = Image.createImage("/CamraButtonOn.png");
            arrowImage = Image.createImage("/arrow.png");
            System.out.println("CHECKPOINT1");
            saveOffImage = Image.createImage("/SaveOff.png");
            saveOnImage = Image.createImage("/SaveOn.png");
            facebookIconImage = Image.createImage("/fbIcon.png");
            facebookIconPressedImage = Image.createImage("/fbIcon.png");
            System.out.println("CHECKPOINT2");
            zoomOutOffImage = Image.createImage("/ZoomOutOff.png");
            zoomOutOffImage2 = Image.createImage("/ZoomOutOff.png");
            zoomInOnImage = Image.createImage("/ZoomInOn.png");
            zoomInOnImage2 = Image.createImage("/ZoomInOn.png");
            loadingImages = new Image[6];
            loadingImages[0] = Image.createImage("/load0.png");
            loadingImages[1] = Image.createImage("/load1.png");
            loadingImages[2] = Image.createImage("/load2.png");
            loadingImages[3] = Image.createImage("/load3.png");
            loadingImages[4] = Image.createImage("/load4.png");
            loadingImages[5] = Image.createImage("/load5.png");
            System.out.println("CHECKPOINT3");
            int startNextX, startNextY;
            // The horizontal margin between the bottom bar and the screen edge is reused as the
            // gap above the screen bottom; Next sits 2 pixels inside the right end of the bar. For
            // a 220-wide bar and a 30x30 image, the margin is 10, giving x = 240-10-2-30 = 198 and
            // y = 320-10-2-30 = 278.
            startNextX = (screenWidth - bottomBarImage.getWidth()) / 2;
            startNextX = (screenWidth - startNextX) - 2 - nextOffImage.getWidth();
            startNextY = (screenWidth - bottomBarImage.getWidth()) / 2;
            startNextY = (screenHeight - startNextY) - 2 - nextOffImage.getHeight();
            nextX = startNextX;
            nextY = startNextY;
            System.out.println("startNextX  " + startNextX + "  startNextY " + startNextY);
            int startBackX, startBackY;
            // Back mirrors Next on the left: 2 pixels past the margin, at the same y as Next.
            startBackX = ((screenWidth - bottomBarImage.getWidth()) / 2) + 2;
            startBackY = (screenWidth - bottomBarImage.getWidth()) / 2;
            startBackY = (screenHeight - startBackY) - 2 - nextOffImage.getHeight();
            backX = startBackX;
            backY = startBackY;
            int startSaveX, startSaveY, startFacebookX, startFacebookY, startCameraX, startCameraY;
            // Save is centred horizontally, one zoom-out image height plus 2 above the bottom
            // margin.
            startSaveX = (screenWidth - saveOffImage.getWidth()) / 2;
            startSaveY = (screenWidth - bottomBarImage.getWidth()) / 2;
            startSaveY = screenHeight - startSaveY - zoomOutOffImage.getHeight() - 2;
            //facebook
            int startFacebookW = (screenWidth - bottomBarImage.getWidth()) / 2;
            // The upload icon shares Save's row and sits 2 pixels inside the right end of the bar.
            startFacebookY = screenHeight - startFacebookW - zoomOutOffImage.getHeight() - 2;
            startFacebookX = screenWidth - facebookIconImage.getWidth() - startFacebookW - 2;

            // Camera takes the same spot as Back; paint never draws the two on the same screen.
            startCameraX = ((screenWidth - bottomBarImage.getWidth()) / 2) + 2;
            startCameraY = (screenWidth - bottomBarImage.getWidth()) / 2;
            startCameraY = (screenHeight - startCameraY) - 2 - nextOffImage.getHeight();

            saveX = startSaveX;
            saveY = startSaveY;
            facebookX = startFacebookX;
            facebookY = startFacebookY;
            cameraX = startCameraX;
            cameraY = startCameraY;
            // Exit sits flush with the top-right corner.
            exitX = screenWidth - exitOffImage.getWidth();
            exitY = 0;
        } catch (Exception ex) {
            System.out.println("FUNNY2");
        }
    }

    public void drawBackGround(Graphics graphics) {
        // The top bar offset scales with height: 320*25/640 = 12.
        int topCorner = screenHeight * 25 / 640;
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(topBarImage, (screenWidth - topBarImage.getWidth()) / 2, topCorner, Graphics.TOP | Graphics.LEFT);
        // The bottom edge of the bottom bar sits one side margin above the screen bottom, which is
        // the gap the button positions assume.
        graphics.drawImage(bottomBarImage, (screenWidth - bottomBarImage.getWidth()) / 2, screenHeight - ((screenWidth - bottomBarImage.getWidth()) / 2), Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(outlineImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // The title is centred inside the top bar, both horizontally and vertically.
        graphics.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, topCorner + (topBarImage.getHeight() - titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    // Draw Camera Button ***************************************************************
    public void drawCameraButton(Graphics graphics) {
        if (cameraPressed == true) {
            graphics.drawImage(cameraOnImage, cameraX, cameraY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(cameraOffImage, cameraX, cameraY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw Save Button *****************************************************************
    public void drawSaveButton(Graphics graphics) {
        if (savePressed == true) {
            graphics.drawImage(saveOnImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(saveOffImage, saveX, saveY, Graphics.TOP | Graphics.LEFT);
        }

    }

    // Facebook Button*******************************************************************
    public void drawFacebookButton(Graphics graphics) {
        if (facebookPressed == true) {
            graphics.drawImage(facebookIconPressedImage, facebookX, facebookY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(facebookIconImage, facebookX, facebookY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw Exit Button *****************************************************************
    public void drawExitButton(Graphics graphics) {
        if (exitPressed == false) {
            graphics.drawImage(exitOnImage, exitX, exitY, Graphics.TOP | Graphics.LEFT);
        } else {

            graphics.drawImage(exitOffImage, exitX, exitY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(255, 255, 255);
        // The '#' label under the exit button matches keyPressed, where the pound key (or J on
        // keyboards whose digit keys have no game actions) runs the same exit.
        font.drawString(graphics, "#", 10 + exitX, exitY + exitOffImage.getHeight(), 0, 1);
    }

    // Draw Back Button *****************************************************************
    public void drawBackButton(Graphics graphics) {
        if (backPressed == true) {
            graphics.drawImage(backOnImage, backX, backY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(backOffImage, backX, backY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw Next Button *****************************************************************
    public void drawNextButton(Graphics graphics) {
        if (nextPressed == true) {
            graphics.drawImage(nextOnImage, nextX, nextY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(nextOffImage, nextX, nextY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw Ok Button *******************************************************************
    public void drawOkButtonPreview(Graphics graphics) {
        int startPreOkY, startPreOkX;

        // Recomputed on every paint and stored in okX/okY for pointerPressed; y centres the OK
        // image on the row that the mode button uses.
        int soff = (screenWidth - bottomBarImage.getWidth()) / 2;
        startPreOkY = (screenWidth - bottomBarImage.getWidth()) / 2;
        startPreOkY = (screenHeight - startPreOkY) - zoomOutOffImage.getHeight() - 2;
        startPreOkY = startPreOkY + (zoomOutOffImage.getHeight() - okOffImage.getHeight()) / 2;

        // x takes the width left of the mode button, less a 15-pixel gap and one more button
        // width, halves it and shifts it right by one button width plus 10, placing OK between the
        // left edge and the mode button.
        startPreOkX = screenWidth - zoomOutOffImage2.getWidth() - soff - (15 + zoomOutOffImage2.getWidth()) - okOffImage.getWidth();
        startPreOkX = startPreOkX / 2 + (zoomOutOffImage2.getWidth() + 10);
        okX = startPreOkX;
        okY = startPreOkY;
        if (okPressed == false) {
            graphics.drawImage(okOffImage, startPreOkX, startPreOkY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(okOnImage, startPreOkX, startPreOkY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw Male Button *****************************************************************
    public void maleIconButton(Graphics graphics) {

        int maleImgX, maleImgY;

        maleImgX = (screenWidth - ((Image) null).getWidth()) / 2;
        maleImgY = screenHeight / 2;

        maleX = maleImgX;
        maleY = maleImgY;

        if (malePressed == true) {
            graphics.drawImage(null, maleX, maleY, Graphics.TOP | Graphics.LEFT);
            if (femaleToggle == true) {
                graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawImage(null, maleX, maleY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw Female Button ***************************************************************
    public void femaleIconButton(Graphics graphics) {
        int femaleImgX, femaleImgY;
        femaleImgX = (screenWidth - ((Image) null).getWidth()) / 2;
        femaleImgY = screenHeight / 2 + ((((Image) null).getHeight()) << 1);

        femaleX = femaleImgX;
        femaleY = femaleImgY;

        if (femaleToggle == true) {
            femaleToggle = false;
        } else {
            femaleToggle = true;
        }

        if (femalePressed == true) {

            graphics.drawImage(null, femaleX, femaleY, Graphics.TOP | Graphics.LEFT);
            if (femaleToggle == true) {
                graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawImage(null, femaleX, femaleY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the mode toggle, and records its position for pointerPressed to use. The image shows
     * whether sketch mode is on.
     */
    public void modeButton(Graphics graphics) {
        int modeButtonY, modeButtonX;
        // Same row as Save; x puts the button 2 pixels inside the right end of the bottom bar.
        int soff = (screenWidth - bottomBarImage.getWidth()) / 2;
        modeButtonY = (screenWidth - bottomBarImage.getWidth()) / 2;
        modeButtonY = (screenHeight - modeButtonY) - zoomOutOffImage.getHeight() - 2;
        modeButtonX = screenWidth - zoomOutOffImage2.getWidth() - soff - 2;

        modeX = modeButtonX;
        modeY = modeButtonY;

        if (sketchMode == true) {
            graphics.drawImage(zoomOutOffImage, modeButtonX, modeButtonY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(zoomInOnImage, modeButtonX, modeButtonY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void zoomOutButton(Graphics graphics) {
        int zoomOutButtonY, zoomOutButtonX;

        zoomOutButtonY = (screenWidth - bottomBarImage.getWidth()) / 2;
        zoomOutButtonY = (screenHeight - zoomOutButtonY) - zoomOutOffImage2.getHeight() - bottomBarImage.getHeight() - 5;
        zoomOutButtonX = 15;
        zoomOutX = zoomOutButtonX;
        zoomOutY = zoomOutButtonY;

        if (zoomOutPressed == true) {
            graphics.drawImage(zoomOutOffImage2, zoomOutButtonX, zoomOutButtonY, Graphics.TOP | Graphics.LEFT);

        } else {
            graphics.drawImage(zoomInOnImage2, zoomOutButtonX, zoomOutButtonY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // PAINT ****************************************************************************
    public void paint(Graphics graphics) {
        switch (screenState) {
            case 0:
                graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                // The splash is dropped once the help screen paints so its memory can be
                // reclaimed.
                splashImage = null;
                drawBackGround(graphics);
                drawNextButton(graphics);
                String helpMessage = "Help: Capture a Image. Use 5 key to finalize it. Use 5 key to save Image in Gallery->Image directory";
                // The help text starts 15/240 of the width in and 70/320 of the height down, and
                // LineEnumeration wraps it to 240-30 = 210 pixels.
                int startHelpMessageX = (screenWidth * 15) / 240;
                int startHelpMessageY = (screenHeight * 70) / 320;
                int borderHelpMessageX = screenWidth - ((screenWidth * 30) / 240);
                Font helpMessageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                // Each wrapped line is drawn with the bitmap font but advanced by the height of
                // the system medium font, the same font used to measure the wrapping.
                LineEnumeration helpMessageLines = new LineEnumeration(helpMessageFont, helpMessage, borderHelpMessageX);
                while (helpMessageLines.hasMoreElements()) {
                    String element = helpMessageLines.nextElement().toString();
                    font.drawString(graphics, element, startHelpMessageX, startHelpMessageY, Graphics.TOP | Graphics.LEFT, 1);
                    startHelpMessageY += helpMessageFont.getHeight();
                }
                break;
            case 4:
                graphics.setColor(255, 0, 0);
                drawBackGround(graphics);
                try {
                    // Draws the edited buffer at the image offset; until processSketchMe has
                    // filled displayPixels, or while faceImage is null, the call throws and is
                    // swallowed, so only the background shows.
                    graphics.drawRGB(displayPixels, 0, faceImage.getWidth(), 0, imageOffsetY, faceImage.getWidth(), faceImage.getHeight(), false);
                } catch (Exception ex) {
                }
                // These calls also record the mode and OK positions that the next pointerPressed
                // hit-tests.
                modeButton(graphics);
                drawOkButtonPreview(graphics);
                drawBackButton(graphics);
                // The arrow marks the brush position; anchor 0 puts its top-left corner at the
                // cursor.
                graphics.drawImage(arrowImage, cursorX, cursorY, 0);
                if (zoomLow) {
                }
                break;
            case 5:
                drawBackGround(graphics);

                maleIconButton(graphics);
                femaleIconButton(graphics);
                break;

            case 6:
                drawBackGround(graphics);
                drawNextButton(graphics);
                drawBackButton(graphics);
                break;
            case 7:
                drawBackGround(graphics);
                try {
                    graphics.drawRGB(displayPixels, 0, faceImage.getWidth(), 0, imageOffsetY, faceImage.getWidth(), faceImage.getHeight(), false);
                } catch (Exception ex) {
                }
                drawSaveButton(graphics);
                drawFacebookButton(graphics);
                drawBackButton(graphics);
                if (uploading) {
                    // loadFrame advances once per paint and wraps after 5, so with run's 80 ms
                    // repaint the six frames cycle in about half a second.
                    loadFrame++;
                    if (loadFrame > 5) {
                        loadFrame = 0;
                    }
                    graphics.drawImage(loadingImages[loadFrame], (screenWidth - loadingImages[loadFrame].getWidth()) / 2, nextY - 20, 0);
                }
                break;
            case 8:
                drawBackGround(graphics);
                graphics.setColor(255, 255, 255);
                // The saved screen draws the save image two button heights above its usual spot,
                // with the location and file name text from saveImages above it.
                graphics.drawImage(saveOnImage, saveX, saveY - ((saveOffImage.getHeight()) << 1), Graphics.TOP | Graphics.LEFT);
                font.drawString(graphics, "Loc: " + location, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3), 0, 1);
                font.drawString(graphics, "File: " + fileName, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3) + 25, 0, 1);
                drawCameraButton(graphics);
                drawFacebookButton(graphics);
                if (uploading) {
                    loadFrame++;
                    if (loadFrame > 5) {
                        loadFrame = 0;
                    }
                    graphics.drawImage(loadingImages[loadFrame], (screenWidth - loadingImages[loadFrame].getWidth()) / 2, nextY - 20, 0);
                }
                break;

            case -1:
                drawBackGround(graphics);
                graphics.setColor(255, 255, 255);
                // Processing screen: an animated loader plus the progress value, which the worker
                // thread updates while run keeps repainting.
                loadFrame++;
                if (loadFrame > 5) {
                    loadFrame = 0;
                }
                graphics.drawImage(loadingImages[loadFrame], (screenWidth - loadingImages[loadFrame].getWidth()) / 2, (screenHeight / 2) + 15, 0);
                // The percentage text is centred using AFont's own width measure at the same size
                // argument.
                font.drawString(graphics, progress + "%", (screenWidth - AFont.stringWidth(progress + "%", 1)) / 2, (screenHeight / 2) + 30, 0, 1);
                break;
        }
        // The exit button is drawn over every state except the splash and the camera state.
        if (screenState != 0 && screenState != 3) {
            drawExitButton(graphics);
        }
    }

    /**
     * Repeats reuse keyPressed; holding a direction key keeps lastKey unchanged, so moveStep keeps
     * growing and the brush moves faster.
     */
    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public void pointerReleased(int x, int y) {
        // A release after a press on exit drops the camera canvas reference, creates both end
        // agents with freshly built config tables and returns without any state handling.
        if (exitPressed == true) {
            cameraCanvas = null;
            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("analyticsName", "YOUR_ANALYTICS_NAME");
            vservConfigHashTable.put("propId", "YOUR_PROP_ID");
            VservAgent addViewEnd1 = new VservAgent(midlet, vservConfigHashTable);
            addViewEnd1.showAtEnd();


            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
            vservConfigHashTable.put("showAt", "both");
            vservConfigHashTable.put("cancelLabel", "Continue");
            vservConfigHashTable.put("viewMandatory_end", "true");
            VSERV_BCI_CLASS_000 addViewEnd2 = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
            addViewEnd2.showAtEnd();
            return;
        }
        switch (screenState) {
            case 1:
                // On the help screen the camera opens here only when a Next press was recorded;
                // pointerPressed in this state already opens it on any touch.
                if (nextPressed == true) {
                    nextPressed = false;
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                }
                break;
            case 4:
                nextPressed = false;
                // A pending zoom press raises zoom by 10 and takes the step back if checkBoundry
                // finds the enlarged box outside the photo.
                if (zoomOutPressed == true) {
                    zoom = zoom + 10;
                    if (!checkBoundry()) {
                        zoom = zoom - 10;
                    }
                    zoomOutPressed = false;
                }
                // OK fixes the scaled size for the current zoom and moves on to the result screen.
                if (okPressed) {
                    updateScaledSize();
                    screenState = 7;
                    okPressed = false;
                }
                // Back is tested on the release coordinates here, not on backPressed, so a release
                // over Back returns to the camera even if the press began elsewhere.
                if (backX < x && ((backX + backOffImage.getWidth()) > x)) {
                    if (backY < y && ((backY + backOffImage.getHeight()) > y)) {
                        Display.getDisplay(midlet).setCurrent(cameraCanvas);
                        cameraCanvas.StartPlayer();
                        screenState = 3;
                        backPressed = false;
                    }
                }

                break;
            case 5:
                malePressed = false;
                femalePressed = false;
                screenState = 7;
                break;
            case 6:
                // Returning to editing shifts cursorY down by imageOffsetY, which is 64.
                if (backPressed) {
                    cursorY += imageOffsetY;
                    malePressed = false;
                    femalePressed = false;
                    backPressed = false;
                    screenState = 4;
                }
                if (nextPressed) {
                    nextPressed = false;
                    screenState = 7;
                }
                break;
            case 7:
                // An upload starts only when none is running; otherwise facebookPressed stays set
                // until a later release.
                if (facebookPressed == true) {
                    if (uploading == false) {
                        startFacebookUpload();
                        facebookPressed = false;
                    }
                }
                if (backPressed) {
                    backPressed = false;
                    screenState = 4;
                }
                // Saving: the photos directory property supplies the folder, and the name is
                // SketchEffect_ plus the absolute value of a random int divided by 10000
                // (123456789 gives SketchEffect_12345). saveImages then overwrites location with
                // the path it really used, and the early return ends this release.
                if (savePressed == true) {
                    try {
                        // listRoots is read first; with no roots, nextElement throws, which lands
                        // in the catch and shows the handset-not-supported text.
                        Enumeration enumRoots = FileSystemRegistry.listRoots();
                        String root = enumRoots.nextElement().toString();
                        String filePath = System.getProperty("fileconn.dir.photos");
                        Random cRandomNumber = new Random();
                        location = filePath;
                        fileName = "SketchEffect_" + Math.abs(cRandomNumber.nextInt()) / 10000;
                        saveImages(filePath, fileName);
                    } catch (Exception fn) {
                        location = "Handset Not Supported";
                        fileName = "Null";
                    }
                    screenState = 8;
                    savePressed = false;
                    return;
                }
                break;
            case 8:
                // Camera on the saved screen resets the cursor to (50,100) and zoom to 200 before
                // reopening the camera.
                if (cameraPressed == true) {
                    cursorX = 50;
                    cursorY = 100;
                    zoom = 200;
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                    cameraPressed = false;
                }
                if (facebookPressed == true) {
                    if (uploading == false) {

                        startFacebookUpload();
                        facebookPressed = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void pointerDragged(int x, int y) {
        switch (screenState) {
            case 1:
                // Dragging onto Next on the help screen records the press for the following
                // release.
                if (x > nextX && x < (nextX + nextOffImage.getWidth())) {
                    if (y > nextY && y < (nextY + nextOffImage.getHeight())) {
                        nextPressed = true;
                    }
                }
                break;
            case 4:
                // A drag paints along the pointer path; a held zoom press keeps raising zoom by 10
                // on each drag event while checkBoundry allows it.
                moveXY(x, y);
                if (zoomOutPressed == true) {
                    zoom = zoom + 10;
                    if (!checkBoundry()) {
                        zoom = zoom - 10;
                    }

                }
                break;
            default:
                break;
        }
    }

    public void pointerPressed(int x, int y) {

        // Exit is hit-tested in every state before the state switch; the strict comparisons leave
        // the button's border pixels out.
        if (exitX < x && ((exitX + exitOffImage.getWidth()) > x)) {
            if (exitY < y && ((exitY + exitOffImage.getHeight()) > y)) {
                exitPressed = true;
            }
        }
        switch (screenState) {
            // Any touch on the splash moves to the help screen.
            case 0:
                screenState = 1;
                splashImage = null;
                System.gc();
                break;
            case 1:
                // On the help screen any touch opens the camera; this Next test only records
                // nextPressed.
                if (x > nextX && x < (nextX + nextOffImage.getWidth())) {
                    if (y > nextY && y < (nextY + nextOffImage.getHeight())) {
                        nextPressed = true;
                    }
                }
                Display.getDisplay(midlet).setCurrent(cameraCanvas);
                cameraCanvas.StartPlayer();
                screenState = 3;
                break;
            case 3:
                break;
            case 4:

                // A touch paints first, so touching a button that overlaps the photo also brushes
                // it. The mode toggle flips at once on press, while zoom, OK and Back only set
                // flags for pointerReleased.
                moveXY(x, y);
                if (modeX < x && ((modeX + zoomOutOffImage.getWidth()) > x)) {
                    if (modeY < y && ((modeY + zoomOutOffImage.getHeight()) > y)) {
                        if (sketchMode == true) {
                            sketchMode = false;
                        } else {
                            sketchMode = true;
                        }
                    }
                }
                if (zoomOutX < x && ((zoomOutX + zoomOutOffImage2.getWidth()) > x)) {
                    if (zoomOutY < y && ((zoomOutY + zoomOutOffImage2.getHeight()) > y)) {
                        zoomOutPressed = true;
                    }
                }
                if (okX < x && ((okX + okOffImage.getWidth()) > x)) {
                    if (okY < y && ((okY + okOffImage.getHeight()) > y)) {
                        okPressed = true;

                    }
                }
                if (backX < x && ((backX + backOffImage.getWidth()) > x)) {
                    if (backY < y && ((backY + backOffImage.getHeight()) > y)) {
                        backPressed = true;
                    }
                }
                break;
            case 5:
                if (maleX < x && ((maleX + ((Image) null).getWidth()) > x)) {
                    if (maleY < y && ((maleY + ((Image) null).getHeight()) > y)) {
                        malePressed = true;
                    }
                }
                if (femaleX < x && ((femaleX + ((Image) null).getWidth()) > x)) {
                    if (femaleY < y && ((femaleY + ((Image) null).getHeight()) > y)) {
                        femalePressed = true;
                    }
                }
                break;
            case 6:
                // Back and Next only set flags here; pointerReleased moves to state 4 or 7.
                if (backX < x && ((backX + backOffImage.getWidth()) > x)) {
                    if (backY < y && ((backY + backOffImage.getHeight()) > y)) {
                        backPressed = true;
                    }
                }
                if (x > nextX && x < (nextX + nextOffImage.getWidth())) {
                    if (y > nextY && y < (nextY + nextOffImage.getHeight())) {
                        nextPressed = true;
                    }
                }
                break;
            case 7:
                // On the result screen Back, Save and upload each set a flag that pointerReleased
                // acts on.
                if (backX < x && ((backX + backOffImage.getWidth()) > x)) {
                    if (backY < y && ((backY + backOffImage.getHeight()) > y)) {
                        backPressed = true;
                    }
                }
                if (saveX < x && ((saveX + saveOffImage.getWidth()) > x)) {
                    if (saveY < y && ((saveY + saveOffImage.getHeight()) > y)) {
                        savePressed = true;
                    }
                }
                if (facebookX < x && ((facebookX + facebookIconImage.getWidth()) > x)) {
                    if (facebookY < y && ((facebookY + facebookIconImage.getHeight()) > y)) {
                        facebookPressed = true;
                    }
                }
                break;
            case 8:
                // On the saved screen only the camera and upload buttons respond.
                if (cameraX < x && ((cameraX + cameraOffImage.getWidth()) > x)) {
                    if (cameraY < y && ((cameraY + cameraOffImage.getHeight()) > y)) {
                        cameraPressed = true;
                    }
                }
                if (facebookX < x && ((facebookX + facebookIconImage.getWidth()) > x)) {
                    if (facebookY < y && ((facebookY + facebookIconImage.getHeight()) > y)) {
                        facebookPressed = true;
                    }
                }
                break;
        }
    }

    /**
     * Paints with a round brush at a screen point on the editing screen. The point is first moved
     * into image rows by subtracting imageOffsetY. In sketch mode it copies from sketchPixels,
     * otherwise from originalPixels, and it writes into displayPixels. Points outside the image
     * are ignored.
     */
    public void moveXY(int x, int y) {
        // Image row of the touch; columns need no conversion because the photo is drawn at x 0.
        int convertedY = y - imageOffsetY;
        // The strict tests leave out column 0 and the screen row at imageOffsetY.
        if (x > 0 && x < faceImage.getWidth()) {
            if (y > imageOffsetY && y < (imageOffsetY + faceImage.getHeight())) {
                cursorX = x;
                cursorY = y;
                // Copy pixels inside the brush circle from the selected source buffer
                for (int count = convertedY - brushRadius; count < convertedY + brushRadius; count++) {
                    // The square scan covers brushRadius columns either side, e.g. 40 to 59 for x
                    // 50 and radius 10, and only points whose MathTwistLib.sqrt distance is below
                    // brushRadius are copied.
                    for (int count2 = x - brushRadius; count2 < x + brushRadius; count2++) {
                        // Columns and rows of 0 or beyond the photo are skipped, keeping the index
                        // count*width+count2 inside the buffers.
                        if (count2 > 0 && count2 < faceImage.getWidth()) {
                            if (count > 0 && count < faceImage.getHeight()) {
                                int dist = MathTwistLib.sqrt((count2 - x) * (count2 - x) + ((count - convertedY) * (count - convertedY)));
                                if (dist < brushRadius) {
                                    try {
                                        if (sketchMode == true) {
                                            if (displayPixels != null) {

                                                // sketchPixels is null until processSketchMe has
                                                // run. The surrounding catch swallows the resulting
                                                // exception, so the stroke does nothing.
                                                displayPixels[(count * faceImage.getWidth() + count2)] = sketchPixels[(count * faceImage.getWidth() + count2)];

                                            }
                                        } else {
                                            if (displayPixels != null) {

                                                // Restore mode writes the untouched photo pixel back
                                                // into the shown buffer.
                                                displayPixels[(count * faceImage.getWidth() + count2)] = originalPixels[(count * faceImage.getWidth() + count2)];
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    public boolean checkXY(int x, int y) {
        return true;
    }

    public boolean checkBoundry() {
        // For zoom 400, cursor (50,100) and scaledWidth 24: leftX = 50-6+3 = 47 and rightX =
        // 50+24+14+6-3 = 91. With scaledHeight 27, topY = 100-26 = 74 and bottomY = 100+27+19 =
        // 146; note the vertical offsets also scale from scaledWidth.
        scaledWidth = (baseWidth * zoom) / (scaleUnit * scaleUnit);
        scaledHeight = (baseHeight * zoom) / (scaleUnit * scaleUnit);
        int leftX = cursorX - (scaledWidth * leftFactor / scaleUnit) + 3;
        int rightX = cursorX + scaledWidth + (scaledWidth * rightFactor / scaleUnit) + (scaledWidth * leftFactor / scaleUnit) - 3;
        int topY = cursorY - (scaledWidth * topFactor / scaleUnit);
        int bottomY = cursorY + scaledHeight + (scaledWidth * bottomFactor / scaleUnit);
        // The box must lie strictly inside the photo on screen: x between 0 and its width, y
        // between imageOffsetY and imageOffsetY plus its height.
        if ((leftX > 0) && (rightX < faceImage.getWidth())) {
            if ((topY > imageOffsetY) && (bottomY < (imageOffsetY + faceImage.getHeight()))) {
                return true;
            }
        }
        return false;
    }

    public void updateScaledSize() {
        // Same fixed-point formula as checkBoundry, without the bounds test.
        scaledWidth = (baseWidth * zoom) / (scaleUnit * scaleUnit);
        scaledHeight = (baseHeight * zoom) / (scaleUnit * scaleUnit);
    }

    public void keyPressed(int keyCode) {
        // The game action is read from the raw key code, before any letter remapping below.
        int gameAction = getGameAction(keyCode);
        // Map QWERTY letter keys to keypad codes when the digit keys have no game actions
        boolean num = false;
        if (getGameAction('0') != 0) {
            num = true;
        } else if (getGameAction('1') != 0) {
            num = true;
        } else if (getGameAction('2') != 0) {
            num = true;

        } else if (getGameAction('3') != 0) {
            num = true;

        } else if (getGameAction('4') != 0) {
            num = true;

        } else if (getGameAction('5') != 0) {
            num = true;

        } else if (getGameAction('6') != 0) {
            num = true;

        } else if (getGameAction('7') != 0) {
            num = true;

        } else if (getGameAction('8') != 0) {
            num = true;

        } else if (getGameAction('9') != 0) {
            num = true;

        }
        // num becomes true as soon as any digit character maps to a game action; only when none
        // does are letters remapped, e.g. g becomes KEY_NUM5 and j becomes KEY_POUND.
        if (!num) {
            if (keyCode == 'j' || keyCode == 'J') {
                keyCode = Canvas.KEY_POUND;
            } else if (keyCode == 'u' || keyCode == 'U') {
                keyCode = Canvas.KEY_STAR;
            } else if (keyCode == 'm' || keyCode == 'M') {
                keyCode = Canvas.KEY_NUM0;
            } else if (keyCode == 'r' || keyCode == 'R') {
                keyCode = Canvas.KEY_NUM1;
            } else if (keyCode == 't' || keyCode == 'T') {
                keyCode = Canvas.KEY_NUM2;
            } else if (keyCode == 'y' || keyCode == 'Y') {
                keyCode = Canvas.KEY_NUM3;
            } else if (keyCode == 'f' || keyCode == 'F') {
                keyCode = Canvas.KEY_NUM4;
            } else if (keyCode == 'g' || keyCode == 'G') {
                keyCode = Canvas.KEY_NUM5;
            } else if (keyCode == 'h' || keyCode == 'H') {
                keyCode = Canvas.KEY_NUM6;
            } else if (keyCode == 'v' || keyCode == 'V') {
                keyCode = Canvas.KEY_NUM7;
            } else if (keyCode == 'b' || keyCode == 'B') {
                keyCode = Canvas.KEY_NUM8;
            } else if (keyCode == 'n' || keyCode == 'N') {
                keyCode = Canvas.KEY_NUM9;
            }
        }

        //Vserv Integration for Exit
        if (keyCode == Canvas.KEY_POUND) {
            // Pound builds the two end agents exactly as a release on the exit button does, and
            // returns before any state handling.
            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("analyticsName", "YOUR_ANALYTICS_NAME");
            vservConfigHashTable.put("propId", "YOUR_PROP_ID");
            VservAgent addViewEnd1 = new VservAgent(midlet, vservConfigHashTable);
            addViewEnd1.showAtEnd();


            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
            vservConfigHashTable.put("showAt", "both");
            vservConfigHashTable.put("cancelLabel", "Continue");
            vservConfigHashTable.put("viewMandatory_end", "true");
            VSERV_BCI_CLASS_000 addViewEnd2 = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
            addViewEnd2.showAtEnd();
            return;
        }
        switch (screenState) {

            case 0:
                screenState = 1;
                splashImage = null;
                System.gc();
                break;
            case 1:
                // The Next key leaves the help screen for the camera.
                if (keyCode == KeyEvent.getNextKey(this)) {
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                }
                break;
            case 3:
                break;
            case 4:
                // The Back key in editing resets the cursor to (50,100) and zoom to 200, then
                // returns to the camera.
                if (keyCode == KeyEvent.getBackKey(this)) {
                    cursorX = 50;
                    cursorY = 100;
                    zoom = 200;
                    cameraCanvas.StartPlayer();
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    screenState = 3;
                }
                // The Next key toggles sketchMode, the keypad counterpart of the mode button.
                if (keyCode == KeyEvent.getNextKey(this)) {
                    if (sketchMode == true) {
                        sketchMode = false;
                    } else {
                        sketchMode = true;
                    }
                }
                // Key 7 is the keypad zoom step, kept only when checkBoundry accepts it.
                if (keyCode == Canvas.KEY_NUM7) {
                    zoom = zoom + 10;
                    if (!checkBoundry()) {
                        zoom = zoom - 10;
                    }
                }
                // A new key restarts acceleration at step 1.
                if (lastKey != keyCode) {
                    moveStep = 1;
                }
                // Each direction paints moveStep+1 consecutive points from the cursor: the first
                // press of 2 paints rows cursorY and cursorY-1, the next repeat three rows, and so
                // on. moveXY ignores points outside the photo, so the cursor stops at the last
                // point inside.
                if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
                    if (checkXY(cursorX, cursorY - (moveStep + 1))) {
                        int startY = cursorY;
                        // The start is saved because each moveXY call moves cursorY.
                        for (int count = startY; count > startY - (moveStep + 1); count--) {
                            moveXY(cursorX, count);
                        }
                        moveStep = moveStep + 1;
                        lastKey = keyCode;
                    }
                }
                if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
                    if (checkXY(cursorX, cursorY + (moveStep + 1))) {
                        int startY = cursorY;
                        for (int count = startY; count < startY + (moveStep + 1); count++) {
                            moveXY(cursorX, count);
                        }
                        moveStep = moveStep + 1;
                        lastKey = keyCode;
                        // Down also repaints once at the final cursor position.
                        moveXY(cursorX, cursorY);
                    }
                }
                if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
                    if (checkXY(cursorX - (moveStep + 1), cursorY)) {
                        int startX = cursorX;
                        for (int count = startX; count > startX - (moveStep + 1); count--) {
                            moveXY(count, cursorY);
                        }
                        moveStep = moveStep + 1;
                        lastKey = keyCode;
                    }
                }
                if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
                    if (checkXY(cursorX + (moveStep + 1), cursorY)) {
                        int startX = cursorX;
                        for (int count = startX; count < startX + (moveStep + 1); count++) {
                            moveXY(count, cursorY);
                        }
                        moveStep = moveStep + 1;
                        lastKey = keyCode;
                    }
                }
                // Fire or select ends editing: the scaled size is fixed and the result screen
                // opens.
                if ((gameAction == Canvas.FIRE) || (keyCode == KeyEvent.getSelectKey(this))) {
                    okPressed = true;
                    updateScaledSize();
                    screenState = 7;
                    okPressed = false;
                }
                break;
            case 6:
                // Right or 6 goes on to the result screen; left or 4 returns to editing with
                // cursorY shifted down by imageOffsetY.
                if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
                    screenState = 7;
                }
                if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
                    cursorY += imageOffsetY;
                    screenState = 4;
                }
                break;
            case 7:
                // The Back key returns to editing and keeps the cursor and zoom.
                if (keyCode == KeyEvent.getBackKey(this)) {
                    screenState = 4;
                }
                // The Next key starts an upload unless one is running; facebookPressed is set only
                // around the call.
                if (keyCode == KeyEvent.getNextKey(this)) {
                    facebookPressed = true;
                    if (uploading == false) {

                        startFacebookUpload();
                    }
                    facebookPressed = false;
                }
                // Fire saves the way the Save button does, except that location is left for
                // saveImages to set.
                if ((gameAction == Canvas.FIRE) || (keyCode == KeyEvent.getSelectKey(this))) {
                    try {
                        Enumeration enumRoots = FileSystemRegistry.listRoots();
                        String root = enumRoots.nextElement().toString();
                        String filePath = System.getProperty("fileconn.dir.photos");
                        Random cRandomNumber = new Random();
                        fileName = "SketchEffect_" + Math.abs(cRandomNumber.nextInt()) / 10000;
                        saveImages(filePath, fileName);
                    } catch (Exception fn) {
                        location = "Handset Not Supported";
                        fileName = "Null";
                    }
                    screenState = 8;
                }
                break;

            case 8:
                // The Back key on the saved screen resets cursor and zoom and reopens the camera,
                // as the camera button does.
                if (keyCode == KeyEvent.getBackKey(this)) {
                    cursorX = 50;
                    cursorY = 100;
                    zoom = 200;
                    cameraCanvas.StartPlayer();
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    screenState = 3;
                }
                if (keyCode == KeyEvent.getNextKey(this)) {
                    facebookPressed = true;
                    if (uploading == false) {
                        startFacebookUpload();
                    }
                    facebookPressed = false;
                }
                break;
            default:
                break;
        }
    }

    public void run() {
        while (true) {
            if (zoom >= zoomThreshold) {
                zoomLow = false;
            } else {
                zoomLow = true;

            }
            try {
                if (blink) {
                    blink = false;
                } else {
                    blink = true;
                }
                // In state -1 with a photo, each tick starts a thread; a thread does nothing while
                // processing is true, and processSketchMe leaves state -1 when it finishes, so no
                // more threads start.
                if (-1 == screenState) {
                    if (faceImage != null) {
                        new Thread() {
                            public void run() {
                                if (!processing) {
                                    progress = 0;
                                    processSketchMe();
                                }
                            }
                        }.start();
                        okPressed = false;
                    }

                }
                // The 80 ms pause between repaints sets the pace of the loading animation.
                Thread.sleep(80);
                repaint();
            } catch (Exception ex) {

                // Any exception in the loop, such as an interrupt during sleep, shows the end
                // agents and ends the loop for good.
                vservConfigHashTable = new Hashtable();
                vservConfigHashTable.put("analyticsName", "YOUR_ANALYTICS_NAME");
                vservConfigHashTable.put("propId", "YOUR_PROP_ID");
                VservAgent addViewEnd1 = new VservAgent(midlet, vservConfigHashTable);
                addViewEnd1.showAtEnd();


                vservConfigHashTable = new Hashtable();
                vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
                vservConfigHashTable.put("showAt", "both");
                vservConfigHashTable.put("cancelLabel", "Continue");
                vservConfigHashTable.put("viewMandatory_end", "true");
                VSERV_BCI_CLASS_000 addViewEnd2 = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
                addViewEnd2.showAtEnd();
                return;
            }
        }
    }

    // Black and WHite************************************************************
    public int pixelXRAY_DIST(int imageC, int bgC, int imageC2, int bgC2) {
        // Luminance with weights 2126, 7152 and 722 per 10000 for red, green and blue; the weights
        // sum to 10000, so black gives 0 and white 255.
        int bgLum = ((((bgC >> 16) & 0xFF) * 2126) + (((bgC >> 8) & 0xFF) * 7152) + ((bgC & 0xFF) * 722)) / 10000;
        int bgValue;
        // Scaled by 1.5 and capped: a luminance of 200 gives 300, capped to 255.
        if ((bgLum * 150 / 100) > 255) {
            bgValue = 255;
        } else {
            bgValue = (bgLum * 150 / 100);
        }
        // The image colour's luminance is inverted, then scaled and capped the same way.
        int imageLum = 255 - ((((imageC >> 16) & 0xFF) * 2126) + (((imageC >> 8) & 0xFF) * 7152) + ((imageC & 0xFF) * 722)) / 10000;
        int imageValue;
        if ((imageLum * 150 / 100) > 255) {
            imageValue = 255;
        } else {
            imageValue = (imageLum * 150 / 100);
        }
        // Equal values keep the background colour; otherwise the result is an opaque blue-tinted
        // grey with red and green at 80% of the background luminance and blue at its scaled value,
        // so a grey background of 100 becomes (80, 80, 150).
        if (bgValue == imageValue) {
            return bgC;
        } else {
            return (0xFF000000 | ((bgLum * 80 / 100) << 16) | ((bgLum * 80 / 100) << 8) | bgValue);
        }
    }

    public int pixelXRAY(int imageC) {

        // Inverts luminance, then puts 80% of it in red and green and 1.5 times it, capped at 255,
        // in blue, fully opaque: black gives (204, 204, 255) and white gives (0, 0, 0).
        int inverted = 255 - ((((imageC >> 16) & 0xFF) * 2126) + (((imageC >> 8) & 0xFF) * 7152) + ((imageC & 0xFF) * 722)) / 10000;
        int image;
        if ((inverted * 150 / 100) > 255) {
            image = 255;
        } else {
            image = (inverted * 150 / 100);
        }
        return (0xFF000000 | ((inverted * 80 / 100) << 16) | ((inverted * 80 / 100) << 8) | (image));
    }

    private boolean saveImages(String location, String fileName) {
        try {
            System.out.println("FINAL IMAGE=" + faceImage.getHeight() + "   " + faceImage.getWidth());
            // First file: the unedited photo, read from faceImage and encoded by PNG.toPNG.
            int[] rgbImage = new int[faceImage.getHeight() * faceImage.getWidth()];
            faceImage.getRGB(rgbImage, 0, faceImage.getWidth(), 0, 0, faceImage.getWidth(), faceImage.getHeight());
            byte[] imageArray = PNG.toPNG(faceImage.getWidth(), faceImage.getHeight(), rgbImage);
            System.out.println(location + fileName + ".png");
            String saveImagePath = location;
            if (saveImagePath == null || saveImagePath.equals("null") || saveImagePath.equals("")) {
                Enumeration enumRoots = FileSystemRegistry.listRoots();
                String root = enumRoots.nextElement().toString();
                saveImagePath = "file:///" + root;
            }
            // The path really used is stored for the state 8 text.
            this.location = saveImagePath;
            // Files are named fileName_1.png and fileName_2.png; create() throws if the file
            // already exists, which sends control to the catch.
            FileConnection fileConnection = (FileConnection) Connector.open(saveImagePath + fileName + "_" + 1 + ".png", Connector.READ_WRITE);
            fileConnection.create();
            OutputStream fileWrite = fileConnection.openOutputStream();
            fileWrite.write(imageArray);
            fileWrite.close();
            fileConnection.close();
            // Second file: the edited displayPixels buffer, at the photo's size.
            byte[] imageArray2 = PNG.toPNG(faceImage.getWidth(), faceImage.getHeight(), displayPixels);
            System.out.println(saveImagePath + fileName + ".png");
            if (saveImagePath == null || saveImagePath.equals("null") || saveImagePath.equals("")) {
                Enumeration enumRoot = FileSystemRegistry.listRoots();
                String rootDir = enumRoot.nextElement().toString();
                saveImagePath = "file:///" + rootDir;
            }
            this.location = saveImagePath;
            FileConnection fileConnection2 = (FileConnection) Connector.open(saveImagePath + fileName + "_" + 2 + ".png", Connector.READ_WRITE);
            fileConnection2.create();
            OutputStream outStream = fileConnection2.openOutputStream();
            outStream.write(imageArray2);
            outStream.close();
            fileConnection2.close();
        } catch (Exception e1) {
            // Any failure, such as having no root or no file system support, replaces the shown
            // location and name with the unsupported text; the first file may already have been
            // written when the second fails.
            this.location = "Handset Not Supported";
            this.fileName = "Null";
        }
        // Returns false on success and failure alike, and the callers here ignore the result.
        return false;
    }

    // Best Smooth Method***************************************************************
    public int replacePixelAvg(int prev, int current) {
        // Opaque per-channel mean of two colours: (200,100,0) and (100,100,50) give (150,100,25).
        int alpha = 255;
        int frontR = (prev >> 16) & 0xFF;
        int frontG = (prev >> 8) & 0xFF;
        int frontB = (prev) & 0xFF;
        int backR = (current >> 16) & 0xFF;
        int backG = (current >> 8) & 0xFF;
        int backB = (current) & 0xFF;
        return ((alpha << 24) | (((frontR + backR) / 2) << 16) | (((frontG + backG) / 2) << 8) | (((frontB + backB) / 2)));
    }

    public int replaceSamePixelAvg(int prev, int current) {
        int frontR = (prev >> 16) & 0xFF;
        int frontG = (prev >> 8) & 0xFF;
        int frontB = (prev) & 0xFF;
        int backR = (current >> 16) & 0xFF;
        int backG = (current >> 8) & 0xFF;
        int backB = (current) & 0xFF;
        // Colours whose summed channel difference is under 80 are averaged; otherwise the first
        // one is kept. (100,100,100) and (120,130,110) differ by 60 and average to (110,115,105).
        int dif = Math.abs(frontR - backR) + Math.abs(frontG - backG) + Math.abs(frontB - backB);
        if (dif < 80) {
            return (0xFF000000 | (((frontR + backR) / 2) << 16) | (((frontG + backG) / 2) << 8) | (((frontB + backB) / 2)));
        } else {
            return (0xFF000000 | (frontR << 16) | (frontG << 8) | (frontB));
        }
    }

    public boolean ifWhitePixel(int prev) {
        // Only the alpha byte is tested, with an unsigned shift so it reads 0 to 255: any colour
        // with alpha below 50 returns true.
        int frontA = (prev >>> 24);
        if (frontA < 50) {
            return true;
        } else {
            return false;
        }
    }

    //Image Two Side Merge************************************************************
    public int replacePixelTexture(int prev, int current) {
        int alpha = prev >>> 24;
        int frontR = (prev >> 16) & 0xFF;
        int frontG = (prev >> 8) & 0xFF;
        int frontB = (prev) & 0xFF;
        int prevAvg = (frontR + frontG + frontB) / 3;
        int backR = (current >> 16) & 0xFF;
        int backG = (current >> 8) & 0xFF;
        int backB = (current) & 0xFF;
        int currentAvg = (backR + backG + backB) / 3;
        // Red:green and blue:green ratios are kept in thousandths so the hue survives a change of
        // red; green must be non-zero to form them.
        if (frontG > 0) {
            int d1 = frontR * scaleUnit / frontG;
            int d2 = frontB * scaleUnit / frontG;
            if ((d1 > 0) && (d2 > 0)) {
                // For prev (100,50,25) the ratios are 2000 and 500; a current average of 250
                // against a prev average of 58 differs by 192, above 100, so red becomes 148,
                // green 148*1000/2000 = 74 and blue 500*74/1000 = 37. Differences of 100 or less
                // subtract a quarter of the difference instead.
                if ((currentAvg - prevAvg) > 100) {
                    frontR += ((currentAvg - prevAvg) / 4);
                    frontG = frontR * scaleUnit / d1;
                    frontB = d2 * frontG / scaleUnit;
                } else {
                    frontR -= ((currentAvg - prevAvg) / 4);
                    frontG = frontR * scaleUnit / d1;
                    frontB = d2 * frontG / scaleUnit;
                }
            }
            // Clamping happens only when green was non-zero; otherwise the original channels come
            // back unchanged.
            if (frontR > 255) {
                frontR = 255;
            }
            if (frontR < 0) {
                frontR = 0;
            }
            if (frontG > 255) {
                frontG = 255;
            }
            if (frontG < 0) {
                frontG = 0;
            }
            if (frontB > 255) {
                frontB = 255;
            }
            if (frontB < 0) {
                frontB = 0;
            }
        }
        return ((alpha << 24) | (frontR << 16) | (frontG << 8) | frontB);
    }

    public int pixelAvg(int current) {
        // Plain mean of the three channels, 0 to 255, ignoring alpha.
        int currentAvg = (((current >> 16) & 0xFF) + ((current >> 8) & 0xFF) + ((current) & 0xFF)) / 3;
        return (currentAvg);
    }

    public int grayScale(int current) {
        // Keeps alpha and writes the channel mean into all three channels.
        final int alpha = current >>> 24;
        final int currentAvg = (((current >> 16) & 0xFF) + ((current >> 8) & 0xFF) + ((current) & 0xFF)) / 3;
        return ((alpha << 24) | (currentAvg << 16) | (currentAvg << 8) | (currentAvg));
    }

    //Image Darken *******************************************************************
    public int darkPixel(int current) {
        int alpha = current >>> 24;
        int frontR = (current >> 16) & 0xFF;
        int frontG = (current >> 8) & 0xFF;
        int frontB = (current) & 0xFF;
        // Red drops by 30 and green and blue follow the stored ratios: (120,60,30) has ratios 2000
        // and 500 and becomes (90,45,22).
        if (frontG > 0) {
            int d1 = frontR * scaleUnit / frontG;
            int d2 = frontB * scaleUnit / frontG;
            frontR -= 30;
            frontG = frontR * scaleUnit / d1;
            frontB = d2 * frontG / scaleUnit;
        }
        // Only red can go negative here; clamping pulls any channel back into 0 to 255.
        if (frontR > 255) {
            frontR = 255;
        }
        if (frontR < 0) {
            frontR = 0;
        }
        if (frontG > 255) {
            frontG = 255;
        }
        if (frontG < 0) {
            frontG = 0;
        }
        if (frontB > 255) {
            frontB = 255;
        }
        if (frontB < 0) {
            frontB = 0;
        }
        return ((alpha << 24) | (frontR << 16) | (frontG << 8) | frontB);
    }

    public int lightPixel(int current) {
        int alpha = current >>> 24;
        int frontR = (current >> 16) & 0xFF;
        int frontG = (current >> 8) & 0xFF;
        int frontB = (current) & 0xFF;
        // Adds 20 to each channel and caps at 255, so (250,10,0) becomes (255,30,20).
        frontR += 20;
        frontG += 20;
        frontB += 20;
        if (frontR > 255) {
            frontR = 255;
        }
        if (frontR < 0) {
            frontR = 0;
        }
        if (frontG > 255) {
            frontG = 255;
        }
        if (frontG < 0) {
            frontG = 0;
        }
        if (frontB > 255) {
            frontB = 255;
        }
        if (frontB < 0) {
            frontB = 0;
        }
        return ((alpha << 24) | (frontR << 16) | (frontG << 8) | frontB);
    }

    public int replacePixelTextureAlpha(int prev, int current) {
        int alpha = prev >>> 24;
        int frontR = (prev >> 16) & 0xFF;
        int frontG = (prev >> 8) & 0xFF;
        int frontB = (prev) & 0xFF;
        // Each channel becomes (f + 2*c*(255-f)/255) * f / 255 for front f and current c; f 128
        // with c 255 gives (128+254)*128/255 = 191. Because 2*c*(255-f)/255 is at most 2*(255-f),
        // the result stays at most (510-f)*f/255, never above 255.
        frontR = (frontR + ((current >> 16) & 0xFF) * 2 * (255 - frontR) / 255) * frontR / 255;
        frontG = (frontG + ((current >> 8) & 0xFF) * 2 * (255 - frontG) / 255) * frontG / 255;
        frontB = (frontB + ((current) & 0xFF) * 2 * (255 - frontB) / 255) * frontB / 255;
        return ((alpha << 24) | (frontR << 16) | (frontG << 8) | frontB);
    }

    /**
     * Builds the sketch buffers from faceImage: originalPixels and displayPixels start as copies
     * of the photo, and sketchPixels receives the colour-dodge sketch. Sets screenState to 4
     * when done, so the editing screen only appears after all three arrays are filled.
     */
    public void processSketchMe() {
        // Set first so the threads started by later ticks in run see the work as taken.
        processing = true;
        originalPixels = new int[faceImage.getWidth() * faceImage.getHeight()];
        displayPixels = new int[faceImage.getWidth() * faceImage.getHeight()];
        int wCount = faceImage.getWidth();
        int hCount = faceImage.getHeight();
        // Both buffers get separate copies of the photo, so brushing displayPixels never alters
        // originalPixels.
        faceImage.getRGB(originalPixels, 0, faceImage.getWidth(), 0, 0, faceImage.getWidth(), faceImage.getHeight());
        faceImage.getRGB(displayPixels, 0, faceImage.getWidth(), 0, 0, faceImage.getWidth(), faceImage.getHeight());
        sketchPixels = new int[faceImage.getWidth() * faceImage.getHeight()];
        // Temporary grey buffer for the blurred, inverted brightness.
        int[] blurredPixels = new int[faceImage.getWidth() * faceImage.getHeight()];

        // 11x11 weight table (halfSize 5), centre weight 1000, symmetric about the middle row and
        // column.
        int[][] factor = new int[][]{
            {429, 449, 472, 501, 542, 655, 542, 501, 472, 449, 429},
            {449, 469, 493, 524, 567, 685, 567, 524, 493, 469, 449},
            {472, 493, 519, 551, 596, 720, 596, 551, 519, 493, 472},
            {501, 524, 551, 585, 633, 765, 633, 585, 551, 524, 501},
            {542, 567, 596, 633, 685, 827, 685, 633, 596, 567, 542},
            {655, 685, 720, 765, 827, 1000, 827, 765, 720, 685, 655},
            {542, 567, 596, 633, 685, 827, 685, 633, 596, 567, 542},
            {501, 524, 551, 585, 633, 765, 633, 585, 551, 524, 501},
            {472, 493, 519, 551, 596, 720, 596, 551, 519, 493, 472},
            {449, 469, 493, 524, 567, 685, 567, 524, 493, 469, 449},
            {429, 449, 472, 501, 542, 655, 542, 501, 472, 449, 429}
        };
        int halfSize = 5;
        int gCount = 0;
        // Progress denominator: 121 kernel steps per pixel for the blur pass, plus one per pixel
        // for the dodge pass, plus one more pixel count. For a 100x100 photo that is 1,210,000 +
        // 20,000 = 1,230,000, so the blur pass ends near 98% and the last pixel reports 99% before
        // the state changes.
        int lastLimit = hCount * wCount * (halfSize * 2 + 1) * (halfSize * 2 + 1) + (hCount * wCount) + (hCount * wCount);
        for (int h = 0; h < hCount; h++) {
            for (int w = 0; w < wCount; w++) {

                progress = (gCount * 100) / lastLimit;
                int gPixel = 0;
                int gSize = 0;
                //Gaussian
                for (int i = h - halfSize; i < h + halfSize + 1; i++) {
                    // gCount counts every kernel step, including those off the photo, so progress
                    // advances evenly across all pixels.
                    for (int j = w - halfSize; j < w + halfSize + 1; j++) {
                        gCount++;
                        // Only neighbours inside the photo contribute and gSize sums only their
                        // weights, so the division keeps edge pixels in range; a corner pixel uses
                        // 36 of the 121 weights.
                        if (i >= 0 && i < hCount) {
                            if (j >= 0 && j < wCount) {
                                // Each neighbour contributes its inverted grey, 255 minus its
                                // channel mean, times its weight.
                                gPixel += (255 - ((((originalPixels[i * wCount + j] >> 16) & 0xFF) + ((originalPixels[i * wCount + j] >> 8) & 0xFF) + ((originalPixels[i * wCount + j]) & 0xFF)) / 3)) * factor[i - (h - halfSize)][j - (w - halfSize)];
                                gSize += factor[i - (h - halfSize)][j - (w - halfSize)];
                            }
                        }
                    }
                }
                // The weighted mean is 0 to 255 and is stored as an opaque grey, so the next pass
                // can read it from the red byte.
                gPixel = gPixel / gSize;
                blurredPixels[h * wCount + w] = (0xFF000000 | (gPixel << 16) | (gPixel << 8) | gPixel);


            }
        }
        for (int h = 0; h < originalPixels.length; h++) {
            progress = (gCount * 100) / lastLimit;
            gCount++;
            int blurredPixel = (blurredPixels[h] >> 16) & 0xFF;
            int pixel = (((originalPixels[h] >> 16) & 0xFF) + ((originalPixels[h] >> 8) & 0xFF) + ((originalPixels[h]) & 0xFF)) / 3;
            if (blurredPixel > 255) {
                blurredPixel = 255;
            }
            // Colour-dodge of the grey pixel by the blurred inverse: res =
            // pixel*255/(256-blurred), capped at 255. Flat areas come out near white (pixel 200
            // with blurred 55 gives 253) while detail stays darker (pixel 100 with blurred 100
            // gives 163); the +1 keeps the divisor at least 1.
            int res = pixel * 255 / ((255 - blurredPixel) + 1);
            if (res > 255) {
                res = 255;
            }
            sketchPixels[h] = (0xFF000000 | (res << 16) | (res << 8) | res);

        }
        // Leaving state -1 stops run from starting more workers and brings up the editing screen.
        screenState = 4;
        processing = false;
    }

    public void startFacebookUpload() {
        // Set before the thread starts so the handlers see an upload in progress straight away.
        uploading = true;
        new Thread() {
            public void run() {

                Random r = new Random(System.currentTimeMillis());
                // The uploaded file name is a random number plus .jpg; the same name is passed on
                // in the page request afterwards.
                int time = MathTwistLib.abs(r.nextInt() * 99999999);
                String ext = ".jpg";
                MultipartHttpConnection hcm = new MultipartHttpConnection("http://upload.example/sketcheffect/abc.aspx");
                // Uploads the edited buffer, not the original photo, as an opaque image of
                // faceImage's size.
                Image imgInBuffer = Image.createRGBImage(displayPixels, faceImage.getWidth(), faceImage.getHeight(), false);
                hcm.addImg(imgInBuffer, "" + time + ext, "SketchEffect");
                // The result of send is only printed; uploading is cleared once send returns.
                System.out.println(hcm.send());
                uploading = false;
                try {
                    // The MIDlet then asks the platform to open a page carrying the image name; if
                    // the request cannot be handled, the stack trace is printed.
                    midlet.platformRequest("http://upload.example/sketcheffect/publishFacebookDB.php?imglink=" + time + ext);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
