/*
 * Checks pausing by stepping frames through Phone: key -7 holds play in state 17 and a second tap
 * returns to state 5 with the same player, key -6 goes to the menu (state 4) keeping the game for
 * item 1, and pausing the MIDlet from outside also lands in state 17. Phone starts the MIDlet only
 * once, so each test goes on from the screen the previous test left.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void rightSoftKeyPausesAndResumesWhereItStopped() throws Exception {
        GameScreen screen = Phone.start();
        Actor player = Phone.play();
        Phone.frames(30);
        int x = player.x;
        int score = GameEngine.score;
        screen.keyPressed(-7);
        Phone.frames(3);
        screen.keyReleased(-7);
        Phone.frames(20);
        assertEquals(17, screen.getState());
        assertEquals(x, player.x);
        assertEquals(score, GameEngine.score);
        Phone.tap(-7);
        assertEquals(5, screen.getState());
        assertSame(player, GameEngine.player);
    }

    @Test
    public void leftSoftKeyGoesToTheMenuAndContinueResumesTheSameGame() throws Exception {
        GameScreen screen = Phone.start();
        Actor player = Phone.play();
        GameEngine.score = 1234;
        Phone.tap(-6);
        assertEquals(4, screen.getState());
        assertEquals(1, screen.resumeFlag);
        Phone.choose(1);
        assertEquals(5, screen.getState());
        assertSame(player, GameEngine.player);
        assertEquals(1234, GameEngine.score);
        Phone.tap(-7);
        Phone.tap(-6);
        assertEquals(4, screen.getState());
        assertEquals(1, screen.resumeFlag);
    }

    @Test
    public void continueWithNoKeptGameStartsNothing() throws Exception {
        GameScreen screen = Phone.start();
        // With resumeFlag cleared there is no kept game, so selecting item 1 must leave the screen
        // on the menu.
        screen.resumeFlag = 0;
        Phone.choose(1);
        assertEquals(4, screen.getState());
    }

    @Test
    public void aGameHiddenByThePhoneComesBackPaused() throws Exception {
        GameScreen screen = Phone.start();
        Phone.play();
        Phone.midlet.pauseApp();
        Phone.frames(1);
        assertEquals(17, screen.getState());
    }
}
