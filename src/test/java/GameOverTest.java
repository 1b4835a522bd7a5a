import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/* All lives lost, then continue or give up. */
public class GameOverTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void continueGivesThreeLivesThenGivingUpLeadsToNameEntry() throws Exception
    {
        game = Game.toMenu();
        game.newGame(false);
        game.waitScreen(6, 120000);
        // On the game over screen the plane holds -1 lives.
        assertEquals(-1, ((Number)game.hero("lives")).intValue());
        // at the game's own frame delay the new plane's shield outlasts the key by far
        game.frameDelay(40);
        // The left soft key continues: back to the battle with three lives.
        game.key(Game.LEFT_SOFT);
        assertEquals(3, game.screen());
        assertEquals(3, ((Number)game.hero("lives")).intValue());
        // The short delay again loses every life quickly. The right soft key then gives up and
        // opens the name form.
        game.frameDelay(2);
        game.waitScreen(6, 120000);
        game.key(Game.RIGHT_SOFT);
        assertEquals(Game.read(game.midlet, "form"), game.current());
    }
}
