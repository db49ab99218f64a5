/*
 * Builds the game screen once, starts its loop and shows it each time the MIDlet starts; pausing
 * marks play as paused and destroying ends the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows GameScreen full screen and runs its frame loop until the game is left.
 */
public final class GameMIDlet extends MIDlet {
    GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
            screen.start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
        screen.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        screen.stop();
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
