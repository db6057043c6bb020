/*
 * From editing with one stroke, it presses -5 and then -7 twice. The first time nothing listens on
 * the proxy port; the second time the upload server does. Each time the upload must end. The saved
 * file must be byte for byte the PNG of the displayed picture.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UploadTest {

    @Test
    public void uploadFailsWithNoServerThenSendsTheEditedPicture() throws Exception {
        Phone.start(null);
        final FaceAgeAppCanvas canvas = Phone.toEditing();
        Phone.touch(135, 64 + 150);
        Phone.key(-5);
        // Binding port 0 gets a free port, and closing it again leaves nothing listening there
        // until the server starts.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // These JVM proxy properties send the app's HTTP request to this local port, whatever host
        // its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        final File folder = Files.createTempDirectory(new File("target").toPath(), "uploads").toFile();

        // Nothing listens: the upload ends and the animation stops.
        Phone.key(-7);
        // The failed attempt must still clear uploading and must write nothing to the folder.
        Phone.waitFor(() -> !canvas.uploading);
        assertEquals(0, folder.list().length);

        HttpServer server = UploadServer.start(port, folder);
        try {
            Phone.key(-7);
            Phone.waitFor(() -> folder.list().length == 1 && !canvas.uploading);
        } finally {
            server.stop(0);
        }
        File upload = folder.listFiles()[0];
        // The server stores the part under the file name the app gave, which must be digits
        // followed by .jpg.
        assertTrue(upload.getName(), upload.getName().matches("\\d+\\.jpg"));
        // The part's bytes, cut at the boundary, are exactly the PNG of the edited picture.
        assertArrayEquals(PNG.toPNG(240, 180, canvas.displayPixels), Files.readAllBytes(upload.toPath()));
        // Decoding the saved file must give the displayed pixels as well.
        assertArrayEquals(canvas.displayPixels, SaveTest.pixels(upload));
        assertFalse(canvas.uploading);
    }
}
