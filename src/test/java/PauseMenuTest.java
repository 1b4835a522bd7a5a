/*
 * Opens the pause menu from a running campaign battle with the left soft key, then checks its
 * cursor and the items it opens. menuCursor picks the item, menuState tells which page is open,
 * and dialogMode tells which question is asked.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The pause menu in battle. */
public class PauseMenuTest
{
    private Game game;

    @Before
    public void start() throws Exception
    {
        game = Game.toMenu();
        game.newGame(false);
        game.key(Game.LEFT_SOFT);
        game.waitScreen(4, 10000);
    }

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void resumeGoesBackToTheBattle() throws Exception
    {
        // From item 0, RIGHT goes to item 1, which resumes the battle.
        game.key(Game.RIGHT);
        assertEquals(1, game.num("menuCursor"));
        game.key(Game.FIRE);
        game.waitScreen(3, 10000);
        assertEquals(1, game.num("stage"));
    }

    @Test
    public void soundAndHelpOpenAndClose() throws Exception
    {
        game.key(Game.LEFT);
        assertEquals("the cursor wraps", 3, game.num("menuCursor"));
        game.key(Game.FIRE);
        assertEquals(2, game.num("menuState"));
        game.key(Game.RIGHT_SOFT);
        // After help at item 3 closes, LEFT moves to item 2, the sound page, where RIGHT raises
        // the volume to 20.
        game.key(Game.LEFT);
        game.key(Game.FIRE);
        assertEquals(1, game.num("menuState"));
        game.key(Game.RIGHT);
        game.waitNum("volume", 20);
        game.key(Game.RIGHT_SOFT);
        game.waitNum("menuState", 0);
    }

    @Test
    public void mainMenuAsksFirst() throws Exception
    {
        // Item 0 asks before leaving, in dialog mode 2.
        game.key(Game.FIRE);
        assertEquals(2, game.num("dialogMode"));
        game.key(Game.RIGHT_SOFT);
        assertEquals("No keeps the pause menu", 4, game.screen());
        game.key(Game.FIRE);
        game.key(Game.LEFT_SOFT);
        game.waitScreen(1, 10000);
        assertEquals(null, game.get("units"));
    }
}
