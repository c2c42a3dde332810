/**
 * Mutable rectangle whose set clamps negative sizes to zero. intersects counts touching edges as
 * overlap, while overlapsStrictly needs this rectangle's far edges to pass r's origin. intersect
 * clips in place by turning width and height into right and bottom edges, clamping, then
 * converting back: (0,0,10,10) with (5,5,10,10) gives (5,5,5,5). Disjoint rectangles give a
 * negative size, which isEmpty reports.
 */
public final class Rect {
  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;

  public Rect() {
    this(0, 0, 0, 0);
  }

  public Rect(int x, int y, int w, int h) {
    set(x, y, w, h);
  }

  public void set(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.width = w > 0 ? w : 0;
    this.height = h > 0 ? h : 0;
  }

  public Rect copy(Rect rect) {
    if (rect == null) {
      rect = new Rect(x, y, width, height);
    } else {
      rect.x = x;
      rect.y = y;
      rect.width = width;
      rect.height = height;
    }
    return rect;
  }

  public boolean intersects(Rect rect) {
    return (rect.x+rect.width >= x)
           && (rect.y+rect.height >= y)
           && (rect.x <= x+width)
           && (rect.y <= y+height);
  }

  public boolean isEmpty() {
    return width <= 0 || height <= 0;
  }

  /** modifies this rectangle to be intersection with r */
  public void intersect(Rect r) {
    int x2 = r.x + r.width;
    int y2 = r.y + r.height;
    width += x;
    height += y;
    if (x < r.x) x = r.x;
    if (y < r.y) y = r.y;
    if (width  > x2) width = x2;
    if (height > y2) height = y2;
    width -= x;
    height -= y;
  }

  public boolean overlapsStrictly(Rect r) {
    return (x+width > r.x)
           && (y+height > r.y)
           && (x<=r.x+r.width)
           && (y<=r.y+r.height);
  }
}
