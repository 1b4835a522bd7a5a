import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/* Job 1: the first screen, the loading bar, the story and the main menu. */
public class StartTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void firstScreenLeadsThroughTheLoadingBar() throws Exception
    {
        game = Game.start();
        assertEquals(7, game.screen());
        game.key(Game.LEFT_SOFT);
        game.waitScreen(9, 10000);
        assertEquals("through the loading bar", 100, game.num("progress"));
        assertEquals("the left soft key turns the music on", 0, game.num("soundMuted"));
        assertEquals(100, game.num("charge"));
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
