/*
 * Scrolls a background downward by drawing two copies of one image that leapfrog each other, plus
 * two overlay images that respawn at random heights above the screen. update moves every element
 * by speed and wraps any that pass the bottom edge; paint then draws them from the shared
 * positions array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    private Image image;
    private Image[] images;
    private int[] positions;
    private int gap;
    public byte speed;

    public MapView(Image image, Image[] images, byte speed) {
        this.image = image;
        this.images = images;
        this.speed = speed;
        // Extra lift for respawned overlays, derived from the first overlay's height minus 100.
        this.gap = images[0].getHeight() - 100;
        // Y offsets: background copies one image-height apart, then the two overlays.
        this.positions = new int[]{0, -this.image.getHeight(), 0, -300};
    }

    public final void paint(Graphics g) {
        g.drawImage(this.image, 0, this.positions[1], 0);
        g.drawImage(this.image, 0, this.positions[0], 0);
        g.drawImage(this.images[0], GameUtil.screenWidth / 2 - this.image.getWidth() / 2, this.positions[2], 0);
        g.drawImage(this.images[1], GameUtil.screenWidth / 2 - this.image.getWidth() / 2, this.positions[3], 0);
    }

    public final void update() {
        this.positions[0] += this.speed;
        if (this.positions[0] >= GameUtil.screenHeight) {
            // The other copy moves later this tick, hence +speed: height 320, speed 2 gives -318
            // while the other reaches 2, still 320 apart.
            this.positions[0] = this.positions[1] - this.image.getHeight() + this.speed;
        }

        this.positions[1] += this.speed;
        if (this.positions[1] >= GameUtil.screenHeight) {
            this.positions[1] = this.positions[0] - this.image.getHeight() + this.speed;
        }

        this.positions[2] += this.speed;
        if (this.positions[2] >= GameUtil.screenHeight) {
            // Respawns above the top, between the background's negative height and -60, raised
            // further by gap.
            this.positions[2] = GameUtil.randomInt(-this.image.getHeight(), -60) - this.gap;
        }

        this.positions[3] += this.speed;
        if (this.positions[3] >= GameUtil.screenHeight) {
            this.positions[3] = GameUtil.randomInt(-this.image.getHeight(), -60) - this.gap;
        }

    }
}
