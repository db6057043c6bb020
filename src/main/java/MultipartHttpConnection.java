/*
 * Builds a multipart/form-data body in memory, then posts it. Each addImg call appends a delimiter
 * line, part headers naming the field and file, the image encoded by PNG.toPNG, and a CRLF. send
 * adds the closing delimiter and posts the whole body in one request with an explicit
 * Content-Length. It returns the status code and the answer text as one string, or the exception's
 * text. Parts keep the order they were added in, and send does not clear the body.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Posts images to a URL as multipart/form-data. Each image is sent as a PNG file part. send()
 * returns the server's answer, or the error's text when the upload fails.
 */
public class MultipartHttpConnection {

    /**
     * One constant serves both the Content-Type header and every delimiter, so the two always
     * match; multipart requires that it not occur inside any part.
     */
    static final String BOUNDARY = "----SketchEffectBoundary7d91a3";
    private String url;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartHttpConnection(String url) {
        this.url = url;
    }

    public void addImg(Image image, String fileName, String fieldName) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] argb = new int[width * height];
            image.getRGB(argb, 0, width, 0, 0, width, height);
            byte[] png = PNG.toPNG(width, height, argb);
            body.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes());
            body.write(png);
            body.write("\r\n".getBytes());
        } catch (Exception ex) {
            // getRGB and toPNG run before anything is written, so an image that fails there is
            // just left out of the body.
            System.out.println("addImg: " + ex);
        }
    }

    public String send() {
        HttpConnection connection = null;
        try {
            byte[] data = body.toByteArray();
            byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes();
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Counts the parts plus the closing line: 1000 bytes of parts and the 36-byte closing
            // delimiter give 1036.
            connection.setRequestProperty("Content-Length", "" + (data.length + end.length));
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.write(end);
            out.close();
            // The status is read before the body, and its number leads the returned string, as in
            // "200 " followed by the server's text.
            int status = connection.getResponseCode();
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                answer.write(b);
            }
            in.close();
            return status + " " + new String(answer.toByteArray());
        } catch (Exception ex) {
            // Errors come back as ordinary strings, so a caller can tell them from a server answer
            // only by their content.
            return ex.toString();
        } finally {
            // A failure while closing is ignored, so it cannot replace the result already
            // returned.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
