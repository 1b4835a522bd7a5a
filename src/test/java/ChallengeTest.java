/*
 * Starts the challenge from the new-game choice and checks that it runs as stage 10 with menuMode
 * 0 and a map view. It then plays to the stage end, where the right soft key opens the name form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

/* The challenge, stage 10, ends in name entry. */
public class ChallengeTest
{
    private Game game;

    @After
    public void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void challengeIsPlayedToNameEntry() throws Exception
    {
        game = Game.toMenu();
        game.newGame(true);
        assertEquals(10, game.num("stage"));
        assertEquals(0, game.num("menuMode"));
        assertNotNull(game.get("mapView"));
        game.playToStageEnd();
        game.key(Game.RIGHT_SOFT);
        assertEquals(Game.read(game.midlet, "form"), game.current());
    }
}
