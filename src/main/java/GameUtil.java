/*
 * Static helpers shared by the screen code. They read '^'-separated text entries from a resource,
 * load PNGs from /img/, give random integers in a range, and draw outlined text or an image column
 * by column. readEntries and loadNamedImage print IO failures to standard output instead of
 * throwing them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    /**
     * Screen size in pixels; drawTiledImage resets its clip to this area.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static GameUtil instance = new GameUtil();
    public static byte stateOff = 0;
    public static byte stateOn = 1;
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static Random random;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        random = new Random();
    }

    /**
     * Returns the '^'-separated pieces of the line whose prefix before its first '.' equals
     * entryIndex in decimal; for example, entryIndex 3 and the line "3.a^^b" plus one trailing
     * character give ["a", "", "b"].
     */
    public static final String[] readEntries(String filename, int entryIndex) {
        char[] buffer = new char[1024];
        String text = "";
        DataInputStream stream = new DataInputStream(instance.getClass().getResourceAsStream(filename));
        int charsRead = 0;

        try {
            // 按行读取，查找形如 "序号.内容" 且序号匹配的行
            while (true) {
                // readChar takes two bytes per character, so the resource must be big-endian
                // UTF-16; reaching the end throws EOFException, which the catch handles like any
                // IOException, so a missing entry yields an empty array and a final line without
                // '\n' is never matched.
                char ch = stream.readChar();
                if (ch != '\n') {
                    if (charsRead == buffer.length) {
                        // Doubles the capacity when the buffer is full, for example from 1024 to
                        // 2048 chars, so long lines are kept whole.
                        char[] grown = new char[charsRead * 2];
                        System.arraycopy(buffer, 0, grown, 0, charsRead);
                        buffer = grown;
                    }
                    buffer[charsRead++] = ch;
                    continue;
                }

                String line = String.valueOf(buffer, 0, charsRead);

                int dot = line.indexOf('.');
                if (dot == -1) {
                    charsRead = 0;
                    buffer = new char[1024];
                    continue;
                }

                String indexStr = line.substring(0, dot);
                // Compares text, not numbers, so a prefix of "03" doesn't match entryIndex 3.
                if (!indexStr.equals(String.valueOf(entryIndex))) {
                    charsRead = 0;
                    buffer = new char[1024];
                    continue;
                }

                // 去掉序号和行尾最后一个字符
                text = line.substring(dot + 1, line.length() - 1);
                break;
            }
        } catch (IOException e) {
            System.out.println("read_Uni_b_e error!" + e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        Vector entries = new Vector(0, 1);
        int start = 0;

        // 解析字符‘^’
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '^') {
                String word = text.substring(start, i);
                entries.addElement(word);
                start = i + 1;
            }
        }

        // 添加最后一个 '^' 之后剩余的文本
        if (start < text.length()) {
            String word = text.substring(start);
            entries.addElement(word);
        }

        // 返回字符串数组
        String[] resultStrings = new String[entries.size()];
        for (int i = 0; i < resultStrings.length; i++) {
            resultStrings[i] = (String) entries.elementAt(i);
        }

        return resultStrings;
    }

    public static void fillRect(Graphics g, int c, int w, int h) {
        g.setColor(c);
        g.fillRect(0, 0, w, h);
    }

    public static final int randomInt(int s, int e) {
        int r;
        // The remainder lies between -(e-s) and e-s, and flipping a negative one keeps the result
        // in s..e; for example, s=3, e=5 and r=-2 give 5.
        if ((r = random.nextInt() % (e - s + 1)) >= 0) {
            return r + s;
        } else {
            return -r + s;
        }
    }

    static Image loadNamedImage(String name) {
        if (name == null) {
            return null;
        } else {
            Image image = null;

            try {
                // Looks up /img/<name>.png; on IOException it prints the name and the stack trace
                // and returns null.
                image = Image.createImage("/img/" + name + ".png");
            } catch (IOException e) {
                System.out.println(name);
                e.printStackTrace();
            }

            return image;
        }
    }

    static void clearVector(Vector v) {
        if (v != null) {
            v.removeAllElements();
        }
    }

    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int outlineColor, int fillColor, Font font) {
        g.setFont(font);
        g.setColor(outlineColor);

        // Four copies offset by one pixel in each direction form the outline under the fill copy,
        // and g keeps the fill colour and font afterwards.
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x, y, anchor);
    }

    public static void drawTiledImage(Graphics g, Image image, int x, int y, int tileCount) {
        if (image == null) {
            return;
        }

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // Each pass clips to pixel column x+i and shifts the image so that this column shows
        // source column width-i, which mirrors the image horizontally; for example, width 10 and i
        // 3 draw the image at x-4 and show column 7.
        for (int i = 0; i < imageWidth; i++) {
            g.setClip(x + i, y, 1, imageHeight);
            g.drawImage(image, x - imageWidth + i * 2, y, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
