/**
 * Stores an object's position, velocity, counters and a hit box placed relative to its position.
 * setHitBox sets the box and throws IllegalArgumentException for a negative width or height.
 * intersects and hitTest compare boxes, and hitTest returns the highest colliding index or -1.
 */
public class Actor {
    public int posX;
    public int posY;
    public int speedX;

    public byte lives;
    public int speedY;
    public int originX;
    public int originY;
    public int health;
    private int hitOffsetX;
    private int hitOffsetY;
    private int hitWidth;
    private int hitHeight;

    public byte direction;

    public final void setHitBox(int x, int y, int w, int h) {
        if (w >= 0 && h >= 0) {
            this.hitOffsetX = x;
            this.hitOffsetY = y;
            this.hitWidth = w;
            this.hitHeight = h;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public final boolean intersects(Actor actor) {
        int minX1 = this.posX + this.hitOffsetX;
        int minY1 = this.posY + this.hitOffsetY;
        int maxX1 = minX1 + this.hitWidth;
        int maxY1 = minY1 + this.hitHeight;

        int minX2 = actor.posX + actor.hitOffsetX;
        int minY2 = actor.posY + actor.hitOffsetY;
        int maxX2 = minX2 + actor.hitWidth;
        int maxY2 = minY2 + actor.hitHeight;
        // Edges that only touch don't count: a box spanning x 0 to 10 against one starting at x 10
        // gives 10 < 10, which is false.
        return minX2 < maxX1 && minY2 < maxY1 && maxX2 > minX1 && maxY2 > minY1;
    }

    public final byte hitTest(Actor[] actors) {
        byte index = -1;

        for (byte i = 0; i < actors.length; i++) {
            if (actors[i] != null && this.intersects(actors[i])) {
                index = i;
            }
        }

        return index;
    }
}
