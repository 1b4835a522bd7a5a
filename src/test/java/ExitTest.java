/*
 * Checks the main menu's exit path and its more-games item by reading the emulator's messages,
 * where the portal request shows up. A static listener records every message text, and each test
 * clears the list before it starts, so it sees only its own messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/* Exit asks, saves and quits; the exit screen and "more games" open the portal. */
public class ExitTest
{
    private static final Vector messages = new Vector();

    static
    {
        Message.addListener((level, title, text, error) -> messages.addElement(text));
    }

    private Game game;

    @Before
    public void start() throws Exception
    {
        messages.removeAllElements();
        game = Game.toMenu();
    }

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    private void waitForPortal() throws Exception
    {
        game.waitFor("the portal request", 5000, () -> messages.toString().contains("http://portal.example/"));
    }

    @Test
    public void exitAsksSavesAndQuitsThroughThePortal() throws Exception
    {
        game.key(Game.LEFT);
        game.key(Game.FIRE);
        // LEFT from the first item wraps to the exit item, and FIRE there opens dialog mode 3.
        assertEquals(3, game.num("dialogMode"));
        game.key(Game.RIGHT_SOFT);
        assertEquals("No stays in the menu", 1, game.screen());
        game.key(Game.FIRE);
        // Before Yes the record store holds no record, and one appears once Yes leads to screen
        // 14, so saving happens on leaving.
        assertEquals("nothing saved yet", 0, MIDletBridge.getRecordStoreManager().openRecordStore("Kestrel", false).getNumRecords());
        game.key(Game.LEFT_SOFT);
        assertEquals(14, game.screen());
        assertEquals("saved", 1, MIDletBridge.getRecordStoreManager().openRecordStore("Kestrel", false).getNumRecords());
        game.key(Game.LEFT_SOFT);
        waitForPortal();
        assertNotEquals(game.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void moreGamesOpensThePortal() throws Exception
    {
        game.key(Game.LEFT);
        game.key(Game.LEFT);
        game.key(Game.FIRE);
        waitForPortal();
    }
}
