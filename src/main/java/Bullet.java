/*
 * Models one projectile of the game. The constructor picks a collision box from the bullet's type
 * and variant, update advances it once per frame, and draw paints it from the shared GameCanvas
 * image table. The type code drives all three switches, so a new type needs a matching case in
 * each, or it gets no box, no sprite and only the generic straight-line step. Most types move by
 * their fixed velocity on each update, while types 3, 4, 20 and 21 follow their own paths and type
 * 17 may clear active to end itself. animOffset, set by update, lets draw pull paired sprites
 * together on alternate beats.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends Actor {

    /**
     * Stays at 1 while the bullet is live; within this class only type 17 sets it to 0, after
     * lingering on the lower half of the screen.
     */
    public byte active = 1;
    /**
     * Selects the hit box, sprite layout and motion rule; values 0 to 21 have cases, and any other
     * value leaves the hit box unset and draws nothing.
     */
    public byte type;
    private int velocityX;
    private int velocityY;
    /**
     * Either 0 or 1, toggled by update for the blinking types; draw adds it to the left copies and
     * subtracts it from the right ones, so the pair closes in by one pixel.
     */
    private int animOffset;
    /**
     * Frames counted by update; it is shared by the blink timing and the type 17 lifetime, which
     * never apply to the same type.
     */
    private int frameCount;
    /**
     * Chooses among sprite layouts within a type, such as how many images types 9 and 10 draw, and
     * for type 4 the pixel offset of the second image.
     */
    private int variant;
    /**
     * Horizontal column that types 3 and 4 steer toward; 0 means no target, so a target at x 0
     * cannot be expressed.
     */
    private int targetX;
    /**
     * Frames left in the opening hop of types 20 and 21; the constructor sets it to 8 for those
     * types, and it stays 0 for the rest.
     */
    private byte jumpTimer = 0;

    /**
     * Each type's hit box spans the images draw uses for it, so the widths are an image width
     * times the copies placed side by side: type 0 draws two copies, hence the shift by one, and
     * type 2 draws four, hence the shift by two. Changing a layout in draw without updating the
     * matching box here puts collisions out of step with what is shown.
     */
    public Bullet(byte type, int x, int y, int velocityX, int velocityY, int variant, int targetX) {
        posX = x;
        posY = y;
        this.type = type;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.variant = variant;
        this.targetX = targetX;
        // Every bullet starts with the same health value, whatever its type.
        health = 5;
        switch (this.type) {
            case 0:
                setHitBox(0, 0, GameCanvas.IMAGES[type].getWidth() << 1, GameCanvas.IMAGES[type].getHeight());
                break;
            case 1:
                setHitBox(0, 0, GameCanvas.IMAGES[0].getWidth() * 3, GameCanvas.IMAGES[0].getHeight());
                break;
            case 2:
                setHitBox(0, 0, GameCanvas.IMAGES[0].getWidth() << 2, GameCanvas.IMAGES[1].getHeight());
                break;
            case 3:
                setHitBox(0, 0, GameCanvas.IMAGES[1].getWidth(), GameCanvas.IMAGES[1].getHeight());
                break;
            case 4:
                setHitBox(0, 0, GameCanvas.IMAGES[1].getWidth(), GameCanvas.IMAGES[1].getHeight());
                break;
            case 5:
                setHitBox(0, 0, GameCanvas.IMAGES[3].getWidth() << 1, GameCanvas.IMAGES[1].getHeight());
                break;
            case 6:
                setHitBox(0, 0, GameCanvas.IMAGES[4].getWidth(), GameCanvas.IMAGES[4].getHeight());
                break;
            case 7:
                setHitBox(0, 0, GameCanvas.IMAGES[1].getWidth() * 3, GameCanvas.IMAGES[1].getHeight());
                break;
            case 8:
                setHitBox(0, 0, GameCanvas.IMAGES[4].getWidth() * 3, GameCanvas.IMAGES[1].getHeight());
                break;
            case 9:
                setHitBox(0, 0, GameCanvas.IMAGES[4].getWidth() * 3, GameCanvas.IMAGES[4].getHeight());
                break;
            case 10:
                setHitBox(0, 0, GameCanvas.IMAGES[6].getWidth() << 1, GameCanvas.IMAGES[6].getHeight());
                break;
            case 11:
                setHitBox(-3, 0, GameCanvas.IMAGES[6].getWidth() << 1, GameCanvas.IMAGES[6].getHeight());
                break;
            case 12:
                setHitBox(-4, 0, GameCanvas.IMAGES[6].getWidth() * 3, GameCanvas.IMAGES[6].getHeight());
                break;
            case 13:
                setHitBox(-4, 0, GameCanvas.IMAGES[6].getWidth() * 3, GameCanvas.IMAGES[6].getHeight());
                break;
            case 14:
                // variant 1 draws two images side by side
                if (variant == 1)
                    setHitBox(0, 0, GameCanvas.IMAGES[9].getWidth() << 1, GameCanvas.IMAGES[9].getHeight());
                else
                    setHitBox(0, 0, GameCanvas.IMAGES[9].getWidth(), GameCanvas.IMAGES[9].getHeight());
                break;
            case 15:
                setHitBox(0, 0, GameCanvas.IMAGES[10].getWidth(), GameCanvas.IMAGES[10].getHeight());
                break;
            case 16:
                setHitBox(0, 0, GameCanvas.IMAGES[11].getWidth(), GameCanvas.IMAGES[11].getHeight());
                break;
            case 17:
                setHitBox(0, 0, GameCanvas.IMAGES[12].getWidth(), GameCanvas.IMAGES[12].getHeight());
                break;
            case 18:
                setHitBox(0, 0, GameCanvas.IMAGES[13].getWidth(), GameCanvas.IMAGES[13].getHeight());
                break;
            case 19:
                setHitBox(0, 0, GameCanvas.IMAGES[14].getWidth(), GameCanvas.IMAGES[14].getHeight());
                break;
            case 20:
                setHitBox(0, 0, GameCanvas.IMAGES[9].getWidth(), GameCanvas.IMAGES[9].getHeight());
                // Types 20 and 21 start with an 8-frame hop of 2 px sideways and 3 px up per
                // frame, 16 px across and 24 px up in total, before normal velocity takes over.
                jumpTimer = 8;
                break;
            case 21:
                setHitBox(0, 0, GameCanvas.IMAGES[9].getWidth(), GameCanvas.IMAGES[9].getHeight());
                jumpTimer = 8;
                break;
        }
    }

    /**
     * MIDP treats anchor 0 as top left, so every position below is the top-left corner of the
     * image, measured from posX and posY.
     */
    public final void draw(Graphics g) {
        switch (type) {
            case 0:
                // With animOffset at 0 the two copies sit just outside each side of posX; at 1
                // both shift one pixel toward the middle.
                g.drawImage(GameCanvas.IMAGES[type], posX - GameCanvas.IMAGES[type].getWidth() + 1 + animOffset, posY, 0);
                g.drawImage(GameCanvas.IMAGES[type], posX + GameCanvas.IMAGES[type].getWidth() - animOffset, posY, 0);
                break;
            case 1:
                g.drawImage(GameCanvas.IMAGES[0], posX - GameCanvas.IMAGES[0].getWidth() - 1 + animOffset, posY, 0);
                g.drawImage(GameCanvas.IMAGES[2], posX + GameCanvas.IMAGES[2].getWidth() - 2, posY - 2, 0);
                g.drawImage(GameCanvas.IMAGES[0], posX + GameCanvas.IMAGES[0].getWidth() + 2 - animOffset, posY, 0);
                break;
            case 2:
                g.drawImage(GameCanvas.IMAGES[0], posX - GameCanvas.IMAGES[0].getWidth() - 4 + animOffset, posY, 0);
                g.drawImage(GameCanvas.IMAGES[0], posX - GameCanvas.IMAGES[0].getWidth() + animOffset, posY - 3, 0);
                g.drawImage(GameCanvas.IMAGES[0], posX + GameCanvas.IMAGES[0].getWidth() - animOffset, posY - 3, 0);
                g.drawImage(GameCanvas.IMAGES[0], posX + GameCanvas.IMAGES[0].getWidth() + 5 - animOffset, posY, 0);
                break;
            case 3:
                g.drawImage(GameCanvas.IMAGES[1], posX - GameCanvas.IMAGES[1].getWidth() + 1, posY, 0);
                break;
            case 4:
                g.drawImage(GameCanvas.IMAGES[1], posX - GameCanvas.IMAGES[1].getWidth() + 1, posY, 0);
                // The second copy's offset is variant rather than 1, so variant sets the gap
                // between the two images; with variant 1 both are drawn at the same spot.
                g.drawImage(GameCanvas.IMAGES[1], posX - GameCanvas.IMAGES[1].getWidth() + variant, posY, 0);
                break;
            case 5:
                g.drawImage(GameCanvas.IMAGES[3], posX - 5, posY, 0);
                g.drawImage(GameCanvas.IMAGES[3], posX + 5, posY, 0);
                break;
            case 6:
                g.drawImage(GameCanvas.IMAGES[4], posX + 5, posY - 10, 0);
                break;
            case 7:
                g.drawImage(GameCanvas.IMAGES[4], posX + 1, posY - 10, 0);
                g.drawImage(GameCanvas.IMAGES[4], posX + 15, posY - 10, 0);
                break;
            case 8:
                g.drawImage(GameCanvas.IMAGES[4], posX - 2 + animOffset, posY - 10, 0);
                g.drawImage(GameCanvas.IMAGES[4], posX + 6, posY - 15, 0);
                g.drawImage(GameCanvas.IMAGES[4], posX + 13 - animOffset, posY - 10, 0);
                break;
            case 9:
                // Variants 0 to 2 add one, two or three copies of image 5 above the two outer
                // images; any other variant draws nothing.
                if (variant == 0) {
                    g.drawImage(GameCanvas.IMAGES[4], posX + animOffset, posY - 10, 0);
                    g.drawImage(GameCanvas.IMAGES[5], posX + 9, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[4], posX + 11 - animOffset, posY - 10, 0);
                } else if (variant == 1) {
                    g.drawImage(GameCanvas.IMAGES[4], posX - 2 + animOffset, posY - 10, 0);
                    g.drawImage(GameCanvas.IMAGES[5], posX + 7, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[5], posX + 11, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[4], posX + 13 - animOffset, posY - 10, 0);
                } else if (variant == 2) {
                    g.drawImage(GameCanvas.IMAGES[4], posX - 2 + animOffset, posY - 10, 0);
                    g.drawImage(GameCanvas.IMAGES[5], posX + 7, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[5], posX + 9, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[5], posX + 11, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[4], posX + 13 - animOffset, posY - 10, 0);
                }
                break;
            case 10:
                // Variants 0 to 3 pick one of four one- or three-image patterns; any other variant
                // leaves the bullet invisible, though it still moves.
                if (variant == 0) {
                    g.drawImage(GameCanvas.IMAGES[6], posX, posY - 5, 0);
                } else if (variant == 1) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 5, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX, posY - 20, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 5, posY - 5, 0);
                } else if (variant == 2) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 5, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 5, posY - 5, 0);
                } else if (variant == 3) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 5, posY - 20, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 5, posY - 20, 0);
                }
                break;
            case 11:
                if (variant == 0) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 4, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 8, posY - 5, 0);
                } else if (variant == 1) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 6, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 10, posY - 5, 0);
                }
                break;
            case 12:
                if (variant == 0) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 3, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[7], posX + 2, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 4, posY - 5, 0);
                } else if (variant == 1) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 6 + animOffset, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[7], posX + 2, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 6 - animOffset, posY - 5, 0);
                }
                break;
            case 13:
                if (variant == 0) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 6, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[8], posX, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[8], posX + 3, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 6, posY - 5, 0);
                } else if (variant == 1) {
                    g.drawImage(GameCanvas.IMAGES[6], posX - 8, posY - 5, 0);
                    g.drawImage(GameCanvas.IMAGES[8], posX, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[8], posX + 5, posY - 15, 0);
                    g.drawImage(GameCanvas.IMAGES[6], posX + 9, posY - 5, 0);
                }
                break;
            case 14:
                // variant 1 draws a second image to the right
                if (variant == 1)
                    g.drawImage(GameCanvas.IMAGES[9], posX + 6, posY, 0);
                g.drawImage(GameCanvas.IMAGES[9], posX, posY, 0);
                break;
            case 15:
                g.drawImage(GameCanvas.IMAGES[10], posX, posY, 0);
                break;
            case 16:
                // A positive variant hands drawing to the tiled routine instead of drawing a
                // single image.
                if (variant > 0)
                    GameUtil.drawTiledImage(g, GameCanvas.IMAGES[11], posX, posY, 0);
                else
                    g.drawImage(GameCanvas.IMAGES[11], posX, posY, 0);
                break;
            case 17:
                g.drawImage(GameCanvas.IMAGES[12], posX, posY, 0);
                break;
            case 18:
                g.drawImage(GameCanvas.IMAGES[13], posX, posY, 0);
                break;
            case 19:
                g.drawImage(GameCanvas.IMAGES[14], posX, posY, 0);
                break;
            case 20:
                g.drawImage(GameCanvas.IMAGES[9], posX, posY, 0);
                break;
            case 21:
                g.drawImage(GameCanvas.IMAGES[9], posX, posY, 0);
                break;
        }
    }

    /**
     * Called once per frame; the generic velocity step runs first, and the type switch then adds
     * per-type effects on top of it.
     */
    public final void update() {
        // Chuyển động đạn.
        if (type != 3 && type != 4 && type != 21 && type != 20) {
            posX += velocityX;
            posY += velocityY;
        }
        switch (type) {
            // Hiệu ứng nhấp nháy đạn.
            case 0:
            case 1:
            case 2:
            case 8:
            case 9:
            case 12:
                //tăng frame đếm lên 1
                frameCount++;
                // Counting from 0, frameCount reaches 3 on the third update and raises animOffset
                // to 1; at 6 it becomes 2 and is reset to 0, so the offset spends three frames at
                // each value.
                if (frameCount % 3 == 0) {
                    animOffset++;
                }
                if (animOffset > 1) {
                    animOffset = 0;
                }
                break;

            // below half the screen height the bullet moves back and is deactivated after 10 frames
            case 17:
                // This uses integer division, so on a 320 px tall screen it triggers once posY
                // exceeds 160.
                if(posY > GameUtil.screenHeight / 2) {
                    frameCount++;
                    // frameCount must pass 10, so the bullet lingers for eleven updates below the
                    // line before active drops to 0.
                    if(frameCount > 10) {
                        active = 0;
                    }
                    // The generic step at the top already added the velocity this frame, so
                    // subtracting it cancels the move and the bullet holds still below the
                    // midline.
                    posX -= velocityX;
                    posY -= velocityY;
                }
                break;
                
            // rises toward targetX, or drifts when no target is set
            case 3:
            case 4:
                // Example: posX 20 with targetX 12 moves to 15, then to 10, which is clamped to
                // 12; from then on each frame only rises 8 px.
                if (targetX != 0) {
                    if (targetX == posX) {
                        posY -= 8;
                    } else if (targetX < posX) {
                        // These are fixed steps of 5 px across and 6 px up, independent of
                        // velocityX.
                        posX -= 5;
                        posY -= 6;
                        // The clamp stops overshoot, so the equality branch above is reached on a
                        // later frame instead of the bullet swinging past the target.
                        if (posX < targetX) {
                            posX = targetX;
                        }
                    } else {
                        posX += 5;
                        posY -= 6;
                        if (posX > targetX) {
                            posX = targetX;
                        }
                    }
                } else {
                    // With no target, the horizontal velocity is applied with its sign reversed,
                    // while the vertical velocity is applied as given.
                    posX -= velocityX;
                    posY += velocityY;
                }
                break;
            case 21:
                // For type 21 the hop goes right; case 20 below mirrors it to the left.
                if (jumpTimer > 0) {
                    posX += 2;
                    posY -= 3;
                    jumpTimer--;
                } else {
                    posX += velocityX;
                    posY += velocityY;
                }
                break;
            case 20:
                if (jumpTimer > 0) {
                    posX -= 2;
                    posY -= 3;
                    jumpTimer--;
                } else {
                    posX += velocityX;
                    posY += velocityY;
                }
                break;
        }
    }
}
