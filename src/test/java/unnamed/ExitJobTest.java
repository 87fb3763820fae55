package unnamed;

import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11: Exit from the main menu closes the record stores and destroys the MIDlet. */
public class ExitJobTest {

    @Test(expected = RecordStoreNotOpenException.class)
    public void exitClosesTheStoresAndEndsTheMidlet() throws Exception {
        Player.start();
        Player.choose(6);
        // No context means the MIDlet was destroyed. Player.start will not restart it, so later
        // tests in this JVM find it ended.
        assertNull(MIDletBridge.getMIDletContext(Player.midlet));
        ((RecordStore) Player.field(Player.canvas.score, "scoresStore")).getNumRecords();
    }
}
