/**
 * Represents a character buffer that can be used to build synthetic strings.
 * 
 * This is a light-weight alternative to {@link StringBuffer} class.
 *
 */
public final class CharBuffer
{
    /** Allocated character array. */
    public final char[] chars;

    private int position;

    /** Constructs a new empty CharBuffer with specified capacity.
     * A non-positive capacity yields a buffer of one character.
     */
    public CharBuffer(int capacity)
    {
        // allocate memory for requested chars
        chars = new char[capacity > 0 ? capacity : 1];
        clear();
    }

    /** Clears the buffer contents. */
    public void clear()
    {
        setPosition(0);
    }

    /**
     * A trailing zero char is written only when at least one slot remains after it, so a full
     * buffer has no terminator.
     */
    private void setPosition(int position)
    {
        this.position = position;
        // ensure the buffer ends with zero-char if there's enough space
        if (position < chars.length - 1)
        {
            chars[position] = 0;
        }
    }
    
    /** Retrieves the current position in the buffer.
     * @return The number of characters written to the buffer.
     */
    public int getPosition()
    {
        return this.position;
    }
    
    public void appendChar(int ch)
    {
        int position = this.position;
        if (position < chars.length)
        {
            chars[position] = (char)ch;
            setPosition(position + 1);
        }
    }
    public void setText(String text)
    {
        clear();
        appendString(text);
    }
    public void appendString(String text)
    {
        int position = this.position;
        if (text != null && position < chars.length)
        {
            // determine length of text data to copy
            int len = text.length();
            if (len > chars.length - position)
            {
            len = chars.length - position;
            }
            // copy chars from string
            text.getChars(0, len, chars, position);
            setPosition(position + len);
        }
    }
    public void appendChars(char[] textChars, int textLength)
    {
        int position = this.position;
        if (textChars != null && position < chars.length)
        {
            // determine length of text data to copy
            if (textLength > textChars.length ||
                textLength < 0)
            {
                // A negative or too-large length means the whole source array is copied.
                textLength = textChars.length;
            }
            if (textLength > chars.length - position)
            {
                textLength = chars.length - position;
            }
            // copy chars from buffer
            System.arraycopy(textChars, 0, chars, position, textLength);
            setPosition(position + textLength);
        }
    }
    
    /**
     * Writes the last two digits of the absolute value, for example 7 gives "07" with
     * alwaysShowZero set and "7" without it.
     */
    public void appendTwoDigits(int value, boolean alwaysShowZero)
    {
        // get literal representation of positive value
        if (value < 0)
        {
            value = -value;
        }
        int units = value % 10;
        int tens = (value / 10) % 10;
        int position = this.position;
        if (position < chars.length)
        {
            if (tens > 0)
            {
                chars[position ++] = (char)(tens + '0');
            }
            else if (alwaysShowZero)
            {
                chars[position ++] = '0';
            }
            // The units digit is written while a slot is left for it.
            if (position < chars.length)
            {
                chars[position ++] = (char)(units + '0');
            }
            
            setPosition(position);
        }
    }
    
    
    /**
     * Zero-pads to width. For example, -42 with width 5 gives "-00042": the digit count grows to
     * the width, and the digits are written to the right of the sign.
     */
    public void appendPadded(int value, int width)
    {
        int position = this.position;
        
        if (width > chars.length)
        {
            width = chars.length;
        }
        
        // get literal representation of positive value
        if (value == 0) 
        {
            appendChar('0');
            while (--width > 0)
            {
                appendChar('0');
            }
        }
        else
        {
            if (value < 0)
            {
                value = -value;
                if (position < chars.length)
                {
                    chars[position ++] = '-';
                }
            }
            
            // determine number of digits
            int temp = value;
            int length = 0;
            // When value is 0 the loop never runs, which is why zero is handled on its own above.
            while (temp > 0 || width > length)
            {
                length++;
                temp /= 10;
            }

            // write out the digits
            temp = value;
            int index;
            int digit;
            for (index = position + length - 1; index >= position; index--)
            {
                if (index < chars.length)
                {
                    digit = temp % 10;
                    chars[index] = (char)(digit + '0');
                }
                temp /= 10;
            }
            
            // update buffer length
            length += position;
            if (length > chars.length)
            {
                length = chars.length;
            }
            setPosition(length);
        }
    }
    
    /**
     * With maxLength 0, two buffers that match on their common part are ordered by length. With a
     * non-zero maxLength only that many leading chars are compared, and equal prefixes return 0.
     */
    public int compareIgnoreCase(CharBuffer buffer, int maxLength)
    {   
        // figure out the size of chunk to inspect
        int result;

        if (maxLength == 0)
        {
            result = 0;
            maxLength = this.position;
            if (maxLength > buffer.position)
            {
                maxLength = buffer.position;
            }
        }
        else
        {
            result = 1;            
            if (maxLength < 0)
            {
                maxLength = -maxLength;
            }
            if (maxLength > this.position) 
            {
                maxLength = this.position;
            }
            if (maxLength > buffer.position)
            {
                maxLength = buffer.position;
            }
        }
        
        // initialize locals
        int i;
        char c1,c2;
        
        // perform character-by-character analysis
        for (i = 0; i < maxLength; i++) 
        {
            // get source and destination chars
            c1 = this.chars[i];
            c2 = buffer.chars[i];
            if (c1 != c2) 
            {
                // chars are not equal, examine upper and lower case conversions
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2)
                {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) 
                    {
                        return c1 - c2;
                    }
                }
            }
        }
        
        if (result != 0)
        {
            return 0;
        }
        
        return position - buffer.position;
    }
}
