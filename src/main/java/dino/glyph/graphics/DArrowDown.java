/*
 * Draws a downward V in the foreground color, from the bounds' bottom middle to both top corners.
 */
package dino.glyph.graphics;

import java.awt.Graphics;

public class DArrowDown extends DGraphics {
    public void draw(Graphics gc) {
        int left = bounds_.x;
        int right = bounds_.x + bounds_.width;
        int bottom = bounds_.y + bounds_.height;
        int top = bounds_.y;
        int middle = left + bounds_.width / 2;

        gc.setColor(fg_);
        gc.drawLine(middle, bottom, left, top);
        gc.drawLine(middle, bottom, right, top);

        // Each extra pair starts one pixel higher and one pixel inward, thickening the V to three
        // pixels.
        gc.drawLine(middle, bottom - 1, left + 1, top);
        gc.drawLine(middle, bottom - 1, right - 1, top);

        gc.drawLine(middle, bottom - 2, left + 2, top);
        gc.drawLine(middle, bottom - 2, right - 2, top);
    }
};
