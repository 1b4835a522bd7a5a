/*
 * Plays stage 1 to its end with file-backed storage, continues into stage 2 and goes back to the
 * menu, then exits and starts a new game on the same storage. The restarted game must bring back
 * the score table and the hero's lives, bombs and money as they were at the stage-end screen. The
 * stored data under the user's home is deleted first, so no save from an earlier run can leak in.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/* The stage-end screen keeps the progress, Continue starts there, Exit stores it for the next start. */
public class SaveContinueTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    private static void delete(File f)
    {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] inside = f.listFiles();
        if(inside != null)
            for(File g : inside)
                delete(g);
        f.delete();
    }

    private void toMainMenu() throws Exception
    {
        game.key(Game.LEFT_SOFT);
        game.waitScreen(4, 10000);
        game.key(Game.FIRE);
        game.key(Game.LEFT_SOFT);
        game.waitScreen(1, 20000);
    }

    private void continueGame(int lives, int bombs, int money) throws Exception
    {
        game.key(Game.RIGHT);
        game.key(Game.FIRE);
        game.waitFor("stage 2", 20000, () -> game.screen() == 3 && game.num("inBattle") == 0);
        assertEquals(2, game.num("stage"));
        assertEquals(lives, ((Number)game.hero("lives")).intValue());
        assertEquals(bombs, ((Number)game.hero("bombs")).intValue());
        assertEquals(money, game.num("money"));
    }

    @Test
    public void progressSurvivesARestart() throws Exception
    {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        game = Game.toMenu("--rms", "file");
        game.newGame(false);
        game.playToStageEnd();
        // These values are read before the right soft key, so they are the stage-end values.
        int lives = ((Number)game.hero("lives")).intValue();
        int bombs = ((Number)game.hero("bombs")).intValue();
        int money = game.num("money");
        game.key(Game.RIGHT_SOFT);
        game.waitFor("stage 2", 30000, () -> game.screen() == 3 && game.num("inBattle") == 0);
        toMainMenu();
        continueGame(lives, bombs, money);
        // Money now differs from the saved value, so the later continue shows the restart loads
        // the save and not the latest play.
        game.waitFor("money won in stage 2", 30000, () -> game.num("money") != money);
        toMainMenu();
        // a name entered earlier
        ((int[])game.get("campaignScores"))[0] = 777;
        ((String[])game.get("campaignNames"))[0] = "Lan";
        game.key(Game.LEFT);
        game.key(Game.FIRE);
        game.key(Game.LEFT_SOFT);
        game.waitScreen(14, 10000);
        // Screen 14 is left with the right soft key, and this step must write the progress and
        // scores to storage.
        game.key(Game.RIGHT_SOFT);

        game = Game.toMenu("--rms", "file");
        assertEquals(2, game.num("saveSlot"));
        assertEquals(777, ((int[])game.get("campaignScores"))[0]);
        assertEquals("Lan", ((String[])game.get("campaignNames"))[0]);
        continueGame(lives, bombs, money);
    }
}
