/*
 * Loads the images, help text pages and small lookup tables the drawing code reads, and holds the
 * index and mode fields that go with them. The constructor calls loadResources at once, so all of
 * these are set before any draw call. drawSoftKeys shifts one image's x by
 * offsetTable[offsetIndex]. As offsetIndex steps from 0 to 6, the image moves from beyond the
 * right edge to its resting place.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
    private ImageLoader imageLoader = null;
    
    public byte menuIndex = 0;
    public byte subIndex = 0;
    public Image[] images = null;
    public int frame = 0;
    public Vector helpPages = null;
    public Vector helpPagesAlt = null;
    public byte helpPage = 0;
    public byte mode = 0;
    public byte phase = 0;
    public byte scoreTable = 0;
    private byte dirty = 0;
    public Image[] wzImages = null;
    GameCanvas listener;
    public int[] rowOffsets = { 300, 200, 140, 100, 40, 10, 0 };
    public byte scrollX = 0, scrollY = 0;
    /**
     * offsetTable is indexed by offsetIndex and added to the x in drawSoftKeys. Its values fall
     * from 55 to 0, so the last index gives the resting position.
     */
    public int[] offsetTable = { 55, 50, 40, 30, 20, 10, 0 };
    public byte offsetIndex = 0;
    public byte active = 0;
    public byte[][] patternTable = null;
    public byte[] rowPattern = null;
    public byte[][] maskTable = null;
    public byte[] maskRow = null;
    
    public GameView(ImageLoader loader, GameCanvas listener) {
        this.imageLoader = loader;
        this.listener = listener;
        
        loadResources();
        return;
    }
    
    public final void loadResources() {
        // Only slots 0-3 and 9-18 are filled below, so slots 4-8 and 19-21 stay null here.
        images = new Image[22];
        images[0] = GameUtil.loadNamedImage("menu");
        images[1] = GameUtil.loadNamedImage("title");
        images[2] = imageLoader.loadFrame("/other.c", 2, (byte)1);
        images[3] = imageLoader.loadFrame("/other.c", 10, (byte)1);
        images[9] = imageLoader.loadFrame("/other.c", 2, (byte)1);
        images[10] = imageLoader.loadFrame("/other.c", 3, (byte)1);
        images[11] = imageLoader.loadFrame("/other.c", 5, (byte)1);
        
        // Copies frames 8 to 14 into slots 12 to 18. For example, i = 0 loads frame 8 into
        // images[12], and i = 6 loads frame 14 into images[18].
        for (int i = 0; i < 7; i++) {
            images[i + 12] = imageLoader.loadFrame("/other.c", i + 8, (byte)1);
        }
        
        wzImages = new Image[14];
        imageLoader.loadImages(wzImages, "/wz.c", 0, wzImages.length);
        
        menuIndex = 0;
        subIndex = 0;
        frame = 0;
        dirty = 0;
        mode = 0;
        offsetIndex = 0;
        active = 1;
        
        // built here but never used
        int[] steps = { 0, 50, 80, 100, 110, 120, 130, 135, 140, 145, 148, 151 };
        
        // each row is the sequence 0..6 rotated by one more step
        this.patternTable = new byte[7][];
        // Row k holds (i + k + 5) mod 7 at index i. For row 3, index 0 gives 8 mod 7 = 1, and row
        // 2 is the plain order 0..6. Unassigned slots keep Java's default 0.
        byte[] temp = new byte[7];
        temp[0] = 5;
        temp[1] = 6;
        temp[3] = 1;
        temp[4] = 2;
        temp[5] = 3;
        temp[6] = 4;
        this.patternTable[0] = temp;
        temp = new byte[7];
        temp[0] = 6;
        temp[2] = 1;
        temp[3] = 2;
        temp[4] = 3;
        temp[5] = 4;
        temp[6] = 5;
        this.patternTable[1] = temp;
        temp = new byte[7];
        temp[1] = 1;
        temp[2] = 2;
        temp[3] = 3;
        temp[4] = 4;
        temp[5] = 5;
        temp[6] = 6;
        this.patternTable[2] = temp;
        temp = new byte[7];
        temp[0] = 1;
        temp[1] = 2;
        temp[2] = 3;
        temp[3] = 4;
        temp[4] = 5;
        temp[5] = 6;
        this.patternTable[3] = temp;
        temp = new byte[7];
        temp[0] = 2;
        temp[1] = 3;
        temp[2] = 4;
        temp[3] = 5;
        temp[4] = 6;
        temp[6] = 1;
        this.patternTable[4] = temp;
        temp = new byte[7];
        temp[0] = 3;
        temp[1] = 4;
        temp[2] = 5;
        temp[3] = 6;
        temp[5] = 1;
        temp[6] = 2;
        this.patternTable[5] = temp;
        temp = new byte[7];
        temp[0] = 4;
        temp[1] = 5;
        temp[2] = 6;
        temp[4] = 1;
        temp[5] = 2;
        temp[6] = 3;
        this.patternTable[6] = temp;
        
        // rowPattern is its own array with the same values as patternTable[0].
        this.rowPattern = new byte[7];
        this.rowPattern[0] = 5;
        this.rowPattern[1] = 6;
        this.rowPattern[3] = 1;
        this.rowPattern[4] = 2;
        this.rowPattern[5] = 3;
        this.rowPattern[6] = 4;
        
        // maskTable has two alternating rows of five: 0,1,0,1,0 and 1,0,1,0,1.
        this.maskTable = new byte[2][];
        temp = new byte[5];
        temp[1] = 1;
        temp[3] = 1;
        this.maskTable[0] = temp;
        temp = new byte[5];
        temp[0] = 1;
        temp[2] = 1;
        temp[4] = 1;
        this.maskTable[1] = temp;
        
        // maskRow has the same values as maskTable[1] but is a separate array.
        this.maskRow = new byte[5];
        this.maskRow[0] = 1;
        this.maskRow[2] = 1;
        this.maskRow[4] = 1;
        
        // built here but never used
        int[][] shakeOffsets = { { -3, 6, 3, -6 }, { 3, -6, -3, 6 } };
        
        // Both page lists come from the same file, with entry index 0 or 1 passed to readEntries.
        this.helpPages = splitPages(GameUtil.readEntries("/txt/help.txt", 0), 16);
        this.helpPagesAlt = splitPages(GameUtil.readEntries("/txt/help.txt", 1), 16);
        return;
    }
    
    // groups the lines into pages of 16; the last page may be partly filled
    private static Vector splitPages(String[] text, int pageSize) {
        Vector pages = new Vector();
        String[] lines = new String[16];
        // A fresh 16-slot array replaces lines after each page is added, so no two pages share an
        // array. With 35 lines, the pages hold 16, 16 and 3 lines, and the last page's 13 spare
        // slots are null. An empty input gives an empty Vector.
        for (int i = 0, j = 0; j < text.length; ++j) {
            lines[i++] = text[j];
            
            // When the line count is an exact multiple of 16, both tests hold on the last line,
            // and the page is still added only once.
            if (j == text.length - 1 || i == 16) {
                pages.addElement(lines);
                i = 0;
                lines = new String[16];
            }
        }
        return pages;
    }
    
    public final void drawSoftKeys(Graphics g, byte v) {
        // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT. With offsetIndex 0, the bottom-right
        // corner lands at screenWidth + 51, off screen; with index 6, it lands at screenWidth - 4.
        g.drawImage(images[11], GameUtil.screenWidth - 4 + offsetTable[offsetIndex], GameUtil.screenHeight - 4, 40);
        return;
    }
    
    public final void reset() {
        // reset puts offsetIndex back to the 55 offset and clears active, which loadResources sets
        // to 1.
        offsetIndex = 0;
        active = 0;
        return;
    }
}
