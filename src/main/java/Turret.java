/*
 * A sprite actor that moves up by speed each update and, every sixth tick, adds type-5 bullets to
 * its owner plane's shots vector, where PlayerPlane's hit loop applies them at a flat 5 damage.
 * The centre kind fires one bullet and the left and right kinds fire three. The kind is kept in
 * direction and also sets health: 3 for the centre kind, 6 for the others. speed starts at 0 until
 * PlayerPlane's group update sets it to 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Turret extends Actor {

    private Image sprite;

    private int width;

    private int tick;

    public byte speed;

    private PlayerPlane owner;

    public Turret(int posX, int posY, byte turretKind, Image img, PlayerPlane caller) {
        sprite = img;
        this.posX = posX;
        this.posY = posY;
        direction = turretKind;
        owner = caller;

        width = sprite.getWidth();

        switch (turretKind) {
            case KIND_CENTER:
                health = 3;
                break;

            case KIND_LEFT:
                health = 6;
                break;

            case KIND_RIGHT:
                health = 6;
                break;
        }

        // The hitbox extends 2 pixels past the sprite on the left, right and top, with the bottom
        // edge unchanged.
        setHitBox(-2, -2, width + 4, img.getHeight() + 2);
    }

    public final void draw(Graphics g) {
        g.drawImage(sprite, posX, posY, 0);
    }

    public final void update() {
        // tick runs 1 to 100 and then wraps to 0, which also passes the modulo-6 test, so volleys
        // fire at ticks 96 and 0 only five updates apart.
        tick++;

        if (tick > 100) {
            tick = 0;
        }

        posY = posY - speed;

        if (direction == KIND_CENTER) {
            if (tick % 6 == 0) {
                owner.shots.addElement(
                        new Bullet((byte) 5, posX + width / 2 - 2, posY, 0, -10, 0, 0));
            }
        } else if (direction == KIND_LEFT) {
            // Left and right kinds fire the same three bullets: at the centre, 12 pixels in from
            // the left and width - 14. With a width of 40, these start at X offsets 20, 12 and 26.
            if (tick % 6 == 0) {
                owner.shots.addElement(
                        new Bullet((byte) 5, posX + width / 2, posY, 0, -10, 0, 0));

                owner.shots.addElement(new Bullet((byte) 5, posX + 12, posY, 0, -10, 0, 0));

                owner.shots.addElement(
                        new Bullet((byte) 5, posX + width - 14, posY, 0, -10, 0, 0));
            }
        } else if (direction == KIND_RIGHT) {
            if (tick % 6 == 0) {
                owner.shots.addElement(
                        new Bullet((byte) 5, posX + width / 2, posY, 0, -10, 0, 0));

                owner.shots.addElement(new Bullet((byte) 5, posX + 12, posY, 0, -10, 0, 0));

                owner.shots.addElement(
                        new Bullet((byte) 5, posX + width - 14, posY, 0, -10, 0, 0));
            }
        }
    }

    private static final byte KIND_CENTER = 0;

    private static final byte KIND_RIGHT = 0x02;

    private static final byte KIND_LEFT = 0x01;

}
