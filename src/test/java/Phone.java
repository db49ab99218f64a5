/*
 * Lets the tests step the phone by hand: start launches the emulator once, and take stops the
 * screen's own loop and waits for it. After that, frames, tap and choose feed keys and paint into
 * an offscreen 176 by 208 image. The static fields point at the live MIDlet and screen, so take
 * must run before any frame call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's headless launcher, stops its frame loop and runs the
 * frames itself, each as the loop does: the keys of the frame, then paint.
 */
final class Phone {
    static GameMIDlet midlet;
    static GameScreen screen;
    static Graphics graphics;

    static GameScreen start() throws InterruptedException {
        if (screen == null) {
            // Record stores are kept in memory, and the system class loader is asked for so that
            // the MIDlet runs on the same classes, and so the same static fields, that the tests
            // read.
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
            take((GameMIDlet) MIDletBridge.getCurrentMIDlet());
        }
        return screen;
    }

    // after the MIDlet ended: the emulator starts it again
    static void restart() throws InterruptedException {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        take((GameMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    static void take(GameMIDlet started) throws InterruptedException {
        midlet = started;
        screen = started.screen;
        graphics = Image.createImage(176, 208).getGraphics();
        screen.stop();
        // Joining waits until the screen's thread has left its loop, so no frame runs alongside
        // the test's own.
        screen.loop.join();
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            screen.startFrame();
            screen.paint(graphics);
        }
    }

    // a tap shorter than one frame, then that frame
    static void tap(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        frames(1);
    }

    // from the menu: moves to item and selects it, then runs the frame of the transition
    static void choose(int item) {
        screen.setState((byte) 4);
        screen.menuIndex = 0;
        // Item 0 is the top and each '8' tap moves one item down, so choose(2) taps '8' twice and
        // then '5'.
        for (int i = 0; i < item; i++) {
            tap('8');
        }
        tap('5');
        frames(1);
    }

    // 新游戏 through loading and stage 1's picture, into play
    static void newGame() {
        choose(0);
        frames(20);
        tap('5');
        frames(2);
    }

    // a new game, until the player has flown in and is under control
    static Actor play() {
        newGame();
        // Polls one frame at a time with no limit until the player's state reaches 4.
        while (GameEngine.player.state != 4) {
            frames(1);
        }
        return GameEngine.player;
    }
}
