/*
 * Checks Actor's hit boxes through at(), which places an actor and gives it a box at its own
 * position: overlap by intersects(), the index from hitTest() over arrays with null slots, and
 * setHitBox() refusing a negative size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The hit boxes behind every shot, pick-up and collision. */
public class ActorTest
{
    private static Actor at(int x, int y, int w, int h)
    {
        Actor a = new Actor();
        a.posX = x;
        a.posY = y;
        a.setHitBox(0, 0, w, h);
        return a;
    }

    @Test
    public void boxesIntersectOnlyWhenTheyOverlap()
    {
        Actor a = at(10, 10, 10, 10);
        assertTrue(a.intersects(at(19, 19, 5, 5)));
        assertFalse("touching edges do not hit", a.intersects(at(20, 10, 5, 5)));
        assertFalse(a.intersects(at(10, 20, 5, 5)));
        Actor offset = at(0, 0, 5, 5);
        // At the origin with offset 12, this box spans 12 to 17, inside the first box's 10 to 20.
        offset.setHitBox(12, 12, 5, 5);
        assertTrue("the box moves with its offset", a.intersects(offset));
    }

    @Test
    public void hitTestFindsTheLastHitAndSkipsEmptySlots()
    {
        Actor shot = at(10, 10, 4, 4);
        Actor[] targets = {at(0, 0, 20, 20), null, at(100, 100, 5, 5), at(12, 12, 5, 5)};
        // Slots 0 and 3 both overlap the shot, so the result of 3 shows that the last hit wins.
        assertEquals(3, shot.hitTest(targets));
        targets[3] = null;
        assertEquals(0, shot.hitTest(targets));
        assertEquals(-1, shot.hitTest(new Actor[] {null, at(50, 50, 5, 5)}));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeBoxIsRefused()
    {
        new Actor().setHitBox(0, 0, -1, 5);
    }
}
