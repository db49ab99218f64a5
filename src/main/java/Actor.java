/*
 * Makes and moves the player, the enemies and both sides' shots, all on Sprite's centre-and-box
 * geometry in hundredths of a pixel. An enemy steers by its pattern in update, and fan or fire
 * hand new shots to shoot, which puts them into GameEngine's fixed slot arrays. Each update moves
 * only live actors (state 1) and hands any hit to GameEngine.hitActor, which keeps the rules of
 * damage, death and score.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player, an enemy or a shot, told apart by role. The constructor takes whole pixels; the
 * fields keep hundredths of a pixel as Sprite's do. A new actor is the player flying in (state 5),
 * blinking and at full health; spawnEnemy and shoot make the others, alive in state 1.
 */
public final class Actor extends Sprite {
    static final byte PLAYER = 0;
    static final byte ENEMY = 1;
    static final byte SHOT = 2;
    static final byte ENEMY_SHOT = 3;
    // the shot (bulletSprites 4 to 10) of each enemy sprite (enemySprites 0 to 10)
    private static final byte[] enemyShots = { 4, 4, 5, 5, 6, 6, 7, 8, 9, 10, 10 };

    byte role = PLAYER;
    // an enemy's way of moving, the wave row's [0]: -1 weaves across, 10 stops to shoot a while,
    // 20 and up is a boss
    byte pattern;
    // frames alive, then the frames of the burst once dying (drawActor)
    int frame;
    // frames of blinking left; a blinking player is not hurt
    byte blink = 40;
    int speed = 300;
    int health = 20;
    boolean powered;

    public Actor(int x, int y) {
        // Whole pixels in, hundredths kept: Actor(50, 80) sits at x 5000, y 8000.
        this.x = x * 100;
        this.y = y * 100;
        state = 5;
        halfWidth = 700;
        height = 500;
    }

    public final void setPowered(boolean powered) {
        this.powered = powered;
    }

    // The player's shot: one bullet, or when powered a strong one between two angled ones, with
    // a missile every fourth shot.
    public final void fire() {
        if (!powered) {
            shoot(SHOT, (byte) 0, 0, 1200);
            return;
        }
        // Here frame counts the powered player's volleys, so the missile goes out with the 4th,
        // 8th, 12th one.
        frame++;
        shoot(SHOT, (byte) 2, 0, 1200);
        shoot(SHOT, (byte) 1, 345, 1100);
        shoot(SHOT, (byte) 1, 15, 1100);
        if (frame % 4 == 0) {
            shoot(SHOT, (byte) 3, 0, 900);
        }
    }

    public final void render(Graphics g, Painter painter) {
        super.render(g, painter);
        // the spark of a hit stays on the player while it blinks after the hit
        if (role == PLAYER && GameEngine.hitFlash && blink > 0) {
            GameEngine.hurtSprite.draw(g, x / 100, y / 100);
        }
    }

    // Moves an enemy or a shot and lets it hit. The player is moved by GameScreen, and a dying
    // enemy stands still while drawActor plays its burst.
    public final void update() {
        if (state != 1) {
            return;
        }
        frame++;
        if (role == ENEMY) {
            steer();
        }
        super.update();
        // A box more than 20 pixels past any edge is gone (state 0) before it can hit anything.
        if (isOffScreen(20)) {
            state = 0;
        } else if (role == SHOT) {
            // Only the first live enemy touched takes the damage, and the shot is spent on it, so
            // one bullet never hurts two.
            for (int i = 0; i < GameEngine.enemies.length; i++) {
                Actor enemy = GameEngine.enemies[i];
                if (enemy != null && enemy.state == 1 && collidesWith(enemy)) {
                    // the player's bullets 0 to 2 take 1 to 3 health, a missile 4
                    GameEngine.hitActor(enemy, (byte) (type + 1));
                    state = 0;
                    return;
                }
            }
        } else if (GameEngine.player.state == 4 && collidesWith(GameEngine.player)) {
            GameEngine.hitActor(GameEngine.player, (byte) (role == ENEMY ? 4 : 2));
            if (role == ENEMY_SHOT) {
                state = 0;
            }
        }
    }

    private void steer() {
        if (pattern < 0) {
            // A wave up and down: frame * 12 runs the full 360 degrees every 30 frames, and the
            // sine divided by 50 is the vertical speed.
            speedY = (short) (GameData.sin(frame * 12 % 360) / 50);
            if (frame == 25 && GameEngine.nextRandom() % 3 == 0) {
                fan(1);
            }
        } else if (pattern < 20) {
            if (frame > 150) {
                speedX = -300;
            } else if (x <= 14000) {
                speedX = 0;
                if (frame % 30 == 0) {
                    fan(3);
                }
            }
        } else if (x <= 14000) {
            speedX = 0;
            // A boss at rest or outside 40 to 150 pixels turns toward the middle; starting at y
            // 10400, which is not below 10400, it first moves up at 1.2 pixels a frame.
            if (speedY == 0 || y < 4000 || y > 15000) {
                speedY = (short) (y < 10400 ? 120 : -120);
            }
            // the bosses of stages 1, 2 and 3 (patterns 23, 22, 21) fire fans of 3, 5 and 7
            if (frame % 25 == 0) {
                fan(3 + (23 - pattern) * 2);
            }
        }
    }

    // count enemy shots 15 degrees apart, the middle one aimed at the player
    private void fan(int count) {
        // Example: aim 0 and count 3 give shots at 345, 0 and 15 degrees; adding 360 before the
        // modulo keeps 0 - 15 from going negative.
        int aim = angleTo(GameEngine.player);
        for (int i = 0; i < count; i++) {
            shoot(ENEMY_SHOT, enemyShots[type], (aim + (i - count / 2) * 15 + 360) % 360, 300);
        }
    }

    // the angle, in steps of 5 degrees, that points nearest to the target
    private int angleTo(Sprite target) {
        int best = 180;
        long bestDot = Long.MIN_VALUE;
        // Scores each of the 72 angles by the dot product of the offset to the target with that
        // direction and keeps the highest; with a strict greater, a tie keeps the smaller angle.
        for (int angle = 0; angle < 360; angle += 5) {
            long dot = (long) (target.x - x) * GameData.cos(angle) + (long) (target.y - y) * GameData.sin(angle);
            if (dot > bestDot) {
                bestDot = dot;
                best = angle;
            }
        }
        return best;
    }

    // Puts a shot into a free slot of bullets or enemyBullets, moving at the angle (degrees, 0 to
    // the right, 90 down) with the speed in hundredths of a pixel a frame.
    private void shoot(byte shotRole, byte shotType, int angle, int shotSpeed) {
        Actor[] slots = shotRole == SHOT ? GameEngine.bullets : GameEngine.enemyBullets;
        // With every slot full the shot is simply not made.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                // The shot starts at the shooter's centre in whole pixels, as the constructor
                // takes them, so the hundredths are dropped.
                Actor shot = new Actor(x / 100, y / 100);
                shot.role = shotRole;
                shot.type = shotType;
                shot.state = 1;
                shot.blink = 0;
                shot.halfWidth = 300;
                shot.height = 300;
                shot.speedX = (short) (shotSpeed * GameData.cos(angle) / 10000);
                shot.speedY = (short) (shotSpeed * GameData.sin(angle) / 10000);
                slots[i] = shot;
                if (shotRole == SHOT) {
                    GameEngine.bulletCount++;
                } else {
                    GameEngine.enemyBulletCount++;
                }
                return;
            }
        }
    }
}
