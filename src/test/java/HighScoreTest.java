/*
 * Checks the high-score path end to end: dying with a top score leads to name entry and the
 * ranking, the table survives a restart, and addHighScore ranks and drops rows.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void aNewHighScoreIsNamedRankedAndKeptAfterARestart() throws Exception {
        GameScreen screen = Phone.start();
        Actor player = Phone.play();
        // One life and a score above the best; then 20 damage on a player that is not blinking
        // takes all its starting health.
        screen.lives = 1;
        GameEngine.score = screen.highScores[0] + 1;
        player.blink = 0;
        GameEngine.hitActor(player, (byte) 20);
        while (screen.getState() != 16) {
            Phone.frames(1);
        }
        Phone.tap('1');
        Phone.frames(5);
        Phone.tap('1');
        assertEquals(15, screen.getState());
        Phone.frames(1);
        // The name box is shown from the drawing on the loop thread, so the test waits for it to
        // become current.
        while (!(Display.getDisplay(Phone.midlet).getCurrent() instanceof TextBox)) {
            Thread.sleep(10);
        }
        TextBox nameBox = (TextBox) Display.getDisplay(Phone.midlet).getCurrent();
        nameBox.setString("Anna");
        // commandAction is called as the box's OK command would call it.
        screen.commandAction(null, nameBox);
        assertEquals(11, screen.getState());
        assertEquals("Anna", screen.highNames[0]);

        Phone.choose(5);
        // Exit, then restart, reads the saved table back from the record store.
        Phone.restart();
        assertEquals("Anna", Phone.screen.highNames[0]);
        assertEquals(GameEngine.score, Phone.screen.highScores[0]);
    }

    @Test
    public void rankingShowsTheTableAndGoesBack() throws Exception {
        GameScreen screen = Phone.start();
        Phone.choose(2);
        assertEquals(11, screen.getState());
        Phone.frames(2);
        Phone.tap(-6);
        assertEquals(4, screen.getState());
    }

    @Test
    public void aScoreLandsInItsPlaceAndTheSixthDropsOut() throws Exception {
        GameScreen screen = Phone.start();
        int[] scores = { 500, 400, 300, 200, 100 };
        for (int i = 0; i < 5; i++) {
            screen.highScores[i] = scores[i];
            screen.highNames[i] = "n" + i;
        }
        // 350 ranks third: it beats 300 but not 400, pushing 300 and 200 down and dropping 100.
        screen.addHighScore("new", 350);
        assertEquals("n1", screen.highNames[1]);
        assertEquals("new", screen.highNames[2]);
        assertEquals(300, screen.highScores[3]);
        assertEquals(200, screen.highScores[4]);
        screen.addHighScore("low", 250);
        assertEquals(250, screen.highScores[4]);
        // An equal score does not beat the last one, so the table stays.
        screen.addHighScore("none", 250);
        assertEquals("low", screen.highNames[4]);
    }
}
