/*
 * With no file-system root, two presses of -5 from editing must reach state 8 with fileName "Null"
 * and location "Handset Not Supported". The emulator's file-system folder must also stay empty.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class SaveNoRootTest {

    @Test
    public void withNoFileRootNothingIsWrittenAndTheSavedScreenShowsTheFailure() throws Exception {
        Phone.start(null);
        FaceAgeAppCanvas canvas = Phone.toEditing();
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(8, FaceAgeAppCanvas.screenState);
        assertEquals("Null", Phone.field(canvas, "fileName"));
        assertEquals("Handset Not Supported", Phone.field(canvas, "location"));
        assertEquals(0, new File(System.getProperty("user.home"), ".microemulator/filesystem").list().length);
    }
}
