/*
 * Drives a PlayerPlane directly, without the game loop, by calling update() a set number of times.
 * Before each test, the canvas's static kill counts, money and image arrays are reset with blank
 * images, and a new plane set to phase 3 starts with one shield, so no state carries over between
 * tests.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* The shield gauge, the pick-up effects and the hits in PlayerPlane.update(), and the plane ramming the boss. */
public class PlayerPlaneTest
{
    private PlayerPlane plane;

    @BeforeClass
    public static void device() throws Exception
    {
        // images and fonts need the emulator's device, which a started MIDlet sets up
        Game.start().stop();
    }

    @Before
    public void plane()
    {
        GameCanvas.killCounts = new int[6];
        GameCanvas.money = 0;
        GameCanvas.propImages = new Image[] {Image.createImage(20, 20), Image.createImage(20, 20), Image.createImage(20, 20)};
        // IMAGES and showImages are set to one array, so both names read the same fifteen 4-pixel
        // images.
        GameCanvas.IMAGES = GameCanvas.showImages = new Image[15];
        for(int i = 0; i < 15; i++)
            GameCanvas.IMAGES[i] = Image.createImage(4, 4);
        plane = new PlayerPlane(100, (byte)0, new Creature((byte)0), 35, 35, null);
        plane.phase = 3;
    }

    private void update(int times)
    {
        for(int i = 0; i < times; i++)
            plane.update();
    }

    @Test
    public void gaugeFillsChargesUpToFour()
    {
        assertEquals(1, plane.shields);
        // A gauge step fills every 21 updates, and 12 steps make a charge. So 21 updates give step
        // 1, and 11 × 21 more complete the charge and reset the gauge to 0.
        update(21);
        assertEquals(1, plane.shieldCharge);
        update(11 * 21);
        assertEquals(2, plane.shields);
        assertEquals(0, plane.shieldCharge);
        // 36 more steps fill two charges to reach four. The next 12 steps then stay in the gauge,
        // since four charges is the most.
        update(3 * 12 * 21);
        assertEquals(4, plane.shields);
        assertEquals("the gauge stays full", 12, plane.shieldCharge);
    }

    private Particle drop(byte kind, int x, int y)
    {
        Particle p = new Particle(GameCanvas.propImages, kind, x, y, 0, 0, plane);
        plane.particles.addElement(p);
        return p;
    }

    private Particle dropOnPlane(byte kind)
    {
        // The offset from the plane's position puts the pick-up on the plane.
        return drop(kind, plane.posX + 10, plane.posY + 5);
    }

    @Test
    public void pickUpsRaiseFirePowerBombsAndMoney()
    {
        // a taken pick-up is cleared the frame after, so each one gets two
        Particle p = dropOnPlane(Particle.KIND_WEAPON);
        update(2);
        assertEquals(1, p.dead);
        assertEquals(2, plane.firePower);
        plane.bombs = 1;
        dropOnPlane(Particle.KIND_BOMB);
        update(2);
        assertEquals(2, plane.bombs);
        dropOnPlane(Particle.KIND_CREDIT);
        update(2);
        assertEquals(100, GameCanvas.money);
        assertEquals(1, GameCanvas.killCounts[3]);
        // Each of the three pick-ups taken counts once in one of slots 3 to 5 of killCounts.
        assertEquals(1, GameCanvas.killCounts[4]);
        assertEquals(1, GameCanvas.killCounts[5]);
    }

    @Test
    public void pickUpsStopAtTheirMaximum()
    {
        plane.firePower = 4;
        dropOnPlane(Particle.KIND_WEAPON);
        dropOnPlane(Particle.KIND_BOMB);
        update(1);
        assertEquals(4, plane.firePower);
        assertEquals(3, plane.bombs);
    }

    @Test
    public void pickUpLeavingTheScreenIsLost()
    {
        // At y 330 the pick-up is off the screen. It dies on the first update without paying, and
        // the second update clears it from the list.
        Particle p = drop(Particle.KIND_CREDIT, 100, 330);
        update(1);
        assertEquals(1, p.dead);
        assertEquals(0, GameCanvas.money);
        update(1);
        assertEquals("dead pick-ups are cleared", 0, ((Vector)plane.particles).size());
    }

    private BossSprite enemy(byte type)
    {
        BossSprite enemy = new BossSprite(type, null, new Creature[] {new Creature((byte)1), new Creature((byte)2), new Creature((byte)3)});
        enemy.setup(50, 50, 0, 0, 100, 100);
        return enemy;
    }

    @Test
    public void aHitSpendsTheShotEvenTheLastOne()
    {
        BossSprite enemy = enemy((byte)3);
        plane.enemies = new BossSprite[] {enemy};
        plane.shots.addElement(new Bullet((byte)0, 60, 60, 0, 0, 0, 0));
        update(2);
        assertEquals(0, plane.shots.size());
        // Two updates with the shot overlapping the enemy take only one hit point, because the
        // first hit removes the shot.
        assertEquals("one hit, not one a frame", 2, enemy.hitPoints);
    }

    @Test
    public void rammedBossExplodesWhereItWas() throws Exception
    {
        BossSprite boss = enemy((byte)11);
        boss.hitPoints = 3;
        plane.posX = plane.posY = 60;
        boss.collide(plane);
        assertEquals(1, boss.dead);
        assertEquals(-300, boss.posX);
        // The explosion stands at the boss's x less half the 4-pixel image width, 50 - 2 = 48, so
        // the boss's own x of -300 is not used.
        assertEquals("the explosion stands at the boss", 50 - 4 / 2, ((Number)Game.read(boss.parts[2], "x")).intValue());
    }
}
