import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/* Job 10: hidden by the phone, the game pauses until the right soft key. */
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
        int frame = game.num("frameCounter");
        game.key(Game.LEFT_SOFT);
        Thread.sleep(300);
        assertEquals("nothing moves", frame, game.num("frameCounter"));
        assertEquals("keys but the right soft key wait", 3, game.screen());
        game.key(Game.RIGHT_SOFT);
        assertEquals(1, game.num("paused"));
        Thread.sleep(300);
        assertTrue(game.num("frameCounter") != frame);
    }
}
