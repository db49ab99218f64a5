/*
 * Walks the stage flow through the screen's states: a new game goes through loading to the stage
 * picture (state 7), which waits for a key before play. Each cleared stage leads to the next,
 * clearing stage 3 ends in state 12, and losing the last life shows state 16 before the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest {
    @Test
    public void newGameLoadsThenShowsStageOneThenPlays() throws Exception {
        GameScreen screen = Phone.start();
        Phone.choose(0);
        assertEquals(2, screen.getState());
        // Five frames into loading, introTimer reads 5, so it counts one per frame.
        Phone.frames(5);
        assertEquals(5, screen.introTimer);
        Phone.frames(10);
        assertEquals(7, screen.getState());
        assertEquals(0, screen.stage);
        // The picture stays up for six more frames when no key is pressed.
        Phone.frames(6);
        assertEquals(7, screen.getState());
        Phone.tap('1');
        Phone.frames(1);
        assertEquals(5, screen.getState());
        assertEquals(1, screen.stage);
        assertNotNull(screen.layerImages[0]);
        assertEquals(3, GameEngine.bombs);
    }

    @Test
    public void clearedStagesLeadToTheNextAndStageThreeToTheWin() throws Exception {
        GameScreen screen = Phone.start();
        Phone.play();
        for (int stage = 1; stage <= 3; stage++) {
            boolean bossSeen = false;
            while (screen.getState() != 7) {
                for (int i = 0; i < GameEngine.enemies.length; i++) {
                    Actor enemy = GameEngine.enemies[i];
                    if (enemy != null && enemy.state == 1) {
                        // Stage n's boss is looked for as type 11 - n, that is 10, 9 and 8 for
                        // stages 1 to 3.
                        bossSeen |= enemy.type == 11 - stage;
                        // A hit of 127 kills every active enemy at once, so the loop only has to
                        // run frames until the stage shows as cleared.
                        GameEngine.hitActor(enemy, (byte) 127);
                    }
                }
                Phone.frames(1);
            }
            assertTrue(bossSeen);
            assertEquals(stage, screen.stage);
            Phone.tap('1');
            if (stage < 3) {
                Phone.frames(5);
                Phone.tap('1');
                Phone.frames(1);
                assertEquals(5, screen.getState());
                assertEquals(stage + 1, screen.stage);
            }
        }
        Phone.frames(1);
        assertEquals(12, screen.getState());
        GameEngine.score = 0;
        Phone.frames(5);
        Phone.tap('1');
        assertEquals(4, screen.getState());
    }

    @Test
    public void theLastLifeLostShowsGameOverThenTheMenu() throws Exception {
        GameScreen screen = Phone.start();
        Actor player = Phone.play();
        screen.lives = 1;
        GameEngine.score = 0;
        player.blink = 0;
        // A hit of 20 empties the full health of 20 in one go, and with lives at 1 this is the
        // last life.
        GameEngine.hitActor(player, (byte) 20);
        while (screen.getState() == 5) {
            Phone.frames(1);
        }
        Phone.frames(1);
        assertEquals(16, screen.getState());
        // Game over clears resumeFlag, so Continue has no kept game to resume.
        assertEquals(0, screen.resumeFlag);
        Phone.tap('1');
        Phone.frames(5);
        Phone.tap('1');
        assertEquals(4, screen.getState());
    }
}
