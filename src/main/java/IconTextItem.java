/*
 * Draws a label whose text sits beside one optional image inside a filled, optionally bordered
 * box. layoutContents splits the bounds, minus margins, into textBounds and imageBounds. It runs
 * from setBounds, so a new image or alignment takes effect only at the next setBounds or
 * updateLayout. computeSize measures text, image and margins, and updateLayout applies that size.
 * paint positions the text by alignment and hands the text's position to paintIcon, which
 * subclasses may override while reusing drawAligned.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconTextItem extends LabelItem {
	/**
	 * Image placement: LEFT puts the image before the text, any other value puts it after. The
	 * vertical flags position the image inside imageBounds.
	 */
	protected int alignFlags = Graphics.LEFT |
								Graphics.TOP;
	protected int imageGap;
	protected Rect textBounds = new Rect();
	protected Rect imageBounds = new Rect();
	protected Image image;
		
    public void setImage(final Image newImage, final int gap) {
        this.image = newImage;
        this.imageGap = gap;
    }
    
    public void setImageAlignment(final int flags) {
    	alignFlags = flags;
    }
    
    public void setBounds(final int x, final int y,
    		final int width, final int height) {
        super.setBounds(x, y, width, height);
        layoutContents();
    }
    
    protected void paint(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final int textWidth;
		final int align = alignment;

        final CharBuffer text =
        	AppContext.chooseBuffer(lineBuffer, textBuffer,
        		font, textBounds.width, chars) ? lineBuffer :
        		textBuffer;
        textWidth = font.charsWidth(text.chars, 0, text.getPosition());
        
        // The box is filled only when not selected, with highlightColor while focused; a selected
        // item paints no fill here.
        if (!isSelected()) {
            if (isFocused()) {
                g.setColor(highlightColor);            	
            }
            else {
                g.setColor(borderColor);
            }
            g.fillRect(0, 0, width, height);
        }
        
        if (bordered) {
            g.setColor(textColor);
            // One pixel is subtracted so the right and bottom edges fall inside the item.
            g.drawRect(0, 0, width - 1, height - 1);
        }

        final int left;
        if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
            // The shift binds after the subtraction: a 76-pixel box and 40-pixel text give (76 −
            // 40) >> 1 = 18.
            left = textBounds.width - textWidth >> 1;
        }
        else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
            left = textBounds.width - textWidth;
        }
        else {
            left = 0;
        }

        final int top;
        if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
            int fontHeight = font.getHeight();
			top = textBounds.height - fontHeight >> 1;
        }
        else if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
            int fontHeight = font.getHeight();
			top = textBounds.height - fontHeight;
        }
        else {
            top = 0;
        }
        g.setColor(backgroundColor);
        final int drawLeft = left + textBounds.x;
		final int drawTop = top + textBounds.y;
        g.setFont(font);
        g.drawChars(text.chars, 0, text.getPosition(), drawLeft, drawTop, Graphics.LEFT | Graphics.TOP);
        // Passes the text's drawn position, which drawAligned uses only for BASELINE alignment.
        paintIcon(g, drawLeft, drawTop);
    }
    
    protected void paintIcon(final Graphics g,
    		final int contentX, final int contentY) {
    	drawAligned(g, image, contentX, contentY);
    }
	
	protected final void drawAligned(final Graphics g,
			final Image img, final int contentX, final int contentY) {
		final int left;
		if (img != null) {
			final int top;
			if ((alignFlags & Graphics.VCENTER) == Graphics.VCENTER) {
				int height = img.getHeight();
				top = imageBounds.height - height >> 1;
			}
			else if ((alignFlags & Graphics.BOTTOM) == Graphics.BOTTOM) {
				int height = img.getHeight();
				top = imageBounds.height - height;
			}
			else if ((alignFlags & Graphics.BASELINE) == Graphics.BASELINE) {
				// contentY is absolute, imageBounds.y is added below.
				top = contentY - imageBounds.y + font.getBaselinePosition() - image.getHeight();
			}
			else {
				top = 0;
			}

			// The image always starts at the left edge of imageBounds; only its vertical offset
			// varies.
			left = 0;

			g.drawImage(img, imageBounds.x + left,
					imageBounds.y + top, Graphics.LEFT | Graphics.TOP);
		}
	}
       
    protected void layoutContents() {
        final int top;
        int textWidth ;
        final int textHeight;
        final int textLeft;
        final int imageLeft;
        int imgHeight;
        final int width;
        
        // Example: width 100, marginX 3, a 16-pixel image and gap 2 leave 100 − 6 − 18 = 76 for
        // text. With LEFT the image is at 3 and the text at 21; otherwise the text is at 3 and the
        // image at 3 + 76 + 2 = 81.
        textWidth = bounds.width - (marginX << 1);
        final int imgWidth;
        if (image != null) {
            width = image.getWidth();
            imgWidth = width + this.imageGap;
            textWidth -= imgWidth;        	
            if ((alignFlags & Graphics.LEFT) != 0) {
                imageLeft = marginX;
                textLeft = marginX + width + this.imageGap;
            }
            else {
                textLeft = marginX;
                imageLeft = marginX + textWidth + this.imageGap;
            }
        }
        else {
            imgWidth = 0;
            imageLeft = marginX;
            textLeft = marginX;
            width = 0;
        }
        textHeight = bounds.height - (marginY << 1);
        // The image box gets the full inner height, so vertical image alignment is relative to the
        // same area as the text.
        imgHeight = textHeight;
        top = marginY;

        textBounds.x = textLeft;
        textBounds.y = top;
        textBounds.width = textWidth;
        textBounds.height = textHeight;
        imageBounds.x = imageLeft;
        imageBounds.y = top;
        imageBounds.width = width;
        imageBounds.height = imgHeight;    
    }
    
    public void updateLayout() {
        Rect rect;
		rect = computeSize();
		setBounds(rect.x, rect.y, rect.width, rect.height);
    }
    
    public Rect computeSize() {
        // The copy keeps the current x and y, so updateLayout resizes without moving the item.
        final Rect rect = bounds.copy(null);
        int fontHeight;
        int width;
        int imgHeight = 0;

        fontHeight = font.getHeight();
        width = (marginX << 1) +
        	font.charsWidth(textBuffer.chars, 0, textBuffer.getPosition());
        if (image != null) {
            width += image.getWidth() + imageGap;
            imgHeight = image.getHeight();
        }
        // Height is the taller of image and font plus both margins: a 16-pixel image, a 14-pixel
        // font and marginY 2 give 20.
        final int top = imgHeight > fontHeight ? imgHeight : fontHeight;
		final int height = top + (marginY << 1);
		rect.width = width;
        rect.height = height;
        return rect;
    }
}
