/*
 * Round-trips ARGB values through PNG.toPNG and ImageIO and requires every pixel, alpha included,
 * to come back unchanged.
 */
import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PNGTest {

    @Test
    public void decodesToTheSamePixelsAcrossSeveralStoredBlocks() throws Exception {
        // 200 rows of 401 bytes: 80200 bytes, more than one 65535-byte stored block.
        int width = 100;
        int height = 200;
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = i * -1640531535;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(PNG.toPNG(width, height, argb)));
        // ImageIO's getRGB gives default ARGB ints, so equality checks the channel order and the
        // alpha placement as well as the stored blocks.
        assertArrayEquals(argb, image.getRGB(0, 0, width, height, null, 0, width));
    }
}
