import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/* The first screen, the loading bar, the story and the main menu. */
public class StartTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void firstScreenLeadsThroughTheStoryToTheMenu() throws Exception
    {
        game = Game.start();
        assertEquals(7, game.screen());
        // The key pressed here decides the music: left soft turns it on, any other key leaves it
        // muted.
        game.key(Game.LEFT_SOFT);
        game.waitScreen(9, 10000);
        assertEquals("through the loading bar", 100, game.num("progress"));
        assertEquals("the left soft key turns the music on", 0, game.num("soundMuted"));
        assertEquals(100, game.num("volume"));
        assertTrue(((String[])game.get("currentText"))[0].startsWith("Th\u00e1ng 6-1950"));
        assertTrue(((String[])game.get("dialogLines"))[0].startsWith("Kh\u00f4ng chi\u1ebfn"));
        // the story types itself out and fades; centre pressed late in the fade still leads on to the menu
        game.waitFor("the fade", 60000, () -> game.num("textPhase") == 1);
        // A longer frame delay stretches the fade, so the centre press can land past its middle
        // instead of after it ends.
        game.frameDelay(50);
        game.waitFor("the fade past its middle", 10000, () -> game.num("textIndex") > 9);
        game.key(Game.FIRE);
        // Quick frames again, so the menu comes within the wait.
        game.frameDelay(2);
        game.waitScreen(1, 60000);
        assertNotNull(game.get("menuPanel"));
    }

    @Test
    public void anyOtherKeyLeavesTheMusicOff() throws Exception
    {
        game = Game.start();
        game.key(Game.FIRE);
        game.waitScreen(9, 10000);
        assertEquals(1, game.num("soundMuted"));
    }
}
