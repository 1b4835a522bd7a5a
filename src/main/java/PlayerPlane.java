/*
 * Runs one player plane per frame: update advances its entry phase, regenerates shields, moves it
 * by the held direction bits, fires into the shots vector, moves and collects pickup particles,
 * resolves bullet hits on the enemy roster with damage, rewards and drops, and advances turret
 * groups and the overlay. Callers steer it through setAction plus inputBits, and it fires only
 * while holdFire is 0. Turrets add their bullets to this plane's shots vector, so their hits pass
 * through the same loop. reset and resetPosition restart the entry phases, and die starts a climb
 * off the top that update runs while autoScroll is 0.
 */
import java.util.Vector;

public final class PlayerPlane extends Actor {

    /**
     * Entry phase driven by update: PHASE_RESET (0) moves the plane up, PHASE_RISING (1) moves it
     * down, and PHASE_ACTIVE (2) runs until tick passes 80 and then sets 3, a value no case in
     * update handles.
     */
    public byte phase;

    /**
     * While nonzero, update skips fireBullets; startBossFight and die set it to 1.
     */
    public byte holdFire = 1;

    /**
     * In PHASE_ACTIVE a nonzero value skips the phase step. The constructor, reset, resetPosition
     * and die set it to 0, and startBossFight and the 80-tick mark in update set it to 1.
     */
    public byte vulnerable = 1;

    /**
     * Bullets fired by this plane and by the turrets in groups; update advances them all, then
     * hit-tests them against enemies.
     */
    public Vector shots = null;

    /**
     * Sprite direction: DIR_UP with no move input, DIR_LEFT or DIR_RIGHT while moving sideways;
     * when both side bits are set, right is handled last and wins.
     */
    public byte tiltFrame = DIR_UP;

    /**
     * Frame counter for fire cadence and animation; it wraps from 1001 back to 1 and is zeroed on
     * entering PHASE_ACTIVE.
     */
    public int tick = 0;

    /**
     * Bomb stock, set to 3 by the constructor and reset, and capped at 3 when a bomb pickup is
     * collected.
     */
    public byte bombs = 0;

    public byte kind = 0;

    /**
     * Cycles 0 to 4, advancing every third tick, but only during PHASE_ACTIVE while vulnerable is
     * 0.
     */
    public byte animFrame = 0;

    /**
     * Shield count, starting at 1 and regenerated by update up to 4.
     */
    public byte shields = 0;

    /**
     * Progress toward the next shield, 0 to 12; it is held at 12 once shields reach 4.
     */
    public byte shieldCharge = 0;

    public byte dying = 0;

    /**
     * Set to 0 when the plane enters PHASE_ACTIVE, and back to 1 by reset and die.
     */
    public byte ready = 1;

    /**
     * Enemy roster shared by nextTargetIndex and the hit loop in update; each index maps to a drop
     * band in the kill switch.
     */
    public BossSprite[] enemies;

    /**
     * Roster index of the enemy the current bullet hit, set to -1 after a hit that does not kill.
     */
    private byte hitIndex;

    /**
     * Last value passed to setAction: 0 clears inputBits, GameUtil.stateOn makes update apply
     * inputBits as movement, and any other value leaves the plane still.
     */
    private byte moveInput = 0;

    /**
     * Held-direction bit mask read by update: 1 moves up, 2 down, 4 left and 8 right, each by
     * speedX pixels per tick.
     */
    public int inputBits = 0;

    /**
     * Weapon level from POWER_1 to POWER_4; it picks the pattern in fireBullets and multiplies
     * bullet damage, and each weapon pickup raises it by one up to POWER_4.
     */
    int firePower = POWER_1;

    /**
     * A value of 0 makes update finish with the accelerating climb off the top started by die;
     * resetPosition sets it back to 1.
     */
    public byte autoScroll = 1;

    /**
     * Pickup particles owned by this plane; kills and dropPower add them, and update moves and
     * collects them.
     */
    public Vector particles;

    /**
     * MenuBar entries whose turrets update advances each tick; an entry is removed once its state
     * becomes 0.
     */
    public Vector groups = null;

    /**
     * Animation updated every tick and started at the plane's centre by explode; it may be null.
     */
    public Creature overlay;

    /**
     * Value passed to some bullets. It cycles 0..2 for KIND_B at POWER_4, 0..3 for KIND_C at
     * POWER_1 and 0..1 for the other KIND_C levels. It is shared, so a value outside the current
     * cycle's range is used once and then wraps to 0.
     */
    private int pattern;

    /**
     * Eight kill counters, one per band of roster indexes, each counting kills toward that band's
     * next pickup drop; reset clears them.
     */
    private int[] cooldowns = null;

    /**
     * Roster index returned by the last successful nextTargetIndex call; the next call skips it.
     */
    private int lastTarget;

    /**
     * Ticks counted toward the next shield charge step.
     */
    private int stageTicks = 0;

    /**
     * Places the plane 30 pixels above the bottom edge and stores width and height as originX and
     * originY. The three kinds get the same speed, lives, bombs and health and differ only in
     * hitbox. Kind 1 derives its box from the size, so a 40 by 30 plane gets a 20 by 18 box at
     * offset 10, 6. Any other kind code leaves those stats unset by this constructor.
     */
    public PlayerPlane(int screenPosX, byte kindCode, Creature anim, int width, int height, BossSprite[] roster) {
        posX = screenPosX;
        posY = GameUtil.screenHeight - 30;
        kind = kindCode;
        originX = width;
        originY = height;
        vulnerable = 0;

        switch (kind) {
        case 0:
            speedY = 1;
            lives = 3;
            speedX = 10;
            bombs = 3;
            health = 2;
            setHitBox(15, 12, 10, 10);
            break;

        case 1:
            speedY = 1;
            lives = 3;
            speedX = 10;
            bombs = 3;
            health = 2;

            setHitBox(10, 6, originX - 20, originY - 12);
            break;

        case 2:
            speedY = 1;
            lives = 3;
            speedX = 10;
            bombs = 3;
            health = 2;
            setHitBox(8, 6, 19, 11);
            break;
        }

        // update and fireBullets rely on these vectors and the eight cooldown counters existing
        // from here on.
        shots = new Vector();
        groups = new Vector();
        particles = new Vector();

        enemies = roster;
        shields = 1;
        shieldCharge = 0;
        overlay = anim;
        cooldowns = new int[8];
    }

    /**
     * Sets maximum fire power with firing held and parks the plane 50 pixels below the bottom edge
     * and 60 from the right edge; phase 0 (PHASE_RESET) then lifts it back on screen in update.
     */
    public final void startBossFight() {
        vulnerable = 1;
        firePower = POWER_4;
        holdFire = 1;
        phase = 0;
        posX = GameUtil.screenWidth - 60;
        posY = GameUtil.screenHeight + 50;
    }

    /**
     * Stores the move mode for update. MOVE_NONE also resets tilt and clears every held direction
     * bit at once, so a later stateOn moves nothing until new bits are set.
     */
    public final void setAction(byte direction) {
        if (direction == MOVE_NONE) {
            tiltFrame = DIR_UP;
            inputBits = 0;
        }

        moveInput = direction;
    }

    /**
     * Adds this tick's bullets to shots; update calls it only while holdFire is 0. Each kind and
     * power level uses tick modulo 3, 10 or 15 as its cadence. At tick 15 with KIND_A and POWER_2,
     * the side pair (every 15th tick) and the centre shot (every 3rd) both fire.
     */
    private void fireBullets() {
        switch (kind) {
        case KIND_A:

            switch (firePower) {
            case POWER_1:

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 0, posX + originX / 2 - 2, posY - 5, 0, -12, 0, 0));
                }

                break;

            case POWER_2:

                if (tick % 15 == 0) {

                    // Each side shot takes an enemy X from nextTargetIndex. Two calls in a row
                    // return different enemies when at least two are alive, because each call
                    // skips the previous result.
                    int thresholdX = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 3, posX + 4, posY + 7, -2, -12, 0, thresholdX));

                    thresholdX = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX - 2, posY + 7, 2, -12, 0, thresholdX));
                }

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 0, posX + originX / 2 - 2, posY - 5, 0, -12, 0, 0));
                }

                break;

            case POWER_3:

                if (tick % 10 == 0) {
                    int marker = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 3, posX + 4, posY + 7, -2, -12, 0, marker));

                    marker = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX / 2, posY + 7, 0, -12, 0, marker));

                    marker = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX - 2, posY + 7, 2, -12, 0, marker));
                }

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 1, posX + originX / 2 - 2, posY - 5, 0, -12, 0, 0));
                }

                break;

            case POWER_4:

                if (tick % 10 == 0) {

                    int marker = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 4, posX + originX / 2 - 3, posY + 8, -2, -12, -6, marker));

                    marker = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 4, posX + originX / 2 + 4, posY + 8, 2, -12, 7, marker));
                }

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 2, posX + originX / 2 - 2, posY - 5, 0, -12, 0, 0));
                }

                break;
            }

            break;

        case KIND_B:

            switch (firePower) {
            case POWER_1:

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 6, posX + originX / 2 - 10, posY + 2, 0, -12, 0, 0));
                }

                break;

            case POWER_2:

                if (tick % 15 == 0) {
                    int markerX = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 3, posX + 4, posY + 7, -2, -12, 0, markerX));

                    markerX = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX - 2, posY + 7, 2, -12, 0, markerX));
                }

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 7, posX + 5, posY + 2, 0, -12, 0, 0));
                }

                break;

            case POWER_3:

                if (tick % 10 == 0) {

                    int markerX = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 3, posX + 4, posY + 7, -2, -12, 0, markerX));

                    markerX = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX - 2, posY + 7, 2, -12, 0, markerX));
                }

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 8, posX + 7, posY, 0, -12, 0, 0));
                }

                break;

            case POWER_4:

                if (tick % 10 == 0) {

                    int marker = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 4, posX + originX / 2 - 2, posY + 7, -2, -10, -6, marker));

                    marker = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 4, posX + originX / 2 + 2, posY + 7, 2, -10, 7, marker));
                }

                // This is the only KIND_B shot that uses pattern, cycling it 0, 1, 2.
                if (tick % 3 == 0) {

                    shots.addElement(
                            new Bullet((byte) 9, posX + 7, posY, 0, -12, pattern, 0));

                    pattern++;

                    if (pattern > 2) {
                        pattern = 0;
                    }
                }

                break;
            }

            break;

        case KIND_C:

            switch (firePower) {
            case POWER_1:

                // KIND_C's main shot carries pattern at every power level; here it cycles 0 to 3,
                // and at the higher levels 0 to 1.
                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 10, posX + originX / 2 - 4, posY + 7, 0, -14, pattern, 0));
                    pattern++;

                    if (pattern > 3) {
                        pattern = 0;
                    }
                }

                break;

            case POWER_2:

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 11, posX + originX / 2 - 6, posY + 7, 0, -14, pattern, 0));
                    pattern++;

                    if (pattern > 1) {
                        pattern = 0;
                    }
                }

                if (tick % 15 == 0) {
                    int threading = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 3, posX + 4, posY + 7, -2, -12, 0, threading));

                    threading = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX - 2, posY + 7, 2, -12, 0, threading));
                }

                break;

            case POWER_3:

                if (tick % 3 == 0) {

                    shots.addElement(new Bullet((byte) 12, posX + originX / 2 - 4, posY + 7, 0, -14, pattern, 0));
                    pattern++;

                    if (pattern > 1) {
                        pattern = 0;
                    }
                }

                if (tick % 10 == 0) {

                    int milestone = nextTargetIndex();
                    shots.addElement(new Bullet((byte) 3, posX + 4, posY + 7, -2, -12, 0, milestone));

                    milestone = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX / 2, posY + 7, 0, -12, 0, milestone));

                    milestone = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 3, posX + originX - 2, posY + 7, 2, -12, 0, milestone));
                }

                break;

            case POWER_4:

                if (tick % 3 == 0) {

                    shots.addElement(
                            new Bullet((byte) 13, posX + originX / 2 - 4, posY + 7, 0, -14, pattern, 0));

                    pattern++;

                    if (pattern > 1) {
                        pattern = 0;
                    }
                }

                if (tick % 10 == 0) {

                    int deadlineHit = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 4, posX + originX / 2 - 2, posY + 7, -2, -10, -6, deadlineHit));

                    deadlineHit = nextTargetIndex();
                    shots.addElement(
                            new Bullet((byte) 4, posX + originX / 2 + 2, posY + 7, 2, -10, 7, deadlineHit));
                }

                break;
            }

            break;
        }
    }

    public final void reset() {
        // 리셋: 플레이어 상태/타이머/무기/스테이지를 기본값으로 초기화합니다.
        setAction(MOVE_NONE);
        phase = PHASE_RESET;
        vulnerable = 0;
        tick = 0;

        // Starting 80 pixels below the bottom edge in PHASE_RESET, update raises the plane 12
        // pixels per tick (speedX 10 plus 2) until it passes screenHeight - originY - 50.
        posY = GameUtil.screenHeight + 80;
        posX = GameUtil.screenWidth / 2 - originX / 2;

        speedY = 1;
        shields = 1;
        shieldCharge = 0;
        firePower = POWER_1;
        ready = 1;

        speedX = 10;
        bombs = 3;
        health = 2;
        // A fresh array drops every kill count, so all drop bands start from zero again.
        cooldowns = new int[8];
    }

    public final void resetPosition() {
        // 총알 초기화: 활성화된 모든 탄과 그룹을 제거합니다.
        vulnerable = 0;
        // Unlike reset, this keeps fire power, bombs and shields and starts the climb from the
        // bottom edge; autoScroll 1 stops any exit begun by die.
        phase = PHASE_RESET;
        autoScroll = 1;

        if (groups.size() > 0) {
            groups.removeAllElements();
        }

        if (shots.size() > 0) {
            shots.removeAllElements();
        }

        posY = GameUtil.screenHeight;
        posX = GameUtil.screenWidth / 2 - originX / 2;
    }

    public final void die() {
        // 사격을 멈추고 입력을 해제한 뒤 화면 위로 빠져나가는 상태로 전환합니다.
        dying = 0;
        autoScroll = 0;

        // With autoScroll 0, update moves the plane up by speedX each tick and raises speedX by
        // one, so it climbs 2, 3, 4 pixels and so on until posY is -100 or less; then speedX
        // returns to 10.
        speedX = 2;
        ready = 1;
        holdFire = 1;
        vulnerable = 0;

        GameUtil.clearVector(GameCanvas.effects);
        setAction(MOVE_NONE);
    }

    /**
     * Runs one frame in a fixed order: tick and shield regeneration, entry phase, movement,
     * firing, pickups, bullet advance and hits, turret groups, overlay, and last the exit climb.
     * Bullets fired this frame are advanced before they are hit-tested.
     */
    public final void update() {
        tick++;

        // After 1000, tick restarts at 1, so modulo checks never see 1001.
        if (tick > 1000) {
            tick = 1;
        }

        // stageTicks must pass 20, so each charge step takes 21 updates and a shield takes 12
        // steps, or 252 updates. At 4 shields the charge stays at 12 and both conditions fail,
        // which stops the count.
        if (shieldCharge < 12 || shields < 4) {
            stageTicks++;

            if (stageTicks > 20) {
                shieldCharge++;
                stageTicks = 0;

                if (shieldCharge >= 12) {

                    if (shields >= 4) {
                        shieldCharge = 0x0c;
                    } else {
                        shields++;
                        shieldCharge = 0;
                    }
                }
            }
        }

        switch (phase) {
        case PHASE_RESET:

            // Moves up 12 pixels per tick at the normal speedX of 10 until the plane is more than
            // 50 pixels plus its height above the bottom, then switches to PHASE_RISING.
            posY = posY - (speedX + 2);

            if (posY < GameUtil.screenHeight - originY - 50) {
                phase = PHASE_RISING;
            }

            break;

        case PHASE_RISING:

            // Moves back down until the plane is within 20 pixels plus its height of the bottom,
            // then enables play: ready 0, PHASE_ACTIVE and tick 0.
            posY = posY + (speedX + 2);

            if (posY > GameUtil.screenHeight - originY - 20) {
                ready = 0;
                phase = PHASE_ACTIVE;
                tick = 0;
            }

            break;

        case PHASE_ACTIVE:

            // A nonzero vulnerable ends the phase step here, so animFrame stops and the 80-tick
            // timer does not run.
            if (vulnerable != 0) {
                break;
            }

            if (tick % 3 == 0) {
                animFrame++;

                if (animFrame > 0x04) {
                    animFrame = 0;
                }
            }

            // Once tick passes 80 the phase becomes 3, for which no case exists, so the phase step
            // does nothing further.
            if (tick > 80) {
                vulnerable = 1;
                phase = 0x03;
            }

            break;
        }

        // With no move input each held bit is cleared; XOR with a bit known to be set clears it.
        if (moveInput == 0) {
            tiltFrame = DIR_UP;

            if ((inputBits & 1) != 0) {
                inputBits = (inputBits ^ 1);
            }

            if ((inputBits & 2) != 0) {
                inputBits = (inputBits ^ 2);
            }

            if ((inputBits & 4) != 0) {
                inputBits = (inputBits ^ 4);
            }

            if ((inputBits & 8) != 0) {
                inputBits = (inputBits ^ 8);
            }
        } else if (moveInput == GameUtil.stateOn) {
            if ((inputBits & 1) != 0) {
                posY = posY - speedX;

                if (posY < 0) {
                    posY = 0;
                }
            }

            if ((inputBits & 2) != 0) {
                posY = posY + speedX;

                if (posY > GameUtil.screenHeight - originY - 2) {
                    posY = GameUtil.screenHeight - originY - 2;
                }
            }

            if ((inputBits & 4) != 0) {
                posX = posX - speedX;
                tiltFrame = DIR_LEFT;

                if (posX < 0) {
                    posX = 0;
                }
            }

            if ((inputBits & 8) != 0) {
                posX = posX + speedX;
                tiltFrame = DIR_RIGHT;

                if (posX > GameUtil.screenWidth - originX) {
                    posX = GameUtil.screenWidth - originX;
                }
            }
        }

        if (holdFire == 0) {
            fireBullets();
        }

        if (particles.size() > 0) {
            for (int idx = 0; idx < particles.size(); idx++) {
                Particle particle;

                // A dead particle is removed and idx is stepped back, so the element that shifts
                // into its slot is not skipped.
                if ((particle = (Particle) particles.elementAt(idx)).dead != 0) {
                    particles.removeElementAt(idx--);

                    continue;
                }

                particle.age++;

                particle.posX += particle.dx;
                particle.posY += particle.dy;

                // Ages 1 to 299 bounce off the edges by flipping dx or dy. After that the particle
                // drifts straight, is marked dead once it leaves the bounds checked below, and is
                // removed on the next update.
                if (particle.age < 300) {
                    if (particle.posX < 0 || particle.posX > GameUtil.screenWidth - particle.width) {
                        particle.dx = -particle.dx;
                    }

                    if (particle.posY < 0 || particle.posY > GameUtil.screenHeight - particle.height) {
                        particle.dy = -particle.dy;
                    }
                }

                // These exit bounds are looser than the bounce bounds: up to 20 pixels past the
                // left and 30 past the top still count as on screen.
                if (particle.posY > GameUtil.screenHeight || particle.posX < -20 || particle.posY < -30
                        || particle.posX > GameUtil.screenWidth) {
                    particle.dead = 1;
                } else {
                    if (particle.intersects(particle.owner)) {
                        particle.dead = 1;
                        // killCounts slots 3, 4 and 5 count weapon, bomb and credit pickups, by
                        // kind.
                        GameCanvas.killCounts[3 + particle.kind]++;

                        // A weapon pickup raises the owner's fire power by one up to POWER_4, a
                        // bomb adds one bomb up to 3, and a credit adds 100 money.
                        if (particle.kind == Particle.KIND_WEAPON) {
                            particle.owner.firePower++;

                            if (particle.owner.firePower > POWER_4) {
                                particle.owner.firePower = POWER_4;
                            }
                        } else if (particle.kind == Particle.KIND_BOMB) {
                            particle.owner.bombs++;

                            if (particle.owner.bombs > 3) {
                                particle.owner.bombs = 3;
                            }
                        } else if (particle.kind == Particle.KIND_CREDIT) {
                            GameCanvas.money = GameCanvas.money + 100;
                        }
                    }
                }
            }
        }

        // All bullets move first, then a second pass tests hits, so each bullet is tested at its
        // new position.
        for (int iter2 = 0; iter2 < shots.size(); iter2++) {
            ((Bullet) shots.elementAt(iter2)).update();
        }

        for (int iter = 0; iter < shots.size(); iter++) {
            Bullet engaged;

            engaged = (Bullet) shots.elementAt(iter);

            if (enemies != null) {
                // hitTest yields an enemy index, or a negative value for no hit; it is called a
                // second time to store the index.
                if (engaged.hitTest(enemies) > -1) {
                    hitIndex = engaged.hitTest(enemies);

                    // Bullet type 5, the type turrets fire, takes a flat 5 points. Other bullets
                    // deal health times firePower, for example 2 times 3 gives 6.
                    if (engaged.type == 5) {
                        enemies[hitIndex].hitPoints = enemies[hitIndex].hitPoints - 5;
                    } else {
                        int dmg = health * firePower;
                        enemies[hitIndex].hitPoints = enemies[hitIndex].hitPoints - dmg;
                    }

                    if (enemies[hitIndex].hitPoints <= 0) {
                        // Killing index 40 while its explodes is 0 makes this plane start its exit
                        // via die, sets part 2 at the enemy's position and pays its reward; the
                        // common kill steps below then run for it as well.
                        if (hitIndex == 40 && enemies[hitIndex].explodes == 0) {
                            die();

                            enemies[hitIndex].setPart(0x02, enemies[hitIndex].posX, enemies[hitIndex].posY);

                            enemies[hitIndex].posX = -300;
                            GameCanvas.money = GameCanvas.money + enemies[hitIndex].reward;
                        }

                        int spawnX;
                        int spawnY;

                        // The drop point is the dead enemy's centre, pulled inside the screen. An
                        // X below 0 becomes 5 and one past screenWidth - 23 becomes screenWidth -
                        // 30; Y works the same with 26 and 30. With screenWidth 240, a centre at
                        // 230 drops at 210.
                        spawnX = enemies[hitIndex].posX + enemies[hitIndex].width / 2;
                        spawnY = enemies[hitIndex].posY + enemies[hitIndex].height / 2;

                        if (spawnX < 0 || spawnX > GameUtil.screenWidth - 23) {
                            if (spawnX < 0) {
                                spawnX = 5;
                            } else {
                                spawnX = GameUtil.screenWidth - 30;
                            }
                        }

                        if (spawnY < 0 || spawnY > GameUtil.screenHeight - 26) {
                            if (spawnY < 0) {
                                spawnY = 5;
                            } else {
                                spawnY = GameUtil.screenHeight - 30;
                            }
                        }

                        // In each drop band, the first index sets the band's counter to 1 and the
                        // others raise it. When the counter hits the band's threshold, a pickup
                        // drops and the counter resets to 0. For indexes 0 to 5, killing 0 and
                        // then five of 1 to 5 reaches 6 and drops a credit. Indexes 27 to 29 have
                        // no index that sets their counter to 1, and indexes above 37 drop
                        // nothing.
                        switch (hitIndex) {
                        case 0:

                            cooldowns[0] = 1;
                            break;

                        case 1:

                        case 3:

                        case 4:

                        case 2:

                        case 5:

                            cooldowns[0] = cooldowns[0] + 1;

                            if (cooldowns[0] == 6) {
                                particles.addElement(new Particle(GameCanvas.propImages, Particle.KIND_CREDIT, spawnX,
                                        spawnY, -3, 3, this));

                                cooldowns[0] = 0;
                            }

                            break;

                        case 6:

                            cooldowns[1] = 1;
                            break;

                        case 7:

                        case 9:

                        case 10:

                        case 8:

                        case 11:

                            cooldowns[1] = cooldowns[1] + 1;

                            if (cooldowns[1] == 6) {
                                // Weapon-band drops give a weapon pickup below POWER_4 and a
                                // credit once fire power is at its maximum.
                                int partCode = Particle.KIND_WEAPON;

                                if (firePower < POWER_4) {
                                    partCode = Particle.KIND_WEAPON;
                                } else {
                                    partCode = Particle.KIND_CREDIT;
                                }

                                particles.addElement(new Particle(GameCanvas.propImages, (byte) partCode, spawnX, spawnY,
                                        -3, 3, this));

                                cooldowns[1] = 0;
                            }

                            break;

                        case 12:

                            cooldowns[4] = 1;
                            break;

                        case 13:

                        case 15:

                        case 16:

                        case 14:

                            cooldowns[4] = cooldowns[4] + 1;

                            if (cooldowns[4] == 5) {
                                particles.addElement(new Particle(GameCanvas.propImages, Particle.KIND_CREDIT, spawnX,
                                        spawnY, -3, 3, this));

                                cooldowns[4] = 0;
                            }

                            break;

                        case 17:

                            cooldowns[2] = 1;
                            break;

                        case 18:

                        case 20:

                        case 19:

                            cooldowns[2] = cooldowns[2] + 1;

                            if (cooldowns[2] == 4) {
                                particles.addElement(
                                        new Particle(GameCanvas.propImages, Particle.KIND_BOMB, spawnX, spawnY, -3, 3,
                                                this));

                                cooldowns[2] = 0;
                            }

                            break;

                        case 21:

                            cooldowns[5] = 1;
                            break;

                        case 22:

                        case 24:

                        case 25:

                        case 26:

                        case 23:

                            cooldowns[5] = cooldowns[5] + 1;

                            if (cooldowns[5] == 6) {
                                int rewardType = Particle.KIND_WEAPON;

                                if (firePower < POWER_4) {
                                    rewardType = Particle.KIND_WEAPON;
                                } else {
                                    rewardType = Particle.KIND_CREDIT;
                                }

                                particles.addElement(new Particle(GameCanvas.propImages, (byte) rewardType, spawnX,
                                        spawnY, -3, 3, this));

                                cooldowns[5] = 0;
                            }

                            break;

                        case 27:

                        case 28:

                        case 29:

                            cooldowns[3]++;

                            if (cooldowns[3] == 3) {
                                int artifactType = Particle.KIND_WEAPON;

                                if (firePower < POWER_4) {
                                    artifactType = Particle.KIND_WEAPON;
                                } else {
                                    artifactType = Particle.KIND_CREDIT;
                                }

                                particles.addElement(new Particle(GameCanvas.propImages, (byte) artifactType, spawnX,
                                        spawnY, -3, 3, this));

                                cooldowns[3] = 0;
                            }

                            break;

                        case 30:

                            cooldowns[6] = 1;
                            break;

                        case 31:

                        case 33:

                        case 32:

                            cooldowns[6] = cooldowns[6] + 1;

                            if (cooldowns[6] == 4) {
                                particles.addElement(
                                        new Particle(GameCanvas.propImages, Particle.KIND_CREDIT, spawnX, spawnY, -3, 3,
                                                this));

                                cooldowns[6] = 0;
                            }

                            break;

                        case 34:

                            cooldowns[7] = 1;
                            break;

                        case 35:

                        case 37:

                        case 36:

                            cooldowns[7] = cooldowns[7] + 1;

                            if (cooldowns[7] == 4) {
                                // This band drops kind 1, the value of KIND_BOMB.
                                particles.addElement(new Particle(GameCanvas.propImages, (byte) 0x01, spawnX, spawnY, -3,
                                        3, this));

                                cooldowns[7] = 0;
                            }

                            break;
                        }

                        // Every kill shows part 1 at the bullet's position, moves the enemy to X
                        // -300, marks it dead, pays its reward and counts it in killCounts slot 0.
                        enemies[hitIndex].setPart(0x01, engaged.posX, engaged.posY);
                        enemies[hitIndex].posX = -300;

                        enemies[hitIndex].dead = 1;

                        GameCanvas.money = GameCanvas.money + enemies[hitIndex].reward;
                        GameCanvas.killCounts[KILL_ENEMY]++;
                    } else {
                        // A hit that does not kill shows part 0 at the bullet's position.
                        enemies[hitIndex].setPart(0x00, engaged.posX, engaged.posY);

                        hitIndex = -1;
                    }

                    // The hitting bullet is removed and the loop ends, so at most one hit is
                    // resolved per update; the remaining bullets are tested on the next update.
                    if (shots.size() > 0 && iter < shots.size()) {
                        shots.removeElementAt(iter);

                        break;
                    }
                } else if (engaged.posX > GameUtil.screenWidth + 20 || engaged.posX < 0 || engaged.posY < -10) {
                    if (shots.size() > 0) {
                        shots.removeElementAt(iter);
                    }
                }
            }
        }

        if (groups.size() > 0) {
            for (int idx = 0; idx < groups.size(); idx++) {
                MenuBar bar;
                bar = (MenuBar) groups.elementAt(idx);

                Turret current;

                // Kind 0 bars hold several turrets, while kinds 1 and 2 use only items[0].
                switch (bar.kind) {
                case 0:

                    if (bar.items != null) {
                        for (int slot = 0; slot < bar.items.length; slot++) {
                            if (bar.items[slot] != null) {
                                bar.items[slot].update();

                                // A turret above -20 raises selected on every update it stays
                                // there, and the bar ends when selected reaches 4; its slot is
                                // kept, so one such turret ends its bar after four updates.
                                if (bar.items[slot].posY < -20) {
                                    bar.selected++;

                                    if (bar.selected == 0x04) {
                                        bar.state = 0;
                                    }

                                    continue;
                                }

                                // Once a turret is above screenHeight - 60, its speed becomes 3,
                                // which Turret.update subtracts from posY each tick.
                                if (bar.items[slot].posY < GameUtil.screenHeight - 60) {
                                    current = bar.items[slot];
                                    byte tmp2 = 3;
                                    current.speed = tmp2;
                                }
                            }
                        }
                    }

                    break;

                case 1:

                    if (bar.items[0] != null) {
                        bar.items[0].update();

                        // A single-turret bar ends once its turret passes above -50.
                        if (bar.items[0].posY < -50) {
                            bar.state = 0;
                        } else if (bar.items[0].posY < GameUtil.screenHeight - 60) {
                            current = bar.items[0];
                            byte tmp = 3;
                            current.speed = tmp;
                        }
                    }

                    break;

                case 2:

                    if (bar.items[0] != null) {
                        bar.items[0].update();

                        if (bar.items[0].posY < -50) {
                            bar.state = 0;
                        } else if (bar.items[0].posY < GameUtil.screenHeight - 60) {
                            current = bar.items[0];
                            byte tmp0 = 3;
                            current.speed = tmp0;
                        }
                    }

                    break;

                default:

                    break;
                }

                if (bar.state == 0) {
                    groups.removeElementAt(idx);
                }
            }
        }

        if (overlay != null) {
            overlay.update();
        }

        // This is the exit climb started by die; the return skips the speedX reset until posY is
        // -100 or less.
        if (autoScroll == 0) {
            if (posY > -100) {
                posY = posY - speedX;
                speedX++;

                return;
            }

            speedX = 10;
        }
    }

    public final void dropPower() {
        // 현재 화력 단계에 따라 플레이어 위치에서 아이템 입자를 흘립니다.
        if (firePower == POWER_4) {
            particles.addElement(
                    new Particle(GameCanvas.propImages, Particle.KIND_WEAPON, posX, posY, -3, -3, this));

            particles.addElement(
                    new Particle(GameCanvas.propImages, Particle.KIND_WEAPON, posX, posY, 3, -3, this));
        } else if (firePower == POWER_3) {
            particles.addElement(
                    new Particle(GameCanvas.propImages, Particle.KIND_WEAPON, posX, posY, -3, -3, this));
        }
    }

    /* 직전 대상이 아닌, 살아 있는 다음 적의 X 좌표를 돌려줍니다 */
    private int nextTargetIndex() {
        // Scans from index 0 on every call for the first live enemy that is not lastTarget. With
        // live enemies at 0 and 1 and lastTarget 0, it returns enemy 1's X and then enemy 0's. It
        // returns 0 with no candidate or no roster, and while the only live enemy is lastTarget,
        // every call returns 0.
        if (enemies != null) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (enemies[idx].dead != 0 || lastTarget == idx) {
                    continue;
                }

                lastTarget = idx;

                return enemies[idx].posX;
            }

            return 0;
        }

        return 0;
    }

    public final void explode() {
        // Starts the overlay at the plane's centre, posX + originX / 2 and posY + originY / 2;
        // without an overlay it does nothing.
        if (overlay != null) {
            overlay.start(posX + originX / 2, posY + originY / 2);
        }
    }

    private static final byte KIND_A = 0;

    private static final byte KIND_B = 1;

    private static final byte KIND_C = 2;

    /**
     * The moveInput value that update treats as no input.
     */
    private static final byte MOVE_NONE = 0;

    private static final byte PHASE_RISING = 1;

    private static final byte PHASE_RESET = 0;

    private static final byte POWER_1 = 0x01;

    private static final byte POWER_2 = 0x02;

    private static final byte POWER_3 = 0x03;

    private static final byte POWER_4 = 0x04;

    private static final byte KILL_ENEMY = 0x00;

    private static final byte PHASE_ACTIVE = 0x02;

    /**
     * tiltFrame values; DIR_LEFT is 4 while DIR_RIGHT is 1.
     */
    private static final byte DIR_UP = 0;

    private static final byte DIR_RIGHT = 1;

    private static final byte DIR_LEFT = 4;

}
