import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's analytics agent (an ad service is not rebuilt here). It keeps the
 * settings it is given and reports nothing: no network.
 */
public class VservAgent {

    private Hashtable config;

    public VservAgent(MIDlet midlet, Hashtable config) {
        this.config = config;
    }

    public void showAtEnd() {
        System.out.println("VservAgent stand-in: no analytics sent for " + config.get("analyticsName"));
    }
}
