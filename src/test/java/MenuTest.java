/*
 * Drives the main menu from a fresh start and reads the menu panel's fields by reflection:
 * subIndex for the highlighted item, menuIndex for the open page, and helpPage, scoreTable and
 * scrollX inside the pages. The right soft key closes each page back to menuIndex 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The main menu's items and the screens they open. */
public class MenuTest
{
    private Game game;
    private Object menu;

    @Before
    public void start() throws Exception
    {
        game = Game.toMenu();
        menu = game.get("menuPanel");
    }

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    private int menu(String field) throws Exception
    {
        return ((Number)Game.read(menu, field)).intValue();
    }

    @Test
    public void leftAndRightCycleTheEightItems() throws Exception
    {
        game.key(Game.LEFT);
        // From item 0, LEFT wraps to 7, and two RIGHTs from there wrap past 0 to 1.
        assertEquals(7, menu("subIndex"));
        game.key(Game.RIGHT);
        game.key(Game.RIGHT);
        assertEquals(1, menu("subIndex"));
    }

    @Test
    public void helpPagesTurnAndStopAtTheEnds() throws Exception
    {
        // Four RIGHT steps reach item 4, the help page.
        for(int i = 0; i < 4; i++)
            game.key(Game.RIGHT);
        game.key(Game.FIRE);
        assertEquals(4, menu("menuIndex"));
        // LEFT on the first page stays at 0, and four RIGHTs over three pages stop at the last
        // page.
        game.key(Game.LEFT);
        assertEquals(0, menu("helpPage"));
        for(int i = 0; i < 4; i++)
            game.key(Game.RIGHT);
        assertEquals("the last of the three pages", 2, menu("helpPage"));
        game.key(Game.RIGHT_SOFT);
        assertEquals(0, menu("menuIndex"));
    }

    @Test
    public void aboutOpensAndCloses() throws Exception
    {
        for(int i = 0; i < 5; i++)
            game.key(Game.RIGHT);
        game.key(Game.FIRE);
        assertEquals(5, menu("menuIndex"));
        game.key(Game.RIGHT_SOFT);
        assertEquals(0, menu("menuIndex"));
    }

    @Test
    public void scoresSlideInAndSwitchTables() throws Exception
    {
        game.key(Game.RIGHT);
        game.key(Game.RIGHT);
        game.key(Game.FIRE);
        assertEquals(2, menu("menuIndex"));
        assertEquals("the campaign table first", 0, menu("scoreTable"));
        // scrollX reaches 6 once the rows have slid in. A table switch starts a new slide, so both
        // fields are waited on.
        game.waitFor("the rows to slide in", 5000, () -> menu("scrollX") == 6);
        game.key(Game.RIGHT);
        game.waitFor("the challenge table", 5000, () -> menu("scoreTable") == 1 && menu("scrollX") == 6);
        game.key(Game.LEFT);
        game.waitFor("the campaign table", 5000, () -> menu("scoreTable") == 0 && menu("scrollX") == 6);
        game.key(Game.RIGHT_SOFT);
        game.waitFor("the main menu", 5000, () -> menu("menuIndex") == 0);
    }

    @Test
    public void soundStepsByTwentyAndMutesAtZero() throws Exception
    {
        for(int i = 0; i < 3; i++)
            game.key(Game.RIGHT);
        game.key(Game.FIRE);
        assertEquals(3, menu("menuIndex"));
        // Volume starts at 0 because toMenu answered No to sound. Each RIGHT adds 20, so five more
        // presses stop at 100 instead of reaching 120.
        game.key(Game.RIGHT);
        game.waitNum("volume", 20);
        assertEquals(0, game.num("soundMuted"));
        for(int i = 0; i < 5; i++)
            game.key(Game.RIGHT);
        game.waitNum("volume", 100);
        for(int i = 0; i < 5; i++)
            game.key(Game.LEFT);
        game.waitNum("volume", 0);
        // At volume 0 soundMuted turns 1, while any volume above 0 leaves it at 0.
        assertEquals(1, game.num("soundMuted"));
        game.key(Game.RIGHT_SOFT);
        game.waitFor("the main menu", 5000, () -> menu("menuIndex") == 0);
    }
}
