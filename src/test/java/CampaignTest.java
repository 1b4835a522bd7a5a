/*
 * Plays the campaign through the Game harness, each test starting at the main menu and stopping
 * the MIDlet afterwards. The tests cover the plane's own fire, shields and bombs, a held arrow
 * while the plane flies in, an enemy shot removed when it hits, a stage's results leading to stage
 * 2, and a stage 5 game ending in the name form. Canvas and plane fields are read by name, so
 * renaming them in the game breaks these tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* A campaign stage, from its intro to the results and the next stage. */
public class CampaignTest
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

    // shield charges and the gauge that fills the next one
    private int gauge() throws Exception
    {
        // Each shield counts as 12 gauge steps, so 2 shields with 5 steps give 29. A spent charge
        // lowers the total by 12, or by 11 if a step fills in the meantime, which is why the check
        // below allows 11.
        return ((Number)game.hero("shields")).intValue() * 12 + ((Number)game.hero("shieldCharge")).intValue();
    }

    @Test
    public void planeFlyFiresBombsAndShields() throws Exception
    {
        game.newGame(false);
        assertEquals(1, game.num("stage"));
        game.waitFor("the plane to fire by itself", 5000, () -> ((Vector)game.hero("shots")).size() > 0);
        // at the game's own frame delay; enemy fire takes a life, and resets the plane, only while the shield is down
        game.frameDelay(40);
        int lives, gauge;
        // FIRE is pressed only once the shield is down. If a life is lost in that window, the
        // plane resets and the loop tries again, so it ends on a press that came without losing a
        // life.
        do
        {
            lives = ((Number)game.hero("lives")).intValue();
            game.waitFor("the shield to wear off", 10000, () -> ((Number)game.hero("vulnerable")).intValue() != 0);
            gauge = gauge();
            game.key(Game.FIRE);
        }
        while(((Number)game.hero("lives")).intValue() != lives);
        assertEquals("the shield is up", 0, ((Number)game.hero("vulnerable")).intValue());
        assertTrue("a charge is spent", gauge() <= gauge - 11);
        // under the shield nothing can undo the keys
        int x = ((Number)game.hero("posX")).intValue();
        game.key(Game.LEFT);
        assertTrue("the plane moves left", ((Number)game.hero("posX")).intValue() < x);
        // The right soft key drops a bomb, leaving two.
        game.key(Game.RIGHT_SOFT);
        assertEquals("a bomb is spent", 2, ((Number)game.hero("bombs")).intValue());
        assertEquals("the squadron flies", 1, ((Vector)game.hero("groups")).size());
    }

    @Test
    public void arrowHeldAsThePlaneFliesInStopsWithItsRelease() throws Exception
    {
        // Two FIRE presses from the menu start the campaign without waiting for the battle, so the
        // arrow can go down while the plane is still flying in.
        game.key(Game.FIRE);
        game.key(Game.FIRE);
        game.waitFor("the plane", 20000, () -> game.get("hero") != null);
        // at the game's own frame delay the plane's shield outlasts the check
        game.frameDelay(40);
        game.press(Game.LEFT);
        // ready turns 0 once the plane accepts keys, which happens after the arrow is already
        // held.
        game.waitFor("the plane to take keys", 20000, () -> ((Number)game.hero("ready")).intValue() == 0);
        game.key(Game.FIRE);
        game.release(Game.LEFT);
        int x = ((Number)game.hero("posX")).intValue();
        int frame = game.num("frameCounter");
        // Five frames with posX unchanged show that the release was seen, even though the press
        // came before the plane took keys.
        game.waitFor("five frames", 10000, () -> Math.abs(game.num("frameCounter") - frame) >= 5);
        assertEquals("no arrow is held", x, ((Number)game.hero("posX")).intValue());
    }

    @Test
    public void enemyShotIsSpentOnThePlaneEvenTheLastOne() throws Exception
    {
        game.newGame(false);
        // the battle stands still, so no other shot comes after this one
        game.set("paused", (byte)0);
        game.waitFor("the battle to stand still", 5000, () -> {
            int frame = game.num("frameCounter");
            Thread.sleep(100);
            return game.num("frameCounter") == frame;
        });
        Vector shots = (Vector)game.get("effects");
        // With the effects list emptied, the only shot is the one built next.
        shots.removeAllElements();
        Class bullet = game.canvas.getClass().getClassLoader().loadClass("Bullet");
        // The offsets from the plane's position put the shot on the plane.
        int x = ((Number)game.hero("posX")).intValue() + 16, y = ((Number)game.hero("posY")).intValue() + 13;
        shots.addElement(bullet.getConstructor(byte.class, int.class, int.class, int.class, int.class, int.class, int.class)
            .newInstance((byte)14, x, y, 0, 0, 0, 0));
        // updateEnemies is called directly because the paused loop will not run it. An empty list
        // afterwards shows that the hit removed the shot.
        game.call("updateEnemies", new Class[0]);
        assertEquals(0, shots.size());
    }

    @Test
    public void stageEndsInResultsAndLeadsToTheNext() throws Exception
    {
        game.newGame(false);
        int[] seen = new int[6];
        int shots = 0;
        // Samples kill counts and the size of the effects list while the stage runs, continuing
        // after any game over on screen 6, until screen 12.
        while(game.screen() != 12)
        {
            if(game.screen() == 6)
                game.key(Game.LEFT_SOFT);
            int[] counts = (int[])game.get("killCounts");
            // Each sample keeps the largest count seen, so a count that resets later does not hide
            // an earlier one.
            for(int i = 0; i < 6; i++)
                seen[i] = Math.max(seen[i], counts[i]);
            shots = Math.max(shots, ((Vector)game.get("effects")).size());
            Thread.sleep(5);
        }
        assertTrue("enemies were shot down", seen[0] > 0);
        assertTrue("pick-ups were taken", seen[3] + seen[4] + seen[5] > 0);
        assertTrue("enemies shot at the plane", shots > 0);
        int before = game.num("money");
        // playToStageEnd carries on to screen 5, where money is read again after the tally. The
        // stage already reads 2 before the next stage starts.
        game.playToStageEnd();
        assertTrue("the tally adds to the money", game.num("money") > before);
        assertEquals(2, game.num("stage"));
        game.key(Game.RIGHT_SOFT);
        // The right soft key starts the next stage, and the wait lasts until that battle runs.
        game.waitFor("stage 2", 30000, () -> game.screen() == 3 && game.num("inBattle") == 0);
        assertEquals(2, game.num("stage"));
    }

    @Test
    public void lastStageLeadsToNameEntry() throws Exception
    {
        // a game saved at stage 5, continued from the menu
        game.set("saveSlot", (byte)5);
        game.set("savedLives", (byte)3);
        game.key(Game.RIGHT);
        game.key(Game.FIRE);
        game.waitFor("stage 5", 20000, () -> game.screen() == 3 && game.num("inBattle") == 0);
        assertEquals(5, game.num("stage"));
        game.playToStageEnd();
        game.key(Game.RIGHT_SOFT);
        assertEquals(Game.read(game.midlet, "form"), game.current());
        assertEquals("the campaign is over: Continue is off", -1, game.num("saveSlot"));
    }
}
