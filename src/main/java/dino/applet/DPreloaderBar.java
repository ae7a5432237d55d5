/*
 * Fixed-size canvas that draws a horizontal progress bar filled in proportion to the percentage
 * DPreloader passes to setPercentage.
 */
package dino.applet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

class DPreloaderBar extends Canvas {

    private int barWidth_ = 0;
    private int percentage_;
    private Color barcolor_ = Color.red;
    private final static int HEIGHT = 20;
    private final static int WIDTH = 200;


    /**
     * Stores the value and asks for a repaint.
     */
    void setPercentage(int p){
        percentage_ = p;
        repaint();
    }

    /**
     * Paints directly without the default background clear, so each update redraws over the old
     * bar.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        // A negative reported size falls back to 200 by 20.
        Dimension dim = size();
        int width_ = (dim.width < 0)?WIDTH:dim.width;
        int height_ = (dim.height < 0)?HEIGHT:dim.height;
        g.setColor(getBackground());
        g.fillRect(0,0,10,height_);
        g.fillRect(width_-10,0,10,height_);
        g.setColor(getForeground());
        g.draw3DRect(10,0,width_-20,height_,false);
        // Fill the Progressbar with a solid color
        g.setColor(barcolor_);
        // Inner width excludes the margins and bevel; at width 200 and 50%, (50*176)/100 gives 88
        // filled pixels from x=12, and the other 88 are drawn white.
        barWidth_ = (percentage_ * (width_ - 24)) / 100;
        g.fillRect(12,2,barWidth_,height_-4);
        g.setColor(Color.white);
        g.fillRect(12+barWidth_,2,width_-24-barWidth_,height_-4);
    }

    public Dimension preferredSize(){
        return new Dimension(WIDTH,HEIGHT);
    }
    public Dimension minimumSize(){
        return new Dimension(WIDTH,HEIGHT);
    }
    void setBarColor(Color color) {
        // A null color keeps the current color.
        if(color != null) barcolor_ = color;
    }
}
