import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's end-of-app ad (an ad service is not rebuilt here). It shows no ad and
 * ends the app, once, with the MIDlet's notifyDestroyed(). No network.
 */
public class VSERV_BCI_CLASS_000 {

    private static MIDlet ended;
    private MIDlet midlet;
    private Hashtable config;

    public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
    }

    public void showAtEnd() {
        System.out.println("End ad stand-in: no ad shown (viewMandatory_end=" + config.get("viewMandatory_end") + ")");
        if (ended != midlet) {
            ended = midlet;
            midlet.notifyDestroyed();
        }
    }
}
