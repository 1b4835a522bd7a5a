/*
 * Plays the challenge to game over and fills the name form through its OK command, then checks
 * that the name and money land at the highlighted rank of the challenge table. insertScore is also
 * called directly on five-row tables to check the rank order, ties and scores too low to enter.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/* The name form, the score table of the mode played, and the ranking rule behind it. */
public class NameEntryTest
{
    private Game game;

    @Before
    public void start() throws Exception
    {
        game = Game.toMenu();
    }

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    private void ok() throws Exception
    {
        // Sends the OK command as the display would, with the form shown at that moment.
        MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess().commandAction((Command)Game.read(game.midlet, "okCommand"), (Form)game.current());
    }

    @Test
    public void nameLandsHighlightedInTheChallengeTable() throws Exception
    {
        game.newGame(true);
        game.waitScreen(6, 120000);
        // At game over on screen 6, the right soft key gives up and opens the name form.
        game.key(Game.RIGHT_SOFT);
        TextField field = (TextField)Game.read(game.midlet, "nameField");
        ok();
        // OK with an empty name fills in the default and keeps the form up, so a second OK is
        // needed.
        assertEquals("an empty name gets the default", "Ng\u01b0\u1eddi ch\u01a1i", field.getString());
        assertEquals(Game.read(game.midlet, "form"), game.current());
        field.setString("Lan");
        int money = game.num("money");
        ok();
        // Waits until the canvas is shown again on screen 13, the table with the new row.
        game.waitFor("the score table", 5000, () -> game.current() == game.canvas && game.screen() == 13);
        int rank = game.num("highlight");
        assertEquals("Lan", ((String[])game.get("challengeNames"))[rank]);
        assertEquals(money, ((int[])game.get("challengeScores"))[rank]);
        assertEquals("the campaign table is untouched", "Chi\u1ebfn d\u1ecbch", ((String[])game.get("campaignNames"))[0]);
        game.key(Game.RIGHT_SOFT);
        game.waitScreen(1, 20000);
    }

    private void insert(int score, String name, int[] scores, String[] names) throws Exception
    {
        game.call("insertScore", new Class[] {int.class, String.class, int[].class, String[].class}, score, name, scores, names);
    }

    @Test
    public void scoresKeepTheirRankOrder() throws Exception
    {
        int[] scores = {500, 400, 300, 200, 100};
        String[] names = {"a", "b", "c", "d", "e"};
        // 600 beats every row, so it takes rank 0, the rest shift down, and the last row, 100,
        // drops out.
        insert(600, "best", scores, names);
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, scores);
        assertArrayEquals(new String[] {"best", "a", "b", "c", "d"}, names);
        assertEquals(0, game.num("highlight"));
        // 300 equals row 3, so the new score takes rank 3, the old 300 moves to rank 4, and 200
        // drops out.
        insert(300, "tie", scores, names);
        assertArrayEquals("a tie ranks above the older score", new int[] {600, 500, 400, 300, 300}, scores);
        assertEquals("tie", names[3]);
        assertEquals(3, game.num("highlight"));
        insert(50, "low", scores, names);
        assertArrayEquals("below the table changes nothing", new int[] {600, 500, 400, 300, 300}, scores);
        assertEquals(3, game.num("highlight"));
    }
}
