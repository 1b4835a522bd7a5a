/**
 * Models one enemy or boss whose numeric type picks its stats in setup and its bullet patterns in
 * fire. A caller builds it with a target and optional parts, then calls setup to place it and set
 * hit points, reward and hit box. After that, each fire call adds Bullet objects to
 * GameCanvas.effects, gated by tick, timer, phase, deployed, ready and ammo. Aimed shots take
 * their sideways speed from aimAt, which reads the target's position, and spiral shots step
 * through the spirals direction tables with spiralStep. collide handles contact with the player's
 * plane and its item groups, taking 5 hit points per hit and moving the sprite to x -300 once they
 * drop below zero.
 */
public final class BossSprite extends Actor {
	/**
	 * type picks the branch in both setup and fire; while dormant is nonzero fire does nothing,
	 * and the constructor leaves it at 1, so setup must clear it first. Only types 0, 1, 3 to 8
	 * and 13 clear it there. dead is set to 1 when collide destroys the sprite.
	 */
	public byte type, frame, dead = 1, dormant = 1;

	/**
	 * hitPoints loses 5 per contact in collide, and the sprite is destroyed only once it is
	 * strictly below zero.
	 */
	public int width, height, hitPoints = 0;

	/**
	 * tick is only read or reset to 0 here, so the modulo gates in fire expect it to change
	 * between calls. phase picks the pattern for types 15 and 18, and reward is added to
	 * GameCanvas.money when a plane contact destroys the sprite.
	 */
	public int tick, speed, phase, heading, reward;

	/**
	 * Shots left for the types whose fire branch checks it; setup gives 1 to types 0, 1 and 3, so
	 * each of those fires once, and 10 to types 4 and 5.
	 */
	private int ammo;

	/**
	 * Position source read by aimAt; a null target would make any aimed shot fail.
	 */
	private Positioned target;

	/**
	 * deployed switches type 11 between its two fire patterns. When explodes is 0, destruction
	 * also starts part 2 and calls plane.die().
	 */
	public byte deployed, facing, explodes = 1;

	/**
	 * Parts addressed by setPart with indices 0 to 2 and stepped by updateParts; a null array
	 * turns both methods into no-ops.
	 */
	public Creature[] parts;

	/**
	 * timer gates some volleys of types 11 and 18 and is never changed here. anchor holds the x, y
	 * origin of the type 11 spiral and must be set before that spiral runs. setup sets variant to
	 * 2 for types 14, 15 and 17.
	 */
	public int timer, anchor[], variant;

	public int[][] paths = { { 60, 90, 120, 140, 120, 100, 80, 70, 60, 50, 40, 0 },
			{ 40, 50, 60, 70, 80 } };

	/**
	 * ready 0 means a spiral sweep is running; each sweep sets it back to 1 when it wraps. Type 11
	 * (undeployed) and type 14 fire their aimed volleys only while it is nonzero.
	 */
	public byte ready = 1;

	/**
	 * spiralStep indexes the current entry of a spiral table. centreSpiralStep is a separate index
	 * so that, in phase 4 of type 18, the centre sweep advances on every call while the paired
	 * sweep advances only every few ticks.
	 */
	private byte spiralStep, centreSpiralStep;

	// Direction tables (dx, dy) stepped through for the spiral bullet patterns.
	private int[][][] spirals = { {
			{ -2, -5 }, 
			{ -4, -4 }, 
			{ -5, -2 }, 
			{ -5,  1 }, 
			{ -4,  3 }, 
			{ -2,  5 }, 
			{  1,  6 }, 
			{  3,  5 }, 
			{  5,  3 }, 
			{  5,  1 }, 
			{  5, -1 }, 
			{  4, -3 }, 
			{  2, -5 },
			{  0, -5 }, 
			{ -2, -5 }, 
			{ -4, -4 }, 
			{ -5, -2 }, 
			{ -5,  1 }, 
			{ -4,  3 }, 
			{ -2,  5 }, 
			{  1,  6 }, 
			{  3,  5 }, 
			{  5,  3 }, 
			{  5,  1 } } ,
			{ {  0,  6 }, 
			{  1,  6 }, 
			{  2,  5 }, 
			{  3,  4 }, 
			{  4,  3 }, 
			{  5,  2 }, 
			{  5,  1 }, 
			{  5, -2 }, 
			{  4, -3 }, 
			{  3, -4 }, 
			{  2, -5 }, 
			{  1, -6 },
			{  0, -6 },
			{ -1, -6 }, 
			{ -2, -5 }, 
			{ -3, -4 }, 
			{ -4, -3 }, 
			{ -5, -2 }, 
			{ -5, -1 }, 
			{ -5,  1 }, 
			{ -5,  2 }, 
			{ -4,  3 }, 
			{ -3,  4 }, 
			{ -2,  5 }, 
			{ -1,  6 }, 
			{  0,  6 },
			{  1,  6 }, 
			{  2,  5 }, 
			{  3,  4 }, 
			{  4,  3 }, 
			{  5,  2 }, 
			{  5,  1 } }, 
			{ 
			{  0,  6 }, 
			{ -1,  6 }, 
			{ -2,  5 }, 
			{ -3,  4 }, 
			{ -4,  3 }, 
			{ -5,  2 }, 
			{ -5,  1 }, 
			{ -5, -1 }, 
			{ -5, -2 }, 
			{ -4, -3 }, 
			{ -3, -4 }, 
			{ -2, -5 },
			{ -1, -6 }, 
			{  0, -6 }, 
			{  1, -6 }, 
			{  2, -5 }, 
			{  3, -4 }, 
			{  4, -3 }, 
			{  5, -2 }, 
			{  5,  1 }, 
			{  5,  2 }, 
			{  4,  3 }, 
			{  3,  4 }, 
			{  2,  5 }, 
			{  1,  6 }, 
			{  0,  6 }, 
			{ -1,  6 }, 
			{ -2,  5 }, 
			{ -3,  4 }, 
			{ -4,  3 }, 
			{ -5,  2 }, 
			{ -5,  1 } } };

	/**
	 * Stores only the target, type and parts and places the sprite at posY -50. Stats, size and
	 * dormant stay at their defaults until setup runs.
	 */
	public BossSprite(byte kind, Positioned target, Creature[] parts) {
		this.target = target;
		this.type = kind;
		this.parts = parts;
		posY = -50;
	}

	/**
	 * Advances only the parts whose state is 0. Every element must be non-null, because the loop
	 * reads state without a null check.
	 */
	public final void updateParts() {
		if (parts == null)
			return;
		for (int i = 0; i < parts.length; i++){
			if(parts[i].state == 0){
				parts[i].update();
			}
		}
	}

	/**
	 * Each branch adds bullets to GameCanvas.effects and never removes any. For aimed shots, the
	 * value passed to aimAt nearly always matches the vertical speed argument that follows it, so
	 * the sideways drift fits that speed.
	 */
	public final void fire() {
		if (dormant != 0)
			return;
		switch (type) {
		case 0:
			// Types 0, 1 and 3 get ammo 1 from setup, so this check lets them shoot a single aimed
			// bullet and then go silent.
			if (ammo <= 0)
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + width / 2
					, posY, aimAt(8), 8, 0, 0));
			ammo--;
			break;
		case 1:
			if (ammo <= 0)
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + width / 2
					, posY, aimAt(8), 8, 0, 0));
			ammo--;
			break;
		case 3:
			if (ammo <= 0)
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + width / 2
					, posY, aimAt(5), 5, 0, 0));
			ammo--;
			break;
		case 4:
			// Type 4 fires one aimed bullet every 80 ticks and stops after its 10 rounds.
			if (!(ammo > 0 && tick % 80 == 0))
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 15, posX + width / 2
					, posY, aimAt(5), 5, 0, 0));
			ammo--;
			break;
		case 5:
			if (!(ammo > 0 && tick % 20 == 0))
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + width / 2
					, posY, aimAt(6), 6, 0, 0));
			ammo--;
			break;
		case 9:
			// ammo is checked but not spent here; the two bullets leave from fixed offsets 19 and
			// 63 with opposite sideways speeds.
			if (!(ammo > 0 && tick % 20 == 0))
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 19, posY
					+ 40, -1, 7, 1, 0));
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 63, posY
					+ 40, 1, 7, 1, 0));
			break;
		case 10:
			// Type 10 has no ammo check; every 20 ticks it sends two crossing pairs from fixed
			// muzzle offsets.
			if (tick % 20 != 0)
				break;
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 34, posY
					+ 43, 2, 7, 0, 0));
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 41, posY
					+ 41, -2, 7, 0, 0));
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 90, posY
					+ 43, -2, 7, 0, 0));
			GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 80, posY
					+ 41, 2, 7, 0, 0));
			break;
		case 11:
			// deployed 0: every 40 ticks a three-way spread with sideways speeds -1, 0 and 1, plus
			// six aimed shots when no sweep is running, and a kind-17 aimed shot every 80 ticks.
			if (deployed == 0) {
				if (tick % 40 == 0) {
					GameCanvas.effects.addElement(new Bullet((byte) 14,
							posX + 40, posY + 38, -1, 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14,
							posX + 54, posY + 38, 0, 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14,
							posX + 70, posY + 38, 1, 5, 0, 0));
					if (ready != 0) {
						GameCanvas.effects.addElement(new Bullet((byte) 14,
								posX + 40, posY + 25, aimAt(7), 7, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14,
								posX + 25, posY + 35, aimAt(7), 7, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14,
								posX + 75, posY + 25, aimAt(7), 7, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14,
								posX + 95, posY + 35, aimAt(7), 7, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14,
								posX + 50, posY + 30, aimAt(7), 7, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14,
								posX + 35, posY + 35, aimAt(7), 7, 0, 0));
					}
				}
				if (tick % 80 == 0)
					GameCanvas.effects.addElement(new Bullet((byte) 17,
							posX + 50, posY + 38, aimAt(8), 8, 0, 0));
				// This sweep adds one bullet per call from anchor, with no tick gate. spirals[0]
				// has 24 entries and the reset fires when spiralStep reaches 23, so one sweep
				// sends 23 bullets (indices 0 to 22).
				if (ready == 0) {
					GameCanvas.effects.addElement(new Bullet((byte) 18,
							anchor[0], anchor[1], spirals[0][spiralStep][0],
							spirals[0][spiralStep][1], 0, 0));
					spiralStep++;
					if (spiralStep == spirals[0].length - 1) {
						ready = 1;
						spiralStep = 0;
					}
				}
			} else if (deployed == 1){
				// deployed 1: on even ticks two sweeps run in mirror, spirals[2] turning one way
				// and spirals[1] the other, from the same point. Both tables have 32 entries, so
				// each sweep sends 31 pairs before ready returns to 1.
				if(ready == 0){
					if (tick % 2 == 0){
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+55, posY+51, spirals[2][spiralStep][0], spirals[2][spiralStep][1], 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+55, posY+51, spirals[1][spiralStep][0], spirals[1][spiralStep][1], 0, 0));
						spiralStep++;
						if(spiralStep == spirals[1].length - 1){
							ready = 1;
							spiralStep = 0;
						}
					}
				}else{
					// Between sweeps, twin aimed shots fire on even timer values above 26,
					// straight shots every 20 ticks, and an angled fan every 22 ticks.
					if(timer > 26){
						if (timer % 2 == 0){
							GameCanvas.effects.addElement(new Bullet((byte) 14, posX+23, posY+33, aimAt(7), 6, 0, 0));
							GameCanvas.effects.addElement(new Bullet((byte) 14, posX+94, posY+33, aimAt(7), 6, 0, 0));
						}
					}
					
					if (tick % 20 == 0){
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+23, posY+33, 0, 5, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+94, posY+33, 0, 5, 0, 0));
					}
					
					if(tick % 22 == 0){
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+23, posY+33, 4, 5, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+23, posY+33, 3, 5, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+94, posY+33, -3, 5, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+94, posY+33, -2, 5, 0, 0));
					}
				}
			}
			break;
		case 12:
			// Types 12 and 13 only fire slow outward pairs every 80 and 100 ticks respectively.
			if(tick % 80 == 0){
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX + 26, posY + 19, -1, 3, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX + 58, posY + 19, 1, 3, 0, 0));
			}
			break;
		case 13:
			if(tick % 100 == 0){
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX + 14, posY + 31, -1, 5, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX + 25, posY + 45, 1, 5, 0, 0));
			}
			break;
		case 14:
			// Type 14 sweeps spirals[2] one bullet every 6 ticks, 31 bullets in all. On wrap it
			// also zeroes tick, which restarts the 90- and 50-tick gates from zero.
			if(ready == 0){
				if(tick % 6 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 15, posX+78, posY+34, spirals[2][spiralStep][0], spirals[2][spiralStep][1], 0, 0));
					spiralStep++;
					if(spiralStep == spirals[2].length - 1){
						ready = 1;
						tick = 0;
						spiralStep = 0;
					}
				}
			}else{
				if(tick % 90 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 25, posY + 45, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 35, posY + 20, aimAt(7), 7, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 45, posY + 30, aimAt(5), 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 110, posY + 30, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 120, posY + 40, aimAt(7), 7, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX + 130, posY + 45, aimAt(5), 5, 0, 0));
				}
			}
			// This volley runs whether or not a sweep is in progress: kind 20 on the left and kind
			// 21 on the right, with mirrored sideways speeds of 4 and -4.
			if(tick % 50 == 0){
				GameCanvas.effects.addElement(new Bullet((byte) 20, posX + 49, posY + 57, 4, 6, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 20, posX + 40, posY + 58, aimAt(5), 6, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 20, posX + 40, posY + 72, 4, 6, 0, 0));
				
				GameCanvas.effects.addElement(new Bullet((byte) 21, posX + 110, posY + 57, -4, 6, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 21, posX + 113, posY + 58, aimAt(5), 6, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 21, posX + 114, posY + 72, -4, 6, 0, 0));
				
			}
			break;
		case 15:
			// Type 15 has three phases. setup leaves phase at 0, so nothing fires until other code
			// sets phase to 1, 2 or 3.
			if(phase == 1){
				if(tick % 30 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+55, posY+21, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+12, posY+43, 0, 5, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+22, posY+43, 1, 4, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+32, posY+43, 2, 4, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+100, posY+43, 0, 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+90, posY+43, -1, 4, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+80, posY+43, -2, 4, 0, 0));
				}
			}else if(phase == 2){
				if(tick % 20 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+55, posY+29, aimAt(6), 6, 0, 0));
				}
				
				// Phase 2 wraps spiralStep at 25 instead of at the table length, so only entries 0
				// to 24 of the 32-entry tables are used and the sweep never stops.
				if(tick % 5 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 15, posX+13, posY+43, spirals[2][spiralStep][0], spirals[2][spiralStep][1], 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 15, posX+105, posY+43, spirals[1][spiralStep][0], spirals[1][spiralStep][1], 0, 0));
					
					spiralStep++;
					if(spiralStep == 25){
						spiralStep = 0;
					}
				}
			}else if(phase == 3){
				if(tick % 20 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+42, posY+21, -1, 8, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+60, posY+10, aimAt(7), 8, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+74, posY+21, 1, 8, 0, 0));
					
				}
				
				if(tick % 60 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+23, posY+19, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+24, posY+28, aimAt(5), 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+26, posY+37, aimAt(7), 7, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+96, posY+31, aimAt(5), 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+94, posY+25, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+52, posY+14, aimAt(5), 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+59, posY+23, aimAt(7), 7, 0, 0));
				}
				
			}
			break;
		case 16:
			if(tick % 100 == 0){
				GameCanvas.effects.addElement(new Bullet((byte) 14, posX+16, posY+16, aimAt(5), 5, 0, 0));
			}
			break;
		case 17:
			if(tick % 20 == 0){
				GameCanvas.effects.addElement(new Bullet((byte) 14, posX+52, posY+48, -1, 8, 1, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 18, posX+66, posY+39, 0, 8, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 14, posX+78, posY+48, 1, 8, 1, 0));
			}
			
			if(tick % 45 == 0){
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+22, posY+66, aimAt(7), 7, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+38, posY+66, aimAt(7), 7, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+26, posY+59, aimAt(7), 7, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+34, posY+59, aimAt(7), 7, 0, 0));
				
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+99, posY+66, aimAt(7), 7, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+114, posY+66, aimAt(7), 7, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+102, posY+59, aimAt(7), 7, 0, 0));
				GameCanvas.effects.addElement(new Bullet((byte) 15, posX+109, posY+59, aimAt(7), 7, 0, 0));
			}
			
			if(tick % 80 == 0){
				// Picks one table with GameUtil.randomInt(0, 2) and sends every entry of it at
				// once as a ring of kind-19 bullets, 24 or 32 shots depending on the table.
				int rd = GameUtil.randomInt(0, 2);
				for(int i = 0; i < spirals[rd].length; i++){
					GameCanvas.effects.addElement(new Bullet((byte) 19, posX+68, posY+34, spirals[rd][i][0], spirals[rd][i][1], 0, 0));
				}
			}
			break;
		case 18:
			// Type 18 runs four phases. setup sets phase to 0, which fires nothing.
			if(phase == 1){
				if(tick % 20 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 15, posX+6, posY+43, 2, 4, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+27, posY+59, 0, 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 15, posX+47, posY+43, -2, 4, 0, 0));
				}
			}else if(phase == 2){
				if(ready == 0){
					// tick is zeroed here each time it passes 6. If tick rises by one per call,
					// each step's pair goes out on ticks 4, 5, 6 and 7, four pairs per step,
					// before the step advances. After 25 steps ready returns to 1.
					if(tick > 3){
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+13, posY+35, spirals[2][spiralStep][0], spirals[2][spiralStep][1], 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+40, posY+35, spirals[1][spiralStep][0], spirals[1][spiralStep][1], 0, 0));
						
						if(tick > 6){
							tick = 0;
							spiralStep++;
							if(spiralStep == 25){
								spiralStep = 0;
								ready = 1;
								tick = 0;
							}
						}
					}
					
					// Runs on every call where timer is a multiple of 20 while the sweep lasts,
					// independent of the tick gate above.
					if(timer % 20 == 0){
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+19, posY+56, 1, 4, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+28, posY+67, 0, 6, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+39, posY+56, -1, 4, 0, 0));
					}
				}else{
					if(tick % 30 == 0){
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX, posY+60, 0, 5, 1, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+12, posY+56, 1, 4, 1, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+19, posY+56, 2, 4, 1, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 14, posX+28, posY+67, aimAt(6), 6, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+56, posY+60, 0, 5, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+46, posY+56, -1, 4, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+39, posY+56, -2, 4, 0, 0));
					}
				}
				
			}else if(phase == 3){
				if(tick % 30 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX, posY+29, 0, 6, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+16, posY+56, 1, 4, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+6, posY+56, 2, 4, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+26, posY+22, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+46, posY+29, 0, 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+35, posY+56, -1, 4, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+44, posY+56, -2, 4, 0, 0));
				}
				
				// Ungated sweep of spirals[0] with the same 23-bullet length as type 11.
				if(ready == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 18, posX+27, posY+37, spirals[0][spiralStep][0], spirals[0][spiralStep][1], 0, 0));
					spiralStep++;
					if(spiralStep == spirals[0].length - 1){
						ready = 1;
						spiralStep = 0;
					}
				}
			}else if(phase == 4){
				if(tick % 30 == 0){
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX, posY+60, 0, 5, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+12, posY+56, 1, 4, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+19, posY+56, 2, 4, 1, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 14, posX+28, posY+67, aimAt(6), 6, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+56, posY+60, 0, 5, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+46, posY+56, -1, 4, 0, 0));
					GameCanvas.effects.addElement(new Bullet((byte) 16, posX+39, posY+56, -2, 4, 0, 0));
				}
				

				// Same paired sweep as phase 2. A centre sweep runs alongside it, one bullet per
				// call on its own index, and wraps every 23 calls without ending the phase.
				if(ready == 0){
					if(tick > 3){
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+13, posY+35, spirals[2][spiralStep][0], spirals[2][spiralStep][1], 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+40, posY+35, spirals[1][spiralStep][0], spirals[1][spiralStep][1], 0, 0));
						
						if(tick > 6){
							tick = 0;
							spiralStep++;
							if(spiralStep == 25){
								spiralStep = 0;
								ready = 1;
								tick = 0;
							}
						}
					}

					GameCanvas.effects.addElement(new Bullet((byte) 18, posX+25, posY+23, spirals[0][centreSpiralStep][0], spirals[0][centreSpiralStep][1], 0, 0));
					centreSpiralStep++;
					if(centreSpiralStep == spirals[0].length - 1){
						centreSpiralStep = 0;
					}
					
					if(timer % 20 == 0){
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+19, posY+56, 1, 4, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 16, posX+28, posY+67, 0, 6, 0, 0));
						GameCanvas.effects.addElement(new Bullet((byte) 15, posX+39, posY+56, -1, 4, 0, 0));
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// Horizontal speed that steers a bullet with the given vertical step towards the target.
	private int aimAt(int step) {
		// The first test returns 0 when the target lies straight ahead of posX, or when it is less
		// than one step away vertically. That second case also keeps the divisor below from being
		// zero, since a vertical gap of at least step gives a quotient of at least 1.
		if (target.getX() - posX == 0 || target.getY() - posY < step)
			return 0;
		// Divides the horizontal gap by the number of steps the bullet needs to cover the vertical
		// gap. Example: target at (100, 200), sprite at (40, 50), step 5 gives 150 / 5 = 30 steps
		// and 60 / 30 = 2.
		int r = (target.getX() - posX) / ((target.getY() - posY) / step);
		// Clamps the result to -4 to 4; a gap of 200 across 100 at step 5 gives 200 / 20 = 10,
		// which is returned as 4.
		return r > 4 ? 4 : r < -4 ? -4 : r;
	}

	/**
	 * Sets position, size, heading and speed for every type, then type-specific stats; a type with
	 * no case keeps whatever stats it already had. The health field is set alongside hitPoints but
	 * is not read in this class.
	 */
	public final void setup(int x, int y, int heading, int speed, int width,
			int height) {
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.heading = heading;
		this.speed = speed;
		switch (type) {
		case 0:
			dormant = 0;
			ammo = 1;
			frame = 0;
			hitPoints = 2;
			reward = 5;
			health = 3;
			// Types 0 and 1 get a hit box twice as wide as their width.
			setHitBox(0, 0, this.width << 1, this.height);
			break;
		case 1:
			dormant = 0;
			ammo = 1;
			frame = 0;
			hitPoints = 2;
			reward = 5;
			health = 3;
			setHitBox(0, 0, this.width << 1, this.height);
			break;
		case 2:
			
			frame = 0;
			ammo = 0;
			hitPoints = 2;
			reward = 10;
			health = 3;
			setHitBox(0, 0, this.width, this.height);
			break;
		case 3:
			dormant = 0;
			ammo = 1;
			frame = 0;
			health = 3;
			hitPoints = 4;
			reward = 10;
			setHitBox(0, 0, this.width, this.height);
			break;
		case 4:
			dormant = 0;
			ammo = 10;
			this.posX = x;
			this.posY = y;
			
			hitPoints = 8;
			reward = 15;
			health = 3;
			setHitBox(0, 0, this.width, this.height);
			break;
		case 5:
			phase=0;
			
			frame = 0;
			ammo = 10;
			dormant = 0;
			ammo = 10;
			
			hitPoints = 4;
			reward = 30;
			health = 3;
			setHitBox(0, 0, this.width, this.height);
			break;
		case 6:
			
			ammo = 10;
			dormant = 0;
			ammo = 10;
			hitPoints = 2;
			reward = 30;
			health = 2;
			setHitBox(0, 0, this.width, this.height);
			break;
		case 7:
		case 8:
			ammo = 10;
			dormant = 0;
			frame = 0;
			ammo = 10;
			hitPoints = 2;
			reward = 30;
			health = 2;
			setHitBox(0, 0, this.width, this.height);
			break;
		case 9:
			ammo = 1;
			frame = 0;
			hitPoints = 200;
			health = 5;
			// Type 9 counts hits only on the top half of its height.
			setHitBox(0, 0, this.width, this.height / 2);
			break;
		case 10:
			ammo = 1;
			frame = 0;
			phase = 0;
			hitPoints = 500;
			reward = 30;
			health = 5;
			setHitBox(0, 0, this.width, this.height - 7);
			break;
		case 11:
			deployed = 0;
			frame = 0;
			ammo = 1;
			hitPoints = 3000;
			reward = 100;
			// Large types 11, 14, 15, 17 and 18 set explodes to 0, so destroying them also starts
			// part 2 and calls plane.die() in collide.
			explodes = 0;
			setHitBox(0, 0, this.width, this.height - 35);
			break;
		case 12:
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			hitPoints = 500;
			reward = 100;
			setHitBox(0, 0, this.width, this.height - 21);
			break;
		case 13:
			dormant = 0;
			
			
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			hitPoints = 500;
			reward = 100;
			// Type 13 uses a hit box shifted 13 to the right and fixed at 40 wide. Types 14 and 15
			// use fixed sizes instead of width and height.
			setHitBox(13, 0, 40, this.height - 21);
			break;
		case 14:
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			variant = 2;
			hitPoints = 3000;
			reward = 100;
			explodes = 0;
			setHitBox(0, 0, 159, 41);
			break;
		case 15:
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			variant = 2;
			hitPoints = 3000;
			reward = 100;
			explodes = 0;
			setHitBox(5, 15, 90, 42);
			break;
		case 16:
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			hitPoints = 50;
			reward = 100;
			setHitBox(0, 0, this.width, this.height - 13);
			break;
			
		case 17:
			variant = 2;
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			hitPoints = 3000;
			reward = 100;
			explodes = 0;
			setHitBox(0, 0, this.width, this.height - 16);
			break;
			
		case 18:
			deployed = 0;
			frame = 0;
			ammo = 1;
			phase=0;
			hitPoints = 4000;
			reward = 100;
			explodes = 0;
			setHitBox(0, 0, this.width, this.height - 10);
			break;
			
		}
	}

	/**
	 * On contact with the plane, the plane takes damage only when vulnerable is nonzero, but this
	 * sprite always loses 5 hit points. Example: type 0 has 2, so 2 - 5 = -3 destroys it at once,
	 * while type 4 with 8 survives once at 3 and dies on the second contact at -2.
	 */
	public final void collide(PlayerPlane plane) {
		if (intersects(plane)) {
			if (plane.vulnerable != 0){
				plane.explode();
				// Each damaging contact removes 5 from speedY; once it reaches 0 or less the plane
				// loses a life and drops power, and it is reset only while lives stays at 0 or
				// more.
				plane.speedY -= 5;
				if(plane.speedY <= 0){
					plane.lives--;
					plane.dropPower();
					if(plane.lives >= 0){
						plane.reset();
					}
				}
			}
			hitPoints-=5;
			if(hitPoints<0){
				// A kill by contact adds reward to GameCanvas.money and increments killCounts[0]
				// before the sprite is moved off to x -300.
				GameCanvas.money+=reward;
				dead=1;
				GameCanvas.killCounts[0]++;
				if(explodes == 0){
					setPart(2, posX, posY);
					this.posX = -300;
					plane.die();
				}
				this.posX = -300;
			}
		}else{
			// Without contact, every item of every group in plane.groups is tested. Each element
			// must be a MenuBar or the cast throws. Each overlapping item starts part 1 at the
			// sprite's centre and costs 5 hit points, and this path adds no reward or kill count.
			if(plane.groups.size() <=0)
				return;
			for(int i=0;i<plane.groups.size();i++){
				MenuBar group = (MenuBar)plane.groups.elementAt(i);
				for(int j=0;j<group.items.length;j++){
					if(this.intersects(group.items[j])){
						setPart(1, posX+width/2, posY+height/2);
						hitPoints-=5;
						if(hitPoints<0){
							dead=1;
							if(explodes == 0){
								setPart(2, posX, posY);
								this.posX = -300;
								plane.die();
								// Returns at once after an explodes-0 kill, so no further items
								// are tested.
								return;
							}
							this.posX = -300;
						}
					}
				}
			}			
		}
	}

	/**
	 * Moves the sprite by the given offsets without any bounds check.
	 */
	public final void translate(int dx, int dy) {
		posX += dx;
		posY += dy;
	}

	/**
	 * Starts part 0, 1 or 2 at the given point; any other index does nothing. The parts array must
	 * have at least i + 1 entries for the chosen index.
	 */
	public final void setPart(int i, int posx, int posy) {
		if(parts == null)
			return;
		if (i == 0) {
			parts[0].start(posx, posy);
		} else if (i == 1) {
			parts[1].start(posx, posy);
		} else if (i == 2) {
			parts[2].start(posx, posy);
		}
	}
}
