/*
 * Checks in-play rules through stepped frames and direct calls into GameEngine: moving and firing,
 * enemy hits and bursts, damage to the player and a spent life, the bomb, pickups and a big
 * enemy's drop. The tests write into the engine's static arrays and counters by hand, keeping each
 * count in step with its array, and then run frames so that the engine acts on what was placed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
    @Test
    public void playerMovesFiresAndShotEnemiesBurstAndScore() throws Exception {
        GameScreen screen = Phone.start();
        Actor player = Phone.play();
        assertEquals(5, screen.getState());
        assertEquals(1, screen.stage);
        int y = player.y;
        screen.keyPressed('8');
        Phone.frames(4);
        screen.keyReleased('8');
        // Each frame with '8' held adds speed to y, so four frames add 4 * speed; bullets are
        // already in flight although no fire key was pressed.
        assertEquals(y + 4 * player.speed, player.y);
        assertTrue(GameEngine.bulletCount > 0);
        while (GameEngine.enemyCount == 0) {
            Phone.frames(1);
        }
        Actor enemy = firstEnemy();
        assertTrue(enemy.type >= 0 && enemy.type <= 5);
        // The enemy is put level with the player and 4000 units ahead, and blink 100 keeps hits
        // off the player while the 15 frames let bullets reach the enemy.
        enemy.y = player.y;
        enemy.x = player.x + 4000;
        player.blink = 100;
        Phone.frames(15);
        assertTrue(GameEngine.score > 0);
        assertEquals(0, enemy.state);
    }

    @Test
    public void enemyShotHurtsOnceThenTheLastHealthKillsAndALifeIsSpent() throws Exception {
        GameScreen screen = Phone.start();
        Actor player = Phone.play();
        player.blink = 0;
        // The first hit takes 2 from 20 and sets blink, so the second, made at once, changes
        // nothing and health stays 18.
        GameEngine.hitActor(player, (byte) 2);
        GameEngine.hitActor(player, (byte) 2);
        assertEquals(18, player.health);
        assertTrue(GameEngine.hitFlash);
        assertEquals(60, GameEngine.hpShadow);
        player.blink = 0;
        // With blink cleared and health at 2, a hit of 2 brings health to zero and puts the player
        // in state 6.
        player.health = 2;
        GameEngine.hitActor(player, (byte) 2);
        assertEquals(6, player.state);
        byte lives = screen.lives;
        // The engine puts a new player object in place of the dying one, so the loop waits for the
        // reference to change; the new player starts in state 5 with health 20 and one life fewer.
        while (GameEngine.player == player) {
            Phone.frames(1);
        }
        assertEquals(lives - 1, screen.lives);
        assertEquals(5, GameEngine.player.state);
        assertEquals(20, GameEngine.player.health);
    }

    @Test
    public void bombClearsEnemyShotsAndHitsEnemies() throws Exception {
        GameScreen screen = Phone.start();
        Phone.play();
        while (GameEngine.enemyCount == 0) {
            Phone.frames(1);
        }
        Actor enemy = firstEnemy();
        enemy.health = 5;
        enemy.x = 15000;
        // An enemy bullet is placed by hand and the count is raised to match, so the bomb has one
        // to clear.
        GameEngine.enemyBullets[0] = new Actor(100, 20);
        GameEngine.enemyBullets[0].state = 1;
        GameEngine.enemyBulletCount++;
        byte bombs = GameEngine.bombs;
        Phone.tap('9');
        Phone.frames(2);
        assertEquals(bombs - 1, GameEngine.bombs);
        assertEquals(0, GameEngine.enemyBulletCount);
        assertNull(GameEngine.enemyBullets[0]);
        assertEquals(6, enemy.state);
        Phone.frames(12);
        // With no bombs left, the bomb key must not start a bomb timer or leave play.
        GameEngine.bombs = 0;
        Phone.tap('9');
        assertEquals(0, GameEngine.bombTimer);
        assertEquals(5, screen.getState());
    }

    @Test
    public void pickupsDoWhatTheirKindSays() throws Exception {
        Phone.start();
        Actor player = Phone.play();
        // Kind 0 restores health up to a cap: 18 plus 5 ends at 20, not 23.
        player.health = 18;
        collect(0, 5);
        assertEquals(20, player.health);
        byte bombs = GameEngine.bombs;
        collect(1, 1);
        assertEquals(bombs + 1, GameEngine.bombs);
        collect(2, 0);
        // Kind 2 powers the player up, and a powered fire adds three bullets at once.
        assertTrue(player.powered);
        int bullets = GameEngine.bulletCount;
        player.fire();
        assertEquals(bullets + 3, GameEngine.bulletCount);
        int score = GameEngine.score;
        Pickup points = collect(3, 100);
        assertEquals(score + 100, GameEngine.score);
        // The points pickup stays in state 2 after it is collected and is back at 0 within ten
        // frames.
        assertEquals(2, points.state);
        Phone.frames(10);
        assertEquals(0, points.state);
    }

    @Test
    public void aBigEnemyKilledBurstsScoresAndDropsAPickup() throws Exception {
        Phone.start();
        Phone.play();
        // Emptying the pickups makes the drop land in slot 0 and the count exactly 1.
        GameEngine.pickupCount = 0;
        java.util.Arrays.fill(GameEngine.pickups, null);
        Actor enemy = new Actor(100, 100);
        enemy.type = 6;
        enemy.health = 3;
        int score = GameEngine.score;
        // Type 6 with health 3: the first hit of 2 leaves 1 and state 5, the second kills it
        // (state 6), adds 50 to the score and drops one pickup whose x is 10000.
        GameEngine.hitActor(enemy, (byte) 2);
        assertEquals(5, enemy.state);
        GameEngine.hitActor(enemy, (byte) 2);
        assertEquals(6, enemy.state);
        assertEquals(score + 50, GameEngine.score);
        assertEquals(1, GameEngine.pickupCount);
        assertEquals(10000, GameEngine.pickups[0].x);
    }

    /**
     * Returns the lowest-index enemy slot that is not null, or null when all slots are empty.
     */
    static Actor firstEnemy() {
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            if (GameEngine.enemies[i] != null) {
                return GameEngine.enemies[i];
            }
        }
        return null;
    }

    // a pickup of the kind put on the player, and the frame that it is collected in
    static Pickup collect(int kind, int value) {
        Actor player = GameEngine.player;
        Pickup pickup = new Pickup(player.x, player.y, kind, value);
        // Fills the first free slot and raises pickupCount to match; if no slot is free, the
        // pickup is returned without being placed.
        for (int i = 0; i < GameEngine.pickups.length; i++) {
            if (GameEngine.pickups[i] == null) {
                GameEngine.pickups[i] = pickup;
                GameEngine.pickupCount++;
                break;
            }
        }
        Phone.frames(1);
        return pickup;
    }
}
