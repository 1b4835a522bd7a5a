/*
 * Reads the game's data files through a running MIDlet: caret-split help entries with
 * GameUtil.readEntries, story lines with the canvas's loadTextLines, and packed image archives
 * with ImageLoader. One MIDlet serves the whole class, since the tests only read files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/* The file formats the game reads: help entries, story lines and packed image archives. */
public class FormatsTest
{
    private static Game game;

    @BeforeClass
    public static void start() throws Exception
    {
        // images and fonts need the emulator's device; loadTextLines belongs to the running canvas
        game = Game.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        game.stop();
    }

    @Test
    public void helpEntriesSplitOnCaretsAndDropTheLineEnd()
    {
        // Entry 0 is read line by line. Entry 1 has seven lines, and entry 5 does not exist, which
        // gives an empty array rather than an error.
        String[] help = GameUtil.readEntries("/txt/help.txt", 0);
        assertEquals("\u0110I\u1ec0U KHI\u1ec2N", help[0]);
        assertEquals("each page keeps its empty lines", "", help[15]);
        assertEquals("LU\u1eacT CH\u01a0I", help[16]);
        assertEquals("Ph\u00edm m\u1ec1m ph\u1ea3i: tr\u1edf l\u1ea1i", help[help.length - 1]);
        assertEquals(7, GameUtil.readEntries("/txt/help.txt", 1).length);
        assertEquals("no such entry", 0, GameUtil.readEntries("/txt/help.txt", 5).length);
    }

    private static String[] lines(String url) throws Exception
    {
        // Called by reflection on the running canvas, matching its single String parameter.
        return (String[])game.call("loadTextLines", new Class[] {String.class}, url);
    }

    @Test
    public void textLinesEndAtCarriageReturnLineFeed() throws Exception
    {
        String[] story = lines("/txt/a1.xtx");
        // The line end after the text leaves one empty line, which makes two lines.
        assertEquals(2, story.length);
        assertEquals("Không chiến 1950-1953|$Bầu trời đang chờ bạn!$", story[0]);
        assertEquals("", story[1]);
        assertArrayEquals("a missing file reads as one empty line", new String[] {""}, lines("/txt/none.xtx"));
    }

    @Test
    public void archivesSkipToTheirEntries()
    {
        ImageLoader loader = new ImageLoader();
        Image[] plane = new Image[2];
        // loadImages fills two images in a row from entry 0, while loadImage and loadFrame each
        // pick a later entry, skipping the ones before it.
        loader.loadImages(plane, "/pmain.c", 0, 2);
        assertEquals(35, plane[0].getWidth());
        assertEquals(30, plane[1].getWidth());
        assertEquals(28, loader.loadImage("/enemy/enemy.c", 4).getHeight());
        Image last = loader.loadFrame("/other.c", 16, 1);
        assertEquals(40, last.getWidth());
        assertEquals(14, last.getHeight());
        assertNull("a missing archive gives no image", loader.loadImage("/none.c", 0));
    }
}
