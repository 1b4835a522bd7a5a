/*
 * Animates a sprite from GameCanvas.showImages that falls while it plays. start centres it on a
 * point and starts play from idle. update steps its frames and moves it down until it returns to
 * idle. draw paints it only during play.
 */
import javax.microedition.lcdui.Graphics;

public final class Creature {
    private int x;
    private int y;
    private byte type;
    private byte frame;
    private int timer;
    /**
     * 1 means idle and hidden, 0 means playing; a new creature starts idle.
     */
    public byte state = 1;
    private byte imageBase;

    public Creature(byte t) {
        this.type = t;
        if (t == 1) {
            this.imageBase = 0;
        } else if (t == 2 || t == 3) {
            this.imageBase = 4;
        } else {
            this.imageBase = 9;
        }
    }

    public final void draw(Graphics g) {
        if (this.state == 0) {
            if (this.type == 3) {
                // Type 3 paints six copies in a fixed pattern around the position, and two of them
                // use the frame index without the type's base offset.
                g.drawImage(GameCanvas.showImages[this.imageBase + this.frame], this.x, this.y, 0);
                g.drawImage(GameCanvas.showImages[this.imageBase + this.frame], this.x + 40, this.y + 20, 0);
                g.drawImage(GameCanvas.showImages[this.imageBase + this.frame], this.x + 20, this.y + 40, 0);
                g.drawImage(GameCanvas.showImages[this.frame], this.x + 60, this.y + 20, 0);
                g.drawImage(GameCanvas.showImages[this.imageBase + this.frame], this.x + 90, this.y, 0);
                g.drawImage(GameCanvas.showImages[this.frame], this.x + 90, this.y + 50, 0);
            } else {
                g.drawImage(GameCanvas.showImages[this.imageBase + this.frame], this.x, this.y, 0);
            }

        }
    }

    public final void start(int mx, int my) {
        if (this.state != 0) {
            this.state = 0;
            this.frame = 0;
            this.timer = 0;

            // Centring uses the type's first frame: a 30 by 20 image started at (100, 50) lands at
            // (85, 40).
            this.x = mx - GameCanvas.showImages[this.imageBase].getWidth() / 2;
            this.y = my - GameCanvas.showImages[this.imageBase].getHeight() / 2;
        }
    }

    public final void update() {
        ++this.timer;
        // The tick counter wraps to 0 after passing 100, and the frame steps below only look at
        // its parity.
        if (this.timer > 100) {
            this.timer = 0;
        }

        if (this.state == 0) {
            switch (this.type) {
                case 0:
                case 2:
                case 3:
                    if (this.timer % 2 == 0) {
                        ++this.frame;
                        if (this.frame == 5) {
                            this.frame = 0;
                            this.state = 1;
                        }
                    }

                    // Types 0, 2 and 3 fall 5 pixels every tick and finish after five frame steps,
                    // which is about ten ticks.
                    this.y += 5;
                    break;
                case 1:
                    if (this.timer % 2 == 0) {
                        ++this.frame;
                        if (this.frame == 4) {
                            this.state = 1;
                            this.frame = 0;
                        }

                        // Type 1 moves only on the ticks that step its frame, and it finishes
                        // after four steps.
                        this.y += 5;
                    }
            }
        }

    }
}
