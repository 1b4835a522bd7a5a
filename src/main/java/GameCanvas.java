/*
 * Runs a whole full-screen arcade shooter on one canvas. A frame thread in run() advances whatever
 * the byte screenState selects, then repaints and sleeps out the rest of frameDelay, while paint,
 * keyPressed and keyReleased branch on the same byte. Screen changes go through setScreen, and
 * asset swaps go through startLoading, which parks the game on loading screen 2 where run calls
 * unloadScreen and loadScreen at set progress values. In battle, updateBattle moves every unit,
 * checkWaveComplete walks waveScript, and enterResults feeds the results screen. Score tables
 * persist in one record store through saveGame and loadGame, and the frame thread and key
 * callbacks read and write the same fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Positioned is satisfied by getX and getY, which return the hero's position, so a hero must exist
 * whenever those are called. Runnable supplies the frame loop, which the constructor starts.
 */
public final class GameCanvas extends Canvas implements Positioned, Runnable
{

    /**
     * Order matters in this constructor. palette, tileWidth and tileHeight must be set before
     * setBackground sizes and fills the 240 × 40 = 9600-int tile buffer. The score arrays must
     * exist before loadGame reads into them. The frame thread starts only after every table it
     * touches is in place.
     */
    public GameCanvas(MIDlet _midlet)
    {
        // Seventeen black fill colours whose alpha climbs by 0x11 per index, from fully clear at
        // index 0 to opaque at 15 and 16. drawPattern and drawPanel pick an entry by index, so
        // every counter used as that index (fadeAmount, textIndex, panel state) must stay within
        // 0..16. For example, index 8 gives 0x88000000, about half dark.
        palette = (new int[]
                {
                    0, 0x11000000, 0x22000000, 0x33000000, 0x44000000, 0x55000000, 0x66000000, 0x77000000, 0x88000000, 0x99000000,
                    0xaa000000, 0xbb000000, 0xcc000000, 0xdd000000, 0xee000000, 0xff000000, 0xff000000
                });
        // Size of the one reusable ARGB tile that drawPattern stamps across any area. Covering a
        // 240 × 320 screen takes 320 / 40 = 8 drawRGB calls.
        tileWidth = 240;
        tileHeight = 40;
        fillColor = 0xffffffff;
        // introDone 0 means the stage's opening caption is still playing and the world does not
        // move; updateBattle sets it to 1 when the fade from black ends.
        introDone = 0;
        mapStyle = 0;
        fadeAmount = 0;
        introTexts = null;
        byteGrid = null;
        byteRow = null;
        scrollOffsets = null;
        tallyIndex = 0;
        resultPhase = 0;
        resultDigits = null;
        pointsTotal = null;
        // Weight of each wave id, indexed by wave id 0..18. enterResults sums these over a stage's
        // waveScript to get the divisor for the kill ratio. Stage 1's 41 waves add up to 172.
        costs = (new byte[]
                {
                    3, 3, 6, 5, 4, 6, 1, 1, 1, 1,
                    3, 2, 2, 3, 8, 1, 1, 6, 1
                });
        totalScore = 0;
        slideX = 0;
        // Five-entry high-score tables, paired index by index with campaignNames and
        // challengeNames. insertScore keeps them in descending order, saveGame writes all five
        // entries, and the score screens draw only the first four.
        campaignScores = new int[5];
        challengeScores = new int[5];
        // Snapshot of hero lives, bombs and money, taken when a stage is cleared. When transFlag
        // is 0 (the continue path), loadScreen case 80 copies these values back into the new
        // stage.
        savedLives = 0;
        savedBombs = 0;
        savedMoney = 0;
        // menuMode -1 marks a campaign run and 0 a challenge run, and submitScore picks its table
        // from it. saveSlot -1 means there is nothing to continue, because the main menu's
        // continue entry acts only when saveSlot is above 0.
        menuMode = -1;
        saveSlot = -1;
        // Default row names. loadGame replaces them when a record exists, and insertScore replaces
        // them when a new score ranks.
        campaignNames = (new String[]
                {
                    "Chi\u1ebfn d\u1ecbch", "Chi\u1ebfn d\u1ecbch", "Chi\u1ebfn d\u1ecbch", "Chi\u1ebfn d\u1ecbch", "Chi\u1ebfn d\u1ecbch"
                });
        challengeNames = (new String[]
                {
                    "Th\u1eed th\u00e1ch", "Th\u1eed th\u00e1ch", "Th\u1eed th\u00e1ch", "Th\u1eed th\u00e1ch", "Th\u1eed th\u00e1ch"
                });
        selected = 0;
        menuY = null;
        // highlight is the row insertScore last filled, and it blinks on the score screen.
        // dialogMode above 0 means a two-choice prompt owns both painting and keys.
        highlight = -1;
        dialogMode = -1;
        dialogText = null;
        // Eighteen values in triples (image index into unitSprite[1], x offset, y offset), three
        // parts per animation frame, so frame f starts at index 9f. drawWorld uses it for unit
        // type 14. Frame 1's first part reads layout[9..11] = 1, 52, 2: image 1 drawn 52 px right
        // and 2 px down.
        layout = (new int[]
                {
                    1, 52, 1, 0, 34, 34, 2, 0, 16, 1,
                    52, 2, 0, 34, 31, 2, 0, 15
                });
        midlet = _midlet;
        // Target frame time in milliseconds. run sleeps whatever remains of 40 ms after updating
        // and painting, so the loop runs at up to 25 frames a second.
        frameDelay = 40;
        imageLoader = new ImageLoader();
        // loadScreen has no case for 1, so this call only reaches its trailing System.gc().
        loadScreen(1);
        setBackground(palette[0]);
        // Fixed advance per character, used by drawTypewriter and by every characters-per-line
        // sum. It is the width of one wide glyph in the small font plus 2 px, so narrow characters
        // get the same spacing as wide ones. The byte cast caps it at 127.
        charWidth = (byte)(GameUtil.smallFont.charWidth('\u5f3a') + 2);
        // lineHeight is the row step for wrapped typewriter text and the height of the fade strip
        // on the intro screen.
        lineHeight = (byte)GameUtil.smallFont.getHeight();
        setFullScreenMode(true);
        // Loads saved scores and the continue snapshot before any screen can show or change them.
        loadGame();
        (new Thread(this)).start();
        // TitleScreen is built after the thread starts. screenState is already 7, which run's
        // switch has no branch for, while paint and keyPressed hand that state to TitleScreen.
        new TitleScreen(this);
    }

    /**
     * Draws one frame. A pending dialog replaces everything. Otherwise the screen is cleared and
     * the branch for screenState draws its content, and the pause box is laid on top whenever
     * paused is 0.
     */
    protected final void paint(Graphics g)
    {
        // The dialog returns early, so neither the current screen nor the pause box is drawn while
        // a prompt is open.
        if(dialogMode > 0)
        {
            GameUtil.fillRect(g, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.setColor(0xffffff);
            g.setFont(GameUtil.mediumFont);
            // Anchor 17 is Graphics.TOP | HCENTER, so the prompt is centered 30 px above
            // mid-screen.
            GameUtil.drawOutlinedString(g, dialogText, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 - 30, 17, 0, 0xffffff, GameUtil.smallFont);
            String leftMenu[] = {
                "C\u00f3", "Ko"
            };
            // The first label sits at the bottom left. The second is placed at screenWidth minus
            // its own width so it ends at the right edge. keyPressed treats key -6 as confirm and
            // -7 as cancel.
            GameUtil.drawOutlinedString(g, leftMenu[0], 3, GameUtil.screenHeight - 20, 0, 0, 0xffffff, GameUtil.smallFont);
            GameUtil.drawOutlinedString(g, leftMenu[1], GameUtil.screenWidth - GameUtil.smallFont.stringWidth(leftMenu[1]), GameUtil.screenHeight - 20, 0, 0, 0xffffff, GameUtil.smallFont);
            return;
        }
        // Every screen except the dialog starts from a white clear; most then cover it with their
        // own background.
        GameUtil.fillRect(g, 0xffffff, GameUtil.screenWidth, GameUtil.screenHeight);
        switch(screenState)
        {
        default:
            break;

        // Main menu pages drawn from the GameView built in loadScreen(3); nothing is drawn until
        // that panel exists.
        case 1:
            if(menuPanel != null)
            {
                GameView menu = menuPanel;
                if(menu.images != null)
                    g.drawImage(menu.images[0], 0, 0, 0);
                // menuIndex picks the page: 0 is the main list, 2 the score tables, 3 volume, 4
                // help and 5 credits. keyPressed copies it from subIndex when an entry is opened.
                switch(menu.menuIndex)
                {
                case 0:
                    g.drawImage(menu.images[1], GameUtil.screenWidth / 2 - menu.images[1].getWidth() / 2, 0, 0);
                    g.drawImage(menu.images[3], GameUtil.screenWidth / 2 - 45, GameUtil.screenHeight - 30, 0);
                    GameUtil.drawTiledImage(g, menu.images[3], GameUtil.screenWidth / 2 + 40, GameUtil.screenHeight - 30, 0);
                    // In mode 0 the caption wzImages[subIndex] (subIndex 0..7) is shown. In mode 1
                    // one of the two run types, wzImages[12] or wzImages[13], is shown, chosen by
                    // phase 0 or 1.
                    if(menu.mode == 0)
                    {
                        g.drawImage(menu.wzImages[menu.subIndex], GameUtil.screenWidth / 2, GameUtil.screenHeight - 23, 3);
                    } else
                    if(menu.mode == 1)
                    {
                        g.drawImage(menu.wzImages[12 + menu.phase], GameUtil.screenWidth / 2, GameUtil.screenHeight - 23, 3);
                        menu.drawSoftKeys(g, (byte)1);
                    }
                    break;

                case 2:
                    g.drawImage(menu.images[12], GameUtil.screenWidth / 2, 20, 3);
                    g.drawImage(menu.images[14], GameUtil.screenWidth / 2 - 45, 20, 3);
                    GameUtil.drawTiledImage(g, menu.images[14], GameUtil.screenWidth / 2 + 40, 12, 0);
                    g.setColor(0xffffff);
                    g.setFont(GameUtil.smallFont);
                    // scoreTable 0 draws the campaign table and 1 the challenge table. The left
                    // and right keys swap between them through run's scrollY slide.
                    if(menu.scoreTable == 0)
                    {
                        g.drawImage(menu.wzImages[8], GameUtil.screenWidth / 2, 20, 3);
                        for(int row = 0; row < 4; row++)
                        {
                            // Even rows shift right and odd rows shift left by
                            // rowOffsets[scrollX]. run walks scrollX up to the last index to slide
                            // rows in, and back down to 0 to slide them out. Row 2's bar is
                            // centered at y 105 + 90 - 35 = 160.
                            int offset = row % 2 == 0 ? menu.rowOffsets[menu.scrollX] : -menu.rowOffsets[menu.scrollX];
                            g.drawImage(menu.images[13], GameUtil.screenWidth / 2 + offset, 105 + row * 45 - 35, 3);
                            g.drawImage(menu.images[row + 15], offset + 35 + 30, 96 + row * 45 - 35, 0);
                            g.drawString(campaignNames[row], offset + 60 + 25, 97 + row * 45 - 35, 0);
                            // Anchor 24 is TOP | RIGHT, so a score of any width ends at x offset +
                            // 230.
                            g.drawString(Integer.toString(campaignScores[row]), offset + 210 + 20, 97 + row * 45 - 35, 24);
                        }

                    } else
                    {
                        g.drawImage(menu.wzImages[9], GameUtil.screenWidth / 2, 20, 3);
                        for(int row = 0; row < 4; row++)
                        {
                            int offset = row % 2 == 0 ? menu.rowOffsets[menu.scrollX] : -menu.rowOffsets[menu.scrollX];
                            g.drawImage(menu.images[13], GameUtil.screenWidth / 2 + offset, 105 + row * 45 - 35, 3);
                            g.drawImage(menu.images[row + 15], offset + 35 + 30, 96 + row * 45 - 35, 0);
                            g.drawString(challengeNames[row], offset + 60 + 25, 97 + row * 45 - 35, 0);
                            g.drawString(Integer.toString(challengeScores[row]), offset + 210 + 20, 97 + row * 45 - 35, 24);
                        }

                    }
                    // drawSoftKeys is GameView's own key art; the in-game screens use drawSoftKey
                    // instead.
                    menu.drawSoftKeys(g, (byte)1);
                    break;

                case 3:
                    g.drawImage(menu.images[12], GameUtil.screenWidth / 2, 50, 3);
                    g.drawImage(menu.wzImages[menu.subIndex], GameUtil.screenWidth / 2, 50, 3);
                    g.setColor(0xffffff);
                    g.setFont(GameUtil.mediumFont);
                    // One filled bar per 20 points of volume, so volume 0..100 shows 0..5 bars.
                    // Bar j starts at x 72 + 30j and is j·15 + 7 px tall, growing upward; at
                    // volume 60 bars 0, 1 and 2 are filled.
                    for(int j1 = 0; j1 < volume / 20; j1++)
                        g.fillRect(45 + j1 * 30 + 2 + 25, (GameUtil.screenHeight - 100 - j1 * 15) + 12, 15, j1 * 15 + 7);

                    g.setColor(0xffffff);
                    // All five outlines are drawn, each 2 px outside its filled bar, so empty
                    // steps still show.
                    for(int l2 = 0; l2 < 5; l2++)
                        g.drawRect(45 + l2 * 30 + 25, (GameUtil.screenHeight - 100 - l2 * 15) + 10, 18, l2 * 15 + 10);

                    menu.drawSoftKeys(g, (byte)1);
                    break;

                case 4:
                    g.drawImage(menu.images[12], GameUtil.screenWidth / 2, 50, 3);
                    g.drawImage(menu.wzImages[menu.subIndex], GameUtil.screenWidth / 2, 50, 3);
                    if(menu.helpPages != null)
                    {
                        g.setColor(0xffffff);
                        g.setFont(GameUtil.smallFont);
                        // keyPressed keeps helpPage within 0..size-1. The last page may end in
                        // null slots left by buildPages, which the loop skips.
                        String pagelines[] = (String[])menu.helpPages.elementAt(menu.helpPage);
                        for(int m2 = 0; m2 < pagelines.length; m2++)
                            if(pagelines[m2] != null)
                                GameUtil.drawOutlinedString(g, pagelines[m2], GameUtil.screenWidth / 2, 110 + m2 * 25, 17, 0, 0xffffff, GameUtil.smallFont);

                    }
                    menu.drawSoftKeys(g, (byte)1);
                    break;

                case 5:
                    g.drawImage(menu.images[12], GameUtil.screenWidth / 2, 50, 3);
                    g.drawImage(menu.wzImages[menu.subIndex], GameUtil.screenWidth / 2, 50, 3);
                    g.setFont(GameUtil.smallFont);
                    g.drawString("T\u00ean tr\u00f2 ch\u01a1i: ", GameUtil.screenWidth / 2, 80, 17);
                    g.drawString("Kh\u00f4ng chi\u1ebfn", GameUtil.screenWidth / 2, 100, 17);
                    g.drawString("Vi\u1ec7t h\u00f3a: NguoiDich", GameUtil.screenWidth / 2, 120, 17);
                    g.drawString("Di\u1ec5n \u0111\u00e0n: diendan.example", GameUtil.screenWidth / 2, 140, 17);
                    g.drawString("L\u01b0u tr\u1eef:", GameUtil.screenWidth / 2, 160, 17);
                    g.drawString("nguoidich.example", GameUtil.screenWidth / 2, 180, 17);
                    menu.drawSoftKeys(g, (byte)1);
                    break;

                default:
                    break;
                }
            }
            break;

        // Loading bar. Its filled end is n = 20 + (screenWidth - 40) · progress / 100; on a 240-px
        // screen at progress 50, n = 20 + 200·50/100 = 120.
        case 2:
            g.setColor(0);
            g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.setColor(0x492a01);
            // The dark track spans the full width first. The coloured fill is then drawn over it
            // at the bar row, ±1 and ±2, giving a 5-px bar with darker edges.
            g.drawLine(20, GameUtil.screenHeight - 20, GameUtil.screenWidth - 20, GameUtil.screenHeight - 20);
            g.setColor(0xff9200);
            int n = 20 + ((GameUtil.screenWidth - 40) * progress) / 100;
            g.drawLine(20, GameUtil.screenHeight - 20, n, GameUtil.screenHeight - 20);
            g.setColor(0x6e3d00);
            g.drawLine(20, (GameUtil.screenHeight - 20) - 1, n, (GameUtil.screenHeight - 20) - 1);
            g.drawLine(20, GameUtil.screenHeight - 20 + 1, n, GameUtil.screenHeight - 20 + 1);
            g.setColor(0x2c1900);
            g.drawLine(20, (GameUtil.screenHeight - 20) - 2, n, (GameUtil.screenHeight - 20) - 2);
            g.drawLine(20, GameUtil.screenHeight - 20 + 2, n, GameUtil.screenHeight - 20 + 2);
            break;

        // Battle, in-game menu, event dialogue, stage banner and results all draw the world first
        // and add their overlay.
        case 3:
        case 4:
        case 10:
        case 11:
        case 12:
            drawWorld(g);
            // While the stage intro plays, the world is covered with palette[fadeAmount]. That
            // starts opaque at 16 (loadScreen case 20), and updateBattle lowers it once the
            // caption is fully typed.
            if(introDone == 0)
            {
                g.setColor(0);
                drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, fadeAmount);
                // Speed 6 is drawTypewriter's single-line centered mode: introTexts[lineIndex]
                // appears one character every sixth frame.
                drawTypewriter(g, introTexts, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, GameUtil.screenWidth - 40, 40, 0xffffff, 6);
            }
            if(screenState == 4)
            {
                g.drawImage(background, 0, 0, 0);
                // menuState 0 is the four-entry list, 1 the volume page and 2 the help page;
                // keyPressed case 4 moves between them.
                switch(menuState)
                {
                case 0:
                    g.drawImage(menuIcons[0], 55, 0, 0);
                    g.drawImage(menuIcons[1], GameUtil.screenWidth / 2 - 45, GameUtil.screenHeight - 30, 0);
                    GameUtil.drawTiledImage(g, menuIcons[1], GameUtil.screenWidth / 2 + 40, GameUtil.screenHeight - 30, 0);
                    // menuCursor (0..3) picks the caption from the four wzImages slots filled by
                    // loadScreen case 7.
                    g.drawImage(menuPanel.wzImages[menuCursor], GameUtil.screenWidth / 2, GameUtil.screenHeight - 23, 3);
                    break;

                case 1:
                    g.drawImage(menuIcons[2], GameUtil.screenWidth / 2, 50, 3);
                    g.drawImage(menuPanel.wzImages[2], GameUtil.screenWidth / 2, 50, 3);
                    g.setColor(0xffffff);
                    g.setFont(GameUtil.mediumFont);
                    // Same volume bar layout as the main menu's page, driven by the shared static
                    // volume.
                    for(int i1 = 0; i1 < volume / 20; i1++)
                        g.fillRect(45 + i1 * 30 + 2 + 25, (GameUtil.screenHeight - 100 - i1 * 15) + 12, 15, i1 * 15 + 7);

                    g.setColor(0xffffff);
                    for(int k1 = 0; k1 < 5; k1++)
                        g.drawRect(45 + k1 * 30 + 25, (GameUtil.screenHeight - 100 - k1 * 15) + 10, 18, k1 * 15 + 10);

                    drawSoftKey(g, (byte)2);
                    break;

                case 2:
                    g.drawImage(menuIcons[4], GameUtil.screenWidth / 2, 30, 3);
                    g.drawImage(menuPanel.wzImages[3], GameUtil.screenWidth / 2, 30, 3);
                    if(helpPages != null)
                    {
                        g.setColor(0xffffff);
                        g.setFont(GameUtil.smallFont);
                        // This menu shows only the first page of help text.
                        String tiplines[] = (String[])helpPages.elementAt(0);
                        for(int l1 = 0; l1 < tiplines.length; l1++)
                            if(tiplines[l1] != null)
                                GameUtil.drawOutlinedString(g, tiplines[l1], GameUtil.screenWidth / 2, 60 + l1 * 25, 17, 0, 0xffffff, GameUtil.smallFont);

                    }
                    drawSoftKey(g, (byte)2);
                    break;

                default:
                    break;
                }
                break;
            }
            if(screenState == 10)
            {
                if(eventFlags[eventIndex] == 0)
                    textOffsetY = 0;
                else
                    textOffsetY = (byte)(selectedIndex + 1);
                // The text panel grows with visibleLines, which run raises by one per frame from
                // -1 to 2. At 2 the panel's top is screenHeight - 61 and it is 60 px tall; at -1
                // it is -20 px tall, so nothing shows.
                drawPanel(g, 0, (GameUtil.screenHeight - (40 + visibleLines * 10)) - 1, GameUtil.screenWidth, 20 + visibleLines * 20, (byte)10);
                // Text is drawn only once the panel has fully grown, at speed 0 (one character per
                // paint).
                if(visibleLines == 2)
                    drawTypewriter(g, currentText, 4, GameUtil.screenHeight - textBottom, GameUtil.screenWidth - 8, textHeight, 0xffe7b9, 0);
                int width = ((Image)null).getWidth();
                g.drawImage(null, GameUtil.screenWidth - visibleLines * (width / 2), GameUtil.screenHeight - 60, 36);
                break;
            }
            if(screenState == 11)
            {
                g.setColor(0xffffff);
                // A white line up to 100 px wide, centered 20 px above mid-screen; run's fadeStage
                // grows and shrinks it by 10 px per frame.
                g.fillRect(GameUtil.screenWidth / 2 - barWidth / 2, GameUtil.screenHeight / 2 - 20, barWidth, 2);
                g.setFont(GameUtil.smallFont);
                // The clip is the 30-px band just above the line. At textOffset 0 the name's top
                // sits at the band's lower edge and is hidden; as run lowers textOffset past
                // -(lineHeight + 1) it rises fully into view, then drops back out.
                g.setClip(0, GameUtil.screenHeight / 2 - 50, GameUtil.screenWidth, 30);
                // stageNames is indexed from 0, so stage 1 shows entry 0 and challenge stage 10
                // shows entry 9.
                g.drawString(stageNames[stage - 1], GameUtil.screenWidth / 2, (GameUtil.screenHeight / 2 - 20) + textOffset, 17);
                g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                break;
            }
            if(screenState == 12)
            {
                if(resultPhase == 0)
                {
                    g.setFont(GameUtil.smallFont);
                    // scrollOffsets runs from 300 down to 0, so as slideStep climbs the panel
                    // slides in from 300 px off the left to x 15, and slides back out as slideStep
                    // falls.
                    slideX = -scrollOffsets[slideStep];
                    drawPanel(g, 15 + slideX, 5, 215, 225, (byte)9);
                    // One row per killCounts entry, 30 px apart: icons end at y 34 + 30·row. Rows
                    // 0-2 use interfaceImages[3..5] and rows 3-5 use propImages[0..2]. Counts go
                    // through resultDigits[0..5] and multipliers through resultDigits[6..11].
                    for(byte byte0 = 0; byte0 < killCounts.length; byte0++)
                    {
                        if(byte0 < 3)
                            g.drawImage(interfaceImages[byte0 + 3], 46 + slideX, (84 + byte0 * 30) - 50, 33);
                        else
                            g.drawImage(propImages[byte0 - 3], 46 + slideX, (84 + byte0 * 30) - 50, 33);
                        resultDigits[byte0].setValueAt(killCounts[byte0], 100 + slideX, (68 + byte0 * 30) - 50);
                        resultDigits[byte0].draw(g);
                        resultDigits[byte0 + 6].setValueAt(multipliers[byte0], 200 + slideX, (68 + byte0 * 30) - 50);
                        resultDigits[byte0 + 6].draw(g);
                        drawColoredText(g, " x ", 110 + slideX, (68 + byte0 * 30) - 50, 20, 0xffffff);
                    }

                    // The money total is drawn at the panel foot; it climbs while the tally in run
                    // moves each row's points into money.
                    scoreDisplay.setValueAt(money, 216 + slideX, 205);
                    scoreDisplay.draw(g);
                    if(tallyPhase >= 2)
                    {
                        // Rank icon from totalScore (set by enterResults): above 90 picks image 6,
                        // above 80 image 7, anything else image 8. So 85 shows image 7 and exactly
                        // 90 also shows image 7.
                        int rankIcon;
                        if(totalScore > 90)
                            rankIcon = 6;
                        else
                        if(totalScore > 80)
                            rankIcon = 7;
                        else
                            rankIcon = 8;
                        // The icon is hidden on every fifth frame, which makes it blink.
                        if(frameCounter % 5 != 0)
                            g.drawImage(interfaceImages[rankIcon], 154 + slideX, 220, 33);
                    }
                    break;
                }
                // Phase 1 darkens the whole screen toward opaque as run raises fadeAmount. Phase 2
                // clears to black and types the stage's closing text.
                if(resultPhase == 1)
                {
                    g.setColor(0);
                    drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, fadeAmount);
                    break;
                }
                if(resultPhase == 2)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                    // lineIndex was set to 1 by enterResults, so this types introTexts[1], one
                    // character every fourth frame.
                    drawTypewriter(g, introTexts, 20, GameUtil.screenHeight / 2 - 70, GameUtil.screenWidth - 40, 40, 0xffffff, 4);
                }
            }
            break;

        case 5:
            // Stage-clear screen. dialogImage is loaded by loadScreen(6) just before run switches
            // here, and drawSoftKey 5 labels the key that moves on.
            g.drawImage(background, 0, 0, 0);
            if(dialogImage != null)
                g.drawImage(dialogImage, GameUtil.screenWidth / 2, 70, 3);
            drawSoftKey(g, (byte)5);
            break;

        case 6:
            // Game-over screen over the frozen world. drawWorld skips the hero in state 6, and
            // dialogImage comes from loadScreen(8) in updateBattle.
            drawWorld(g);
            g.drawImage(dialogImage, GameUtil.screenWidth / 2, 124, 3);
            drawSoftKey(g, (byte)4);
            drawSoftKey(g, (byte)2);
            break;

        case 7:
            TitleScreen.paint(g);
            break;

        case 8:
            GameUtil.fillRect(g, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            if(uiImages != null)
            {
                g.drawImage(uiImages[0], 0, 0, 0);
                int rows = GameUtil.screenHeight;
                g.setColor(0xffffff);
                for(int i1 = 0; i1 < rows; i1++)
                    if(((int[])null)[i1] > 150)
                        g.drawLine(((int[])null)[i1], i1, ((int[])null)[i1], i1);

                // selectedIndex is kept in 0..2 by the key handler, so this picks one of three
                // images.
                g.drawImage(uiImages[12 + selectedIndex], 62, 140, 33);
                g.setColor(0);
                g.setColor(0);
                // After a selection change keyPressed sets fadeLevel to 4. Twenty-five black
                // stripes fadeLevel px tall, 4 px apart, then cover a 136-px-wide area, and run
                // lowers fadeLevel every other seqTick so they thin away.
                if(fadeLevel > 0)
                {
                    for(int i4 = 0; i4 < 25; i4++)
                        g.fillRect(0, 15 + (i4 << 2), 136, fadeLevel);

                }
                g.drawImage(uiImages[4 + selectedIndex], 0, 8, 0);
                // shakeX and shakeY are set to 1 by the left and right keys, nudging these two
                // images down 1 px until run clears them on the next third frame.
                g.drawImage(uiImages[7], 46, (213 + shakeX) - 55, 0);
                g.drawImage(uiImages[8], 185, (264 + shakeY) - 55, 0);
                // Items of moveSeq are laid out step px apart. Item i sits at x = -step - 4·step/5
                // + i·step + 41 + offsetX; with step 50, item 2 sits at x 51 while offsetX is 0.
                int step = uiImages[1].getWidth() - 10;
                for(int i5 = 0; i5 < moveSeq.length; i5++)
                {
                    byte seq = moveSeq[i5];
                    g.drawImage(uiImages[seq + 1], -step - (step << 2) / 5 + i5 * step + 5 + offsetX + 36, 185, 0);
                }

                drawSoftKey(g, (byte)0);
                drawSoftKey(g, (byte)1);
            }
            // After a confirm, flashState 2 flashes the screen white on every third frame until
            // run moves on to flashState 3.
            if(flashState == 2 && frameCounter % 3 == 0)
                GameUtil.fillRect(g, 0xffffff, GameUtil.screenWidth, GameUtil.screenHeight);
            break;

        case 9:
            GameUtil.fillRect(g, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.setFont(GameUtil.smallFont);
            // Story intro in five phases that run advances by timers and keyPressed advances by
            // the confirm keys.
            switch(textPhase)
            {
            default:
                break;

            case 0:
                // Phase 0 types the first text chunk at one character per two frames and lays a
                // strip of palette[textIndex] over the row being typed. drawTypewriter resets
                // textIndex to 16 at each wrap and lowers it per character, so each new row starts
                // hidden and fades in.
                drawTypewriter(g, currentText, 20, GameUtil.screenHeight / 2 - 120, GameUtil.screenWidth - 40, 40, 0xffffff, 2);
                drawPattern(g, 0, (GameUtil.screenHeight / 2 - 120) + lineCount * lineHeight - 2, GameUtil.screenWidth, lineHeight + 4, textIndex);
                break;

            case 1:
                drawTypewriter(g, currentText, 20, GameUtil.screenHeight / 2 - 120, GameUtil.screenWidth - 40, 40, 0xffffff, 0);
                // Phase 1 darkens the finished text as run raises textIndex toward 16.
                drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, textIndex);
                break;

            case 2:
                g.drawImage(uiImages[0], 0, 0, 0);
                // Phase 2 shows the backdrop under a shade that run raises from clear to
                // palette[8].
                drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, textIndex);
                break;

            case 3:
                g.drawImage(uiImages[0], 0, 0, 0);
                drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, textIndex);
                // Phase 3 types the second text over the half-dark backdrop.
                drawTypewriter(g, dialogLines, 20, GameUtil.screenHeight / 2 - 20, GameUtil.screenWidth - 40, 40, 0xffffff, 0);
                break;

            case 4:
                g.drawImage(uiImages[0], 0, 0, 0);
                // Phase 4 keeps the half shade under the text, then lays a second rising shade
                // over everything before the menu loads.
                drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, 8);
                drawTypewriter(g, dialogLines, 20, GameUtil.screenHeight / 2 - 20, GameUtil.screenWidth - 40, 40, 0xffffff, 0);
                drawPattern(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight, textIndex);
                break;
            }
            drawSoftKey(g, (byte)7);
            break;

        case 13:
            if(mapView != null)
                mapView.paint(g);
            // menuY holds panel offsets from -260 up to 0; run steps slideStep through it to slide
            // the panel down into place and back up.
            drawPanel(g, 10, 50 + menuY[slideStep], GameUtil.screenWidth - 20, 150, (byte)8);
            g.setFont(GameUtil.smallFont);
            drawSoftKey(g, (byte)2);
            if(menuMode == 0)
            {
                // Rows stop at length - 1, so the fifth score is kept in storage but not listed.
                for(byte row = 0; row < challengeScores.length - 1; row++)
                {
                    int color;
                    // The row insertScore just filled turns red on every fifth frame.
                    if(row == highlight && frameCounter % 5 == 0)
                        color = 0xff0000;
                    else
                        color = 0xffffff;
                    drawColoredText(g, (new StringBuffer(String.valueOf(row + 1))).append("  ").append(challengeNames[row]).toString(), 20, 80 + row * 25 + menuY[slideStep], 20, color);
                    drawColoredText(g, (new StringBuffer()).append(challengeScores[row]).toString(), 200, 80 + row * 25 + menuY[slideStep], 24, color);
                }

                break;
            }
            for(byte row = 0; row < campaignScores.length - 1; row++)
            {
                int color;
                if(row == highlight && frameCounter % 5 == 0)
                    color = 0xff0000;
                else
                    color = 0xffffff;
                drawColoredText(g, (new StringBuffer(String.valueOf(row + 1))).append("  ").append(campaignNames[row]).toString(), 20, 80 + row * 25 + menuY[slideStep], 20, color);
                drawColoredText(g, (new StringBuffer()).append(campaignScores[row]).toString(), 200, 80 + row * 25 + menuY[slideStep], 24, color);
            }

            break;

        case 14:
            TitleScreen.paintExit(g);
            break;
        }
        // paused 0 means the game is suspended, as hideNotify sets it; the box sits on top of
        // whatever screen was showing.
        if(paused == 0)
        {
            String _lines[] = {
                "T\u1ea1m d\u1eebng", "B\u1ea5m ph\u00edm m\u1ec1m ph\u1ea3i \u0111\u1ec3 ti\u1ebfp t\u1ee5c"
            };
            // The box is sized from the longer second line: its width plus 7 px and two font
            // heights plus 6 px, centered on the screen.
            drawPanel(g, GameUtil.screenWidth / 2 - GameUtil.smallFont.stringWidth(_lines[1]) / 2 - 4, (GameUtil.screenHeight / 2 - GameUtil.smallFont.getHeight()) - 4, GameUtil.smallFont.stringWidth(_lines[1]) + 7, (GameUtil.smallFont.getHeight() << 1) + 6, (byte)0);
            g.setColor(0xffffff);
            g.setFont(GameUtil.smallFont);
            g.drawString(_lines[0], GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 - GameUtil.smallFont.getHeight(), 17);
            g.drawString(_lines[1], GameUtil.screenWidth / 2, GameUtil.screenHeight / 2 + 2, 17);
        }
    }

    /**
     * Routes a key press. A suspended game only listens for -7 and an open dialog only for -7 and
     * -6; otherwise the key goes to the branch for screenState.
     */
    protected final void keyPressed(int key)
    {
        // While suspended, only key -7 resumes; every other key is dropped.
        if(paused == 0)
        {
            if(key == -7)
            {
                // hideNotify closed the player, so the last track command is replayed; playTrack
                // returns at once when soundMuted is set.
                if(soundMuted == 0)
                    playTrack(lastPlayerCmd);
                // Resets the hero's action in battle so movement from before the suspension does
                // not carry over.
                if(screenState == 3 && hero != null && inBattle == 0)
                    hero.setAction((byte)0);
                paused = 1;
            }
            return;
        }
        if(dialogMode > 0)
        {
            switch(key)
            {
            default:
                break;

            case -7:
                // Key -7 closes the prompt without acting.
                clearDialog();
                break;

            case -6:
                // Modes 1 and 3 save scores and the snapshot and go to the exit screen 14. Mode 2
                // loads the main menu (load 3) and unloads the battle (5), drops the enemy array
                // and frees the in-game menu art (7).
                if(dialogMode == 1)
                {
                    saveGame();
                    if(player != null)
                        player.close();
                    setScreen((byte)14);
                } else
                if(dialogMode == 2)
                {
                    startLoading((byte)1, (byte)3, (byte)5);
                    clearEnemies();
                    unloadScreen(7);
                } else
                if(dialogMode == 3)
                {
                    saveGame();
                    if(player != null)
                        player.close();
                    setScreen((byte)14);
                }
                clearDialog();
                return;
            }
            return;
        }
        switch(screenState)
        {
        default:
            break;

        case 1:
            // The confirm keys are handled here before the page switch below, so actions that
            // leave the menu read subIndex and mode as they were. In mode 0 at entry 0 nothing
            // starts here; the switch then enters mode 1, and the next confirm starts a run.
            if(key == -5 || key == 103 || key == -6)
            {
                if(menuPanel.subIndex == 0 && menuPanel.mode == 1)
                {
                    if(menuPanel.phase == 0)
                    {
                        // Phase 0 starts a campaign at stage 1 and phase 1 a challenge at stage
                        // 10. transFlag -1 plus stage 1 or 10 makes loadScreen case 40 build a
                        // fresh hero, and unload 3 frees the menu panel.
                        startLoading((byte)3, (byte)5, (byte)3);
                        transFlag = -1;
                        stage = 1;
                        menuMode = -1;
                    } else
                    {
                        startLoading((byte)3, (byte)5, (byte)3);
                        transFlag = -1;
                        stage = 10;
                        menuMode = 0;
                    }
                } else
                if(menuPanel.subIndex == 1)
                {
                    // Continue restarts at the saved stage. transFlag 0 makes loadScreen rebuild
                    // the hero and restore saved bombs, lives and money; with saveSlot 3 the run
                    // resumes at stage 3.
                    if(saveSlot > 0)
                    {
                        stage = saveSlot;
                        transFlag = 0;
                        menuMode = -1;
                        startLoading((byte)3, (byte)5, (byte)3);
                    }
                } else
                if(menuPanel.subIndex == 7)
                    setDialog((byte)3);
                else
                if(menuPanel.subIndex == 6)
                {
                    // Music is paused before handing over to the MIDlet's website call, when a
                    // player exists.
                    if(player == null)
                    {
                        midlet.openWebsite();
                        return;
                    }
                    player.pause();
                    midlet.openWebsite();
                }
            }
            if(menuPanel != null)
            {
                // Page-level navigation for the same key, run after the actions above.
                GameView menu = menuPanel;
                switch(menu.menuIndex)
                {
                default:
                    break;

                case 0:
                    switch(key)
                    {
                    default:
                        break;

                    case -7:
                        // Backing out of the run-type choice restores the main list and its row
                        // pattern.
                        if(menu.mode == 1)
                        {
                            menu.mode = 0;
                            menu.subIndex = 0;
                            menu.active = 1;
                            menu.frame = 0;
                            menu.rowPattern = (new byte[]
                                    {
                                        6, 0, 1, 2, 3, 4, 5, 7
                                    });
                        }
                        break;

                    case -6:
                    case -5:
                    case 103:
                        if(menu.mode == 0)
                        {
                            // Entry 0 opens the run-type choice (mode 1, phase 0). Entries 1, 6
                            // and 7 act in the block above. Any other entry becomes menuIndex,
                            // opening page 2, 3, 4 or 5.
                            if(menu.subIndex == 0)
                            {
                                menu.mode = 1;
                                menu.frame = 0;
                                menu.phase = 0;
                                menu.reset();
                                menu.maskRow = (new byte[]
                                        {
                                            1, 0, 1, 0, 1
                                        });
                            } else
                            if(menu.subIndex != 1 && menu.subIndex != 7 && menu.subIndex != 6)
                            {
                                menu.menuIndex = menu.subIndex;
                                menu.scoreTable = 0;
                                menu.scrollY = 0;
                                menu.reset();
                                menu.scrollX = 0;
                                // This condition holds only when subIndex is 4, so only opening
                                // the help page rewinds it to page 0.
                                if(menu.subIndex != 3 && menu.subIndex == 4)
                                    menu.helpPage = 0;
                            }
                        }
                        break;

                    case -4:
                    case 104:
                        if(menu.mode == 0)
                        {
                            // The eight entries wrap: stepping past 7 returns to 0 and below 0
                            // returns to 7. In mode 1 the same keys toggle phase between 0 and 1.
                            menu.subIndex++;
                            if(menu.subIndex > 7)
                                menu.subIndex = 0;
                        } else
                        {
                            menu.phase++;
                            if(menu.phase > 1)
                                menu.phase = 0;
                        }
                        menu.frame = 0;
                        break;

                    case -3:
                    case 102:
                        if(menu.mode == 0)
                        {
                            menu.subIndex--;
                            if(menu.subIndex < 0)
                                menu.subIndex = 7;
                        } else
                        {
                            menu.phase--;
                            if(menu.phase < 0)
                                menu.phase = 1;
                        }
                        menu.frame = 0;
                        break;
                    }
                    break;

                case 2:
                    switch(key)
                    {
                    default:
                        break;

                    case -7:
                        // scrollY 1 makes run slide the rows out and then return to the main list.
                        menu.scrollY = 1;
                        menu.active = 1;
                        break;

                    case -4:
                    case 104:
                        // Right sets scrollY 6 from table 0 or 8 from table 1. run slides the rows
                        // out and then shows the other table (6 leads to table 1, 8 to table 0),
                        // so right always swaps tables.
                        if(menu.scoreTable == 0)
                            menu.scrollY = 6;
                        else
                            menu.scrollY = 8;
                        break;

                    case -3:
                    case 102:
                        // Left mirrors the right key: 4 from table 1 leads back to table 0, and 2
                        // from table 0 leads to table 1.
                        if(menu.scoreTable == 1)
                            menu.scrollY = 4;
                        else
                            menu.scrollY = 2;
                        break;
                    }
                    break;

                case 3:
                    switch(key)
                    {
                    default:
                        break;

                    case -7:
                        // Leaving the page with volume at 0 mutes and closes the menu's player.
                        if(volume == 0)
                        {
                            soundMuted = 1;
                            if(menu.listener.hasMusic() != 0)
                                menu.listener.player.close();
                        }
                        menu.menuIndex = 0;
                        menu.active = 1;
                        break;

                    case -4:
                    case 104:
                        // Volume steps by 20 and is capped at 100: 80 becomes 100, and 100 becomes
                        // 120 and is clamped back to 100.
                        if((volume += 20) >= 100)
                            volume = 100;
                        // soundMuted must be cleared before playTrack(3), which returns at once
                        // while muted. An already playing track only gets its volume updated.
                        if(soundMuted == 1)
                        {
                            soundMuted = 0;
                            if(menu.listener.hasMusic() == 0)
                                menu.listener.playTrack(3);
                            else
                                menu.listener.player.setVolume(volume);
                        } else
                        if(menu.listener.hasMusic() != 0)
                            menu.listener.player.setVolume(volume);
                        break;

                    case -3:
                    case 102:
                        // Reaching 0 also mutes, so later calls to playTrack do nothing until the
                        // volume is raised again.
                        if((volume -= 20) <= 0)
                        {
                            volume = 0;
                            soundMuted = 1;
                        }
                        if(menu.listener.hasMusic() != 0)
                            menu.listener.player.setVolume(volume);
                        break;
                    }
                    break;

                case 4:
                    switch(key)
                    {
                    default:
                        break;

                    case -7:
                        menu.menuIndex = 0;
                        menu.active = 1;
                        break;

                    case -4:
                    case 104:
                        menu.helpPage++;
                        // helpPage is clamped to the last page instead of wrapping; the left key
                        // below clamps at 0.
                        if(menu.helpPage > menu.helpPages.size() - 1)
                            menu.helpPage = (byte)(menu.helpPages.size() - 1);
                        break;

                    case -3:
                    case 102:
                        menu.helpPage--;
                        if(menu.helpPage < 0)
                            menu.helpPage = 0;
                        break;
                    }
                    break;

                case 5:
                    switch(key)
                    {
                    default:
                        break;

                    case -7:
                        menu.menuIndex = 0;
                        menu.active = 1;
                        break;
                    }
                    break;
                }
                return;
            }
            break;

        case 3:
            // Key -6 opens the in-game menu through the loading screen (load 7, unload nothing),
            // but only after the stage banner has set inBattle to 0.
            if(key == -6)
            {
                if(hero != null && inBattle == 0)
                {
                    hero.setAction((byte)0);
                    startLoading((byte)4, (byte)7, (byte)-1);
                    return;
                }
                break;
            }
            if(hero != null)
            {
                PlayerPlane plane = hero;
                // Input reaches the plane only while its ready flag is 0.
                if(plane.ready == 0)
                {
                    switch(key)
                    {
                    default:
                        break;

                    case -7:
                    case 109:
                        // Bombs need a charge left. If earlier bombs are still in the air, a new
                        // one is added only once the newest bomb's first item has risen above y
                        // 100; with that item at y 150 the press is ignored.
                        if(plane.bombs > 0)
                        {
                            if(plane.groups.size() > 0)
                            {
                                MenuBar last = (MenuBar)plane.groups.elementAt(plane.groups.size() - 1);
                                if(last.items[0].posY < 100)
                                {
                                    plane.groups.addElement(new MenuBar(plane.posX, plane.posY, plane.kind, plane));
                                    plane.bombs--;
                                }
                                break;
                            }
                            plane.groups.addElement(new MenuBar(plane.posX, plane.posY, plane.kind, plane));
                            plane.bombs--;
                        }
                        break;

                    case -5:
                    case 103:
                        // A shield needs the plane to be vulnerable and a charge left. It makes
                        // the plane invulnerable (phase 2, tick 0) and spends one shield.
                        if(plane.vulnerable != 0 && plane.shields > 0)
                        {
                            plane.vulnerable = 0;
                            plane.phase = 2;
                            plane.tick = 0;
                            plane.shields--;
                            plane.animFrame = 0;
                            // When shieldCharge has reached 12 the charge is spent instead and the
                            // used shield is given back.
                            if(plane.shieldCharge == 12)
                            {
                                plane.shieldCharge = 0;
                                plane.shields++;
                            }
                        }
                        break;

                    case -4:
                    case 104:
                        // Each direction key sets one bit of inputBits (8, 4, 2, 1) and
                        // keyReleased clears it again. Two of the keys also pick the tilt sprite
                        // that drawWorld shows.
                        plane.inputBits |= 8;
                        plane.tiltFrame = 1;
                        break;

                    case -3:
                    case 102:
                        plane.inputBits |= 4;
                        plane.tiltFrame = 4;
                        break;

                    case -2:
                    case 98:
                        plane.inputBits |= 2;
                        break;

                    case -1:
                    case 116:
                        plane.inputBits |= 1;
                        break;
                    }
                    // setAction runs after every key that reaches this switch, including keys it
                    // does not handle.
                    plane.setAction(GameUtil.stateOn);
                }
                return;
            }
            break;

        case 4:
            switch(menuState)
            {
            default:
                break;

            case 0:
                switch(key)
                {
                default:
                    break;

                case -5:
                case 103:
                    // Cursor 0 asks to return to the main menu. Cursor 1 resumes the battle by
                    // loading with index -2, which loadScreen ignores; unloading 7 frees the menu
                    // art, and run then restarts stage music for -2. Cursors 2 and 3 open the
                    // volume and help pages.
                    if(menuCursor == 0)
                    {
                        setDialog((byte)2);
                        return;
                    }
                    if(menuCursor == 1)
                    {
                        startLoading((byte)3, (byte)-2, (byte)7);
                        return;
                    }
                    if(menuCursor == 2)
                    {
                        menuState = 1;
                        return;
                    }
                    if(menuCursor == 3)
                        menuState = 2;
                    break;

                case -4:
                case 104:
                    // The four entries wrap around. shakeY or shakeX, animTimer and frameCounter
                    // are reset to start the cursor animation.
                    menuCursor++;
                    if(menuCursor > 3)
                        menuCursor = 0;
                    shakeY = 1;
                    animTimer = 6;
                    frameCounter = 0;
                    return;

                case -3:
                case 102:
                    menuCursor--;
                    if(menuCursor < 0)
                        menuCursor = 3;
                    shakeX = 1;
                    animTimer = 4;
                    frameCounter = 0;
                    return;
                }
                return;

            case 1:
                switch(key)
                {
                default:
                    break;

                case -7:
                    // Same volume rules as the main menu page, but acting on this canvas's own
                    // player.
                    if(volume == 0)
                    {
                        soundMuted = 1;
                        if(hasMusic() != 0)
                            player.close();
                    }
                    menuState = 0;
                    break;

                case -4:
                case 104:
                    if((volume += 20) >= 100)
                        volume = 100;
                    if(soundMuted == 1)
                    {
                        soundMuted = 0;
                        if(hasMusic() == 0)
                            playTrack(3);
                        else
                            player.setVolume(volume);
                    } else
                    if(hasMusic() != 0)
                        player.setVolume(volume);
                    break;

                case -3:
                case 102:
                    if((volume -= 20) <= 0)
                    {
                        volume = 0;
                        soundMuted = 1;
                    }
                    if(hasMusic() != 0)
                        player.setVolume(volume);
                    break;
                }
                return;

            case 2:
                // The help page only closes on key -7.
                if(key == -7)
                    menuState = 0;
                break;
            }
            return;

        case 5:
            if(key == -7)
            {
                // run incremented stage before this screen, so clearing stages 1-4 gives 2-5 here.
                // Those stages save the continue snapshot and load the next stage, unloading 6
                // (the stage-clear art), while the hero object is kept.
                if(stage != 6 && stage <= 10)
                {
                    saveSlot = stage;
                    savedBombs = hero.bombs;
                    savedLives = hero.lives;
                    savedMoney = money;
                    startLoading((byte)3, (byte)5, (byte)6);
                    if(unitSprite != null)
                        unitSprite = null;
                    if(mapView != null)
                        mapView = null;
                    return;
                }
                // Stage 6 means the fifth campaign stage was cleared. The display goes to the
                // MIDlet's form and saveSlot -1 removes the continue option. Higher values, such
                // as 11 after the challenge, also go to the form.
                if(stage == 6)
                {
                    midlet.buildUi();
                    midlet.display.setCurrent(midlet.form);
                    saveSlot = -1;
                    savedBombs = hero.bombs;
                    savedLives = hero.lives;
                    savedMoney = money;
                } else
                {
                    midlet.buildUi();
                    midlet.display.setCurrent(midlet.form);
                }
                // The next new run starts from stage 1 again.
                stage = 1;
                return;
            }
            break;

        case 6:
            if(key == -7)
            {
                // Key -7 gives up: the music is closed and the display goes to the MIDlet's form.
                if(soundMuted == 0)
                    player.close();
                midlet.buildUi();
                midlet.display.setCurrent(midlet.form);
                return;
            }
            if(key == -6)
            {
                // Key -6 continues the same stage with 3 lives. Music resumes because setScreen
                // paused it on entering state 6.
                unloadScreen(6);
                hero.lives = 3;
                hero.reset();
                setScreen((byte)3);
                if(soundMuted == 0)
                {
                    player.start();
                    return;
                }
            }
            break;

        case 7:
            // The title screen owns its own keys.
            TitleScreen.keyPressed(key);
            return;

        case 8:
            // Input here is taken only while flashState is 1 and inputLock is 0.
            if(flashState == 1 && inputLock == 0)
            {
                switch(key)
                {
                default:
                    break;

                case -7:
                    // Key -7 returns to the main menu via the loading screen (load 3, unload 4).
                    startLoading((byte)1, (byte)3, (byte)4);
                    break;

                case -6:
                case -5:
                case 103:
                    flashState = 2;
                    ((PlayerPlane)null).holdFire = 1;
                    frameCounter = 0;
                    return;

                case -4:
                case 104:
                    // The selection cycles through 0..2 in both directions.
                    selectedIndex++;
                    if(selectedIndex > 2)
                        selectedIndex = 0;
                    ((PlayerPlane)null).reset();
                    frameCounter = 0;
                    shakeY = 1;
                    animTimer = 6;
                    fadeLevel = 4;
                    return;

                case -3:
                case 102:
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = 2;
                    ((PlayerPlane)null).reset();
                    frameCounter = 0;
                    shakeX = 1;
                    animTimer = 4;
                    fadeLevel = 4;
                    return;
                }
                return;
            }
            break;

        case 9:
            switch(key)
            {
            default:
                break;

            case -7:
            case -5:
            case 103:
                if(textPhase == 0)
                {
                    // In phase 0 the first press shows the whole current line at once. A press
                    // when it is already complete skips ahead to phase 2.
                    if(charsShown == currentText[lineIndex].length())
                    {
                        textPhase = 2;
                        break;
                    }
                    if(charsShown < currentText[lineIndex].length())
                        charsShown = currentText[lineIndex].length();
                    break;
                }
                // Phases 1-3 advance one step per press, and a press in phase 4 loads the main
                // menu.
                if(textPhase < 4)
                {
                    textPhase++;
                    break;
                }
                startLoading((byte)1, (byte)3, (byte)2);
                break;
            }
            return;

        case 10:
            switch(key)
            {
            default:
                break;

            case -5:
            case 103:
                // A press while text is still typing completes it. Once complete, the press moves
                // to the next chunk of this event, then to the next event, and after the last
                // event finishStage ends the dialogue.
                if(charsShown == currentText[lineIndex].length())
                {
                    if(lineIndex < currentText.length - 1)
                    {
                        lineIndex++;
                        charsShown = 0;
                        break;
                    }
                    eventIndex++;
                    if(eventIndex >= eventCount)
                    {
                        finishStage();
                        break;
                    }
                    // Chunk length is characters per line times lines per panel. With textWidth
                    // 232, charWidth 14 and lineHeight 16 that is (232/14)·(60/20) = 16·3 = 48
                    // characters.
                    currentText = splitText(eventLines[eventIndex], (textWidth / charWidth) * (textHeight / (lineHeight + 4)));
                    lineIndex = 0;
                    charsShown = 0;
                    // visibleLines -1 replays the panel's grow-in for the new event.
                    visibleLines = -1;
                    break;
                }
                if(charsShown < currentText[lineIndex].length())
                    charsShown = currentText[lineIndex].length();
                break;
            }
            return;

        case 13:
            switch(key)
            {
            default:
                break;

            case -7:
                // selected 1 makes run slide the score panel back out and then return to the main
                // menu.
                selected = 1;
                break;
            }
            break;

        case 14:
            switch(key)
            {
            default:
                break;

            case -7:
                // Key -7 quits directly. Key -6 first calls the MIDlet's website hook, then quits.
                midlet.notifyDestroyed();
                break;

            case -6:
                midlet.openWebsite();
                midlet.notifyDestroyed();
                return;
            }
            return;
        }
    }

    /**
     * Clears what keyPressed set for held keys. In battle and the in-game menu each released
     * direction clears its inputBits bit and straightens the tilt sprite.
     */
    protected final void keyReleased(int keyCode)
    {
        switch(screenState)
        {
        default:
            break;

        case 1:
            // The main menu reacts only to presses, not releases.
            if(menuPanel != null)
                return;
            break;

        case 3:
        case 4:
            if(hero != null)
            {
                PlayerPlane plane = hero;
                if(plane.ready == 0)
                {
                    switch(keyCode)
                    {
                    default:
                        break;

                    case -4:
                    case 104:
                        // Each release clears only its own bit, so another direction still held
                        // keeps moving the plane.
                        plane.inputBits &= ~8;
                        plane.tiltFrame = 0;
                        break;

                    case -3:
                    case 102:
                        plane.inputBits &= ~4;
                        plane.tiltFrame = 0;
                        return;

                    case -2:
                    case 98:
                        plane.inputBits &= ~2;
                        plane.tiltFrame = 0;
                        return;

                    case -1:
                    case 116:
                        plane.inputBits &= ~1;
                        plane.tiltFrame = 0;
                        return;
                    }
                }
            }
            break;
        }
    }

    /**
     * Frame loop. Each frame updates the state selected by screenState, unless a dialog is open or
     * the game is suspended, then paints synchronously and sleeps out the rest of frameDelay.
     */
    public final void run()
    {
        try
        {
            do
            {
                long startTime = System.currentTimeMillis();
                // Painting continues while suspended or while a dialog is open, but no state moves
                // and frameCounter stops.
                if(dialogMode <= 0 && paused != 0)
                {
                    // Many timers compare against frameCounter after setting it to 0. Past 1000 it
                    // wraps to 0 and also triggers a garbage collection.
                    frameCounter++;
                    if(frameCounter > 1000)
                    {
                        frameCounter = 0;
                        System.gc();
                    }
                    switch(screenState)
                    {
                    default:
                        break;

                    case 1:
                        if(menuPanel != null)
                        {
                            GameView menu = menuPanel;
                            // menu.frame loops 0..50, and offsetIndex walks toward the end of
                            // offsetTable while active is 0 and back toward 0 otherwise, clamped
                            // at both ends.
                            menu.frame++;
                            if(menu.frame > 50)
                                menu.frame = 0;
                            if(menu.active == 0)
                            {
                                menu.offsetIndex++;
                                if(menu.offsetIndex > menu.offsetTable.length - 1)
                                    menu.offsetIndex = (byte)(menu.offsetTable.length - 1);
                            } else
                            {
                                menu.offsetIndex--;
                                if(menu.offsetIndex < 0)
                                    menu.offsetIndex = 0;
                            }
                            switch(menu.menuIndex)
                            {
                            default:
                                break;

                            case 2:
                                // scrollY drives the score page. At 0 the rows slide in to the
                                // last offset. At 1 they slide out and the page closes. At 2 or 6
                                // they slide out and table 1 follows, and at 4 or 8 table 0
                                // follows, each returning to 0 so the new table slides in.
                                if(menu.scrollY == 0)
                                {
                                    if(menu.scrollX < menu.rowOffsets.length - 1)
                                        menu.scrollX++;
                                    break;
                                }
                                if(menu.scrollY == 1)
                                {
                                    if(menu.scrollX > 0)
                                    {
                                        menu.scrollX--;
                                        break;
                                    }
                                    menu.menuIndex = 0;
                                    break;
                                }
                                if(menu.scrollY == 4)
                                {
                                    if(menu.scrollX > 0)
                                    {
                                        menu.scrollX--;
                                        break;
                                    }
                                    menu.scoreTable = 0;
                                    menu.scrollY = 0;
                                    break;
                                }
                                if(menu.scrollY == 6)
                                {
                                    if(menu.scrollX > 0)
                                    {
                                        menu.scrollX--;
                                        break;
                                    }
                                    menu.scoreTable = 1;
                                    menu.scrollY = 0;
                                    break;
                                }
                                if(menu.scrollY == 2)
                                {
                                    if(menu.scrollX > 0)
                                    {
                                        menu.scrollX--;
                                        break;
                                    }
                                    menu.scoreTable = 1;
                                    menu.scrollY = 0;
                                    break;
                                }
                                if(menu.scrollY == 8)
                                {
                                    if(menu.scrollX > 0)
                                    {
                                        menu.scrollX--;
                                        break;
                                    }
                                    menu.scoreTable = 0;
                                    menu.scrollY = 0;
                                }
                                break;
                            }
                        }
                        break;

                    case 2:
                        // Loading advances 5% per frame, so a full load takes 20 frames, about 0.8
                        // s at 40 ms per frame.
                        progress += 5;
                        // The battle load (index 5) calls loadScreen every frame, and
                        // loadScreen(5) acts only at progress 20, 40, 60 and 80, spreading the
                        // work over four frames. Its unload runs at 10; with unloadIndex -1,
                        // unloadScreen only collects garbage.
                        if(loadIndex == 5)
                        {
                            if(progress == 10)
                                unloadScreen(unloadIndex);
                            loadScreen(loadIndex);
                        } else
                        if(progress == 50)
                        {
                            // Every other load unloads and loads once, halfway through the bar.
                            if(unloadIndex >= 0)
                                unloadScreen(unloadIndex);
                            loadScreen(loadIndex);
                        }
                        // At 100 the music is chosen by what was loaded: 2 plays track 0, 3 or 7
                        // track 3, 4 track 1, and 5 or -2 track 2. All are skipped while muted.
                        if(progress >= 100)
                        {
                            progress = 100;
                            byte target = nextScreen;
                            if(loadIndex == 2)
                            {
                                if(soundMuted == 0)
                                    playTrack(0);
                            } else
                            if(loadIndex != 3 && loadIndex != 7)
                            {
                                if(loadIndex == 4)
                                {
                                    if(soundMuted == 0)
                                        playTrack(1);
                                } else
                                if((loadIndex == 5 || loadIndex == -2) && soundMuted == 0)
                                    playTrack(2);
                            } else
                            if(soundMuted == 0)
                                playTrack(3);
                            // Both indices are cleared before setScreen so the next startLoading
                            // starts clean.
                            loadIndex = -1;
                            unloadIndex = -1;
                            setScreen(target);
                        }
                        break;

                    case 3:
                        // States 3 and 6 share the battle update; updateBattle itself stops the
                        // hero and wave logic while the screen is 6.
                        updateBattle();
                        break;

                    case 6:
                        updateBattle();
                        break;

                    case 8:
                        // flashState 2 lasts until frameCounter reaches the next multiple of 10,
                        // then becomes 3.
                        if(flashState == 2)
                        {
                            if(frameCounter % 10 == 0)
                                flashState = 3;
                            break;
                        }
                        if(flashState == 3)
                        {
                            if(((Actor)null).posY < 30)
                                startLoading((byte)3, (byte)5, (byte)4);
                            break;
                        }
                        // Cursor shakes last until the next frame divisible by 3.
                        if(frameCounter % 3 == 0)
                        {
                            if(shakeX > 0)
                                shakeX = 0;
                            if(shakeY > 0)
                                shakeY = 0;
                        }
                        // animTimer above 0 plays the strip animation: seqTick counts frames, and
                        // at the end the strip resets and moveSeq is rebuilt for the new
                        // selection.
                        if(animTimer > 0)
                        {
                            seqTick++;
                            if(seqTick > ((Object[])null).length - 1)
                            {
                                offsetX = 0;
                                seqTick = 0;
                                animTimer = 0;
                                // Each sequence is a rotation whose middle item (index 2) equals
                                // selectedIndex: selection 0 gives {1, 2, 0, 1, 2}, selection 2
                                // gives {0, 1, 2, 0, 1}, and selection 1 gives {2, 0, 1, 2, 0}.
                                if(selectedIndex == 0)
                                {
                                    moveSeq = (new byte[]
                                            {
                                                1, 2, 0, 1, 2
                                            });
                                    break;
                                }
                                if(selectedIndex == 2)
                                {
                                    moveSeq = (new byte[]
                                            {
                                                0, 1, 2, 0, 1
                                            });
                                    break;
                                }
                                moveSeq = (new byte[]
                                        {
                                            2, 0, 1, 2, 0
                                        });
                                break;
                            }
                            // The stripes drawn in paint lose 1 px every other seqTick, so
                            // fadeLevel 4 clears in 8 ticks.
                            if(seqTick % 2 == 0 && fadeLevel > 0)
                                fadeLevel--;
                            if(animTimer == 4)
                            {
                                offsetX = ((int[])null)[seqTick];
                                break;
                            }
                            offsetX = -((int[])null)[seqTick];
                        }
                        break;

                    case 9:
                        switch(textPhase)
                        {
                        default:
                            break;

                        case 0:
                            // Once the whole chunk is typed, the screen holds for 40 frames (1.6
                            // s) before fading.
                            if(charsShown == currentText[lineIndex].length())
                            {
                                timer++;
                                if(timer >= 40)
                                {
                                    textPhase = 1;
                                    timer = 0;
                                    textIndex = 0;
                                }
                            }
                            break;

                        case 1:
                            // textIndex rises every third frame.
                            if(frameCounter % 3 == 0)
                                textIndex++;
                            // textIndex is reset in the same frame it reaches 17, before repaint,
                            // so paint never reads palette[17].
                            if(textIndex >= palette.length)
                            {
                                textIndex = 0;
                                textPhase = 2;
                                charsShown = 0;
                                lineIndex = 0;
                                timer = 0;
                            }
                            break;

                        case 2:
                            // Phase 2 waits 40 frames, then raises the shade until it reaches 9,
                            // where it is held at 8 (0x88000000) for the rest of the intro.
                            timer++;
                            if(timer >= 40)
                            {
                                if(frameCounter % 3 == 0)
                                    textIndex++;
                                if(textIndex >= 9)
                                {
                                    textIndex = 8;
                                    textPhase = 3;
                                    charsShown = 0;
                                    lineIndex = 0;
                                    timer = 0;
                                }
                            }
                            break;

                        case 3:
                            // The second text holds 40 frames after its first line is complete.
                            if(charsShown == dialogLines[lineIndex].length())
                            {
                                timer++;
                                if(timer >= 40)
                                {
                                    textPhase = 4;
                                    timer = 0;
                                    textIndex = 0;
                                }
                            }
                            break;

                        case 4:
                            // The final shade darkens to opaque, then the main menu loads and
                            // unload 2 frees the intro art and closes its music.
                            if(frameCounter % 3 == 0)
                                textIndex++;
                            if(textIndex >= palette.length)
                            {
                                textIndex = 0;
                                textPhase = 2;
                                charsShown = 0;
                                lineIndex = 0;
                                timer = 0;
                                startLoading((byte)1, (byte)3, (byte)2);
                            }
                            break;
                        }
                        break;

                    case 10:
                        // Grows the dialogue panel one step per frame up to 2, where paint starts
                        // drawing text.
                        if(visibleLines < 2)
                            visibleLines++;
                        break;

                    case 11:
                        // Stage banner sequence. The line grows 10 px per frame to 100, the name
                        // rises into view, holds 50 frames, drops back, and the line shrinks,
                        // after which battle begins.
                        switch(fadeStage)
                        {
                        default:
                            break;

                        case 0:
                            barWidth += 10;
                            if(barWidth > 100)
                            {
                                barWidth = 100;
                                fadeStage = 1;
                                frameCounter = 0;
                            }
                            break;

                        case 1:
                            // The name moves 4 px per frame until it is more than one line height
                            // above its start.
                            textOffset -= 4;
                            if(textOffset < -(lineHeight + 1))
                            {
                                fadeStage = 2;
                                frameCounter = 0;
                            }
                            break;

                        case 2:
                            if(frameCounter > 50)
                                fadeStage = 3;
                            break;

                        case 3:
                            textOffset += 4;
                            if(textOffset > 0)
                            {
                                textOffset = 0;
                                fadeStage = 4;
                                frameCounter = 0;
                            }
                            break;

                        case 4:
                            // When the line is gone the banner resets, inBattle 0 lets enemies
                            // run, the hero is released to act and fire, and the battle screen
                            // resumes.
                            barWidth -= 10;
                            if(barWidth <= 0)
                            {
                                barWidth = 0;
                                fadeStage = 5;
                                fadeStage = 0;
                                barWidth = 0;
                                inBattle = 0;
                                hero.setAction((byte)0);
                                hero.holdFire = 0;
                                textOffset = 0;
                                setScreen((byte)3);
                            }
                            break;
                        }
                        // The map and hero keep moving behind the banner.
                        if(mapView != null)
                            mapView.update();
                        if(hero != null)
                            hero.update();
                        break;

                    case 12:
                        if(resultPhase == 0)
                        {
                            // The map speeds up by 1 per frame to 10 while the results show.
                            if(mapSpeed < 10)
                            {
                                mapSpeed++;
                                mapView.speed = mapSpeed;
                            }
                            if(tallyPhase == 0)
                            {
                                // tallyPhase 0 slides the panel in, one scrollOffsets step per
                                // frame.
                                if(slideStep < scrollOffsets.length - 1)
                                    slideStep++;
                                else
                                    tallyPhase = 1;
                            } else
                            if(tallyPhase == 1)
                            {
                                // Each frame the current count drops by 10 while above 20, then by
                                // 1. A count of 35 takes 35 → 25 → 15, then 15 single steps: 17
                                // frames.
                                if(killCounts[tallyIndex] > 0)
                                {
                                    if(killCounts[tallyIndex] > 20)
                                        killCounts[tallyIndex] -= 10;
                                    else
                                        killCounts[tallyIndex]--;
                                } else
                                if(tallyIndex < killCounts.length - 1)
                                {
                                    // When a row that is not the last reaches zero, its
                                    // precomputed points go into money and the tally moves to the
                                    // next row.
                                    money += pointsTotal[tallyIndex];
                                    tallyIndex++;
                                } else
                                {
                                    tallyPhase = 2;
                                    frameCounter = 0;
                                }
                            } else
                            if(tallyPhase == 2)
                            {
                                // The rank icon shows for 50 frames, then tallyPhase 3 slides the
                                // panel back out.
                                if(frameCounter > 50)
                                    tallyPhase = 3;
                            } else
                            if(tallyPhase == 3)
                                if(slideStep > 0)
                                    slideStep--;
                                else
                                    resultPhase = 1;
                        } else
                        if(resultPhase == 1)
                        {
                            // Once the panel is gone the screen darkens one palette step per frame
                            // to opaque.
                            fadeAmount++;
                            if(fadeAmount > palette.length - 1)
                            {
                                fadeAmount = palette.length - 1;
                                resultPhase = 2;
                            }
                        } else
                        if(resultPhase == 2 && charsShown == introTexts[1].length())
                        {
                            // After the closing text is fully typed, 40 frames pass before
                            // leaving.
                            timer++;
                            if(timer >= 40)
                            {
                                // The stage-clear art loads directly, without the loading screen,
                                // and the music is paused while the stage-clear screen shows.
                                loadScreen(6);
                                if(soundMuted == 0)
                                    player.pause();
                                pointsTotal = null;
                                tallyIndex = 0;
                                slideStep = 0;
                                resultDigits = null;
                                // stage is incremented here, so the stage-clear key handler sees
                                // the number of the next stage.
                                stage++;
                                setScreen((byte)5);
                            }
                        }
                        if(mapView != null)
                            mapView.update();
                        if(hero != null)
                            hero.update();
                        break;

                    case 13:
                        if(mapView != null)
                            mapView.update();
                        // selected 0 slides the score panel in to the last menuY offset; selected
                        // 1 slides it back out.
                        if(selected == 0)
                        {
                            if(slideStep < menuY.length - 1)
                                slideStep++;
                            break;
                        }
                        if(slideStep > 0)
                        {
                            slideStep--;
                            break;
                        }
                        // After sliding out, the run ends: stage resets to 1, the main menu loads
                        // and unload 6 frees the stage-clear art, and the enemy array is dropped.
                        stage = 1;
                        startLoading((byte)1, (byte)3, (byte)5);
                        unloadScreen(6);
                        clearEnemies();
                        break;
                    }
                }
                // serviceRepaints waits for paint to finish, so the measured time covers both
                // update and drawing.
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - startTime;
                // The frame sleeps only for the remainder: if update and paint took 15 ms, the
                // thread sleeps 25 ms, and if they took 50 ms it does not sleep.
                if(elapsed < frameDelay)
                    Thread.sleep(frameDelay - elapsed);
            } while(true);
        }
        catch(Exception exception)
        {
            // Any exception ends the loop, and with it all updates and repaints.
            exception.printStackTrace();
        }
    }

    /**
     * Moves every enemy shot in effects and resolves it. Type 17 shots hand their position to unit
     * 40. Other shots on screen are absorbed by the hero's bombs, shots touching the hero damage
     * it, and shots off screen are removed.
     */
    private void updateEnemies()
    {
        for(int i = 0; i < effects.size(); i++)
        {
            Bullet bullet = (Bullet)effects.elementAt(i);
            bullet.update();
            // A type 17 shot that has become inactive places unit 40's anchor at the shot, clears
            // that unit's ready flag and is removed, and the method then returns.
            if(bullet.type == 17)
            {
                if(bullet.active == 0)
                {
                    units[40].ready = 0;
                    BossSprite boss = units[40];
                    int _pos[] = new int[2];
                    _pos[0] = bullet.posX;
                    _pos[1] = bullet.posY;
                    boss.anchor = _pos;
                    bullet.active = 1;
                    if(effects.size() > 0 && i < effects.size())
                    {
                        effects.removeElementAt(i);
                        return;
                    }
                }
            } else
            {
                // A shot counts as on screen within 20 px beyond each edge; type 12 shots skip the
                // right-edge test. With a 240-px screen, x up to 260 stays.
                if((bullet.type == 12 || bullet.posX <= GameUtil.screenWidth + 20) && bullet.posX >= -20 && bullet.posY <= GameUtil.screenHeight + 20 && bullet.posY >= -20 && !bullet.intersects(hero))
                {
                    // A shot still in flight is removed if any item of any bomb the hero has
                    // dropped overlaps it.
                    for(int j = 0; j < hero.groups.size(); j++)
                    {
                        MenuBar bomb = (MenuBar)hero.groups.elementAt(j);
                        for(int k = 0; k < bomb.items.length; k++)
                            if(bullet.intersects(bomb.items[k]) && effects.size() > 0 && i < effects.size())
                            {
                                effects.removeElementAt(i);
                                break;
                            }

                    }

                    continue;
                }
                // Reaching here means the shot is either touching the hero or outside the margins.
                if(bullet.intersects(hero))
                {
                    // Damage applies only while the hero is vulnerable. A hit that takes health to
                    // 0 or below costs a life and power; the hero respawns while lives stay at 0
                    // or above, and updateBattle ends the game once lives fall below 0.
                    if(hero.vulnerable != 0)
                    {
                        hero.health -= bullet.health;
                        hero.explode();
                        if(hero.health <= 0)
                        {
                            hero.lives--;
                            hero.dropPower();
                            if(hero.lives >= 0)
                                hero.reset();
                        }
                    }
                    // Only one hit on the hero is resolved per frame, since the method returns
                    // after removing the shot.
                    if(effects.size() > 0 && i < effects.size())
                    {
                        effects.removeElementAt(i);
                        return;
                    }
                } else
                if(effects.size() > 0)
                    effects.removeElementAt(i);
            }
        }

    }

    /**
     * Queues a screen change behind the loading bar. run loads _load and unloads _unload at set
     * progress points, then shows _screen. A negative index skips that side.
     */
    public final void startLoading(byte _screen, byte _load, byte _unload)
    {
        nextScreen = _screen;
        loadIndex = _load;
        unloadIndex = _unload;
        progress = 0;
        setScreen((byte)2);
    }

    /**
     * Loads the assets and resets the state for one screen. Case 5, the battle, is split by
     * progress so run can spread it over several frames. Each call ends with a garbage collection.
     */
    private void loadScreen(int screenIndex)
    {
        switch(screenIndex)
        {
        default:
            break;

        // Story intro assets: the backdrop, the key hint image and the two texts.
        case 2:
            uiImages = new Image[2];
            uiImages[0] = GameUtil.loadNamedImage("top");
            uiImages[1] = imageLoader.loadFrame("/other.c", 16, 1);
            dialogLines = loadTextLines("/txt/a0.xtx");
            charsShown = 0;
            timer = 0;
            // charsPerLine tells drawTypewriter when a row wraps, so it can start the next fade
            // strip.
            charsPerLine = (GameUtil.screenWidth - 40) / charWidth;
            textIndex = palette.length - 1;
            // The first text becomes chunks of (screenWidth - 40)/charWidth characters times
            // 300/lineHeight lines. At width 240, charWidth 14 and lineHeight 16 that is 14 · 18 =
            // 252 characters.
            currentText = splitText(dialogLines[0], ((GameUtil.screenWidth - 40) / charWidth) * (300 / lineHeight));
            // dialogLines is then replaced by the second text, which phases 3 and 4 type.
            dialogLines = loadTextLines("/txt/a1.xtx");
            break;

        case 3:
            // The menu panel is built once and later only has its art reloaded.
            if(menuPanel == null)
                menuPanel = new GameView(imageLoader, this);
            else
                menuPanel.loadResources();
            break;

        case 5:
            switch(progress)
            {
            default:
                break;

            // Progress 20 resets the stage. The caption plays from opaque black, inBattle 1 keeps
            // enemies frozen until the banner ends, hero art and clouds load if missing, a fresh
            // effects list starts, and the results tables are reset.
            case 20:
                introDone = 0;
                fadeAmount = palette.length - 1;
                timer = 0;
                charsShown = 0;
                lineIndex = 0;
                tempArray = null;
                cloudImages = null;
                inBattle = 1;
                if(mainImages == null)
                {
                    mainImages = new Image[2];
                    imageLoader.loadImages(mainImages, "/pmain.c", 0, mainImages.length);
                }
                if(cloudImages == null)
                {
                    cloudImages = new Image[2];
                    imageLoader.loadImages(cloudImages, "/yun.c", 0, cloudImages.length);
                }
                extraPlanes = null;
                effects = new Vector();
                mapStyle = 20;
                tallyPhase = 0;
                mapSpeed = 3;
                // Points per unit for each killCounts row; enterResults multiplies them row by
                // row, so rows 1 and 2 (lives and bombs) are worth 100 and 300 each.
                multipliers = (new int[]
                        {
                            50, 100, 300, 50, 80, 100
                        });
                // Panel x offsets for the results slide, stepped from 300 down to 0.
                scrollOffsets = (new int[]
                        {
                            300, 250, 200, 170, 140, 120, 100, 80, 60, 40,
                            30, 10, 0
                        });
                killCounts = new int[6];
                break;

            case 40:
                // Progress 40 builds the hero and the HUD art. It is skipped when continuing a
                // campaign to stage 2-5 in the same run (transFlag not 0), which keeps the
                // existing hero and lets money carry over.
                if(stage != 1 && transFlag != 0 && stage != 10)
                    break;
                bhImages = new Image[5];
                imageLoader.loadImages(bhImages, "/bhImg.c", 0, bhImages.length);
                showImages = new Image[14];
                imageLoader.loadImages(showImages, "/show.c", 0, showImages.length);
                Creature creature = new Creature((byte)0);
                Image showFrames[] = new Image[5];
                imageLoader.loadImages(showFrames, "/show.c", 9, showFrames.length);
                // The hero starts 15 px left of center, using the plane chosen by selectedIndex
                // and the size of the first main sprite.
                hero = new PlayerPlane(GameUtil.screenWidth / 2 - 15, selectedIndex, creature, mainImages[0].getWidth(), mainImages[0].getHeight(), units);
                portraitImages = new Image[1];
                portraitImages[0] = imageLoader.loadImage("/pmain.c", selectedIndex);
                // Shot images are static and loaded only when they are missing.
                if(IMAGES == null)
                {
                    IMAGES = new Image[15];
                    imageLoader.loadImages(IMAGES, "/bullet.c", 0, IMAGES.length);
                }
                propImages = new Image[3];
                imageLoader.loadImages(propImages, "/prop.c", 0, propImages.length);
                // Slots 0-8 come from the interface sheet and 9-12 from single frames of the other
                // sheet; drawSoftKey uses 9-12 for key labels.
                interfaceImages = new Image[13];
                imageLoader.loadImages(interfaceImages, "/Interface.c", 0, 9);
                interfaceImages[9] = imageLoader.loadFrame("/other.c", 2, 1);
                interfaceImages[10] = imageLoader.loadFrame("/other.c", 5, 1);
                interfaceImages[11] = imageLoader.loadFrame("/other.c", 6, 1);
                interfaceImages[12] = imageLoader.loadFrame("/other.c", 7, 1);
                Image digitImages[] = new Image[20];
                imageLoader.loadImages(digitImages, "/shuzi.c", 0, digitImages.length);
                // Twenty digit images; drawWorld uses digits[10 + bombs] for the bomb count, so
                // bombs must stay within 0..9.
                scoreDisplay = new NumberDisplay(digitImages);
                // Money is zeroed only when this block runs, so it carries across stages of one
                // campaign run.
                money = 0;
                break;

            case 60:
                // Progress 60 sets each stage's caption pair, map, enemy roster and wave script.
                // introTexts[0] is typed during the intro and introTexts[1] after the results.
                switch(stage)
                {
                default:
                    break;

                case 1:
                    mapId = 0;
                    pendingMap = -1;
                    introTexts = (new String[] {
                        "Ng\u00e0y 9-10-1950",
                        "Tr\u1eadn chi\u1ebfn \u0111\u1ea7u ti\u00ean, qu\u00e2n \u0111\u1ed9i th\u1eafng tr\u1eadn \u0111\u1ea7u ti\u00ean, cu\u1ed9c chi\u1ebfn tranh Tri\u1ec1u Ti\u00ean b\u01b0\u1edbc \u0111\u1ea7u c\u00f3 s\u1ef1 \u1ed5n \u0111\u1ecbnh. | | | \u0110\u00e3 x\u00f3a s\u1ed5 1,5 tri\u1ec7u ng\u01b0\u1eddi"
                    });
                    mapView = new MapView(GameUtil.loadNamedImage("map1"), cloudImages, mapStyle);
                    loadEnemyImages();
                    // Each entry is a wave id for checkWaveComplete and spawnWave, and -1 ends the
                    // script. updateBattle stops checking waves once the current entry is
                    // negative.
                    waveScript = (new int[] {
                        4, 5, 2, 1, 2, 0, 6, 5, 4, 5,
                        2, 1, 2, 0, 6, 1, 2, 3, 0, 1,
                        4, 3, 2, 7, 1, 2, 1, 2, 4, 3,
                        4, 5, 2, 0, 6, 0, 2, 3, 4, 2,
                        8, -1
                    });
                    break;

                case 2:
                    introTexts = (new String[] {
                        "Ng\u00e0y 6-11-1950",
                        "Tr\u1eadn chi\u1ebfn th\u1ee9 hai c\u1ee7a \"United Nations\" t\u1eeb s\u00f4ng \u00c1p L\u1ee5c \u0111\u1ec3 ch\u1ed1ng l\u1ea1i c\u00e1c \u0111\u01b0\u1eddng ranh gi\u1edbi qu\u00e2n s\u1ef1, ch\u1ec9 c\u1ea7n \u0111\u1ea3o ng\u01b0\u1ee3c chi\u1ebfn tranh Tri\u1ec1u Ti\u00ean. | | | \u0110\u00e3 x\u00f3a s\u1ed5 3,6 tri\u1ec7u ng\u01b0\u1eddi"
                    });
                    mapId = 1;
                    pendingMap = -1;
                    mapView = new MapView(GameUtil.loadNamedImage("map2"), cloudImages, mapStyle);
                    loadEnemyImages();
                    waveScript = (new int[] {
                        2, 0, 14, 10, 11, 13, 1, 2, 4, 10,
                        5, 12, 3, 0, 1, 4, 13, 2, 1, 2,
                        1, 10, 2, 4, 3, 4, 5, 10, 2, 0,
                        11, 0, 2, 14, 4, 1, 13, 0, 2, 10,
                        1, 12, 5, 4, 5, 1, 9, -1
                    });
                    // Later stages reuse the hero kept from the previous stage, so it is put back
                    // at its start position.
                    hero.resetPosition();
                    break;

                case 3:
                    mapId = 2;
                    pendingMap = -1;
                    introTexts = (new String[] {
                        "Ng\u00e0y 31-12-1950",
                        "Chi\u1ebfn d\u1ecbch th\u1ee9 ba, c\u00e1c chi\u1ebfn s\u0129 v\u00e0 Qu\u00e2n \u0111\u1ed9i nh\u00e2n d\u00e2n Tri\u1ec1u Ti\u00ean l\u00e0 ng\u01b0\u1eddi \u0111\u1ea7u ti\u00ean chi\u1ebfn \u0111\u1ea5u d\u01b0\u1edbi quy\u1ec1n ch\u1ec9 huy th\u1ed1ng nh\u1ea5t, vi\u1ec7c chu\u1ea9n b\u1ecb ph\u00f2ng th\u1ee7 \u0111\u1ea7u ti\u00ean cho chi\u1ebfn d\u1ecbch t\u1ea5n c\u00f4ng t\u1eeb k\u1ebb th\u00f9 l\u00e0 mau ch\u00f3ng. | | | \u0110\u00e3 x\u00f3a s\u1ed5 1,9 tri\u1ec7u ng\u01b0\u1eddi"
                    });
                    mapView = new MapView(GameUtil.loadNamedImage("map3"), cloudImages, mapStyle);
                    loadEnemyImages();
                    waveScript = (new int[] {
                        2, 0, 14, 10, 11, 13, 1, 2, 0, 4,
                        1, 10, 5, 6, 1, 17, 10, 5, 13, 12,
                        1, 0, 2, 3, 11, 0, 1, 0, 13, 1,
                        2, 1, 10, 2, 0, 3, 1, 5, 10, 2,
                        0, 11, 0, 2, 14, 1, 1, 13, 0, 2,
                        10, 1, 12, 5, 13, 5, 1, 15, -1
                    });
                    hero.resetPosition();
                    break;

                case 4:
                    mapId = 3;
                    pendingMap = -1;
                    mapView = new MapView(GameUtil.loadNamedImage("map4"), cloudImages, mapStyle);
                    introTexts = (new String[] {
                        "Ng\u00e0y 14-10-1952",
                        "Ph\u1ea7n l\u1edbn chi\u1ebfn h\u00e0o \u0111\u00f3ng vai tr\u00f2 l\u1edbn trong m\u1ed9t tr\u1eadn chi\u1ebfn, n\u00f3 \u0111\u00e1nh d\u1ea5u c\u00e1c chi\u1ebfn s\u0129 tr\u00ean kh\u1eafp c\u00e1c m\u1eb7t tr\u1eadn c\u1ee7a chi\u1ebfn tr\u01b0\u1eddng \u0111\u1ec3 n\u1eafm b\u1eaft \u0111\u1ea7y \u0111\u1ee7 c\u00e1c s\u00e1ng ki\u1ebfn. \"United Nations\" v\u00ec kh\u00f4ng c\u00f3 cu\u1ed9c t\u1ea5n c\u00f4ng quy m\u00f4 l\u1edbn \u0111\u01b0a ra. | | | \u0110\u00e3 x\u00f3a s\u1ed5 2,5 tri\u1ec7u ng\u01b0\u1eddi"
                    });
                    loadEnemyImages();
                    waveScript = (new int[] {
                        2, 0, 14, 10, 11, 13, 1, 2, 0, 4,
                        1, 10, 5, 6, 1, 17, 10, 5, 13, 12,
                        1, 0, 2, 11, 3, 0, 1, 0, 13, 1,
                        2, 1, 10, 2, 0, 3, 1, 5, 10, 2,
                        0, 11, 0, 2, 14, 1, 1, 13, 0, 2,
                        10, 1, 12, 5, 13, 0, 4, 5, 1, 17,
                        0, 1, 16, -1
                    });
                    hero.resetPosition();
                    break;

                case 5:
                    mapId = 4;
                    pendingMap = -1;
                    mapView = new MapView(GameUtil.loadNamedImage("map2"), cloudImages, mapStyle);
                    introTexts = (new String[] {
                        "Th\u00e1ng 6-1953",
                        "Chi\u1ebfn tranh T\u1ea5n Th\u00e0nh Tri\u1ec1u Ti\u00ean l\u00e0 tr\u1eadn chi\u1ebfn cu\u1ed1i c\u00f9ng, chi\u1ebfn th\u1eafng trong cu\u1ed9c chi\u1ebfn \u0111\u1ec3 \u0111\u1ea3m b\u1ea3o s\u1ef1 \u1ed5n \u0111\u1ecbnh c\u1ee7a t\u00ecnh h\u00ecnh c\u1ee7a H\u00e0n Qu\u1ed1c sau khi hi\u1ec7p \u01b0\u1edbc \u0111\u00ecnh chi\u1ebfn. | | | \u0110\u00e3 x\u00f3a s\u1ed5 5,3 tri\u1ec7u ng\u01b0\u1eddi"
                    });
                    loadEnemyImages();
                    waveScript = (new int[] {
                        13, 2, 0, 14, 10, 11, 13, 1, 2, 0,
                        4, 1, 10, 5, 6, 1, 17, 10, 5, 13,
                        12, 1, 0, 2, 5, 11, 3, 0, 1, 0,
                        13, 1, 2, 1, 10, 2, 0, 3, 1, 5,
                        10, 2, 0, 12, 0, 2, 14, 1, 1, 13,
                        0, 2, 10, 1, 11, 5, 13, 0, 4, 5,
                        1, 17, 0, 1, 18, -1
                    });
                    hero.resetPosition();
                    break;

                case 10:
                    mapId = 6;
                    pendingMap = -1;
                    // The challenge picks its backdrop by number: the name is "map" followed by
                    // GameUtil.randomInt(1, 4).
                    mapView = new MapView(GameUtil.loadNamedImage((new StringBuffer("map")).append(GameUtil.randomInt(1, 4)).toString()), cloudImages, mapStyle);
                    introTexts = (new String[] {
                        "Tr\u1eadn Th\u1eed Th\u00e1ch", "Th\u1eed Th\u00e1ch Chi\u1ebfn Th\u1eafng"
                    });
                    loadEnemyImages();
                    waveScript = (new int[] {
                        13, 2, 0, 14, 10, 11, 13, 1, 2, 0,
                        4, 1, 10, 5, 1, 17, 10, 5, 13, 12,
                        1, 0, 2, 5, 11, 3, 0, 1, 0, 13,
                        1, 2, 1, 10, 2, 0, 3, 1, 5, 10,
                        2, 0, 12, 0, 2, 14, 1, 1, 13, 0,
                        2, 10, 1, 11, 5, 13, 0, 4, 5, 1,
                        17, 0, 1, 13, 2, 0, 14, 10, 11, 13,
                        1, 2, 0, 4, 1, 10, 5, 1, 17, 10,
                        5, 13, 12, 1, 0, 2, 5, 11, 3, 0,
                        1, 0, 13, 1, 2, 1, 10, 2, 0, 3,
                        1, 5, 10, 2, 0, 12, 0, 2, 14, 1,
                        1, 13, 0, 2, 10, 1, 11, 5, 13, 0,
                        4, 5, 1, 17, 0, 1, 18, -1
                    });
                    hero.resetPosition();
                    break;
                }
                break;

            case 80:
                // Progress 80 links the hero to this stage's units, makes it invulnerable and
                // holds its fire until the opening sequence releases it.
                hero.enemies = units;
                hero.vulnerable = 0;
                hero.holdFire = 1;
                // Start points for the boss units: entries 0-2 for successive type 9 appearances
                // via bossSpawnIndex, entry 0's y for unit 39, and entry 3 for the stage 1 boss.
                spawnPositions = (new int[][] {
                    {
                        123, -62
                    }, {
                        40, -62
                    }, {
                        40, -62
                    }, {
                        64, -65
                    }
                });
                // Only the continue path restores the saved snapshot; a new game keeps the fresh
                // hero's values.
                if(transFlag == 0)
                {
                    hero.bombs = savedBombs;
                    hero.lives = savedLives;
                    money = savedMoney;
                }
                // The script starts at its first wave. waveSpawned 0 makes the first
                // checkWaveComplete call spawn the wave and revive its units.
                bossSpawnIndex = 0;
                waveIndex = 0;
                currentWave = waveScript[waveIndex];
                spawnWave();
                waveSpawned = 0;
                break;
            }
            break;

        case 6:
            // Stage-clear art: dialog frame 0 and the menu background.
            dialogImage = imageLoader.loadFrame("/other.c", 0, 1);
            background = GameUtil.loadNamedImage("menu");
            break;

        case 7:
            // In-game menu art. The panel's four caption slots are refilled from the wz sheet, and
            // menu state and animation counters are reset.
            background = GameUtil.loadNamedImage("menu");
            menuIcons = new Image[6];
            menuIcons[0] = GameUtil.loadNamedImage("title");
            menuIcons[1] = imageLoader.loadFrame("/other.c", 10, 1);
            menuIcons[2] = imageLoader.loadFrame("/other.c", 8, 1);
            menuIcons[3] = imageLoader.loadFrame("/other.c", 3, 1);
            menuIcons[4] = imageLoader.loadFrame("/other.c", 8, 1);
            // Only slots 0-3 are filled; paint reads slots 0-3 by menuCursor and 2-3 for the sub
            // pages.
            menuPanel.wzImages = new Image[8];
            menuPanel.wzImages[0] = imageLoader.loadFrame("/wz.c", 11, 1);
            menuPanel.wzImages[1] = imageLoader.loadFrame("/wz.c", 10, 1);
            menuPanel.wzImages[2] = imageLoader.loadFrame("/wz.c", 3, 1);
            menuPanel.wzImages[3] = imageLoader.loadFrame("/wz.c", 4, 1);
            // Help text is cut into pages of 16 lines.
            helpPages = buildPages(GameUtil.readEntries("/txt/help.txt", 0), 16);
            menuState = 0;
            menuCursor = 0;
            frameCounter = 0;
            seqTick = 0;
            offsetX = 0;
            // animTimer -1 keeps the strip animation idle until a key sets it.
            animTimer = -1;
            break;

        case 8:
            dialogImage = imageLoader.loadFrame("/other.c", 1, 1);
            break;
        }
        // Collects after every load so the images just dropped are freed before more are created.
        System.gc();
    }

    /**
     * Groups lines into arrays of pageSize, starting a new array whenever one fills or input ends.
     * Twenty lines with pageSize 16 give two pages, the second holding 4 lines and 12 nulls; empty
     * input gives an empty Vector.
     */
    private static Vector buildPages(String rawLines[], int pageSize)
    {
        Vector pages = new Vector();
        int count = 0;
        String page[] = new String[pageSize];
        for(int i = 0; i < rawLines.length; i++)
        {
            page[count] = rawLines[i];
            count++;
            if(i == rawLines.length - 1 || count == pageSize)
            {
                pages.addElement(page);
                count = 0;
                page = new String[pageSize];
            }
        }

        return pages;
    }

    /**
     * Drops the references one screen holds so the collector can free them, and closes music where
     * that screen's track ends. Index -1 and others without a case only collect garbage.
     */
    private void unloadScreen(int screenIndex)
    {
        switch(screenIndex)
        {
        default:
            break;

        case 1:
            if(background != null)
                background = null;
            dialogLines = null;
            break;

        case 2:
            // Leaving the story intro also closes its music when sound is on.
            if(uiImages != null)
                uiImages = null;
            if(soundMuted == 0)
                player.close();
            break;

        case 3:
            if(menuPanel != null)
            {
                GameView menu = menuPanel;
                if(menu.images != null)
                    menu.images = null;
                if(menu.helpPages != null)
                    menu.helpPages = null;
                if(menu.helpPagesAlt != null)
                    menu.helpPagesAlt = null;
                if(menu.maskRow != null)
                    menu.maskRow = null;
                if(menu.maskTable != null)
                    menu.maskTable = null;
                if(menu.rowPattern != null)
                    menu.rowPattern = null;
                if(menu.patternTable != null)
                    menu.patternTable = null;
                if(menu.wzImages != null)
                    menu.wzImages = null;
            }
            break;

        case 4:
            if(background != null)
                background = null;
            if(uiImages != null)
                uiImages = null;
            if(soundMuted == 0)
                player.close();
            if(IMAGES != null)
                IMAGES = null;
            if(mainImages != null)
                mainImages = null;
            break;

        case 5:
            // Leaving a battle frees the map, hero and all battle art.
            if(mapView != null)
                mapView = null;
            if(hero != null)
                hero = null;
            if(mainImages != null)
                mainImages = null;
            if(IMAGES != null)
                IMAGES = null;
            if(propImages != null)
                propImages = null;
            if(interfaceImages != null)
                interfaceImages = null;
            if(portraitImages != null)
                portraitImages = null;
            if(bhImages != null)
                bhImages = null;
            if(showImages != null)
                showImages = null;
            if(unitSprite != null)
                unitSprite = null;
            // The unit array is dropped only when no unit is alive. Otherwise it stays until
            // clearEnemies runs, as the paths back to the main menu do.
            if(units != null)
            {
                int alive = 0;
                for(int i = 0; i < units.length; i++)
                    if(units[i] != null && units[i].dead == 0)
                        alive++;

                if(alive == 0)
                {
                    units = null;
                    if(unitSprite != null)
                        unitSprite = null;
                    System.gc();
                }
            }
            if(scoreDisplay != null)
                scoreDisplay = null;
            break;

        case 6:
            if(background != null)
                background = null;
            if(dialogImage != null)
                dialogImage = null;
            break;

        case 7:
            // Leaving the in-game menu also frees the clouds, which loadScreen case 20 reloads for
            // the next stage.
            if(background != null)
                background = null;
            if(menuIcons != null)
                menuIcons = null;
            if(menuPanel.wzImages != null)
                menuPanel.wzImages = null;
            if(cloudImages != null)
                cloudImages = null;
            break;
        }
        System.gc();
    }

    /**
     * Drops the unit array so a later battle load builds a new one.
     */
    private void clearEnemies()
    {
        if(units != null)
            units = null;
    }

    /**
     * Loads enemy art into unitSprite rows and fills units with one BossSprite per slot for the
     * current stage. Slot ranges line up with checkWaveComplete's wave ids: 0-2, 3-5, 6-11, 12-16,
     * 17-20, 21-26, 27-29 and 30-37 are squads, 38-40 bosses, 41-44 pairs, 45-50 a group of six.
     */
    private void loadEnemyImages()
    {
        // Rows 0 and 2-7 are indexed by unit type; type 1 reuses row 0 and type 8 reuses row 7.
        // Row 1 holds the stage boss, and row 8 holds shared boss frames for types 9, 10, 12, 13
        // and 16.
        unitSprite = new Image[9][];
        unitSprite[0] = new Image[3];
        imageLoader.loadImages(unitSprite[0], "/enemy/enemy.c", 0, 3);
        unitSprite[2] = new Image[12];
        imageLoader.loadImages(unitSprite[2], "/enemy/enemy3.c", 0, unitSprite[2].length);
        unitSprite[3] = new Image[5];
        imageLoader.loadImages(unitSprite[3], "/enemy/enemy5.c", 0, unitSprite[3].length);
        unitSprite[4] = new Image[1];
        unitSprite[4][0] = imageLoader.loadImage("/enemy/enemy.c", 3);
        unitSprite[5] = new Image[10];
        imageLoader.loadImages(unitSprite[5], "/enemy/enemy4.c", 0, unitSprite[5].length);
        unitSprite[6] = new Image[1];
        unitSprite[6][0] = imageLoader.loadImage("/enemy/enemy.c", 4);
        unitSprite[7] = new Image[6];
        imageLoader.loadImages(unitSprite[7], "/enemy/enemy6.c", 0, unitSprite[7].length);
        unitSprite[8] = new Image[8];
        imageLoader.loadImages(unitSprite[8], "/boss/boss1.c", 0, unitSprite[8].length);
        switch(stage)
        {
        default:
            break;

        case 1:
            // Stage 1 uses 41 slots, so slots 41-50 and the wave ids that use them must not appear
            // in its script.
            units = new BossSprite[41];
            unitSprite[1] = new Image[3];
            imageLoader.loadImages(unitSprite[1], "/boss/boss.c", 0, unitSprite[1].length);
            for(byte byte0 = 0; byte0 < units.length; byte0++)
            {
                switch(byte0)
                {
                default:
                    break;

                case 0:
                case 1:
                case 2:
                    units[byte0] = new BossSprite((byte)0, this, createSpriteSet());
                    break;

                case 3:
                case 4:
                case 5:
                    units[byte0] = new BossSprite((byte)1, this, createSpriteSet());
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    units[byte0] = new BossSprite((byte)2, this, createSpriteSet());
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    units[byte0] = new BossSprite((byte)3, this, createSpriteSet());
                    break;

                case 17:
                case 18:
                case 19:
                case 20:
                    units[byte0] = new BossSprite((byte)4, this, createSpriteSet());
                    break;

                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    units[byte0] = new BossSprite((byte)5, this, createSpriteSet());
                    break;

                case 27:
                case 28:
                case 29:
                    units[byte0] = new BossSprite((byte)6, this, createSpriteSet());
                    break;

                case 30:
                case 31:
                case 32:
                case 33:
                    units[byte0] = new BossSprite((byte)7, this, createSpriteSet());
                    break;

                case 34:
                case 35:
                case 36:
                case 37:
                    units[byte0] = new BossSprite((byte)8, this, createSpriteSet());
                    break;

                case 38:
                    units[byte0] = new BossSprite((byte)9, this, createSpriteSet());
                    break;

                case 39:
                    units[byte0] = new BossSprite((byte)10, this, createSpriteSet());
                    break;

                // Slot 40 is the stage boss, type 11 here. Stage 2 uses type 14, stage 3 type 15,
                // stage 4 type 17, and stages 5 and 10 type 18.
                case 40:
                    units[byte0] = new BossSprite((byte)11, this, createSpriteSet());
                    break;
                }
            }

            return;

        case 2:
            // Stage 2 adds slots 41-44 and takes its boss frames from index 3 of the boss sheet.
            units = new BossSprite[45];
            unitSprite[1] = new Image[3];
            imageLoader.loadImages(unitSprite[1], "/boss/boss.c", 3, unitSprite[1].length);
            for(byte byte1 = 0; byte1 < units.length; byte1++)
            {
                switch(byte1)
                {
                default:
                    break;

                case 0:
                case 1:
                case 2:
                    units[byte1] = new BossSprite((byte)0, this, createSpriteSet());
                    break;

                case 3:
                case 4:
                case 5:
                    units[byte1] = new BossSprite((byte)1, this, createSpriteSet());
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    units[byte1] = new BossSprite((byte)2, this, createSpriteSet());
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    units[byte1] = new BossSprite((byte)3, this, createSpriteSet());
                    break;

                case 17:
                case 18:
                case 19:
                case 20:
                    units[byte1] = new BossSprite((byte)4, this, createSpriteSet());
                    break;

                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    units[byte1] = new BossSprite((byte)5, this, createSpriteSet());
                    break;

                case 27:
                case 28:
                case 29:
                    units[byte1] = new BossSprite((byte)6, this, createSpriteSet());
                    break;

                case 30:
                case 31:
                case 32:
                case 33:
                    units[byte1] = new BossSprite((byte)7, this, createSpriteSet());
                    break;

                case 34:
                case 35:
                case 36:
                case 37:
                    units[byte1] = new BossSprite((byte)8, this, createSpriteSet());
                    break;

                case 38:
                    units[byte1] = new BossSprite((byte)9, this, createSpriteSet());
                    break;

                case 39:
                    units[byte1] = new BossSprite((byte)10, this, createSpriteSet());
                    break;

                case 40:
                    units[byte1] = new BossSprite((byte)14, this, createSpriteSet());
                    break;

                case 41:
                case 42:
                    units[byte1] = new BossSprite((byte)13, this, createSpriteSet());
                    break;

                case 43:
                case 44:
                    units[byte1] = new BossSprite((byte)12, this, createSpriteSet());
                    break;
                }
            }

            return;

        case 3:
        case 4:
        case 5:
        case 10:
            // Stages 3, 4, 5 and the challenge share a 51-slot layout; only the boss type and its
            // frames differ.
            units = new BossSprite[51];
            int bossType;
            // Boss frames start at index 6, 9 or 11 of the boss sheet. Stage 5 and the challenge
            // fall through to the last branch and share type 18.
            if(stage == 3)
            {
                unitSprite[1] = new Image[3];
                imageLoader.loadImages(unitSprite[1], "/boss/boss.c", 6, unitSprite[1].length);
                bossType = 15;
            } else
            if(stage == 4)
            {
                unitSprite[1] = new Image[2];
                imageLoader.loadImages(unitSprite[1], "/boss/boss.c", 9, unitSprite[1].length);
                bossType = 17;
            } else
            {
                unitSprite[1] = new Image[2];
                imageLoader.loadImages(unitSprite[1], "/boss/boss.c", 11, unitSprite[1].length);
                bossType = 18;
            }
            for(byte byte3 = 0; byte3 < units.length; byte3++)
            {
                switch(byte3)
                {
                default:
                    break;

                case 0:
                case 1:
                case 2:
                    units[byte3] = new BossSprite((byte)0, this, createSpriteSet());
                    break;

                case 3:
                case 4:
                case 5:
                    units[byte3] = new BossSprite((byte)1, this, createSpriteSet());
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    units[byte3] = new BossSprite((byte)2, this, createSpriteSet());
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    units[byte3] = new BossSprite((byte)3, this, createSpriteSet());
                    break;

                case 17:
                case 18:
                case 19:
                case 20:
                    units[byte3] = new BossSprite((byte)4, this, createSpriteSet());
                    break;

                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    units[byte3] = new BossSprite((byte)5, this, createSpriteSet());
                    break;

                case 27:
                case 28:
                case 29:
                    units[byte3] = new BossSprite((byte)6, this, createSpriteSet());
                    break;

                case 30:
                case 31:
                case 32:
                case 33:
                    units[byte3] = new BossSprite((byte)7, this, createSpriteSet());
                    break;

                case 34:
                case 35:
                case 36:
                case 37:
                    units[byte3] = new BossSprite((byte)8, this, createSpriteSet());
                    break;

                case 38:
                    units[byte3] = new BossSprite((byte)9, this, createSpriteSet());
                    break;

                case 39:
                    units[byte3] = new BossSprite((byte)10, this, createSpriteSet());
                    break;

                case 40:
                    units[byte3] = new BossSprite((byte)bossType, this, createSpriteSet());
                    break;

                case 41:
                case 42:
                    units[byte3] = new BossSprite((byte)13, this, createSpriteSet());
                    break;

                case 43:
                case 44:
                    units[byte3] = new BossSprite((byte)12, this, createSpriteSet());
                    break;

                // Slots 45-50 are the six type 16 units used by wave 17.
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                    units[byte3] = new BossSprite((byte)16, this, createSpriteSet());
                    break;
                }
            }

            break;
        }
    }

    /**
     * Runs the current wave once per frame. The first call spawns its units and revives them (dead
     * 0); later calls count how many are dead, including units that left the screen, and move
     * waveIndex on when the wave is cleared.
     */
    private void checkWaveComplete()
    {
        switch(currentWave)
        {
        default:
            break;

        case 0:
            // waveSpawned guards the spawn so it happens once; advancing the wave clears it again
            // for the next wave.
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte0 = 0; byte0 < 3; byte0++)
                    units[byte0].dead = 0;

                waveSpawned = 1;
            }
            int i = 0;
            for(byte byte1 = 0; byte1 < 3; byte1++)
                if(units[byte1].dead != 0)
                    i++;

            // The wave ends when all three units are dead; the other squad waves use the same rule
            // with their own sizes.
            if(i > 2)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 1:
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte7 = 3; byte7 < 6; byte7++)
                    units[byte7].dead = 0;

                waveSpawned = 1;
            }
            int l = 0;
            for(byte byte12 = 3; byte12 < 6; byte12++)
                if(units[byte12].dead != 0)
                    l++;

            if(l > 2)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 2:
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte9 = 6; byte9 < 12; byte9++)
                    units[byte9].dead = 0;

                waveSpawned = 1;
            }
            int i1 = 0;
            for(byte byte14 = 6; byte14 < 12; byte14++)
                if(units[byte14].dead != 0)
                    i1++;

            if(i1 > 5)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 3:
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte10 = 12; byte10 < 17; byte10++)
                    units[byte10].dead = 0;

                waveSpawned = 1;
            }
            int j1 = 0;
            for(byte byte16 = 12; byte16 < 17; byte16++)
                if(units[byte16].dead != 0)
                    j1++;

            if(j1 > 4)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 4:
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte3 = 17; byte3 < 21; byte3++)
                    units[byte3].dead = 0;

                waveSpawned = 1;
            }
            int k = 0;
            for(byte byte6 = 17; byte6 < 21; byte6++)
                if(units[byte6].dead != 0)
                    k++;

            if(k > 3)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 5:
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte13 = 21; byte13 < 27; byte13++)
                    units[byte13].dead = 0;

                waveSpawned = 1;
            }
            int i2 = 0;
            for(byte byte15 = 21; byte15 < 27; byte15++)
                if(units[byte15].dead != 0)
                    i2++;

            if(i2 > 5)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 6:
            // Single-boss waves advance in the same frame they spawn, so the next wave starts
            // while the boss is still alive.
            if(waveSpawned == 0)
            {
                spawnWave();
                units[38].dead = 0;
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 7:
            if(waveSpawned == 0)
            {
                spawnWave();
                units[39].dead = 0;
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 8:
        // These wave ids all spawn the stage boss in slot 40, and they too move on at once.
        case 9:
        case 15:
        case 16:
        case 18:
            if(waveSpawned == 0)
            {
                spawnWave();
                units[40].dead = 0;
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 10:
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte11 = 27; byte11 < 30; byte11++)
                    units[byte11].dead = 0;

                waveSpawned = 1;
            }
            int k1 = 0;
            for(byte byte17 = 27; byte17 < 30; byte17++)
                if(units[byte17].dead != 0)
                    k1++;

            // Wave 10 ends when two of its three units are dead, not all three.
            if(k1 > 1)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 11:
            if(waveSpawned == 0)
            {
                spawnWave();
                units[43].dead = 0;
                units[44].dead = 0;
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 12:
            if(waveSpawned == 0)
            {
                spawnWave();
                units[41].dead = 0;
                units[42].dead = 0;
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 13:
            // Wave 13 reuses slots 0 and 1, so it must not run while wave 0 is active.
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte8 = 0; byte8 < 2; byte8++)
                    units[byte8].dead = 0;

                waveSpawned = 1;
            }
            int l1 = 0;
            for(byte byte18 = 0; byte18 < 2; byte18++)
                if(units[byte18].dead != 0)
                    l1++;

            if(l1 > 1)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 14:
            // Wave 14 fills slots 30-37 and waits for all eight.
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte5 = 30; byte5 < 38; byte5++)
                    units[byte5].dead = 0;

                waveSpawned = 1;
            }
            int i3 = 0;
            for(byte byte19 = 30; byte19 < 38; byte19++)
                if(units[byte19].dead != 0)
                    i3++;

            if(i3 > 7)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
                return;
            }
            break;

        case 17:
            // Wave 17 uses slots 45-50, which exist only in the 51-slot stages.
            if(waveSpawned == 0)
            {
                spawnWave();
                for(byte byte2 = 45; byte2 < 51; byte2++)
                    units[byte2].dead = 0;

                waveSpawned = 1;
            }
            int j2 = 0;
            for(byte byte20 = 45; byte20 < 51; byte20++)
                if(units[byte20].dead != 0)
                    j2++;

            if(j2 > 5)
            {
                waveIndex++;
                frameCounter = 0;
                waveSpawned = 0;
            }
            break;
        }
    }

    /**
     * Places the units of currentWave at their start points with GameUtil-based screen positions,
     * two motion values and the sprite size used for collisions. Reviving them is left to
     * checkWaveComplete.
     */
    private void spawnWave()
    {
        switch(currentWave)
        {
        default:
            break;

        case 0:
            // For waves 0 and 2-5 the wave id equals the unitSprite row, so the size comes from
            // that row's first frame.
            int i = unitSprite[currentWave][0].getWidth();
            int j = unitSprite[currentWave][0].getHeight();
            for(byte byte0 = 0; byte0 < 3; byte0++)
                units[byte0].setup(byte0 * -60, 20, 4, 7, i, j);

            break;

        case 1:
            // Wave 1 uses row 0 for size because type 1 draws row 0 mirrored. Its units start at
            // screenWidth, +60 and +120.
            int i2 = unitSprite[0][0].getWidth();
            int j2 = unitSprite[0][0].getHeight();
            for(byte byte3 = 3; byte3 < 6; byte3++)
                units[byte3].setup(GameUtil.screenWidth + (byte3 - 3) * 60, 20, 4, 6, i2, j2);

            break;

        case 2:
            int j1 = unitSprite[currentWave][0].getWidth();
            int k1 = unitSprite[currentWave][0].getHeight();
            for(byte byte1 = 6; byte1 < 12; byte1++)
                units[byte1].setup(20, (6 - byte1) * 60, 4, 8, j1, k1);

            break;

        case 3:
            int l = unitSprite[currentWave][0].getWidth();
            int l0 = unitSprite[currentWave][0].getHeight();
            // A five-unit arrow: one near the top center, two at y -80, and two more at y -170
            // near the edges.
            units[12].setup(GameUtil.screenWidth / 2 - 10, 0, 0, 7, l, l0);
            units[13].setup(70, -80, 0, 7, l, l0);
            units[14].setup(GameUtil.screenWidth - 80, -80, 0, 7, l, l0);
            units[15].setup(30, -170, 0, 7, l, l0);
            units[16].setup(GameUtil.screenWidth - 40, -170, 0, 7, l, l0);
            break;

        case 4:
            int k = unitSprite[currentWave][0].getWidth();
            int i1 = unitSprite[currentWave][0].getHeight();
            // Four units alternate sides, entering at rows 50, 80, 110 and 140; type 4 flies to
            // the center, then climbs away.
            units[17].setup(-unitSprite[4][0].getWidth(), 50, 2, 4, k, i1);
            units[18].setup(GameUtil.screenWidth, 80, -2, 4, k, i1);
            units[19].setup(-unitSprite[4][0].getWidth() - 60, 110, 2, 4, k, i1);
            units[20].setup(GameUtil.screenWidth + 60, 140, -2, 4, k, i1);
            break;

        case 5:
            int k2 = unitSprite[currentWave][0].getWidth();
            int l2 = unitSprite[currentWave][0].getHeight();
            // Pairs from opposite sides at rows 80, 40 and 0; facing -1 on the left-hand units
            // selects the unmirrored frames in drawWorld.
            units[21].setup(0, 80, 5, 7, k2, l2);
            units[21].facing = -1;
            units[22].setup(GameUtil.screenWidth - 30, 80, -6, 7, k2, l2);
            units[22].facing = 1;
            units[23].setup(0, 40, 6, 7, k2, l2);
            units[23].facing = -1;
            units[24].setup(GameUtil.screenWidth - 30, 40, -6, 7, k2, l2);
            units[24].facing = 1;
            units[25].setup(0, 0, 7, 7, k2, l2);
            units[25].facing = -1;
            units[26].setup(GameUtil.screenWidth - 30, 0, -6, 7, k2, l2);
            units[26].facing = 1;
            break;

        case 6:
            int i3 = unitSprite[8][0].getWidth();
            int j3 = unitSprite[8][0].getHeight();
            // Each use of wave 6 takes the next spawnPositions entry, so a stage can call it at
            // most four times.
            units[38].setup(spawnPositions[bossSpawnIndex][0], spawnPositions[bossSpawnIndex][1], 0, 5, i3, j3);
            bossSpawnIndex++;
            break;

        case 7:
            int k3 = unitSprite[8][1].getWidth();
            int l3 = unitSprite[8][1].getHeight();
            units[39].setup(GameUtil.screenWidth / 2 - 63, spawnPositions[0][1], 0, 5, k3, l3);
            break;

        case 8:
            int m3 = unitSprite[1][0].getWidth();
            int n3 = unitSprite[1][0].getHeight();
            units[40].setup(spawnPositions[3][0], spawnPositions[3][1], 0, 5, m3, n3);
            break;

        case 9:
        case 15:
        case 16:
        case 18:
            int i4 = unitSprite[1][0].getWidth();
            int j4 = unitSprite[1][0].getHeight();
            // These boss waves center the boss horizontally with its top just above the screen.
            units[40].setup(GameUtil.screenWidth / 2 - i4 / 2, -j4, 0, 5, i4, j4);
            break;

        case 10:
            int l4 = unitSprite[6][0].getWidth();
            int k4 = unitSprite[6][0].getHeight();
            // Two triangle formations that start at or below the bottom edge. With motion -2, type
            // 6 units climb and die once fully above the screen.
            int ai[][] = {
                {
                    GameUtil.screenWidth / 2 - 10, GameUtil.screenHeight, GameUtil.screenWidth / 2 - 50, GameUtil.screenHeight + 40, GameUtil.screenWidth / 2 + 40, GameUtil.screenHeight + 40
                }, {
                    GameUtil.screenWidth / 2 - 10, GameUtil.screenHeight + 60, GameUtil.screenWidth / 2 - 50, GameUtil.screenHeight, GameUtil.screenWidth / 2 + 40, GameUtil.screenHeight + 45
                }
            };
            // Picks one of the two formations at random.
            int i5 = GameUtil.randomInt(0, 1);
            units[27].setup(ai[i5][0], ai[i5][1], 0, -2, l4, k4);
            units[28].setup(ai[i5][2], ai[i5][3], 0, -2, l4, k4);
            units[29].setup(ai[i5][4], ai[i5][5], 0, -2, l4, k4);
            break;

        case 11:
            int j5 = unitSprite[8][4].getWidth();
            int l5 = unitSprite[8][4].getHeight();
            // The pair enters from above, the second offset by one sprite width plus 67 px.
            units[43].setup(87, -l5 - 50, 0, 5, j5, l5);
            units[44].setup(j5 + 67, -l5, 0, 5, j5, l5);
            break;

        case 12:
            int k5 = unitSprite[8][5].getWidth();
            int i6 = unitSprite[8][5].getHeight();
            // Two units start at the right edge, the second 25 px further right and half a sprite
            // lower.
            units[41].setup(GameUtil.screenWidth, 0, 2, 1, k5, i6);
            units[42].setup(GameUtil.screenWidth + 25, i6 / 2, 2, 1, k5, i6);
            break;

        case 13:
            int j6 = unitSprite[0][0].getWidth();
            int l6 = unitSprite[0][0].getHeight();
            units[0].setup(GameUtil.screenWidth / 2 + 30, -unitSprite[0][0].getHeight(), 0, 6, j6, l6);
            units[1].setup(GameUtil.screenWidth / 2 + 60, -unitSprite[0][0].getHeight() - 60, 0, 6, j6, l6);
            break;

        case 14:
            int k6 = unitSprite[7][0].getWidth();
            int i7 = unitSprite[7][0].getHeight();
            // Four units come from the right moving -3 and four from the left moving 3, each 70 px
            // further off screen than the last.
            for(byte byte4 = 30; byte4 < 34; byte4++)
                units[byte4].setup(GameUtil.screenWidth + (byte4 - 30) * 70, 20, -3, 4, k6, i7);

            for(byte byte5 = 34; byte5 < 38; byte5++)
                units[byte5].setup(-20 - (byte5 - 34) * 70, 20, 3, 4, k6, i7);

            break;

        case 17:
            int l7 = unitSprite[7][0].getWidth();
            int j7 = unitSprite[7][0].getHeight();
            // Three pairs at heights 40, 90 and 140 enter from alternate sides with staggered
            // offsets.
            units[49].setup(-40, 40, 3, 0, l7, j7);
            units[50].setup(GameUtil.screenWidth, 40, -2, 0, l7, j7);
            units[45].setup(-80, 90, 2, 0, l7, j7);
            units[46].setup(GameUtil.screenWidth + 80, 90, -3, 0, l7, j7);
            units[47].setup(-120, 140, 2, 0, l7, j7);
            units[48].setup(GameUtil.screenWidth + 120, 140, -2, 0, l7, j7);
            break;
        }
        System.gc();
    }

    /**
     * Each unit gets its own three Creatures of kinds 1, 2 and 3; sets are never shared between
     * units.
     */
    private static Creature[] createSpriteSet()
    {
        Creature ret[] = new Creature[3];
        ret[0] = new Creature((byte)1);
        ret[1] = new Creature((byte)2);
        ret[2] = new Creature((byte)3);
        return ret;
    }

    /**
     * Every screen change resets frameCounter, which the timers of the new screen count from.
     * Entering game over pauses the music, and continuing restarts it.
     */
    private void setScreen(byte _screenState)
    {
        if(_screenState == 6 && soundMuted == 0)
            player.pause();
        screenState = _screenState;
        frameCounter = 0;
        System.gc();
    }

    /**
     * Returns 1 only when both the SoundPlayer and the player inside it exist, and 0 otherwise,
     * including after close has nulled the outer reference.
     */
    public final byte hasMusic()
    {
        if(player != null && player.player != null)
            return 1;
        return 0;
    }

    /**
     * Replaces the current music with the track for the command: 0 plays p0 once, 1 loops menu, 2
     * picks by stage, 3 loops p0 and 4 plays kg once. Each call closes the old SoundPlayer and
     * creates a new one at the current volume.
     */
    public final void playTrack(int command)
    {
        // When muted, nothing is played and lastPlayerCmd is left as it was, so resuming after
        // hideNotify replays the last track that actually started.
        if(soundMuted != 0)
            return;
        lastPlayerCmd = command;
        switch(command)
        {
        default:
            break;

        case 0:
            if(player != null)
            {
                player.close();
                player = null;
            }
            if(player == null)
            {
                player = new SoundPlayer();
                player.play("p0", 1);
                player.start();
                player.setVolume(volume);
            }
            break;

        case 1:
            if(player != null)
            {
                player.close();
                player = null;
            }
            if(player == null)
            {
                player = new SoundPlayer();
                player.play("menu", -1);
                player.start();
                player.setVolume(volume);
            }
            break;

        case 2:
            if(player != null)
            {
                player.close();
                player = null;
            }
            if(player == null)
            {
                player = new SoundPlayer();
                // Stages 1, 3 and 5 play s1 and stages 2, 4 and 10 play menu; for other stage
                // numbers a player is started with nothing chosen here.
                if(stage == 1 || stage == 3 || stage == 5)
                    player.play("s1", -1);
                if(stage == 2 || stage == 4 || stage == 10)
                    player.play("menu", -1);
                player.start();
                player.setVolume(volume);
            }
            break;

        case 3:
            if(player != null)
            {
                player.close();
                player = null;
            }
            if(player == null)
            {
                player = new SoundPlayer();
                player.play("p0", -1);
                player.start();
                player.setVolume(volume);
            }
            break;

        case 4:
            if(player != null)
            {
                player.close();
                player = null;
            }
            if(player == null)
            {
                player = new SoundPlayer();
                player.play("kg", 1);
                player.start();
                player.setVolume(volume);
            }
            break;
        }
    }

    /**
     * Draws one key label. Codes 0, 3, 4 and 6 go at the bottom left (anchor 36, BOTTOM | LEFT).
     * Codes 1, 2 and 5 draw a tiled base at the bottom right with the label anchored 40 (BOTTOM |
     * RIGHT). Code 7 draws only a label. Codes 0 and 1 read uiImages, 2-5 interfaceImages, 6
     * menuIcons and 7 uiImages[1], so the screen's set must be loaded.
     */
    private void drawSoftKey(Graphics g, byte btn)
    {
        if(btn == 0)
        {
            g.drawImage(uiImages[9], 0, GameUtil.screenHeight, 36);
            g.drawImage(uiImages[10], 4, GameUtil.screenHeight - 4, 36);
        } else
        if(btn == 1)
        {
            GameUtil.drawTiledImage(g, uiImages[9], GameUtil.screenWidth - uiImages[9].getWidth(), GameUtil.screenHeight - uiImages[9].getHeight(), 0);
            g.drawImage(uiImages[11], GameUtil.screenWidth - 4, GameUtil.screenHeight - 4, 40);
        } else
        if(btn == 3)
        {
            g.drawImage(interfaceImages[9], 0, GameUtil.screenHeight, 36);
            g.drawImage(interfaceImages[11], 4, GameUtil.screenHeight - 4, 36);
        } else
        if(btn == 2)
        {
            GameUtil.drawTiledImage(g, interfaceImages[9], GameUtil.screenWidth - interfaceImages[9].getWidth(), GameUtil.screenHeight - interfaceImages[9].getHeight(), 0);
            g.drawImage(interfaceImages[10], GameUtil.screenWidth - 4, GameUtil.screenHeight - 4, 40);
        } else
        if(btn == 4)
        {
            g.drawImage(interfaceImages[9], 0, GameUtil.screenHeight, 36);
            g.drawImage(interfaceImages[12], 4, GameUtil.screenHeight - 4, 36);
        } else
        if(btn == 5)
        {
            GameUtil.drawTiledImage(g, interfaceImages[9], GameUtil.screenWidth - interfaceImages[9].getWidth(), GameUtil.screenHeight - interfaceImages[9].getHeight(), 0);
            g.drawImage(interfaceImages[12], GameUtil.screenWidth, GameUtil.screenHeight - 4, 40);
        } else
        if(btn == 6)
        {
            g.drawImage(interfaceImages[9], 0, GameUtil.screenHeight, 36);
            g.drawImage(menuIcons[3], 4, GameUtil.screenHeight - 4, 36);
        } else
        if(btn == 7)
            g.drawImage(uiImages[1], GameUtil.screenWidth - 2, GameUtil.screenHeight - 4, 40);
    }

    /**
     * Draws the battle world in layers: map, then the hero's particles, shots, overlay, plane,
     * bombs and shield, then the HUD, and once enemies are active every unit and enemy shot.
     */
    private void drawWorld(Graphics g)
    {
        if(mapView != null)
            mapView.paint(g);
        // On the game-over screen the hero and HUD are left out.
        if(hero != null && screenState != 6)
        {
            PlayerPlane plane = hero;
            if(plane.particles.size() > 0)
            {
                for(int k = 0; k < plane.particles.size(); k++)
                {
                    Particle particle = (Particle)plane.particles.elementAt(k);
                    g.drawImage(particle.frames[particle.kind], particle.posX, particle.posY, 0);
                }

            }
            if(plane.shots != null && plane.shots.size() > 0)
            {
                for(int k = 0; k < plane.shots.size(); k++)
                {
                    Bullet shot = (Bullet)plane.shots.elementAt(k);
                    shot.draw(g);
                }

            }
            if(plane.overlay != null)
                plane.overlay.draw(g);
            // tiltFrame 4 has no image of its own; mainImages[1] is drawn through
            // GameUtil.drawTiledImage instead.
            if(plane.tiltFrame != 4)
                g.drawImage(mainImages[plane.tiltFrame], plane.posX, plane.posY, 0);
            else
                GameUtil.drawTiledImage(g, mainImages[1], plane.posX, plane.posY, 0);
            if(plane.groups != null && plane.groups.size() > 0)
            {
                for(int k = 0; k < plane.groups.size(); k++)
                {
                    MenuBar bomb = (MenuBar)plane.groups.elementAt(k);
                    // Bomb kind 0 draws every non-null item; kinds 1 and 2 draw only the first.
                    switch(bomb.kind)
                    {
                    default:
                        break;

                    case 0:
                        if(bomb.items != null)
                        {
                            for(int i1 = 0; i1 < bomb.items.length; i1++)
                                if(bomb.items[i1] != null)
                                    bomb.items[i1].draw(g);

                        }
                        break;

                    case 1:
                        if(bomb.items != null && bomb.items[0] != null)
                            bomb.items[0].draw(g);
                        break;

                    case 2:
                        if(bomb.items != null && bomb.items[0] != null)
                            bomb.items[0].draw(g);
                        break;
                    }
                }

            }
            // The shield shows while the hero is invulnerable. Up to tick 60 it is solid; after
            // that it is skipped on ticks where tick % 3 is 2, so it blinks before running out.
            if(plane.vulnerable == 0 && (plane.tick <= 60 || plane.tick % 3 != 2))
                g.drawImage(bhImages[plane.animFrame], plane.posX + plane.originX / 2, plane.posY + plane.originY / 2, 3);
            // status bar: lives, bombs, shields, power and money
            if(interfaceImages != null)
            {
                // One life icon per remaining life, 23 px apart from the top left.
                for(int life = 0; life < hero.lives; life++)
                    g.drawImage(interfaceImages[4], life * 23, 0, 0);

                // The bomb counter is a fixed icon plus two digit images at the bottom right:
                // digits[10] and then digits[10 + bombs], so 3 bombs draws digits[13].
                g.drawImage(interfaceImages[5], GameUtil.screenWidth - interfaceImages[5].getWidth() * 3, GameUtil.screenHeight - interfaceImages[5].getHeight(), 0);
                g.drawImage(scoreDisplay.digits[10], GameUtil.screenWidth - (scoreDisplay.digits[10].getWidth() << 1), GameUtil.screenHeight - scoreDisplay.digits[10].getHeight(), 0);
                g.drawImage(scoreDisplay.digits[10 + hero.bombs], GameUtil.screenWidth - scoreDisplay.digits[10].getWidth(), GameUtil.screenHeight - scoreDisplay.digits[10].getHeight(), 0);
                g.drawImage(interfaceImages[1], 0, 225, 0);
                // Shield icons stack upward 9 px apart from y 280.
                for(byte shield = 0; shield < hero.shields; shield++)
                    g.drawImage(interfaceImages[0], 0, 280 - shield * 9, 0);

                // Charge notches stack 4 px apart; at the maximum of 12 the top notch is at 280 -
                // 44 = 236.
                for(byte notch = 0; notch < hero.shieldCharge; notch++)
                    g.drawImage(interfaceImages[2], 17, 280 - (notch << 2), 0);

                // The dialogue screen hides the menu key label.
                if(screenState != 10)
                    drawSoftKey(g, (byte)3);
                // Money is right-aligned 5 px from the top right corner.
                scoreDisplay.setValueAt(money, GameUtil.screenWidth - 5, 5);
                scoreDisplay.draw(g);
            }
        }
        // Units and enemy shots appear only after the stage banner sets inBattle to 0.
        if(inBattle == 0)
        {
            if(units != null)
            {
                for(int j = 0; j < units.length; j++)
                {
                    if(units[j] == null)
                        continue;
                    if(units[j].dead == 0)
                    {
                        BossSprite enemy = units[j];
                        // Unit types map to art: 0, 2, 3 and 7 use their own row by frame; 1 and 8
                        // mirror rows 0 and 7; 4 and 6 have a single frame; 5 mirrors by facing;
                        // 9-13 and 16 use shared boss frames; 11, 15, 17 and 18 use the stage boss
                        // row; 14 is built from layout.
                        switch(enemy.type)
                        {
                        default:
                            break;

                        case 0:
                        case 2:
                        case 3:
                        case 7:
                            g.drawImage(unitSprite[enemy.type][enemy.frame], enemy.posX, enemy.posY, 0);
                            break;

                        case 1:
                            GameUtil.drawTiledImage(g, unitSprite[0][enemy.frame], enemy.posX, enemy.posY, 0);
                            break;

                        case 4:
                        case 6:
                            g.drawImage(unitSprite[enemy.type][0], enemy.posX, enemy.posY, 0);
                            break;

                        // facing below 0 draws the row as is, and any other value draws it through
                        // drawTiledImage.
                        case 5:
                            if(enemy.facing < 0)
                                g.drawImage(unitSprite[enemy.type][enemy.frame], enemy.posX, enemy.posY, 0);
                            else
                                GameUtil.drawTiledImage(g, unitSprite[enemy.type][enemy.frame], enemy.posX, enemy.posY, 0);
                            break;

                        case 8:
                            GameUtil.drawTiledImage(g, unitSprite[7][enemy.frame], enemy.posX, enemy.posY, 0);
                            break;

                        case 9:
                            g.drawImage(unitSprite[8][0], enemy.posX, enemy.posY, 0);
                            break;

                        case 10:
                            g.drawImage(unitSprite[8][1], enemy.posX, enemy.posY, 0);
                            // Type 10 draws its body plus six copies of frame 2 or 3 at fixed
                            // offsets; phase toggles every two ticks, so these copies alternate.
                            g.drawImage(unitSprite[8][2 + enemy.phase], enemy.posX + 8, enemy.posY + 25, 0);
                            g.drawImage(unitSprite[8][2 + enemy.phase], enemy.posX + 21, enemy.posY + 22, 0);
                            g.drawImage(unitSprite[8][2 + enemy.phase], enemy.posX + 33, enemy.posY + 19, 0);
                            g.drawImage(unitSprite[8][2 + enemy.phase], enemy.posX + 81, enemy.posY + 19, 0);
                            g.drawImage(unitSprite[8][2 + enemy.phase], enemy.posX + 95, enemy.posY + 22, 0);
                            g.drawImage(unitSprite[8][2 + enemy.phase], enemy.posX + 107, enemy.posY + 25, 0);
                            break;

                        case 11:
                        case 15:
                        case 18:
                            g.drawImage(unitSprite[1][enemy.frame], enemy.posX, enemy.posY, 0);
                            break;

                        case 12:
                            g.drawImage(unitSprite[8][4], enemy.posX, enemy.posY, 0);
                            break;

                        case 13:
                            g.drawImage(unitSprite[8][5], enemy.posX, enemy.posY, 0);
                            break;

                        case 14:
                            // Three parts per frame, each taking its image index and offset from
                            // layout.
                            for(int ci = 0; ci < 3; ci++)
                                g.drawImage(unitSprite[1][layout[enemy.frame * 9 + ci * 3]], enemy.posX + layout[enemy.frame * 9 + ci * 3 + 1], enemy.posY + layout[enemy.frame * 9 + ci * 3 + 2], 0);

                            break;

                        case 16:
                            g.drawImage(unitSprite[8][6 + enemy.frame], enemy.posX, enemy.posY, 0);
                            break;

                        case 17:
                            g.drawImage(unitSprite[1][enemy.frame], enemy.posX, enemy.posY, 0);
                            break;
                        }
                    }
                    // Parts are drawn for every slot whether or not the owner is dead, as long as
                    // the part's own state is 0.
                    BossSprite owner = units[j];
                    if(owner.parts != null)
                    {
                        for(int cj = 0; cj < owner.parts.length; cj++)
                            if(owner.parts[cj].state == 0)
                                owner.parts[cj].draw(g);

                    }
                }

            }
            // Enemy shots are drawn last, above all units.
            for(int i = 0; i < effects.size(); i++)
            {
                Bullet shot = (Bullet)effects.elementAt(i);
                shot.draw(g);
            }

        }
    }

    /**
     * Left-pads with zeros to at least digits characters: (7, 3) gives "007", and 1234 with 3
     * stays "1234". updateBattle uses it for event file names.
     */
    private static String padNumber(int v, int digits)
    {
        String s = Integer.toString(v);
        for(; s.length() < digits; s = (new StringBuffer("0")).append(s).toString());
        return s;
    }

    /**
     * Cuts s into maxLen-character pieces with a shorter last piece. 100 characters with maxLen 48
     * give pieces of 48, 48 and 4, and an empty string gives an empty array. maxLen must be
     * positive.
     */
    private static String[] splitText(String s, int maxLen)
    {
        int nParts;
        if(s.length() % maxLen == 0)
            nParts = s.length() / maxLen;
        else
            nParts = s.length() / maxLen + 1;
        String result[] = new String[nParts];
        for(int i = 0; i < result.length; i++)
            if(i < nParts - 1)
                result[i] = s.substring(i * maxLen, (i + 1) * maxLen);
            else
                result[i] = s.substring(i * maxLen, s.length());

        return result;
    }

    /**
     * Ends the dialogue or opening phase. It frees the event tables and makes the hero vulnerable,
     * then shows the stage banner when hero.autoScroll is set, or returns to plain battle
     * otherwise.
     */
    private void finishStage()
    {
        eventTexts = null;
        eventLines = null;
        eventFlags = null;
        hero.vulnerable = 1;
        if(hero.autoScroll != 0)
        {
            fadeStage = 0;
            barWidth = 0;
            hero.setAction((byte)0);
            setScreen((byte)11);
            return;
        }
        setScreen((byte)3);
    }

    /**
     * Sets the colour and draws one string; the colour stays set on g afterwards.
     */
    private static void drawColoredText(Graphics g, String s, int x, int y, int align, int color)
    {
        g.setColor(color);
        g.drawString(s, x, y, align);
    }

    /**
     * Reads a UTF-8 text resource into lines. A missing resource or a read error gives one empty
     * line.
     */
    private String[] loadTextLines(String url)
    {
        String text = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // The file is copied through a 10 KB buffer into a byte stream so it can be decoded as
        // UTF-8 in one piece.
        byte buf[] = new byte[10240];
        try
        {
            InputStream fs = getClass().getResourceAsStream(url);
            if(fs != null)
            {
                while(true)
                {
                    int readlen = fs.read(buf);
                    if(readlen <= 0)
                    {
                        byte tmp[] = baos.toByteArray();
                        text = new String(tmp, "UTF-8");
                        fs.close();
                        break;
                    }
                    dos.write(buf, 0, readlen);
                }
            }
            dos.close();
            baos.close();
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer("getTextByUTF Error:")).append(ex.toString()).toString());
        }
        Vector v = new Vector();
        int off = 0;
        // Each line ends one character before its newline, which removes the '\r' of a CRLF pair.
        // Lines after the first start at the previous newline, so "ab\r\ncd\r\nef" yields "ab",
        // "\ncd" and "\nef" before the loop below strips the leading newline.
        for(int i = text.indexOf("\n", 1); i != -1; i = text.indexOf("\n", off + 1))
        {
            v.addElement(text.substring(off, i - 1));
            off = i;
        }

        v.addElement(text.substring(off, text.length()));
        String result[] = new String[v.size()];
        for(int i = 0; i < v.size(); i++)
        {
            result[i] = (String)v.elementAt(i);
            // Strips the newline each later line still begins with.
            if(result[i].length() != 0 && result[i].charAt(0) == '\n')
                result[i] = result[i].substring(1);
        }

        return result;
    }

    /**
     * Types lines[lineIndex] progressively through the shared charsShown, so callers reset
     * charsShown and lineIndex when they switch text. Speed 6 draws one centered string with
     * drawString. Other positive speeds add a character every speed frames and drive the intro's
     * fade strip, and speed 0 adds one per call. Drawing is character by character at a fixed
     * advance.
     */
    private void drawTypewriter(Graphics g, String lines[], int x, int y, int w, int h, int color, int speed)
    {
        // Characters advance only while the game is running (paused not 0); when suspended the
        // current text is redrawn unchanged.
        if(paused != 0)
        {
            if(speed != 0)
            {
                if(speed == 6)
                {
                    // In speed 6 mode a character is added every sixth frame, clamped to the line
                    // length, and the string is drawn with the caller's colour, centered at x.
                    if(frameCounter % speed == 0)
                        charsShown++;
                    if(charsShown > lines[lineIndex].length())
                        charsShown = lines[lineIndex].length();
                    drawColoredText(g, lines[lineIndex].substring(0, charsShown), x, y, 17, color);
                    return;
                }
                if(frameCounter % speed == 0)
                {
                    // Each new character lowers textIndex, clearing the strip paint lays over the
                    // row being typed.
                    charsShown++;
                    textIndex--;
                    if(textIndex < 0)
                        textIndex = 0;
                    // When charsShown reaches a multiple of charsPerLine, one more row has
                    // started: lineCount moves the strip down and textIndex returns to opaque.
                    // lastLineMark keeps that from repeating while charsShown stays on the same
                    // multiple.
                    if(charsShown % charsPerLine == 0 && lastLineMark != charsShown)
                    {
                        lastLineMark = charsShown;
                        lineCount++;
                        textIndex = palette.length - 1;
                    }
                }
            } else
            {
                // Speed 0 adds a character on every call, which is once per painted frame.
                charsShown++;
            }
            // charsShown never exceeds the line length, so callers can compare against length() to
            // detect that the line is finished.
            if(charsShown > lines[lineIndex].length())
                charsShown = lines[lineIndex].length();
        }
        g.setFont(GameUtil.smallFont);
        String str = lines[lineIndex].substring(0, charsShown);
        int _color = 0xffe7b9;
        if(str.length() != 0 && str != null)
        {
            // Leftover width is split evenly so the text block is centered: with w 200 and
            // charWidth 14, 200 % 14 = 4 gives a 2-px indent.
            int indent = (w % charWidth) / 2;
            int _x1 = x + indent;
            int _y1 = y;
            int bcolor = _color;
            g.setColor(_color);
            char ch[] = str.toCharArray();
            for(int i = 0; i < ch.length; i++)
            {
                char thischar = ch[i];
                // '$' toggles the highlight colour, '|' forces a line break
                if(thischar == '$')
                {
                    if(bcolor == _color)
                        bcolor = 0xff0000;
                    else
                        bcolor = _color;
                    g.setColor(bcolor);
                } else
                if(thischar == '|')
                {
                    // A '|' starts a new row unless the cursor is already at a row start, so
                    // consecutive '|' characters give one break, not blank rows.
                    if(_x1 > x + indent)
                    {
                        _x1 = x + indent;
                        _y1 += lineHeight;
                    }
                } else
                {
                    g.drawChar(thischar, _x1, _y1, 20);
                    // The row wraps as soon as the next character would not fit; the drawn
                    // characters, not the string, decide the wrap.
                    if((_x1 += charWidth) > (x + w) - charWidth)
                    {
                        _x1 = x + indent;
                        _y1 += lineHeight;
                    }
                }
            }

        }
    }

    /**
     * Draws a box of w × h at (x, y). State 0 fills it with solid black; any other state uses
     * palette[state] through drawPattern, so state must be 1..16. Three 1-px borders follow, each
     * inset one pixel more.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h, byte state)
    {
        if(state == 0)
        {
            g.setColor(0);
            g.fillRect(x, y, w + 1, h + 1);
        } else
        {
            drawPattern(g, x, y, w + 1, h + 1, (int)state);
        }
        drawFrame(g, x + 1, y + 1, w - 2, h - 2, 0xb27602);
        drawFrame(g, x + 2, y + 2, w - 4, h - 4, 0x1c0000);
        drawFrame(g, x + 3, y + 3, w - 6, h - 6, 0x211900);
    }

    /**
     * Fills the whole tile buffer with one colour and records it in fillColor, so drawPattern can
     * skip refilling while the colour stays the same.
     */
    private void setBackground(int _backColor)
    {
        fillColor = _backColor;
        pixelBuffer = new int[tileWidth * tileHeight];
        for(int i = 0; i < pixelBuffer.length; i++)
            pixelBuffer[i] = fillColor;

    }

    /**
     * Covers an area with palette[state] by stamping the tile buffer in 240 × 40 steps with alpha
     * blending. The buffer is refilled only when state gives a colour different from the last one
     * used.
     */
    private void drawPattern(Graphics g, int x, int y, int w, int h, int state)
    {
        // A refill writes all 9600 ints, so alternating between two shades in one frame costs two
        // refills.
        if(fillColor != palette[state])
        {
            for(int i = 0; i < pixelBuffer.length; i++)
                pixelBuffer[i] = palette[state];

        }
        fillColor = palette[state];
        g.setClip(x, y, w, h);
        // Tiles cover the area left to right and top to bottom; a 240 × 60 panel takes two rows,
        // the second cut to 20 px.
        for(int _x = 0; _x < w; _x += tileWidth)
        {
            for(int _y = 0; _y < h; _y += tileHeight)
            {
                // MicroEmulator's drawRGB ignores the clip and throws past the screen's edge: cut the tile to both
                int x0 = Math.max(x + _x, 0);
                int y0 = Math.max(y + _y, 0);
                int tw = Math.min(Math.min(x + w, x + _x + tileWidth), GameUtil.screenWidth) - x0;
                int th = Math.min(Math.min(y + h, y + _y + tileHeight), GameUtil.screenHeight) - y0;
                if(tw > 0 && th > 0)
                    g.drawRGB(pixelBuffer, 0, tileWidth, x0, y0, tw, th, true);
            }

        }

        // The clip is reset to the full screen afterwards, so any clip a caller had set is lost.
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * One battle frame. It runs the intro fade first, then the map, hero, opening and event
     * triggers, then enemy shots, every unit's movement, waves and the win or loss checks.
     */
    private void updateBattle()
    {
        if(introDone == 0)
        {
            // The intro holds until introTexts[0] is fully typed, then 40 more frames. After that
            // fadeAmount drops by one every frame, since timer stays at 40 or more, so 16 → 0
            // takes 17 frames.
            if(charsShown == introTexts[0].length())
            {
                timer++;
                if(timer >= 40)
                {
                    fadeAmount--;
                    if(fadeAmount < 0)
                    {
                        fadeAmount = 0;
                        introDone = 1;
                        timer = 0;
                        frameCounter = 0;
                        return;
                    }
                }
            }
            return;
        }
        if(mapView != null)
            mapView.update();
        if(screenState != 6)
        {
            if(hero != null)
                hero.update();
            // About 40 frames after the intro, with the hero still invulnerable from loading, the
            // opening ends through finishStage. mapId is set to -1 so this happens once per stage,
            // and the map switches to speed 3.
            if(frameCounter > 40 && mapId >= 0 && hero.vulnerable == 0)
            {
                finishStage();
                mapStyle = 3;
                mapView.speed = mapStyle;
                mapId = -1;
            } else
            if(pendingMap >= 0 && hero.autoScroll == 0 && hero.vulnerable == 0)
            {
                // Event scripts are named from pendingMap: 7 reads "/txt/d007.xtx".
                String fulltext[] = loadTextLines((new StringBuffer("/txt/d")).append(padNumber(pendingMap, 3)).append(".xtx").toString());
                // The first line is the event kind. Every later line is "text=flag=line", split at
                // the first two '=' signs, so "A=1=Hello" gives text "A", flag 1 and line "Hello".
                byte kind = Byte.parseByte(fulltext[0]);
                eventCount = (byte)(fulltext.length - 1);
                eventTexts = null;
                eventTexts = new String[eventCount];
                eventFlags = null;
                eventFlags = new byte[eventCount];
                eventLines = null;
                eventLines = new String[eventCount];
                visibleLines = -1;
                for(byte i = 0; i < eventCount; i++)
                {
                    int p1 = fulltext[i + 1].indexOf("=");
                    int p2 = fulltext[i + 1].indexOf("=", p1 + 1);
                    eventTexts[i] = fulltext[i + 1].substring(0, p1);
                    eventFlags[i] = (byte)Integer.parseInt(fulltext[i + 1].substring(p1 + 1, p2));
                    eventLines[i] = fulltext[i + 1].substring(p2 + 1);
                }

                eventIndex = 0;
                // Kind 5 prepares the first event's first text chunk for the dialogue screen.
                if(kind == 5)
                {
                    charsShown = 0;
                    lineIndex = 0;
                    textWidth = GameUtil.screenWidth - 8;
                    currentText = splitText(eventLines[eventIndex], (textWidth / charWidth) * (textHeight / (lineHeight + 4)));
                }
                // pendingMap is cleared so the script loads only once.
                setScreen((byte)10);
                pendingMap = -1;
            }
        }
        if(inBattle == 0)
        {
            // Enemies and their shots move only after the stage banner.
            updateEnemies();
            if(units != null)
            {
                for(byte i = 0; i < units.length; i++)
                {
                    if(units[i] == null)
                        continue;
                    if(units[i].dead == 0)
                    {
                        BossSprite bat = units[i];
                        // Each live unit's tick counts frames and wraps to 0 after 1000, which the
                        // % timers below rely on.
                        bat.tick++;
                        if(bat.tick > 1000)
                            bat.tick = 0;
                        if(bat.dead == 0)
                        {
                            switch(bat.type)
                            {
                            default:
                                break;

                            // Type 0 enters from the left at 5 px per frame, then flies its
                            // course. Below y 60 its frame steps every third tick and stops at 2.
                            // It dies once past the bottom or right edge.
                            case 0:
                                if(bat.posX < -10)
                                {
                                    bat.posX += 5;
                                    break;
                                }
                                bat.posY += bat.speed;
                                bat.posX += bat.heading;
                                if(bat.posY > 60 && bat.tick % 3 == 0)
                                {
                                    bat.frame++;
                                    if(bat.frame >= 2)
                                        bat.frame = 2;
                                }
                                if(bat.posY <= GameUtil.screenHeight && bat.posX <= GameUtil.screenWidth)
                                    break;
                                bat.dead = 1;
                                bat.dormant = 1;
                                bat.frame = 0;
                                break;

                            // Type 1 mirrors type 0 from the right. Its frame is 1 below y 60 and
                            // 2 below y 120, and it dies past the bottom or left edge.
                            case 1:
                                if(bat.posX > GameUtil.screenWidth)
                                {
                                    bat.posX -= 5;
                                    break;
                                }
                                bat.posY += bat.speed;
                                bat.posX -= bat.heading;
                                if(bat.posY > 120)
                                    bat.frame = 2;
                                else
                                if(bat.posY > 60)
                                    bat.frame = 1;
                                if(bat.posY <= GameUtil.screenHeight && bat.posX >= 0)
                                    break;
                                bat.dead = 1;
                                bat.dormant = 1;
                                bat.frame = 0;
                                break;

                            // Type 2 walks a path. Each time it passes the height in
                            // paths[0][frame] it moves to the next frame, clamped to the last;
                            // reaching frame 4 reverses its vertical speed.
                            case 2:
                                if(bat.posY < 0 && bat.frame == 0)
                                {
                                    bat.posY += 5;
                                    break;
                                }
                                bat.translate(bat.heading, bat.speed);
                                if(bat.posY > bat.paths[0][bat.frame])
                                {
                                    bat.frame++;
                                    if(bat.frame == 4)
                                        bat.speed = -bat.speed;
                                    if(bat.frame > bat.paths[0].length - 1)
                                        bat.frame = (byte)(bat.paths[0].length - 1);
                                }
                                if(bat.posY >= -50 && bat.posX <= GameUtil.screenWidth)
                                    break;
                                bat.dead = 1;
                                bat.dormant = 1;
                                bat.frame = 0;
                                break;

                            // Type 3 steps through paths[1] the same way without reversing and
                            // dies below the screen.
                            case 3:
                                bat.translate(bat.heading, bat.speed);
                                if(bat.posY > bat.paths[1][bat.frame])
                                {
                                    bat.frame++;
                                    if(bat.frame > (byte)(bat.paths[1].length - 1))
                                        bat.frame = (byte)(bat.paths[1].length - 1);
                                }
                                if(bat.posY > GameUtil.screenHeight)
                                {
                                    bat.dead = 1;
                                    bat.dormant = 1;
                                    bat.frame = 0;
                                }
                                break;

                            // Type 4 slides sideways to the horizontal center, snaps exactly to
                            // it, then climbs off the top.
                            case 4:
                                switch(bat.frame)
                                {
                                default:
                                    break;

                                case 0:
                                    bat.posX += bat.heading;
                                    if(bat.heading > 0 && bat.posX >= GameUtil.screenWidth / 2 - bat.width / 2 || bat.heading < 0 && bat.posX <= GameUtil.screenWidth / 2 - bat.width / 2)
                                    {
                                        bat.posX = GameUtil.screenWidth / 2 - bat.width / 2;
                                        bat.frame = 1;
                                    }
                                    break;

                                case 1:
                                    bat.posY -= bat.speed;
                                    if(bat.posY < -50)
                                    {
                                        bat.dead = 1;
                                        bat.dormant = 1;
                                        bat.frame = 0;
                                    }
                                    break;
                                }
                                break;

                            // Type 5 first steps onto the screen from either side. It flies 17
                            // ticks, reverses vertical speed, then spends frames 1-7 drifting
                            // sideways 2 px faster. At frame 8 it reverses horizontally and keeps
                            // going until it leaves the screen.
                            case 5:
                                if(bat.posX < 0)
                                {
                                    bat.posX += 5;
                                    break;
                                }
                                if(bat.posX > GameUtil.screenWidth)
                                {
                                    bat.posX -= 5;
                                    break;
                                }
                                bat.phase++;
                                switch(bat.frame)
                                {
                                default:
                                    break;

                                case 0:
                                    bat.posX += bat.heading;
                                    bat.posY += bat.speed;
                                    if(bat.phase > 16)
                                    {
                                        bat.frame++;
                                        bat.speed = -bat.speed;
                                    }
                                    break;

                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    bat.posX += bat.heading + 2;
                                    bat.posY += bat.speed;
                                    bat.frame++;
                                    if(bat.frame == 8)
                                        bat.heading = -bat.heading;
                                    break;

                                case 8:
                                case 9:
                                    bat.posX += bat.heading;
                                    bat.posY += bat.speed;
                                    if(bat.phase > 5)
                                    {
                                        bat.frame++;
                                        if(bat.frame > 9)
                                            bat.frame = 9;
                                    }
                                    if(bat.posY >= -50 && bat.posX >= -50 && bat.posX <= GameUtil.screenWidth)
                                        break;
                                    bat.dead = 1;
                                    bat.dormant = 1;
                                    bat.frame = 0;
                                    break;
                                }
                                break;

                            // Type 6 only moves vertically and dies once fully above the screen.
                            case 6:
                                bat.posY += bat.speed;
                                if(bat.posY < -bat.height)
                                {
                                    bat.dead = 1;
                                    bat.dormant = 1;
                                }
                                break;

                            // Type 7 enters from the right, animates below y 40 every fourth tick
                            // up to frame 5, and dies past the left edge.
                            case 7:
                                if(bat.posX > GameUtil.screenWidth)
                                {
                                    bat.posX -= 5;
                                    break;
                                }
                                bat.translate(bat.heading, bat.speed);
                                if(bat.posY > 40 && bat.tick % 4 == 0)
                                {
                                    bat.frame++;
                                    if(bat.frame > 5)
                                        bat.frame = 5;
                                }
                                if(bat.posX < -bat.width)
                                {
                                    bat.dead = 1;
                                    bat.dormant = 1;
                                }
                                break;

                            // Type 8 mirrors type 7 from the left and dies past the right edge.
                            case 8:
                                if(bat.posX < -16)
                                {
                                    bat.posX += 5;
                                } else
                                {
                                    bat.translate(bat.heading, bat.speed);
                                    if(bat.posY > 40 && bat.tick % 4 == 0)
                                    {
                                        bat.frame++;
                                        if(bat.frame > 5)
                                            bat.frame = 5;
                                    }
                                }
                                if(bat.posX > GameUtil.screenWidth)
                                {
                                    bat.dead = 1;
                                    bat.dormant = 1;
                                }
                                break;

                            // Type 9 descends to y 10, stays 150 ticks, then climbs away. Crossing
                            // y 10 also resets tick and clears dormant.
                            case 9:
                                if(bat.frame == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY > 10)
                                    {
                                        bat.frame++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.frame == 1 && bat.tick > 150)
                                {
                                    bat.translate(0, -bat.speed);
                                    if(bat.posY < -bat.height - 10)
                                    {
                                        bat.dead = 1;
                                        bat.dormant = 1;
                                    }
                                }
                                break;

                            // Type 10 behaves like type 9 with a 250-tick stay and a toggling
                            // phase for its drawn copies.
                            case 10:
                                if(bat.tick % 2 == 0)
                                    bat.phase = (bat.phase + 1) % 2;
                                if(bat.frame == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY > 5)
                                    {
                                        bat.frame++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.frame == 1 && bat.tick > 250)
                                {
                                    bat.translate(0, -bat.speed);
                                    if(bat.posY < -bat.height - 10)
                                    {
                                        bat.dead = 1;
                                        bat.dormant = 1;
                                    }
                                }
                                break;

                            // Type 11, the stage 1 boss, descends to y 10. Once its hit points
                            // fall below 1500 it rises to y 0 stepping its frame every fifth tick;
                            // at the top with frame 2 it deploys and clears ready every 80 ticks.
                            case 11:
                                if(bat.phase == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY > 10)
                                    {
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1)
                                {
                                    if(bat.hitPoints < 1500)
                                    {
                                        bat.dormant = 1;
                                        bat.posY -= 3;
                                        if(bat.posY <= 0)
                                            bat.posY = 0;
                                        if(bat.tick % 5 == 0)
                                            bat.frame++;
                                        if(bat.frame == 2)
                                            bat.frame = 2;
                                        if(bat.posY == 0 && bat.frame == 2)
                                        {
                                            bat.deployed = 1;
                                            bat.phase = 2;
                                            bat.dormant = 0;
                                        }
                                    }
                                    break;
                                }
                                if(bat.phase == 2)
                                {
                                    bat.timer++;
                                    if(bat.timer > 30)
                                        bat.timer = 0;
                                    if(bat.tick % 80 == 0)
                                        bat.ready = 0;
                                }
                                break;

                            // Type 12 descends to y 30, holds 200 ticks, then leaves upward.
                            case 12:
                                if(bat.phase == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY >= 30)
                                    {
                                        bat.posY = 30;
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1 && bat.tick > 200)
                                {
                                    bat.translate(0, -bat.speed);
                                    if(bat.posY < -bat.height - 10)
                                    {
                                        bat.dead = 1;
                                        bat.dormant = 1;
                                    }
                                }
                                break;

                            // Type 13 moves against its heading and dies past the left edge.
                            case 13:
                                bat.translate(-bat.heading, bat.speed);
                                if(bat.posX < -bat.width - 10)
                                {
                                    bat.dead = 1;
                                    bat.dormant = 1;
                                }
                                break;

                            // Type 14 bounces between x -40 and a right limit by variant, descends
                            // to y 0, then toggles its frame every fifth tick. Every 200 ticks it
                            // clears ready if set.
                            case 14:
                                if(bat.posX < -40 || bat.posX + 100 > GameUtil.screenWidth - 20)
                                    bat.variant = -bat.variant;
                                bat.posX += bat.variant;
                                if(bat.phase == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY >= 0)
                                    {
                                        bat.posY = 0;
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1)
                                {
                                    if(bat.tick % 5 == 0)
                                        bat.frame = (byte)((bat.frame + 1) % 2);
                                    if(bat.tick % 200 == 0 && bat.ready == 1)
                                        bat.ready = 0;
                                }
                                break;

                            // Type 15 descends to y 10. Below 2000 hit points it jumps to frame 1
                            // at x 66, and below 1000 to frame 2 at x 95, after which it bounces
                            // between 20-px margins.
                            case 15:
                                if(bat.phase == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY > 10)
                                    {
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1)
                                {
                                    if(bat.hitPoints < 2000)
                                    {
                                        bat.frame = 1;
                                        bat.posX = 66;
                                        bat.phase = 2;
                                    }
                                    break;
                                }
                                if(bat.phase == 2)
                                {
                                    if(bat.hitPoints < 1000)
                                    {
                                        bat.frame = 2;
                                        bat.posX = 95;
                                        bat.phase = 3;
                                    }
                                    break;
                                }
                                if(bat.posX < 20 || bat.posX + bat.width > GameUtil.screenWidth - 20)
                                    bat.variant = -bat.variant;
                                bat.posX += bat.variant;
                                break;

                            // Type 16 moves sideways until 20 px inside the screen from its entry
                            // side, then patrols between the margins and toggles its frame every
                            // other tick.
                            case 16:
                                if(bat.phase == 0)
                                {
                                    bat.translate(bat.heading, 0);
                                    if(bat.heading > 0)
                                    {
                                        if(bat.posX > 20)
                                        {
                                            bat.phase++;
                                            bat.tick = 0;
                                            bat.dormant = 0;
                                        }
                                        break;
                                    }
                                    if(bat.posX + bat.width < GameUtil.screenWidth - 20)
                                    {
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1)
                                {
                                    if(bat.posX < 20 || bat.posX + bat.width > GameUtil.screenWidth - 20)
                                        bat.heading = -bat.heading;
                                    bat.posX += bat.heading;
                                    if(bat.tick % 2 == 0)
                                        bat.frame = (byte)((bat.frame + 1) % 2);
                                }
                                break;

                            // Type 17 descends to y 0, then bounces between the margins toggling
                            // its frame every fifth tick.
                            case 17:
                                if(bat.phase == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY > 0)
                                    {
                                        bat.posY = 0;
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1)
                                {
                                    if(bat.posX < 20 || bat.posX + bat.width > GameUtil.screenWidth - 20)
                                        bat.variant = -bat.variant;
                                    bat.posX += bat.variant;
                                    if(bat.tick % 5 == 0)
                                        bat.frame = (byte)((bat.frame + 1) % 2);
                                }
                                break;

                            // Type 18 changes form at 3990, 2000 and 1000 hit points. It jumps
                            // between two frames and positions, creeps back to its resting height
                            // 2 px per frame, and clears ready every 100 ticks in the later
                            // phases.
                            case 18:
                                if(bat.phase == 0)
                                {
                                    bat.translate(0, bat.speed);
                                    if(bat.posY > 5)
                                    {
                                        bat.phase++;
                                        bat.tick = 0;
                                        bat.dormant = 0;
                                    }
                                    break;
                                }
                                if(bat.phase == 1)
                                {
                                    if(bat.hitPoints < 3990)
                                    {
                                        bat.frame = 1;
                                        bat.posY = -20;
                                        bat.posX = GameUtil.screenWidth / 2 - 26;
                                        bat.phase = 2;
                                    }
                                    break;
                                }
                                if(bat.phase == 2)
                                {
                                    if(bat.posY < 0)
                                        bat.posY += 2;
                                    bat.timer++;
                                    if(bat.timer > 1000)
                                        bat.timer = 0;
                                    if(bat.tick % 100 == 0)
                                        bat.ready = 0;
                                    if(bat.hitPoints < 2000)
                                    {
                                        bat.frame = 0;
                                        bat.posY = 0;
                                        bat.posX = GameUtil.screenWidth / 2 - 15;
                                        bat.phase = 3;
                                    }
                                    break;
                                }
                                if(bat.phase == 3)
                                {
                                    if(bat.tick % 100 == 0)
                                        bat.ready = 0;
                                    if(bat.posY < 5)
                                        bat.posY += 2;
                                    if(bat.hitPoints < 1000)
                                    {
                                        bat.frame = 1;
                                        bat.posY = -20;
                                        bat.posX = GameUtil.screenWidth / 2 - 26;
                                        bat.phase = 4;
                                    }
                                    break;
                                }
                                if(bat.phase == 4)
                                {
                                    if(bat.posY < 0)
                                        bat.posY += 2;
                                    bat.timer++;
                                    if(bat.timer > 1000)
                                        bat.timer = 0;
                                    if(bat.tick % 100 == 0)
                                        bat.ready = 0;
                                }
                                break;
                            }
                            // Units fire only while their origin is inside the screen.
                            if(bat.posX >= 0 && bat.posX <= GameUtil.screenWidth && bat.posY >= 0 && bat.posY <= GameUtil.screenHeight)
                                bat.fire();
                        }
                    }
                    // Parts and collisions run for every non-null unit, dead or alive.
                    units[i].updateParts();
                    units[i].collide(hero);
                }

                // currentWave is reread each frame, so an advance made by checkWaveComplete takes
                // effect on the next frame.
                currentWave = waveScript[waveIndex];
                if(currentWave >= 0 && screenState != 6)
                    checkWaveComplete();
            }
            if(screenState != 6)
            {
                // The game is lost when lives fall below 0. The hero is moved out of view, the
                // game-over art loads and the screen switches to 6.
                if(hero.lives < 0)
                {
                    hero.posY = 400;
                    loadScreen(8);
                    setScreen((byte)6);
                    return;
                }
                // Flying off the top of the screen wins the stage.
                if(hero.posY < -50)
                    enterResults();
            }
        }
    }

    /**
     * Outlines one rectangle in one colour; drawPanel nests three of these.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    /**
     * Both position getters read the hero directly, so they need a hero to exist.
     */
    public final int getX()
    {
        return hero.posX;
    }

    public final int getY()
    {
        return hero.posY;
    }

    /**
     * Builds the results data. Rows 1 and 2 of killCounts become the hero's remaining lives and
     * bombs, each row's points are precomputed, and the results screen starts at phase 0.
     */
    private void enterResults()
    {
        killCounts[1] = hero.lives;
        killCounts[2] = hero.bombs;
        // Thirteen number displays share the HUD digit images; paint uses entries 0-11.
        resultDigits = new NumberDisplay[13];
        for(int i = 0; i < resultDigits.length; i++)
            resultDigits[i] = new NumberDisplay(scoreDisplay.digits);

        int totalcost = 0;
        // Sums the cost of every wave in the stage's script, skipping the -1 end marker.
        for(int i = 0; i < waveScript.length; i++)
            if(waveScript[i] >= 0)
                totalcost += costs[waveScript[i]];

        int bonus = killCounts[3] + killCounts[4] + killCounts[5];
        // Score is the sum of killCounts rows 3-5 plus killCounts[0] as a percentage of the total
        // cost. With killCounts[0] = 86 on stage 1 (cost 172) the ratio part is 8600 / 172 = 50.
        totalScore = bonus + (killCounts[0] * 100) / totalcost;
        pointsTotal = new int[6];
        // Points per row are multiplier times count: 2 lives at 100 give 200.
        for(int i = 0; i < multipliers.length; i++)
            pointsTotal[i] = multipliers[i] * killCounts[i];

        fadeAmount = 0;
        charsShown = 0;
        // lineIndex 1 selects introTexts[1] for the typing after the tally, and charsShown 0
        // starts it from nothing.
        lineIndex = 1;
        resultPhase = 0;
        setScreen((byte)12);
    }

    /**
     * Writes the values in order with no length prefix; readInts must be given arrays of the same
     * lengths.
     */
    private static void writeInts(DataOutputStream dos, int arr[])
        throws IOException
    {
        for(byte byte0 = 0; byte0 < arr.length; byte0++)
            dos.writeInt(arr[byte0]);

    }

    /**
     * Writes each string with writeUTF, so every entry must be non-null.
     */
    private static void writeStrings(DataOutputStream dos, String arr[])
        throws IOException
    {
        for(byte byte0 = 0; byte0 < arr.length; byte0++)
            dos.writeUTF(arr[byte0]);

    }

    /**
     * Writes the continue snapshot and both score tables into a single record: byte saveSlot, int
     * money, byte lives, byte bombs, 5 ints and 5 strings for the campaign, then 5 ints and 5
     * strings for the challenge. loadGame reads the same order.
     */
    private void saveGame()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("Kestrel", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(saveSlot);
            dos.writeInt(savedMoney);
            dos.writeByte(savedLives);
            dos.writeByte(savedBombs);
            writeInts(dos, campaignScores);
            writeStrings(dos, campaignNames);
            writeInts(dos, challengeScores);
            writeStrings(dos, challengeNames);
            byte arr2[] = bos.toByteArray();
            // The first save adds the record; later saves overwrite record 1.
            if(recordStore.getNumRecords() == 0)
                recordStore.addRecord(arr2, 0, arr2.length);
            else
                recordStore.setRecord(1, arr2, 0, arr2.length);
            dos.close();
            bos.close();
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer("rms_Write_RMS have error.")).append(e.toString()).toString());
        }
        finally
        {
            // The store is closed whether the write worked or not, and errors from closing are
            // ignored.
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception ex) { }
        }
    }

    /**
     * Fills the given array in order; its length decides how many ints are read.
     */
    private static void readInts(DataInputStream dis, int arr[])
        throws IOException
    {
        for(byte byte0 = 0; byte0 < arr.length; byte0++)
            arr[byte0] = dis.readInt();

    }

    private static void readStrings(DataInputStream dis, String arr[])
        throws IOException
    {
        for(byte byte0 = 0; byte0 < arr.length; byte0++)
            arr[byte0] = dis.readUTF();

    }

    // reads back what saveGame() wrote, in the same order
    private void loadGame()
    {
        // On any read error the fields keep whatever was read before the failure, with defaults
        // for the rest.
        try
        {
            recordStore = RecordStore.openRecordStore("Kestrel", true);
            // An empty store means no save yet, so the defaults from the constructor stay.
            if(recordStore.getNumRecords() > 0)
            {
                // Reads record 1, the only record saveGame creates.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                saveSlot = dis.readByte();
                savedMoney = dis.readInt();
                savedLives = dis.readByte();
                savedBombs = dis.readByte();
                readInts(dis, campaignScores);
                readStrings(dis, campaignNames);
                readInts(dis, challengeScores);
                readStrings(dis, challengeNames);
                dis.close();
            }
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer("rms_Read_RMS have error.")).append(e.toString()).toString());
        }
        finally
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception ex) { }
        }
    }

    /**
     * Inserts a score into a five-place descending table held in two parallel arrays. The score
     * goes at the first place whose value it meets or beats, lower entries shift down, and the
     * fifth falls off.
     */
    private void insertScore(int score, String name, int arr1[], String arr2[])
    {
        boolean flag = true;
        int ins[] = new int[5];
        String names[] = new String[5];
        for(byte byte0 = 0; byte0 < 5; byte0++)
        {
            ins[byte0] = arr1[byte0];
            names[byte0] = arr2[byte0];
        }

        // Ties go above the existing entry. Inserting 250 into 500, 300, 200, 100, 50 gives 500,
        // 300, 250, 200, 100 with highlight 2.
        for(byte byte1 = 0; byte1 < 5; byte1++)
            if(score >= ins[byte1] && flag)
            {
                for(byte byte2 = 4; byte2 > byte1; byte2--)
                {
                    ins[byte2] = ins[byte2 - 1];
                    names[byte2] = names[byte2 - 1];
                }

                ins[byte1] = score;
                names[byte1] = name;
                highlight = byte1;
                score = 0;
                name = "";
                // flag stops any further insert; if no place qualified, the tables and highlight
                // are left unchanged.
                flag = false;
            }

        for(byte byte3 = 0; byte3 < 5; byte3++)
        {
            arr1[byte3] = ins[byte3];
            arr2[byte3] = names[byte3];
        }

    }

    /**
     * Ranks the run's money under the given name, in the challenge table when menuMode is 0 and
     * the campaign table otherwise.
     */
    public final void submitScore(String name)
    {
        if(menuMode == 0)
        {
            insertScore(money, name, challengeScores, challengeNames);
            return;
        }
        insertScore(money, name, campaignScores, campaignNames);
    }

    /**
     * Opens the animated score screen: it clears the selection, restarts the slide, marks the game
     * running and switches to state 13.
     */
    public final void enterScoreMenu()
    {
        selected = 0;
        slideStep = 0;
        paused = 1;
        // Sixteen offsets; the last keeps its default of 0, so the panel ends at y 50. It starts
        // at 50 - 260 and takes 15 frames to slide down.
        int _rank_y[] = new int[16];
        _rank_y[0] = -260;
        _rank_y[1] = -250;
        _rank_y[2] = -240;
        _rank_y[3] = -260;
        _rank_y[4] = -250;
        _rank_y[5] = -240;
        _rank_y[6] = -220;
        _rank_y[7] = -200;
        _rank_y[8] = -150;
        _rank_y[9] = -120;
        _rank_y[10] = -90;
        _rank_y[11] = -60;
        _rank_y[12] = -40;
        _rank_y[13] = -20;
        _rank_y[14] = -10;
        menuY = _rank_y;
        setScreen((byte)13);
    }

    /**
     * Called when the canvas is hidden. It closes music that is playing and suspends the game, and
     * key -7 later resumes it and replays the last track.
     */
    protected final void hideNotify()
    {
        if(soundMuted == 0)
            try
            {
                if(player.player.getState() == Player.STARTED)
                {
                    player.close();
                    player = null;
                }
            }
            catch(Exception ex) { }
        // paused 0 stops run's updates and shows the pause box.
        paused = 0;
    }

    protected final void showNotify()
    {}

    private void setDialog(byte mode)
    {
        dialogMode = mode;
        // Modes 1 and 3 share one prompt and mode 2 gets another; any other mode keeps the
        // previous dialogText.
        if(dialogMode != 1 && dialogMode != 3)
        {
            if(dialogMode == 2)
                dialogText = "Tr\u1edf l\u1ea1i Menu ch\u00ednh?";
            return;
        }
        dialogText = "Tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?";
    }

    /**
     * dialogMode -1 hands painting and keys back to the current screen.
     */
    private void clearDialog()
    {
        dialogMode = -1;
        dialogText = null;
    }

    /**
     * Starts at 7 so the first frames belong to the title screen.
     */
    private byte screenState = 7;
    private static int frameDelay;
    private MIDlet midlet;
    private ImageLoader imageLoader;
    private int frameCounter;
    private Image background;
    /**
     * 1 means muted, and playTrack does nothing while it is set. It starts muted at volume 0 until
     * the volume page raises it.
     */
    public static byte soundMuted = 1;
    public static int volume = 0;
    public SoundPlayer player;
    private Image uiImages[];
    private byte textPhase;
    private byte stage = 1;
    private GameView menuPanel;
    private byte flashState;
    private byte selectedIndex;
    private MapView mapView;
    private PlayerPlane hero;
    public static Image IMAGES[];
    public static Image propImages[];
    public static Image showImages[];
    public static Image portraitImages[];
    public static Image mainImages[];
    public static Image bhImages[];
    private Image interfaceImages[];
    private NumberDisplay scoreDisplay;
    /**
     * Static because other classes add to it during battle. loadScreen case 40 zeroes it, and the
     * results tally adds to it.
     */
    public static int money;
    private BossSprite units[];
    /**
     * Static art for units, one row per image group, rebuilt for each stage by loadEnemyImages.
     */
    private static Image unitSprite[][];
    /**
     * Current wave id read from waveScript each frame; -1 before a stage starts.
     */
    private int currentWave = -1;
    private int waveScript[];
    private int waveIndex;
    /**
     * 1 keeps enemies frozen and hidden; the stage banner's end sets it to 0.
     */
    private byte inBattle = 1;
    /**
     * 0 means the current wave still has to be spawned; checkWaveComplete sets it to 1 after
     * spawning a squad.
     */
    private byte waveSpawned = 1;
    private int spawnPositions[][];
    private byte bossSpawnIndex;
    private Image spareImages[] = null;
    /**
     * Enemy shots shared with the classes that fire them, replaced with a new Vector at each
     * battle load.
     */
    public static Vector effects;
    private Image dialogImage;
    private Image menuIcons[];
    private byte menuState;
    private byte menuCursor = 0;
    /**
     * 1 means running and 0 suspended, as set by hideNotify and cleared by key -7.
     */
    private byte paused = 1;
    /**
     * Loading targets used by run's state 2: the screen to load, the one to unload and the screen
     * to show at 100%.
     */
    private byte loadIndex = 0;
    private byte unloadIndex = -1;
    private byte nextScreen = 0;
    /**
     * 0 marks a continued game, restoring the saved snapshot and rebuilding the hero; -1 marks a
     * fresh game, where later stages keep the current hero.
     */
    private byte transFlag = 0;
    private PlayerPlane extraPlanes[] = null;
    private Image cloudImages[] = null;
    private Vector helpPages = null;
    /**
     * Last command that playTrack started, replayed on resume.
     */
    private int lastPlayerCmd = -1;
    /**
     * Step of the stage banner sequence, 0..4.
     */
    private byte fadeStage = 0;
    /**
     * Width of the banner line in pixels, 0..100.
     */
    private byte barWidth = 0;
    /**
     * Vertical offset of the stage name inside its clip band, from 0 up to just above -(lineHeight
     * + 1).
     */
    private byte textOffset = 0;
    /**
     * Banner names indexed by stage - 1, so the challenge (stage 10) uses the last entry.
     */
    private String stageNames[] = {
        "Tr\u1eadn \u0111\u1ea7u ti\u00ean", "Tr\u1eadn th\u1ee9 hai", "Tr\u1eadn th\u1ee9 ba", "Tr\u1eadn chi\u1ebfn l\u1edbn", "Chi\u1ebfn d\u1ecbch T\u1ea5n Th\u00e0nh", "Ch\u1ebf \u0111\u1ed9 Th\u1eed Th\u00e1ch", "", "", "", "Ch\u1ebf \u0111\u1ed9 Th\u1eed Th\u00e1ch"
    };
    private byte shakeX = 0;
    private byte shakeY = 0;
    /**
     * Order of the three choices in the selection strip, rotated so index 2 holds selectedIndex.
     */
    private byte moveSeq[] = null;
    private int spareInts[] = null;
    private byte seqTick = 0;
    private int offsetX = 0;
    /**
     * Counts down the strip animation; -1 keeps it idle.
     */
    private byte animTimer = -1;
    /**
     * Height of the selection stripes, lowered every other seqTick.
     */
    private byte fadeLevel = 0;
    private int tempArray[];
    /**
     * Loading percentage, stepped by 5 each frame; loadScreen(5) reads it to choose its stage.
     */
    private int progress = 0;
    private byte inputLock = 0;
    private int grid[][] = null;
    private String dialogLines[] = null;
    /**
     * Shared hold counter for the intro and results screens, compared against 40.
     */
    private int timer = 0;
    /**
     * Palette index for the intro fade strips and shades, kept within 0..16.
     */
    private int textIndex = 0;
    private int auxCount = 0;
    private int auxLimit = 0;
    private String eventTexts[] = null;
    /**
     * Current event, the number of events and each event's flag, from the script loaded in
     * updateBattle.
     */
    private byte eventIndex = -1;
    private byte eventCount = -1;
    private byte eventFlags[] = null;
    /**
     * Growth step of the dialogue panel, from -1 to 2.
     */
    private byte visibleLines = -1;
    /**
     * Per-character advance and row height, both measured from the small font in the constructor.
     */
    private byte charWidth = 0;
    private byte lineHeight = 0;
    private String currentText[];
    private String eventLines[] = null;
    /**
     * mapId 0 or above means the opening has not ended yet; updateBattle sets it to -1 when it
     * does.
     */
    private byte mapId = -1;
    /**
     * Number of the event script to load, or -1 for none.
     */
    private byte pendingMap = -1;
    private int textWidth = 0;
    /**
     * Dialogue text area height; with lineHeight 16 it fits 60 / 20 = 3 rows per chunk.
     */
    private int textHeight = 60;
    private byte textOffsetY = 0;
    private byte textBottom = 50;
    /**
     * Characters of the current line shown so far, shared by every typewriter on screen.
     */
    private int charsShown = 0;
    /**
     * Index of the line or chunk being typed within the current text array.
     */
    private int lineIndex = 0;
    /**
     * Row length used to detect wraps for the intro's fade strip.
     */
    private int charsPerLine = 0;
    private int lastLineMark = 0;
    /**
     * Rows started so far on the intro screen, which places the fade strip.
     */
    private int lineCount = 0;
    private int palette[];
    private int pixelBuffer[];
    private int tileWidth;
    private int tileHeight;
    private int fillColor;
    /**
     * 0 while the stage intro caption plays, 1 after its fade ends.
     */
    private byte introDone;
    private byte mapStyle;
    /**
     * Palette index for the intro and results fades, 0..16.
     */
    private int fadeAmount;
    private String introTexts[];
    private byte byteGrid[][];
    private byte byteRow[];
    /**
     * Six result rows shared with other classes: kills counted by other code in rows 0 and 3-5,
     * and lives and bombs written into rows 1 and 2 by enterResults.
     */
    public static int killCounts[];
    /**
     * Results tally step: 0 slide in, 1 count down rows, 2 show rank, 3 slide out.
     */
    private int tallyPhase;
    private int multipliers[];
    private byte mapSpeed;
    /**
     * Index into scrollOffsets on the results screen, or into menuY on the score screen.
     */
    private int slideStep;
    private int scrollOffsets[];
    /**
     * Row currently being counted down on the results screen.
     */
    private byte tallyIndex;
    /**
     * Results screen phase: 0 tally, 1 fade to black, 2 closing text.
     */
    private byte resultPhase;
    private NumberDisplay resultDigits[];
    /**
     * Points per results row, added to money as each row finishes counting.
     */
    private int pointsTotal[];
    private byte costs[];
    /**
     * Kill ratio plus bonus rows, compared with 80 and 90 to pick the rank icon.
     */
    private int totalScore;
    private int slideX;
    private int campaignScores[];
    private int challengeScores[];
    private byte savedLives;
    private byte savedBombs;
    private int savedMoney;
    /**
     * -1 for a campaign run, 0 for a challenge.
     */
    private byte menuMode;
    private RecordStore recordStore;
    /**
     * Stage that the continue entry resumes, or -1 for none; it is saved and loaded with the
     * scores.
     */
    private byte saveSlot;
    private String campaignNames[];
    private String challengeNames[];
    /**
     * 0 while the score screen is shown, 1 once key -7 asks it to slide away.
     */
    private byte selected;
    /**
     * Vertical offsets for the score panel slide.
     */
    private int menuY[];
    /**
     * Score row to blink, set by insertScore.
     */
    private byte highlight;
    /**
     * Open prompt: 1 or 3 for the exit prompt, 2 for the return-to-menu prompt, -1 for none.
     */
    private byte dialogMode;
    private String dialogText;
    private int layout[];

}
