/*
 * Holds position, speed and box in hundredths of a pixel, moves one step of speed per update, and
 * tests overlap and leaving the field.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Something on the field. Positions and speeds are in hundredths of a pixel, x and y at the
 * centre; the box reaches halfWidth to either side and height above and below.
 */
public class Sprite {
    int x;
    int y;
    short speedX;
    short speedY;
    byte state;
    byte type;
    int halfWidth;
    int height;

    public final boolean collidesWith(Sprite other) {
        // The comparisons are strict, so boxes that only touch do not collide; a 7-pixel and a
        // 3-pixel half-width meet when the centres are under 10 pixels apart.
        return Math.abs(x - other.x) < halfWidth + other.halfWidth && Math.abs(y - other.y) < height + other.height;
    }

    // True once the whole box is more than margin pixels past an edge of the 176 x 208 field.
    public final boolean isOffScreen(int margin) {
        margin *= 100;
        return x + halfWidth < -margin || x - halfWidth > 17600 + margin || y + height < -margin
                || y - height > 20800 + margin;
    }

    public void render(Graphics g, Painter painter) {
        painter.draw(g, x / 100, y / 100);
    }

    public void update() {
        x += speedX;
        y += speedY;
    }
}
