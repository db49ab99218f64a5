/*
 * Runs the game's frame loop on its own thread, turns key events into one key mask per frame, and
 * draws the screens outside play, each choosing from the frame's key whether to change state.
 * State numbers pick the screen; setState clears the keys so one press acts once, and switchTo
 * passes through state 8 to drop the title picture first. The static pools of enemies, shots and
 * pickups are shared with Actor, which fills them and sends its hits to hitActor for damage,
 * death, score and drops. The high-score table is read from a record store once at start and
 * written after each name entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * GameScreen's base: the frame loop, the keys, the screens around the game (title, menu,
 * settings, help, ranking, name entry), the game's pools of actors and the rules of a hit.
 *
 * Key ids: 9 bomb (key 9), 10 left (4), 11 up (2), 12 right (6), 13 down (8), 14 select (5 or
 * fire), 17 left soft key, 18 right soft key; the other digits keep their number (0 is 15), and
 * any other key is 16.
 */
public abstract class GameEngine extends Canvas implements Runnable, CommandListener {
    /**
     * About 16 frames a second: run sleeps whatever is left of each 60 ms, and a slow frame is
     * followed at once by the next.
     */
    static final int FRAME_MILLIS = 60;
    static final String RECORD_STORE = "highscores";
    /**
     * Indexed by digit: 2, 4, 5, 6 and 8 act as up, left, select, right and down, and 0 gets 15,
     * so no key ever has id 0, which the title and notice screens read as no key.
     */
    private static final byte[] digitKeys = { 15, 1, 11, 3, 10, 14, 12, 7, 13, 9 };
    // what each pickup kind carries: health, a bomb, the power-up, points
    private static final int[] pickupValues = { 5, 1, 0, 100 };
    private static final Random randomNumbers = new Random();

    static Actor player;
    /**
     * Fixed pools where a null slot is free; spawnEnemy, shoot and hitActor take the first free
     * slot or do nothing when all are full.
     */
    static Actor[] enemies = new Actor[20];
    static Actor[] bullets = new Actor[30];
    static Actor[] enemyBullets = new Actor[40];
    static Pickup[] pickups = new Pickup[8];
    static byte[][][] waves;
    static int score;
    static byte bombs;
    static byte bombTimer;
    static byte fireTimer;
    static byte fireDelay = 3;
    static byte respawnTimer;
    static byte pickupCount;
    static byte enemyCount;
    static byte bulletCount;
    static byte enemyBulletCount;
    static boolean refreshPending;
    static byte healthDisplay;
    static int frameCount;
    static boolean hitFlash;
    /**
     * The larger of its old value and three times the player's health before each hit; loadEffects
     * sets it back to 0.
     */
    static int hpShadow;
    static Painter hurtSprite;

    final GameMIDlet midlet;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Set on each key press; the screens act on it for one-press choices, while isPressed reads
     * the frame's mask.
     */
    byte selectKey;
    boolean startRequested;
    byte introTimer;
    byte phaseTimer = 5;
    byte resumeFlag;
    int tick;
    byte stage;
    boolean inGame;
    byte lives;
    int[] highScores = new int[5];
    String[] highNames = new String[5];
    Image stageImage;
    Image[] layerImages = new Image[3];
    Image titleScreen;
    byte menuIndex;
    boolean soundOn = true;
    int helpScroll;
    Vector helpLines;
    TextBox nameBox;

    /**
     * The game opens on the title (state 3).
     */
    private byte state = 3;
    private byte nextState;
    /**
     * keysDown holds the keys held now and keysHit those pressed since the last frame, one bit per
     * key id; frameKeys is the frame's copy that isPressed reads.
     */
    private int keysDown;
    private int keysHit;
    private int frameKeys;
    /**
     * Cleared by stop; the loop ends after the frame it is in.
     */
    private boolean running;
    Thread loop;

    GameEngine(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Read at construction, so the ranking is ready before any screen is drawn.
        loadRecords();
    }

    void start() {
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            startFrame();
            repaint();
            // serviceRepaints waits for the paint to finish, so the measured time includes the
            // drawing.
            serviceRepaints();
            // Example: a frame that took 25 ms sleeps 35; one that took 70 ms does not sleep at
            // all.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // The keys of a frame are those held as it starts and those tapped since the last one, so a
    // tap shorter than a frame still counts.
    synchronized void startFrame() {
        // Synchronized with keyPressed and keyReleased, which come on the event thread, so no
        // press falls between the copy and the clear.
        frameKeys = keysDown | keysHit;
        keysHit = 0;
        frameCount++;
    }

    private byte keyId(int keyCode) {
        // Digits are mapped first, by the table, before any game action is asked.
        if (keyCode >= '0' && keyCode <= '9') {
            return digitKeys[keyCode - '0'];
        }
        // -6 and -7 are taken as the left and right soft keys.
        if (keyCode == -6) {
            return 17;
        }
        if (keyCode == -7) {
            return 18;
        }
        int action = 0;
        // getGameAction throws for a code that is no key; such a code then ends as 16, like any
        // unmapped key.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
        case LEFT:
            return 10;
        case UP:
            return 11;
        case RIGHT:
            return 12;
        case DOWN:
            return 13;
        case FIRE:
            return 14;
        }
        return 16;
    }

    protected synchronized void keyPressed(int keyCode) {
        selectKey = keyId(keyCode);
        // Key ids run up to 18, so one bit each fits in an int.
        keysDown |= 1 << selectKey;
        keysHit |= 1 << selectKey;
    }

    protected synchronized void keyReleased(int keyCode) {
        // Only the held mask is cleared: a key released within the frame still counts through
        // keysHit.
        keysDown &= ~(1 << keyId(keyCode));
    }

    /**
     * Reads frameKeys, so the answer stays the same for the whole frame whatever keys change
     * meanwhile.
     */
    boolean isPressed(byte key) {
        return (frameKeys & (1 << key)) != 0;
    }

    // handleInput asks it once a key went down in this frame; a tap counts as held for its frame
    boolean isHeld(byte key) {
        return isPressed(key);
    }

    byte getState() {
        return state;
    }

    // A new state starts with no key down, so the key that led to it does not act there too.
    synchronized void setState(byte newState) {
        state = newState;
        keysDown = 0;
        keysHit = 0;
        frameKeys = 0;
    }

    // goes to newState through state 8, whose runTransition frees the screens left behind
    void switchTo(byte newState) {
        nextState = newState;
        setState((byte) 8);
    }

    void runTransition() {
        // Dropping titleScreen before the gc frees its memory for the next state; drawBackdrop
        // loads it again if a menu screen comes back.
        titleScreen = null;
        System.gc();
        setState(nextState);
    }

    // The phone hid the game: in play it comes back paused (handlePendingRefresh).
    protected void hideNotify() {
        // Only play (state 5) is marked; other screens go on as they were.
        if (state == 5) {
            refreshPending = true;
        }
    }

    void handlePendingRefresh() {
        // The mark is cleared first, so the pause is entered once.
        refreshPending = false;
        setState((byte) 17);
    }

    // the blink of the pause text: tick goes up every sixth frame
    void updatePauseMenu() {
        if (frameCount % 6 == 0) {
            tick++;
        }
    }

    static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    static int random() {
        // Any int, negatives included; nextRandom shifts it to 0 and up so a modulo never goes
        // negative.
        return randomNumbers.nextInt();
    }

    static int nextRandom() {
        return randomNumbers.nextInt() >>> 1;
    }

    // a whole number from low to high, both included
    static int randomInt(int low, int high) {
        // Example: randomInt(30, 160) is 30 plus a number mod 131, so 30 to 160.
        return low + nextRandom() % (high - low + 1);
    }

    private void drawBackdrop(Graphics g) {
        // Loaded on first use and kept across the menu screens until runTransition drops it.
        if (titleScreen == null) {
            titleScreen = loadImage("/title.png");
        }
        g.drawImage(titleScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
    }

    private void drawBackKey(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString(GameData.getText(16), 2, 206, Graphics.BOTTOM | Graphics.LEFT);
    }

    void drawTitle(Graphics g) {
        // Any key leaves the title, since no key id is 0.
        if (selectKey != 0) {
            setState((byte) 4);
        }
        drawBackdrop(g);
        // Shown 8 frames, hidden 8: frameCount / 8 alternates between even and odd.
        if (frameCount / 8 % 2 == 0) {
            g.drawString(GameData.getText(11), 88, 170, Graphics.TOP | Graphics.HCENTER);
        }
    }

    void drawMenu(Graphics g) {
        if (selectKey == 11) {
            // Adding 5 mod 6 steps up with a wrap: from the first item, up goes to the last (5).
            menuIndex = (byte) ((menuIndex + 5) % 6);
        } else if (selectKey == 13) {
            menuIndex = (byte) ((menuIndex + 1) % 6);
        } else if (selectKey == 14) {
            selectMenuItem();
        }
        drawBackdrop(g);
        g.setColor(0x3060C0);
        // The bar sits 2 pixels above the chosen row, whose text starts at 48 plus 22 per row.
        g.fillRect(40, 46 + menuIndex * 22, 96, 20);
        for (int i = 0; i < 6; i++) {
            g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(GameData.getText(GameData.indices[i]), 88, 48 + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void selectMenuItem() {
        // New game and continue go through switchTo, which frees the title picture on the way;
        // ranking, settings and help use setState and keep it, as they draw it behind them.
        switch (menuIndex) {
        case 0:
            startRequested = false;
            introTimer = 0;
            switchTo((byte) 2);
            break;
        case 1:
            // Continue does nothing unless resumeFlag is 1.
            if (resumeFlag == 1) {
                switchTo((byte) 5);
            }
            break;
        case 2:
            setState((byte) 11);
            break;
        case 3:
            setState((byte) 9);
            break;
        case 4:
            // Help always opens at its top.
            helpScroll = 0;
            setState((byte) 14);
            break;
        default:
            midlet.exit();
        }
    }

    void drawOptions(Graphics g) {
        // The left soft key (17) goes back; select, left and right each flip the sound.
        if (selectKey == 17) {
            setState((byte) 4);
        } else if (selectKey == 14 || selectKey == 10 || selectKey == 12) {
            soundOn = !soundOn;
        }
        drawBackdrop(g);
        g.drawString(GameData.getText(3), 88, 30, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFF00);
        g.drawString(GameData.getText(17) + "  < " + GameData.getText(soundOn ? 25 : 26) + " >", 88, 90,
                Graphics.TOP | Graphics.HCENTER);
        drawBackKey(g);
    }

    void drawRecords(Graphics g) {
        if (selectKey == 17) {
            setState((byte) 4);
        }
        drawBackdrop(g);
        g.drawString(GameData.getText(2), 88, 20, Graphics.TOP | Graphics.HCENTER);
        // Five rows 24 pixels apart, names from the left and scores right-aligned at x 160.
        for (int i = 0; i < 5; i++) {
            g.drawString((i + 1) + ". " + highNames[i], 16, 56 + i * 24, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(highScores[i]), 160, 56 + i * 24, Graphics.TOP | Graphics.RIGHT);
        }
        drawBackKey(g);
    }

    // help: text 6 over text 7, wrapped to the screen; 2 and 8 scroll it
    void drawHelp(Graphics g) {
        if (selectKey == 17) {
            setState((byte) 4);
        }
        if (helpLines == null) {
            // Wrapped once and kept; 168 leaves 4 pixels on each side of the 176-pixel screen.
            helpLines = wrapText(GameData.getText(7), 168);
        }
        int lineHeight = font.getHeight();
        if (isPressed((byte) 11) && helpScroll > 0) {
            helpScroll -= 4;
        } else if (isPressed((byte) 13) && helpScroll < helpLines.size() * lineHeight - 156) {
            helpScroll += 4;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFF00);
        g.drawString(GameData.getText(6), 88, 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        // The text is clipped to a 160-pixel window under the title, and the clip then goes back
        // to the whole screen so the back key shows.
        g.setClip(0, 24, 176, 160);
        for (int i = 0; i < helpLines.size(); i++) {
            g.drawString((String) helpLines.elementAt(i), 4, 24 + i * lineHeight - helpScroll, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
        drawBackKey(g);
    }

    // breaks the text at its new lines and wherever the next character would pass width
    Vector wrapText(String text, int width) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A line ends before character i when that is a new line or would pass width; the new
            // line itself is dropped, any other character starts the next line.
            if (c == '\n' || lineWidth + font.charWidth(c) > width) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = c == '\n' ? i + 1 : i;
                lineWidth = 0;
            }
            // lineWidth was reset just above, so the character that broke the line is counted in
            // the new one.
            if (c != '\n') {
                lineWidth += font.charWidth(c);
            }
        }
        // The rest is always added, so empty text gives one empty line and a closing new line a
        // last empty one.
        lines.addElement(text.substring(lineStart));
        return lines;
    }

    // a new high score: the name is asked in a text box, whose 确定 comes to commandAction
    void drawNameEntry(Graphics g) {
        // Made once per entry, with room for 8 characters; while nameBox is set, later frames only
        // draw the screen behind it.
        if (nameBox == null) {
            nameBox = new TextBox(GameData.getText(21), "", 8, TextField.ANY);
            nameBox.addCommand(new Command(GameData.getText(19), Command.OK, 1));
            nameBox.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(nameBox);
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.drawString(GameData.getText(21), 88, 90, Graphics.TOP | Graphics.HCENTER);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any command ends the entry; a blank name is kept as ---.
        String name = nameBox.getString().trim();
        addHighScore(name.length() == 0 ? "---" : name, score);
        saveRecords();
        // Cleared so the next high score builds a new box.
        nameBox = null;
        Display.getDisplay(midlet).setCurrent(this);
        setState((byte) 11);
    }

    // puts the score in its place among the five best; the fifth then drops out
    void addHighScore(String name, int newScore) {
        // Walks up from below the table while the new score strictly beats the one above, so a tie
        // ranks under the old score. Example: 350 into 500, 400, 300, 200, 100 stops at place 2;
        // 300 and 200 move down and 100 drops.
        int place = 5;
        while (place > 0 && newScore > highScores[place - 1]) {
            place--;
        }
        for (int i = 4; i > place; i--) {
            highScores[i] = highScores[i - 1];
            highNames[i] = highNames[i - 1];
        }
        // Place 5 means the score beat none of the five, and the table stays as it was.
        if (place < 5) {
            highScores[place] = newScore;
            highNames[place] = name;
        }
    }

    private void loadRecords() {
        // The table is five pairs of UTF name and int score in rank order, the same layout
        // saveRecords writes.
        byte[] data = GameData.accessRecord(true, null, RECORD_STORE);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < 5; i++) {
                highNames[i] = in.readUTF();
                highScores[i] = in.readInt();
            }
        } catch (Exception e) {
            // no table saved yet
            for (int i = 0; i < 5; i++) {
                // Any failure, even after some rows were read, resets all five rows.
                highNames[i] = "---";
                highScores[i] = 0;
            }
        }
    }

    private void saveRecords() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < 5; i++) {
                out.writeUTF(highNames[i]);
                out.writeInt(highScores[i]);
            }
        } catch (IOException e) {
        }
        // Written after every name entry, so the table commandAction keeps outlives a restart.
        GameData.accessRecord(false, bytes.toByteArray(), RECORD_STORE);
    }

    void drawStageClear(Graphics g) {
        drawNotice(g, 15);
    }

    void drawCredits(Graphics g) {
        drawNotice(g, 20);
    }

    // one text on a black screen; a key goes back to the menu
    private void drawNotice(Graphics g, int text) {
        if (selectKey != 0) {
            setState((byte) 4);
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFF00);
        g.drawString(GameData.getText(text), 88, 90, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        // The prompt under the text is the title's text 11.
        g.drawString(GameData.getText(11), 88, 170, Graphics.TOP | Graphics.HCENTER);
    }

    // the loading screen behind drawLoadingStep's bar; cleared unless drawn over the screen
    void drawLoading(Graphics g, boolean overScreen) {
        if (!overScreen) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        g.setColor(0xFFFFFF);
        g.drawString(GameData.getText(18), 88, 80, Graphics.TOP | Graphics.HCENTER);
        g.drawRect(37, 99, 101, 6);
    }

    // the loading step of the effects a new game starts with: three bombs, no bomb or hit flash
    void loadEffects() {
        bombs = 3;
        bombTimer = 0;
        fireTimer = 0;
        hitFlash = false;
        hpShadow = 0;
    }

    // frees the stage's layers before a whole-screen picture; loadStage loads them again
    void prepareScreen() {
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = null;
        }
        System.gc();
    }

    void refreshLayers() {
        for (int i = 0; i < layerImages.length; i++) {
            // Example: stage 2 reads /layer2_0.png, /layer2_1.png and /layer2_2.png; one that
            // fails to load stays null.
            layerImages[i] = loadImage("/layer" + stage + "_" + i + ".png");
        }
    }

    // frames between two enemies of one wave row: a stream (-1) comes close together
    byte delayFor(byte pattern) {
        return (byte) (pattern < 0 ? 6 : 40);
    }

    // An enemy of the given pattern (see Actor) with the enemySprites index as its type; -1 takes
    // one of the six small enemies from that index on. Enemies come in at the right edge.
    void spawnEnemy(byte pattern, byte type) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null) {
                // Bosses (pattern 20 and up) enter at x 200 on the middle line y 104; others at x
                // 186 on a random line from 30 to 160.
                Actor enemy = new Actor(pattern < 20 ? 186 : 200, pattern < 20 ? randomInt(30, 160) : 104);
                enemy.role = Actor.ENEMY;
                enemy.pattern = pattern;
                enemy.state = 1;
                enemy.blink = 0;
                // A stream enemy's type is the given type plus 0 to 5.
                enemy.type = (byte) (pattern < 0 ? type + randomInt(0, 5) : type);
                // Streams move left 1.5 to 2.5 pixels a frame, the others 2.
                enemy.speedX = (short) (pattern < 0 ? -randomInt(150, 250) : -200);
                // Health is 1 in a stream and 10 for patterns 0 to 19; a boss gets 60 plus 30 per
                // step below 23, so 60, 90 and 120 for patterns 23, 22 and 21.
                enemy.health = pattern < 0 ? 1 : pattern < 20 ? 10 : 60 + (23 - pattern) * 30;
                // Types 8 and up get a bigger square box: 24 pixels to each side for type 9, 13
                // for the others.
                if (type >= 8) {
                    enemy.halfWidth = type == 9 ? 2400 : 1300;
                    enemy.height = enemy.halfWidth;
                }
                enemies[i] = enemy;
                enemyCount++;
                return;
            }
        }
    }

    // Takes damage from an actor. The player, while not blinking, loses health and blinks, and at
    // 0 dies (state 6) to wait respawnTimer frames in state 0. An enemy that dies bursts (state
    // 6), scores and may drop a pickup; the big ones always drop one.
    static void hitActor(Actor actor, byte damage) {
        if (actor == player) {
            // A blinking player, or one not in state 4, takes nothing.
            if (player.blink > 0 || player.state != 4) {
                return;
            }
            // Taken before the damage: at 20 health hpShadow becomes at least 60.
            hpShadow = Math.max(hpShadow, player.health * 3);
            player.health -= damage;
            hitFlash = true;
            // 20 frames of blinking keep the next hits off.
            player.blink = 20;
            if (player.health <= 0) {
                player.health = 0;
                player.blink = 0;
                player.state = 6;
                player.frame = 0;
                respawnTimer = 20;
            }
            healthDisplay = (byte) player.health;
            return;
        }
        actor.health -= damage;
        if (actor.health > 0) {
            return;
        }
        actor.state = 6;
        actor.frame = 0;
        // 10 points for types 0 to 5, 50 for 6 and 7, 1000 for 8 and up.
        score += actor.type < 6 ? 10 : actor.type < 8 ? 50 : 1000;
        // Types 6 and up always drop, smaller ones one time in five; the kind is random and its
        // value comes from pickupValues. With all 8 pickup slots full nothing drops.
        if (actor.type >= 6 || nextRandom() % 5 == 0) {
            for (int i = 0; i < pickups.length; i++) {
                if (pickups[i] == null) {
                    int kind = nextRandom() % 4;
                    pickups[i] = new Pickup(actor.x, actor.y, kind, pickupValues[kind]);
                    pickupCount++;
                    return;
                }
            }
        }
    }
}
