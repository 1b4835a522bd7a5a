/*
 * A pickup sprite that holds its frames, size, velocity, kind and the plane that can collect it.
 * It is created alive (dead 0) with a hitbox covering its first frame, and PlayerPlane.update
 * moves it, bounces it and collects it.
 */
import javax.microedition.lcdui.Image;

public final class Particle extends Actor {

    Image[] frames;

    public int width;

    public int height;

    public int dx;

    public int dy;

    public byte dead = 1;

    public byte kind;

    public int age;

    public static final byte KIND_WEAPON = 0;

    public static final byte KIND_BOMB = 1;

    public static final byte KIND_CREDIT = 2;

    public PlayerPlane owner;

    public Particle(Image[] imgs, byte id, int posX, int posY, int dx, int dy, PlayerPlane caller) {
        frames = imgs;
        width = imgs[0].getWidth();
        height = imgs[0].getHeight();
        this.posX = posX;
        this.posY = posY;
        this.dx = dx;
        this.dy = dy;
        kind = id;
        age = 0;
        owner = caller;
        dead = 0;

        setHitBox(0, 0, width, height);
    }

}
