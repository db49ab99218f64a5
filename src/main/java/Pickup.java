/*
 * A collectible that drifts across the playfield in coordinates scaled by 100 per pixel, bouncing
 * off the edges a limited number of times and applying its effect to GameEngine.player on contact.
 * Each update moves it and checks for collection, and render draws either its sprite or, once a
 * type 3 pickup is taken, its blinking value. state is 1 while moving, 2 during the value display,
 * and 0 once update sees it collected or off screen.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup
  extends Sprite
{
    /**
     * Amount added to health, bombs or score; type 2 ignores it.
     */
    int value;
    
  /**
   * Remaining edge bounces while moving; in state 2 it instead counts the frames left for the
   * value display.
   */
  byte counter;
  
  /**
   * Passed to isOffScreen; type 3 uses 1 instead of 15.
   */
  int margin;
  
  public Pickup(int x, int y, int type, int value)
  {
    counter = 0;
    this.x = x;
    this.y = y;
    this.margin = 15;
    state = 1;
    // Starts moving away from the horizontal center at 8800, half the 17600 field width, so a
    // pickup spawned at x 9000 heads left at 3 pixels per update.
    speedX = ((short)(x > 8800 ? -300 : 300));
    speedY = ((short)(GameEngine.random() % 2 == 0 ? -300 : 300));
    counter = 6;
    this.value = value;
    this.type = (byte) type;
    switch (type)
    {
    case 0: 
      halfWidth = 700;
      height = 700;
      break;
    case 1: 
      halfWidth = 700;
      height = 700;
      break;
    case 2: 
      halfWidth = 700;
      height = 700;
      break;
    // Type 3 drifts straight left at 2 pixels per update and has no bounces.
    case 3: 
      halfWidth = 700;
      height = 700;
      speedX = -200;
      speedY = 0;
      counter = 0;
      margin = 1;
    }
  }
  
  public final void render(Graphics g, Painter painter) {
    if (state == 2) {
      // blinking value shown after a kind 3 pickup is collected
      g.setClip(x / 100, (y - height) / 100 + 2, 32, 16);
      g.setColor(GameEngine.frameCount % 2 == 0 ? 0x00FF0000 : 0x00FFFF00);
      g.drawString(value + "", x / 100, (y - height) / 100, Graphics.TOP | Graphics.LEFT);
    }
    else {
      painter.draw(g, x / 100, y / 100);
    }
  }
  
  public final void update()
  {
    if (state == 2) {
      // The value stays visible for the 10 frames set on collection, then state 0 ends it.
      counter -= 1;
      if (counter == 0) state = 0;
      return; }
    x += speedX;
    y += speedY;
    // bounce off the field edges while bounces remain
    if (counter > 0) {
      if (x - halfWidth <= 0) {
        speedX = ((short)Math.abs(speedX));
        counter--;
      }
      // The edges are fixed at 17600 by 20800, with a 2000 allowance at the top and 1000 at the
      // bottom; hitting two edges in one frame uses up two bounces.
      if (x + halfWidth >= 17600) {
        speedX = ((short)-Math.abs(speedX));
        counter--;
      }
      if (y - 2000 <= 0) {
        speedY = ((short)Math.abs(speedY));
        counter--;
      }
      if (y + 1000 >= 20800) {
        speedY = ((short)-Math.abs(speedY));
        counter--;
      }
    }
    if (applyEffect()) {
      if (type == 3) {
        state = 2;
        counter = 10;
      } else {
        state = 0;
      }
    }
    if (isOffScreen(margin))
      state = 0;
  }
  
  private  boolean applyEffect()
  {
    // No effect is applied while the player is in state 0 or 6.
    if ((GameEngine.player.state == 0) || (GameEngine.player.state == 6)) {
      return false;
    }
    if (super.collidesWith(GameEngine.player)) {
      switch (type) {
      case 0: 
        GameEngine.player.health += value;
        // Health is capped at 20 and copied into healthDisplay.
        if (GameEngine.player.health > 20) {
          GameEngine.player.health = 20;
        }
        GameEngine.healthDisplay = ((byte)GameEngine.player.health);
        break;
      case 1: 
        // Bombs are only added below 100, so a count of 95 with a value of 10 becomes 105.
        if (GameEngine.bombs < 100)
          GameEngine.bombs += value;
        break;
      case 2: 
        GameEngine.player.setPowered(true);
        break;
      case 3: 
        GameEngine.score += value;
        break;
      }
      // Any collision consumes the pickup, whatever its type.
      return true;
    }
    return false;
  }
}
