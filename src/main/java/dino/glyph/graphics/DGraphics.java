/*
 * Base for shapes that paint themselves from stored colors and a bounds rectangle; subclasses
 * implement draw, and bounds must be set before size or draw is called, since bounds_ starts null.
 */
package dino.glyph.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class DGraphics {
    protected Color []colors_;
    protected Color fg_;
    protected Color bg_;
    protected Rectangle bounds_;

    public void setColors(Color fg, Color bg, Color []colors)
        {
            // A null argument keeps the current color or palette.
            if (fg != null)
                fg_ = fg;
            if (bg != null)
                bg_ = bg;
            if (colors != null)
                colors_ = colors;
        }
    public abstract void draw(Graphics gc);
    public Dimension size()
        {
            return new Dimension(bounds_.width, bounds_.height);
        }
    public void size(int width, int height)
        {
            bounds_.width = width;
            bounds_.height = height;
        }
    public void bounds(Rectangle bounds)
        {
            // Stores the given rectangle itself, so later changes to it move this shape.
            bounds_ = bounds;
        }
    public void bounds(int x, int y, int width, int height)
        {
            bounds_ = new Rectangle(x, y, width, height);
        }
    public Rectangle bounds()
        {
            return bounds_;
        }
}
