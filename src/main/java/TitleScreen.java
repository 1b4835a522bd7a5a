import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The first screen (screen 7), which asks for sound before the story, and the exit screen (screen 14).
public final class TitleScreen
{

    /**
     * The constructor fills the static fields that the static paint and key methods read, so it
     * has to run before either of them; paint also copes with a null title image.
     */
    public TitleScreen(GameCanvas _canvas)
    {
        canvas = _canvas;
        title = GameUtil.loadNamedImage("title");
    }

    public static void paint(Graphics g)
    {
        GameUtil.fillRect(g, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        if(title != null)
            g.drawImage(title, GameUtil.screenWidth / 2 - title.getWidth() / 2, 0, 0);
        GameUtil.drawOutlinedString(g, "Kh\u00f4ng chi\u1ebfn", GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 17, 0, 0xffffff, GameUtil.mediumFont);
        GameUtil.drawOutlinedString(g, "B\u1eadt \u00e2m thanh?", GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 + 30, 17, 0, 0xffffff, GameUtil.smallFont);
        drawSoftKeys(g, "C\u00f3", "Ko");
    }

    public static void keyPressed(int key)
    {
        // left soft key turns the music on at full volume, any other key leaves it off
        if(key == -6)
        {
            GameCanvas.soundMuted = 0;
            GameCanvas.volume = 100;
        }
        // Both answers go on to the same loading call and differ only in the sound settings;
        // Game.toMenu waits for screen 9 after this key.
        canvas.startLoading((byte)9, (byte)2, (byte)-1);
    }

    public static void paintExit(Graphics g)
    {
        GameUtil.fillRect(g, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.drawOutlinedString(g, "C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 ch\u01a1i!", GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 - 30, 17, 0, 0xffffff, GameUtil.smallFont);
        drawSoftKeys(g, "Th\u00eam tr\u00f2 ch\u01a1i", "Tho\u00e1t");
    }

    // soft-key labels in the corners, drawn as the Yes/No dialog draws them
    private static void drawSoftKeys(Graphics g, String left, String right)
    {
        GameUtil.drawOutlinedString(g, left, 3, GameUtil.screenHeight - 20, 0, 0, 0xffffff, GameUtil.smallFont);
        // The right label is placed so that it ends at the screen edge: on a 240-wide screen a
        // 40-pixel label starts at x = 200. Both labels sit 20 pixels above the bottom.
        GameUtil.drawOutlinedString(g, right, GameUtil.screenWidth - GameUtil.smallFont.stringWidth(right), GameUtil.screenHeight - 20, 0, 0, 0xffffff, GameUtil.smallFont);
    }

    private static GameCanvas canvas;
    private static Image title;
}
