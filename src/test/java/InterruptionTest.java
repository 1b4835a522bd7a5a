/*
 * Checks that pauseApp sets paused to 0 and freezes frameCounter, that the left soft key neither
 * resumes the game nor leaves the battle screen, and that the right soft key sets paused back to 1
 * so frames count again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/* Hidden by the phone, the game pauses until the right soft key. */
public class InterruptionTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void pauseAppFreezesTheBattleUntilTheRightSoftKey() throws Exception
    {
        game = Game.toMenu();
        game.newGame(false);
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertEquals(0, game.num("paused"));
        game.key(Game.LEFT_SOFT);
        int frame = game.num("frameCounter");
        Thread.sleep(300);
        assertEquals("nothing moves", frame, game.num("frameCounter"));
        assertEquals("keys but the right soft key wait", 3, game.screen());
        game.key(Game.RIGHT_SOFT);
        assertEquals(1, game.num("paused"));
        game.waitFor("the battle to run again", 10000, () -> game.num("frameCounter") != frame);
    }
}
