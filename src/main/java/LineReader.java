import java.io.InputStream;

/**
 * Splits a stream into lines on '\n'; lines are gathered in an array that grows by CHUNK bytes.
 */
public class LineReader {

  InputStream stream = null;
  private byte[] buffer = null;
  static final int CHUNK = 100;
  private byte[] line = new byte[CHUNK];

  int pos = 0;
  int count = 0;

	public LineReader(InputStream stream, int bufferSize) {
	  this.stream = stream;
    this.buffer = new byte[bufferSize];
	}

  /**
   * Resets pos; count becomes -1 at end of stream.
   */
  void fill()
    throws Exception
  {
    pos = 0;
    count = stream.read(buffer);
  }

  /**
   * Returns the line bytes without the '\n'; a '\r' before it is kept. Returns null once the
   * stream is exhausted.
   */
  public byte[] readLine()
    throws Exception
  {
    byte[] r;
    int start = 0, end = 0;
    int headStart = 0;
    do {
      if (pos == count) {
        fill();
      }
      if (count == -1) {
        // A last line without a '\n' is still returned.
        if (headStart == 0) {
          return null;
        }
        break;
      }
      end = findNewline();
      if (end == -1) {
        growLine(headStart + count-pos);
        System.arraycopy(buffer, pos, line, headStart, count-pos);
        headStart += count-pos;
        pos = count;
      } else {
        growLine(headStart + end-pos);
        System.arraycopy(buffer, pos, line, headStart, end-pos);
        headStart += end-pos;
        pos = end + 1;
      }
    } while (end == -1);

    r = new byte[headStart];
    System.arraycopy(line, 0, r, 0, headStart);
    return r;
  }

  /**
   * Makes line hold at least size bytes, keeping what it has gathered.
   */
  private void growLine(int size) {
    if (size > line.length) {
      byte[] longer = new byte[size + CHUNK];
      System.arraycopy(line, 0, longer, 0, line.length);
      line = longer;
    }
  }

  private int findNewline() {
    byte val;
    for (int i=pos; i<count; i++) {
      val = buffer[i];
      if (val == '\n') {
        return i;
      }
    }
    return -1;
  }

  void close()
    throws Exception
  {
    if (stream != null) {
      stream.close();
      stream = null;
    }
  }
}
