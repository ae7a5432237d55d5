/*
 * Declares a sizable vector object that takes four colors and paints itself at a given width and
 * height in neutral, dark, medium or bright tone.
 */
package dino.glyph.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public interface DGuiVectorObject {
    public void setColors(Color neutral, Color dark, Color medium, Color bright);
    public Dimension size();
    public void size(int width, int height);
    public void drawNeutral(Graphics gc, int width, int height);
    public void drawDark(Graphics gc, int width, int height);
    public void drawMedium(Graphics gc, int width, int height);
    public void drawBright(Graphics gc, int width, int height);
};
