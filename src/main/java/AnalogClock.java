import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Clock drawn from a 60-step dial using an integer sine table.
 */
public class AnalogClock extends AbstractClock {

  public static final int FULL_CIRCLE_STEPS = 60;
  public static final int QUARTER_STEPS = 15;
  public static final int HALF_STEPS = 30;
  public static final int THREE_QUARTER_STEPS = 45;

  private Image faceImage = null;

  private int secondHandLength = 10;
  private int minuteHandLength = 10;
  private int hourHandLength = 10;

  private int secondHandWidth = 1;
  private int minuteHandWidth = 1;
  private int hourHandWidth = 1;

  private int centerX;
  private int centerY;

  /**
   * Sine values are scaled by 1e8; HALF_SCALE rounds the scaled result.
   */
  private static final long SCALE = 100000000L;
  private static final long HALF_SCALE = 50000000L;
  
  /**
   * Sine of 0 to 90 degrees in 6-degree steps, 16 entries indexed 0..15.
   */
  private static final long[] SIN_TABLE = {
    0,
    10452846,
    20791169,
    30901699,
    40673664,
    50000000,
    58778525,
    66913060,
    74314482,
    80901699,
    86602540,
    91354545,
    95105651,
    97814760,
    99452189,
    SCALE
  };

  public AnalogClock(boolean secondsEnabled) {
    super(secondsEnabled);
  }

  public void setFaceImage(Image img) {
    faceImage = img;
  }

  /**
   * used to center the clock in its bounds
   */
  public void layoutClock() {
    if (faceImage != null) {
      int w = faceImage.getWidth();
      int h = faceImage.getHeight();

      setSize(w, h);
      setCenter(w >> 1, h >> 1);
    } else {
      setCenter((bounds.width >> 1) + 1, (bounds.height >> 1) + 1);
    }
  }

  /**
   * set the lengths of the seconds, minutes and hours hands from the settings
   * @param seconds the id of the seconds hand in the settings. The minutes and
   * hours follow this setting (seconds + 1 and seconds + 2)
   */
  public void loadHandLengths(int seconds) {
    secondHandLength = AppContext.instance.dims[seconds];
    minuteHandLength = AppContext.instance.dims[seconds + 1];
    hourHandLength = AppContext.instance.dims[seconds + 2];
  }

  /**
   * @param what hand selector bit (1, 2 or 4)
   */
  public void setHandWidth(int what, int width) {
    switch (what & 7) {
    case 2:
      if (width > 0) minuteHandWidth = width;
      break;
    case 1:
      if (width > 0) secondHandWidth = width;
      break;
    case 4:
      if (width > 0) hourHandWidth = width;
    }
  }

  public void setCenter(int x, int y) {
    centerX = x;
    centerY = y;
  }

  protected void paint(Graphics g) {
    setEnabled(false);
    if (faceImage != null) {
      g.drawImage(faceImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    g.setColor(0);
    if (secondsEnabled) {
      drawHand(g, seconds, centerX, centerY, secondHandLength, secondHandWidth);
    }
    drawHand(g, minutes, centerX, centerY, minuteHandLength, minuteHandWidth);
    // Hour hand in dial steps: (hours%12*60+minutes)/12, e.g. 3:30 gives 210/12 = 17.
    drawHand(g, (hours%12 * 60 + minutes) / 12, centerX, centerY, hourHandLength, hourHandWidth);
  }

  public void refresh() {
    if (enabled) repaint();
  }

  /**
   * A "fork" chain for the 4 quadrants of the circle.
   * @param x midpoint
   * @param radius specifies length of the hand
   * @param frac specifies the position of the hand in a full circle
   */
  static int calcX(int x, int radius, int frac) {
    long r = -1;
    if (frac < QUARTER_STEPS) {
      r = +SIN_TABLE[frac]*radius;
    } else if (frac < HALF_STEPS) {
      frac = HALF_STEPS-frac;
      r = +SIN_TABLE[frac]*radius;
    } else if (frac < THREE_QUARTER_STEPS) {
      frac = frac-HALF_STEPS;
      r = -SIN_TABLE[frac]*radius;
    } else {
      frac = FULL_CIRCLE_STEPS-frac;
      r = -SIN_TABLE[frac]*radius;
    }
    return (int) ((r<0 ? r-HALF_SCALE : r+HALF_SCALE)/SCALE) + x;
  }

  /**
   * A "fork" chain for the 4 quadrants of the circle.
   * @param y midpoint
   * @param radius specifies length of the hand
   * @param frac specifies the position of the hand in a full circle
   */
  static int calcY(int y, int radius, int frac) {
    long r = -1;
    if (frac < QUARTER_STEPS) {
      frac = QUARTER_STEPS -frac;
      r = -SIN_TABLE[frac]*radius;
    } else if (frac < HALF_STEPS) {
      frac = frac - QUARTER_STEPS;
      r = +SIN_TABLE[frac]*radius;
    } else if (frac < THREE_QUARTER_STEPS) {
      frac = THREE_QUARTER_STEPS - frac;
      r = +SIN_TABLE[frac]*radius;
    } else {
      frac = frac-THREE_QUARTER_STEPS; // 0..14
      r = -SIN_TABLE[frac]*radius;
    }
    return (int) ((r < 0 ? r-HALF_SCALE : r+HALF_SCALE)/SCALE) + y;
  }

  /**
   * Draws a hand from the center point; wide hands get a second line
   * shifted by one pixel.
   * @param x center x
   * @param y center y
   * @param radius specifies length of the hand
   * @param frac specifies the position of the hand in a full circle
   */
  public static void drawHand(Graphics g, int frac, int x, int y, int radius, int width) {
    // Negative positions are mirrored, then reduced to 0..59.
    if (frac < 0) {
      frac = frac*-1; // get positive
    }
    frac = frac % 60; // get 0..59
    int endX = calcX(x, radius, frac);
    int endY = calcY(y, radius, frac);
    int baseY = 0;
    g.drawLine(x, y, endX, endY);

    // Hands shorter than 4 pixels are never thickened.
    if (radius < 4) {
      return;
    }

    // A wide hand gets one extra line offset by one pixel across its main direction, down for
    // mostly horizontal hands and right for mostly vertical ones.
    if (width > 1) {
      int rx = endX - x;
      int ry = endY - y;
      if (rx < 0) {
        rx = rx * -1;
      }
      if (ry <0 ) {
        ry = ry * -1;
      }
      if (rx > ry) {
        baseY = y+1;
        g.drawLine(x, baseY, calcX(x, radius, frac), calcY(baseY, radius, frac));
      } else {
        baseY = x+1;
        g.drawLine(baseY, y, calcX(baseY, radius, frac), calcY(y, radius, frac));
      }
    }
  }
}
