/*
 * Drives the menu screens through key taps and frames: title to menu, menu wrapping, the sound
 * switch, help scrolling and exit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void startShowsTitleThenMenu() throws Exception {
        GameScreen screen = Phone.start();
        assertSame(screen, Display.getDisplay(Phone.midlet).getCurrent());
        assertEquals(176, screen.getWidth());
        // With no key the title stays for three frames; any digit then opens the menu.
        screen.setState((byte) 3);
        Phone.frames(3);
        assertEquals(3, screen.getState());
        Phone.tap('1');
        Phone.frames(1);
        assertEquals(4, screen.getState());
    }

    @Test
    public void menuMovesWithKeysAndWraps() throws Exception {
        GameScreen screen = Phone.start();
        screen.setState((byte) 4);
        screen.menuIndex = 0;
        // The 8 key and the down game action both move down; three ups from 2 pass the top and
        // wrap to 5.
        Phone.tap('8');
        Phone.tap(screen.getKeyCode(GameScreen.DOWN));
        assertEquals(2, screen.menuIndex);
        Phone.tap('2');
        Phone.tap('2');
        Phone.tap('2');
        assertEquals(5, screen.menuIndex);
        assertEquals(4, screen.getState());
    }

    @Test
    public void settingsToggleSoundAndGoBack() throws Exception {
        GameScreen screen = Phone.start();
        Phone.choose(3);
        assertEquals(9, screen.getState());
        boolean sound = screen.soundOn;
        // The 5 key has the select id 14, which flips the sound.
        Phone.tap('5');
        assertEquals(!sound, screen.soundOn);
        Phone.tap(-6);
        assertEquals(4, screen.getState());
    }

    @Test
    public void helpScrollsToItsLastLineAndGoesBack() throws Exception {
        GameScreen screen = Phone.start();
        Phone.choose(4);
        assertEquals(14, screen.getState());
        int lines = screen.helpLines.size();
        assertTrue(lines * screen.font.getHeight() > 160);
        // Pressing without releasing keeps 8 held, so help scrolls every frame up to its bottom
        // limit.
        screen.keyPressed('8');
        Phone.frames(200);
        screen.keyReleased('8');
        assertTrue(screen.helpScroll >= lines * screen.font.getHeight() - 160);
        Phone.tap(-6);
        assertEquals(4, screen.getState());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.choose(5);
        // After exit the bridge no longer reports this MIDlet, and a restart opens on the title
        // (state 3).
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.restart();
        assertEquals(3, Phone.screen.getState());
    }
}
