/*
 * Draws one frame of a horizontal strip image: the clip is narrowed to that frame's box, and the
 * strip is shifted left so the frame falls inside it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image holding a row of equal frames, each width by height pixels, drawn centred on a point.
 */
public final class Painter {
    Image image;
    int frameCount;
    int width;
    int height;

    public Painter(String name, int frames, int width, int height) {
        image = GameEngine.loadImage(name);
        frameCount = frames;
        this.width = width;
        this.height = height;
    }

    // Draws frame n centred on (x, y), clipping the strip to that frame.
    public final void paintFrame(int n, Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect meets the current clip, which is saved above and put back after. Example: width
        // 16, n 2 and x 50 clip to 42 through 58 and draw the strip from 10.
        g.clipRect(x - width / 2, y - height / 2, width, height);
        g.drawImage(image, x - width / 2 - n * width, y - height / 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Draws the frame of the running animation, one frame a game frame.
    public final void draw(Graphics g, int x, int y) {
        paintFrame(GameEngine.frameCount % frameCount, g, x, y);
    }
}
