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

    public final void setHitBox(int posX, int posY, int w, int h) {
        if (w >= 0 && h >= 0) {
            this.hitOffsetX = posX;
            this.hitOffsetY = posY;
            this.hitWidth = w;
            this.hitHeight = h;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public final boolean intersects(Actor actor) {
        int dirX1 = this.posX + this.hitOffsetX;
        int dirY1 = this.posY + this.hitOffsetY;
        int maxX1 = dirX1 + this.hitWidth;
        int maxY1 = dirY1 + this.hitHeight;

        int dirX2 = actor.posX + actor.hitOffsetX;
        int dirY2 = actor.posY + actor.hitOffsetY;
        int maxX2 = dirX2 + actor.hitWidth;
        int maxY2 = dirY2 + actor.hitHeight;
        return dirX2 < maxX1 && dirY2 < maxY1 && maxX2 > dirX1 && maxY2 > dirY1;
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
