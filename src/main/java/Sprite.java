/**
 * Every figure of the game: the player (built with no kind), the enemies, platforms, the ride and
 * the pickups (kinds 1-19, kept in GameCanvas.sprites), and the bosses (kinds 0, 3, 7 and 10, kept
 * in GameCanvas.boss). x is the horizontal centre and y the feet, in screen coordinates, so every
 * camera scroll moves them. Platforms 11, 13 and 14 are drawn from y down, so y is their top.
 */
public class Sprite {
    /**
     * The horizontal centre; boxes reach width / 2 to each side.
     */
    int x;
    int y;
    int width;
    int height;
    /**
     * A small state machine for each kind. For the player: 0 stands, 1 walks, 2 jumps, 3 falls, 4
     * to 6 attack on the ground, 7 attacks in the air and 9 lies knocked down. For enemies and
     * bosses, 9 is the hit or fallen state, and 10 frees an enemy's slot.
     */
    int state;
    int frame;
    /**
     * 1 faces right and 0 left; facing * 2 - 1 turns it into the sign +1 or -1 used for speeds and
     * shot directions.
     */
    int facing;
    /**
     * Stays 0 in the player, the same value as boss kind 0; the two are told apart by where they
     * are kept.
     */
    byte kind;
    /**
     * Signed horizontal pixels per frame. The player's walk and jump set it to +4 or -4. On the
     * ride it keeps a value set elsewhere, and kind 4 moves by half of it.
     */
    byte moveSpeed;
    /**
     * Frames counted by the current action. The player's air attack sets it to 1 once its shot is
     * out.
     */
    int actionTimer;
    /**
     * Used here only for the player: updateState takes one when health runs out.
     */
    int lives;
    /**
     * Shots a boss takes before it falls.
     */
    int hitPoints;
    /**
     * The player that every other sprite aims at and checks for contact; it stays null in the
     * player itself.
     */
    Sprite player;
    /**
     * Slot in GameCanvas.sprites, or -1 when the table was full or the sprite is a boss.
     */
    byte slot = -1;

    /**
     * The jump's rise and fall over its seven frames. They add up to 0, so a jump on flat ground
     * lands where it started.
     */
    static final int[] JUMP = {-12, -10, -6, 0, 6, 10, 12};

    /**
     * The player: 15 wide and 30 tall, facing right.
     */
    public Sprite() {
        width = 15;
        height = 30;
        facing = 1;
    }

    /**
     * Places a sprite of the given kind at screen (x, y) and stores it in the sprite table, unless
     * it is a boss. It starts facing the player.
     */
    public Sprite(byte kind, int x, int y, Sprite player) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.player = player;
        width = 15;
        height = 15;
        // Equal x leaves facing at 0, to the left.
        if (player.x > x) {
            facing = 1;
        }
        // Boss kinds return from the switch before addSprite, so their slot stays -1. Every other
        // kind, listed or not, is put in the table, and unlisted kinds keep 15 by 15.
        switch (kind) {
            case 0:
                width = 32;
                height = 52;
                hitPoints = 15;
                return;
            case 1:
                height = 28;
                break;
            case 2:
                // Grows to 30 in state 0
                height = 5;
                break;
            case 3:
                width = 30;
                height = 33;
                hitPoints = 10;
                return;
            case 4:
                width = 48;
                height = 10;
                break;
            case 5:
                width = 21;
                height = 12;
                state = 1;
                break;
            case 6:
                height = 20;
                break;
            case 7:
                width = 45;
                height = 30;
                hitPoints = 10;
                return;
            case 8:
                width = 30;
                height = 30;
                break;
            case 9:
                width = 21;
                height = 20;
                break;
            case 10:
                width = 72;
                height = 36;
                hitPoints = 12;
                return;
            case 11:
            case 13:
            case 14:
                width = 32;
                height = 16;
                break;
            default:
                break;
        }
        slot = GameCanvas.addSprite(this);
    }

    /**
     * True where the map tile under a screen point is solid: values above 79, the rule the shots
     * use.
     */
    static boolean solidAt(int px, int py) {
        // toTileCoords turns the screen point into map indices; its first two values index
        // tileMap.
        int[] tile = GameCanvas.toTileCoords(px, py);
        return GameCanvas.tileMap[tile[0]][tile[1]] > 79;
    }

    /**
     * True where a solid tile stands at this x at the feet or at the head.
     */
    boolean wallAt(int px) {
        // y - 1 is the lowest row inside the box and y - height + 1 the highest, so a wall is
        // found where it reaches either the foot row or the head row.
        return solidAt(px, y - 1) || solidAt(px, y - height + 1);
    }

    /**
     * True where the two boxes overlap, each from x - width / 2 to x + width / 2 and from
     * y - height to y.
     */
    boolean touches(Sprite other) {
        // The comparisons are strict. Two boxes 15 wide with centres 14 apart give 28 < 30, so
        // they touch; at 15 apart 30 < 30 fails. Boxes that only share an edge never touch.
        return Math.abs(other.x - x) * 2 < other.width + width && other.y - other.height < y && y - height < other.y;
    }

    /**
     * Frees the first player shot inside this box and tells whether there was one.
     */
    boolean shotHit() {
        int[][] shots = GameCanvas.projectiles;
        for (int i = 0; i < shots.length; i++) {
            // In a row, value 0 is 1 for a player shot and 0 once freed, value 2 is the shot's x
            // and value 3 its y. The shot point must lie strictly inside the box.
            if (shots[i][0] == 1 && Math.abs(shots[i][2] - x) * 2 < width && shots[i][3] > y - height && shots[i][3] < y) {
                shots[i][0] = 0;
                // Returning at the first hit means two shots inside the box in the same frame cost
                // one hit, and the other stays in flight.
                return true;
            }
        }
        return false;
    }

    /**
     * Contact with the player hurts it by the rules of updateEnemies: knocked down on the ground,
     * falling with hitInAir set, nothing in states 8 and above or while hurt.
     */
    void hurtPlayer() {
        // While hurt is set the player can't be hit, and states above 7 are already down.
        if (GameCanvas.hurt || player.state > 7) {
            return;
        }
        GameCanvas.hurt = true;
        GameCanvas.hurtStart = System.currentTimeMillis();
        // A hurtCheck equal to hurtStart marks the health unit still owed; updateState takes it
        // and clears hurtCheck.
        GameCanvas.hurtCheck = GameCanvas.hurtStart;
        player.frame = 0;
        // Jumping, falling and the air attack happen in the air, so the player keeps falling and
        // landing turns into the knock-down. actionTimer goes back to 0, so a later air attack can
        // shoot again.
        if (player.state == 2 || player.state == 3 || player.state == 7) {
            player.state = 3;
            GameCanvas.hitInAir = true;
            player.actionTimer = 0;
        } else {
            player.state = 9;
        }
    }

    /**
     * True where the feet at footY stand on a solid tile or on the top of a platform or the ride.
     */
    boolean standsAt(int footY) {
        // footY is the pixel just below the feet, since the box's lowest row is one above it.
        if (solidAt(x, footY)) {
            return true;
        }
        Sprite[] table = GameCanvas.sprites;
        // The table may be null, as in boss fights; then only tiles count.
        for (int i = 0; table != null && i < table.length; i++) {
            Sprite s = table[i];
            // A platform's top is its y, and the feet count within 16 pixels of its centre, half
            // of its 32 width.
            if (s != null && (s.kind == 11 || s.kind == 13 || s.kind == 14) && s.y == footY && Math.abs(s.x - x) <= 16) {
                return true;
            }
            // The ride, which updates after the player in level 1, tells by control mode 4
            // whether the player is over it
            if (s != null && s.kind == 4 && s.y - s.height == footY && GameCanvas.controlMode == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * How far the feet can sink this frame, up to max, before they stand on something.
     */
    int drop(int max) {
        // Tests one pixel at a time from the feet down. With ground 3 pixels below, standsAt fails
        // at y, y + 1 and y + 2 and holds at y + 3, giving 3. Already standing gives 0, and
        // nothing within reach gives max.
        int d = 0;
        while (d < max && !standsAt(y + d)) {
            d++;
        }
        return d;
    }

    /**
     * Steps dx unless a wall stands at the front edge or the ground ends under it.
     */
    void walk(int dx) {
        int front = x + dx + (dx > 0 ? width / 2 : -width / 2);
        // Only tiles count here: a wall at the foot row stops the step, and so does a missing
        // floor under the new edge, so a walker never steps off a ledge.
        if (!solidAt(front, y - 1) && solidAt(front, y)) {
            x += dx;
        }
    }

    /**
     * Turns toward the player and returns the signed distance to it.
     */
    int facePlayer() {
        // Equal x counts as left. The sign of the result says which side the player is on.
        facing = player.x > x ? 1 : 0;
        return player.x - x;
    }

    /**
     * Fires a flat shot toward the player: kind 12 to the right, kind 4 to the left.
     */
    void fireFlat(int shotY) {
        GameCanvas.addEnemy(facing == 1 ? 12 : 4, x, shotY, 0);
    }

    /**
     * A boss's falling shot, the kind whose slope best meets the player: 0 straight down, 1..3
     * steeper to flatter to the left, 15..13 the same to the right. It bursts twice on the floor.
     */
    void fireFalling(int shotY) {
        int dx = player.x - x;
        // Aims at a point 15 pixels above the player's feet.
        int dy = player.y - 15 - shotY;
        // A player level with or above the shot point would give a drop of 0 or less; holding dy
        // at 1 keeps the division defined.
        if (dy < 1) {
            dy = 1;
        }
        // Ten times |dx| / dy keeps one decimal in integer maths. For dx = -30 and dy = 60 the
        // ratio is 5, giving kind 1; for dx = 100 and dy = 40 it is 25, giving kind 3, mirrored to
        // 13 since the player is to the right.
        int ratio = Math.abs(dx) * 10 / dy;
        int shot = ratio < 2 ? 0 : ratio < 6 ? 1 : ratio < 18 ? 2 : 3;
        if (shot > 0 && dx > 0) {
            // 16 - shot mirrors 1..3 to 15..13; kind 0 falls straight and is not mirrored.
            shot = 16 - shot;
        }
        GameCanvas.addEnemy(shot, x, shotY, 2);
    }

    // ----- The player -----

    /**
     * The player's rules for one frame, before drawPlayer draws it: the hurt time, getting up or
     * losing the life, the shots, walking and steering, the jump and falling.
     */
    void updateState() {
        // A hit costs one unit of health at the first update after it, and the player can't be
        // hit again for two seconds.
        if (GameCanvas.hurt) {
            // After 2000 ms the player can be hit again.
            if (System.currentTimeMillis() - GameCanvas.hurtStart > 2000) {
                GameCanvas.hurt = false;
            } else if (GameCanvas.hurtCheck == GameCanvas.hurtStart) {
                // Clearing hurtCheck lets this branch run once per hit, so health falls by exactly
                // one.
                GameCanvas.hurtCheck = 0;
                GameCanvas.health--;
            }
        }
        // The weapon 1 attack's step back takes no wall into account: step out of one
        if (wallAt(x - width / 2)) {
            // With a third toTileCoords value of 5, the player moves 16 - 5 = 11 to the right. On
            // the right side, a value of 3 moves it 3 + 1 = 4 to the left.
            x += 16 - GameCanvas.toTileCoords(x - width / 2, y - 1)[2];
        } else if (wallAt(x + width / 2)) {
            x -= GameCanvas.toTileCoords(x + width / 2, y - 1)[2] + 1;
        }
        if (state == 9) {
            // With health left, the player gets up after frame 4 and the air-hit mark is cleared.
            if (GameCanvas.health > 0 && frame > 4) {
                state = 0;
                frame = 0;
                GameCanvas.hitInAir = false;
            } else if (GameCanvas.health <= 0 && frame > 6) {
                // The life is lost after two blank frames: drawTransitionOut reloads the level
                // or shows game over.
                lives--;
                GameCanvas.screenState = -2;
                GameCanvas.stateTimer = 0;
                // Returning skips all movement on the frame the life is lost.
                return;
            }
        }
        // One shot per attack at hand height: 4, 5 and 6 on their first frame, 7 once per jump.
        if (state > 3 && state < 7 && frame == 0 || state == 7 && actionTimer == 0) {
            // Kind 17 flies right and 18 left, starting 12 pixels below the head.
            GameCanvas.addProjectile(facing == 1 ? 17 : 18, x, y - height + 12);
            actionTimer = 1;
        }
        int dx = 0;
        if (state == 1) {
            // facing 1 gives 4 and facing 0 gives -4.
            moveSpeed = (byte) ((facing * 2 - 1) * 4);
            dx = moveSpeed;
        } else if (state == 0 && GameCanvas.controlMode == 4) {
            dx = moveSpeed;
        }
        // frame indexes JUMP, so states 2 and 7 need frame to stay within 0..6.
        if (state == 2 || state == 7) {
            // The jump carries the player forward
            if (state == 2 && frame == 0) {
                moveSpeed = (byte) ((facing * 2 - 1) * 4);
            }
            dx = moveSpeed;
            // Rising ignores what is above. The falling half goes through drop, so a jump that
            // meets a ledge stops there instead of taking the whole 6, 10 or 12.
            if (JUMP[frame] < 0) {
                y += JUMP[frame];
            } else {
                y += drop(JUMP[frame]);
            }
        } else {
            // Outside a jump the player sinks up to 8 pixels a frame.
            int d = drop(8);
            // A player standing or walking with no ground under it starts to fall.
            if (d > 0 && state < 2) {
                state = 3;
                frame = 0;
                actionTimer = 0;
            }
            y += d;
            // Landing from a fall; knocked down in the air, the player lies down first
            if (d < 8 && state == 3) {
                state = GameCanvas.hitInAir ? 9 : 0;
                frame = 0;
            }
        }
        // Unlike walk, this checks only for a wall at the leading edge, not for floor, so the
        // player can walk off an edge and then falls.
        if (dx != 0 && !wallAt(x + dx + (dx > 0 ? width / 2 : -width / 2))) {
            x += dx;
        }
    }

    /**
     * Advances the walk cycle, which drawPlayer keeps in 0..3, and gives back the standing or
     * crouched height once an attack is over.
     */
    void updateFrame() {
        if (state == 1) {
            frame++;
        }
        if (state < 2) {
            // Jumps and attacks keep their height until the state drops back under 2.
            height = GameCanvas.crouching ? 21 : 30;
        }
    }

    // ----- Enemies, platforms, the ride and pickups -----

    /**
     * Decisions for kinds 1-19 each frame: shots that hit, contact with the player, and the
     * changes of state that drawSprites does not make itself.
     */
    void updateBehavior() {
        if (kind == 4) {
            // The ride steers in control mode 4 while the player stands or jumps above it
            if (Math.abs(player.x - x) <= 24 && player.y <= y - height) {
                GameCanvas.controlMode = 4;
            } else if (GameCanvas.controlMode == 4) {
                GameCanvas.controlMode = 0;
            }
            return;
        }
        // Kinds above 10 (platforms and pickups) have no contact rules, and states 8 and up are
        // skipped. Kind 9 in state 0 can't be shot and doesn't hurt.
        if (kind > 10 || state >= 8 || kind == 9 && state == 0) {
            return;
        }
        // A shot enemy returns before the contact test, so it can't hurt the player on the frame
        // it is hit.
        if (shotHit()) {
            state = 9;
            frame = 0;
            return;
        }
        if (touches(player)) {
            hurtPlayer();
        }
        int dx = facePlayer();
        switch (kind) {
            case 1:
                // Moves on the player, then sinks and comes up again nearer
                if (state == 1 && ++actionTimer > 20) {
                    state = 2;
                    frame = 0;
                    actionTimer = 0;
                }
                break;
            case 2:
                // Counted the same way: 16 frames of state 1, then a flat shot 18 pixels above the
                // feet.
                if (state == 1 && ++actionTimer > 15) {
                    state = 2;
                    frame = 0;
                    actionTimer = 0;
                    fireFlat(y - 18);
                }
                break;
            case 6:
                // 0 waits sunk, 1 rises to the player's feet, 2 fires upward, 3 sinks back
                if (state == 0 && frame > 10 && Math.abs(dx) < 80) {
                    state = 1;
                    GameCanvas.addEnemy(21, x, y - 12, 9);
                } else if (state == 1 && y <= player.y) {
                    state = 2;
                    frame = 0;
                    // Shot 5 beyond 40 pixels and 6 nearer; 16 - shot mirrors them to 11 or 10 to
                    // the right.
                    int shot = Math.abs(dx) > 40 ? 5 : 6;
                    GameCanvas.addEnemy(facing == 1 ? 16 - shot : shot, x, y - 15, 0);
                } else if (state == 2 && frame > 3) {
                    state = 3;
                } else if (state == 3 && actionTimer == 0) {
                    state = 0;
                    frame = 0;
                }
                break;
            case 8:
                // Waits, then walks up to the player or strikes with a flat shot
                if (state == 0 && frame > 6) {
                    frame = 0;
                    actionTimer = 0;
                    // Within 40 pixels it strikes at once with a flat shot 15 above its feet;
                    // farther away it walks.
                    state = Math.abs(dx) < 40 ? 2 : 1;
                    if (state == 2) {
                        fireFlat(y - 15);
                    }
                } else if (state == 1 && (++actionTimer > 12 || Math.abs(dx) < 40)) {
                    state = 0;
                    frame = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Movement for kinds 1-19 each frame, and the frames that drawSprites does not advance. A
     * sprite that is done, dead (state 10) or a pickup taken, empties its slot here.
     */
    void updateMovement() {
        if (state == 10) {
            // Dropping the reference takes the sprite out of the table, so the table no longer
            // updates it.
            GameCanvas.sprites[slot] = null;
            return;
        }
        switch (kind) {
            case 1:
                if (state == 1) {
                    // frame alternates 0 and 1 while it walks 2 pixels a frame.
                    frame = (frame + 1) % 2;
                    walk(facing == 1 ? 2 : -2);
                } else if (state == 8) {
                    // It goes 3 pixels a frame toward the player for 13 frames, then waits.
                    walk(player.x > x ? 3 : -3);
                    if (++actionTimer > 12) {
                        state = 0;
                        frame = 0;
                        actionTimer = 0;
                    }
                }
                break;
            case 2:
                if (state == 0) {
                    // Frame 0 gives 5 and frame 5 gives 30.
                    height = 5 * (frame + 1);
                }
                break;
            case 4:
                // Half the player's speed on each of its two updates a frame; a player walking
                // onto it doesn't push it
                if (GameCanvas.controlMode == 4 && player.state != 1) {
                    // Integer halving truncates toward zero: 6 gives 3 and -3 gives -1.
                    int step = player.moveSpeed / 2;
                    // 24 is half the ride's width, so the leading edge must stay clear of a wall.
                    if (!solidAt(x + step + (step > 0 ? 24 : -24), y - 1)) {
                        x += step;
                    }
                }
                break;
            case 5:
            case 9:
                if (state == 1) {
                    frame++;
                    // It moves 2 pixels a frame sideways and 1 up or down toward a point 12 above
                    // the player's feet. It never stops, so it hovers around that point.
                    x += player.x > x ? 2 : -2;
                    y += player.y - 12 > y ? 1 : -1;
                } else if (state == 0 && frame > 8) {
                    state = 1;
                    frame = 0;
                }
                break;
            case 6:
                if (state == 1) {
                    // actionTimer counts the 2-pixel rises and sinking spends them, so the riser
                    // ends at the y it started from.
                    y -= 2;
                    actionTimer++;
                } else if (state == 3 && actionTimer > 0) {
                    y += 2;
                    actionTimer--;
                } else {
                    // In states 0 and 2, and in state 3 once sunk, frame counts the frames that
                    // updateBehavior waits on.
                    frame++;
                }
                break;
            case 8:
                if (state == 1) {
                    frame = (frame + 1) % 2;
                    walk(facing == 1 ? 2 : -2);
                }
                break;
            case 11:
            case 13:
            case 14: {
                // Out and back two pixels a frame, carrying a player that stands on top: 11 and
                // 14 sideways, 13 up first
                int span = kind == 13 ? 32 : 24;
                int step = actionTimer < span ? 2 : -2;
                int dx = kind == 13 ? 0 : step;
                int dy = kind == 13 ? -step : 0;
                // This is tested before the platform moves, while its top still equals the
                // player's feet. Both then move by the same amount, so the player stays on top.
                if (player.y == y && Math.abs(player.x - x) <= 16) {
                    player.x += dx;
                    player.y += dy;
                }
                x += dx;
                y += dy;
                actionTimer = (actionTimer + 1) % (span * 2);
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19:
                // Blinks while it falls and a little after, then lies still
                if (state == 0) {
                    // frame toggles between 0 and 1 to blink.
                    frame = (frame + 1) % 2;
                    int d = drop(4);
                    y += d;
                    // The pickup settles only once 10 frames have passed and it is resting.
                    if (++actionTimer > 10 && d == 0) {
                        state = 1;
                        frame = 0;
                    }
                }
                // It is taken on touch whether it is still falling or resting.
                if (touches(player)) {
                    if (kind == 19) {
                        // Health is capped at 3; at 3 the pickup is still taken, with no gain.
                        if (GameCanvas.health < 3) {
                            GameCanvas.health++;
                        }
                    } else {
                        // Kinds 16, 17 and 18 give weapons 1, 2 and 3.
                        GameCanvas.weaponType = (byte) (kind - 15);
                    }
                    GameCanvas.sprites[slot] = null;
                }
                break;
            default:
                break;
        }
    }

    // ----- Bosses -----

    /**
     * A boss's moves each frame: shots that hit, contact with the player, and where it goes. It
     * always faces the player.
     */
    void updatePhysics() {
        if (state == 9) {
            return;
        }
        // shotHit spends a shot on every hit, and the boss falls when hitPoints reach 0, so with
        // 10 hit points the tenth hit brings it down.
        if (shotHit() && --hitPoints <= 0) {
            state = 9;
            frame = 0;
            return;
        }
        if (touches(player)) {
            hurtPlayer();
        }
        int dx = facePlayer();
        // actionTimer counts frames since its last reset and times every phase below.
        actionTimer++;
        switch (kind) {
            case 3: {
                // Perched at first; then it hovers high and drops shots, and swoops down low
                // where the player's shots reach it.
                if (state == 0) {
                    // The count passes 12 on the 13th frame, when the bird leaves its perch.
                    if (actionTimer > 12) {
                        state = 1;
                        frame = 0;
                        actionTimer = 0;
                    }
                    break;
                }
                // The cycle is 64 frames. In frames 0..39 it aims 36 pixels from the player, on
                // its own side, and 56 above the player's feet; in frames 40..63 it drops to the
                // feet 12 pixels beside the player.
                int phase = actionTimer % 64;
                int targetX = player.x + (dx > 0 ? -36 : 36);
                int targetY = player.y - 56;
                if (phase >= 40) {
                    targetX = player.x + (dx > 0 ? -12 : 12);
                    targetY = player.y;
                }
                // Each axis moves at most 3 pixels a frame: 10 pixels off gives 3, and 2 pixels
                // off gives 2.
                x += Math.max(-3, Math.min(3, targetX - x));
                y += Math.max(-3, Math.min(3, targetY - y));
                // Three falling shots a cycle, each from 10 pixels above its feet; updateAnimation
                // ends state 2 after frame 3.
                if (phase == 12 || phase == 24 || phase == 36) {
                    state = 2;
                    frame = 0;
                    fireFalling(y - 10);
                }
                break;
            }
            case 7:
                // Waits under the surface, rises to the player's feet and fires, then sinks
                if (state == 0) {
                    // It sways: actionTimer 1..8 moves it right and 9..16 left, 8 pixels each way,
                    // so it is back where it started when it rises.
                    x += actionTimer > 8 ? -1 : 1;
                    // It sinks 2 pixels a frame until it is 26 pixels below the player's feet.
                    if (y < player.y + 26) {
                        y += 2;
                    }
                    if (actionTimer >= 16) {
                        state = 1;
                        frame = 0;
                    }
                } else if (state == 1) {
                    y -= 2;
                    // It rises 2 pixels a frame until it is level with or above the player's feet.
                    if (y <= player.y) {
                        state = 2;
                        frame = 0;
                    }
                } else if (frame == 5) {
                    fireFlat(y - 16);
                }
                break;
            case 10:
                // Waits, walks up to the player, fires, and backs off
                if (state == 0 && actionTimer > 8) {
                    state = 1;
                    actionTimer = 0;
                } else if (state == 1) {
                    walk(dx > 0 ? 2 : -2);
                    if (Math.abs(dx) < 56 || actionTimer > 20) {
                        state = 2;
                        frame = 0;
                    }
                } else if (state == 2 && frame == 2) {
                    // It fires once at frame 2. updateAnimation then turns state 2 into 3 with
                    // actionTimer at 0, and it backs away from the player for 11 frames.
                    fireFlat(y - 20);
                } else if (state == 3) {
                    walk(dx > 0 ? -2 : 2);
                    if (actionTimer > 10) {
                        state = 0;
                        actionTimer = 0;
                    }
                }
                break;
            case 0:
                // Waits, then walks up to the player: near it strikes flat, still far it throws high
                if (state == 0 && frame > 8) {
                    state = 1;
                    frame = 0;
                } else if (state == 1) {
                    walk(dx > 0 ? 2 : -2);
                    if (Math.abs(dx) < 48 || frame > 16) {
                        // Example: 100 pixels away at frame 17 gives state 3, the high throw from
                        // 50 above its feet. Within 48 pixels it is state 2 and the flat shot from
                        // 24 above.
                        state = Math.abs(dx) < 48 ? 2 : 3;
                        frame = 0;
                    }
                } else if (state == 2 && frame == 3) {
                    fireFlat(y - 24);
                } else if (state == 3 && frame == 3) {
                    fireFalling(y - 50);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A boss's frames: kinds 7 and 10 advance their own, and each attack ends on its last frame.
     * drawBoss advances the frames of kinds 3 and 0, and of every state 9.
     */
    void updateAnimation() {
        if (state == 9) {
            return;
        }
        // Only these two kinds step their frame here, once per call.
        if (kind == 7 || kind == 10) {
            frame++;
        }
        // Kind 3 goes back to hovering, and its frame is left as it is.
        if (state == 2 && kind == 3 && frame > 3) {
            state = 1;
        } else if (state == 2 && kind == 7 && frame > 7) {
            state = 0;
            frame = 0;
            actionTimer = 0;
        } else if (state == 2 && kind == 10 && frame > 5) {
            state = 3;
            actionTimer = 0;
        } else if ((state == 2 || state == 3) && kind == 0 && frame > 4) {
            state = 0;
            frame = 0;
        }
    }
}
