/*
 * Image item that swaps to a second image while focused and draws a two-sided border in a set RGB
 * color.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ColoredImageBox extends IconTextItem {

    protected Image selectedImage;
    protected int borderColor2 = 0xFFFFFF;

    public ColoredImageBox() {
    }

    public void setImages(Image image, Image selectedImage, int bounds) {
        super.setImage(image, bounds);
        // Without a selected image the plain image is used in both states.
        this.selectedImage = (selectedImage == null ? this.image : selectedImage);
    }

    protected void paintIcon(Graphics g, int textOffsetX, int textOffsetY) {
        Image icon;
        if (isFocused()) {
            icon = selectedImage;
        } else {
            icon = image;
        }
        drawAligned(g, icon, textOffsetX, textOffsetY);
    }

    public void setBorderColor(int color) {
        // Keeps only the 24 RGB bits.
        borderColor2 = 0xFFFFFF & color;
    }

    protected void paint(Graphics g) {
        super.paint(g);

        if (bordered) {
            int w = bounds.width;
            int h = bounds.height;

            g.setColor(borderColor2);
            // Focused draws the left and bottom edges; unfocused draws the top and right.
            if (isFocused()) {
                g.drawLine(0, 0, 0, h - 1);
                g.drawLine(0, h - 1, w - 1, h - 1);
            } else {
                g.drawLine(0, 0, w - 1, 0);
                g.drawLine(w - 1, 0, w - 1, h - 1);
            }
        }
    }
}
