import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet; the emulator then shows its own launcher. In a JVM of its own. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Phone.start();
        Phone.choose(6);
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
