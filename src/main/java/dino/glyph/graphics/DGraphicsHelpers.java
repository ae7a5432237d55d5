/*
 * Draws beveled frames and converts points between nested glyph and AWT component coordinate
 * systems. A point climbs glyph parent() links, adding each glyph's bounds origin, until an AWT
 * Component is reached, then follows getParent() links up to the top-level component.
 * toComponentCoords and toDestinationCoords build on toFrameCoords, and locateDestination climbs
 * the same way, then descends through getComponentAt and glyph-container lookups. Where a newer
 * AWT method throws NoSuchMethodError, the older equivalent is called.
 */
package dino.glyph.graphics;

import dino.event.DComponent;
import dino.glyph.DGlyph;
import dino.glyph.DGlyphContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class DGraphicsHelpers {
    /**
     * Paints a border of border_width pixels: the top and left edges are bright when raised and
     * dark otherwise, and the bottom and right edges take the other color.
     */
    public static void draw3DFrame(Graphics gc,
                                   int x,
                                   int y,
                                   int width,
                                   int height,
                                   int border_width,
                                   Color dark,
                                   Color bright,
                                   boolean raised)
        {
            if (raised) {
                gc.setColor(bright);
            }
            else {
                gc.setColor(dark);
            }
            // These stop one pixel short of the far edges, which the second color covers.
            gc.fillRect(x, y, width-1, border_width);
            gc.fillRect(x, y, border_width, height-1);

            if (raised) {
                gc.setColor(dark);
            }
            else {
                gc.setColor(bright);
            }
            int left_x = x;
            int right_x = x + width - 1;
            int lower_y = y + height - 1;
            int upper_y = y;
            // Each pass draws one bottom line and one right line, then moves all four limits a
            // pixel inward, so the corners meet diagonally; border_width is the counter, so zero
            // or less draws nothing here. Example: at (0, 0), size 10 by 6 and border width 2
            // draws y=5 across x 0..9 and x=9 up to y=0, then y=4 across x 1..8 and x=8 up to y=1.
            while (border_width-- > 0) {
                gc.drawLine(left_x, lower_y, right_x, lower_y);
                gc.drawLine(right_x, lower_y, right_x, upper_y);
                ++left_x;
                --right_x;
                --lower_y;
                ++upper_y;
            }
        }
    /**
     * Method to translate a point given in the coordinate system of the component src into
     * a point of the coordinate system of the top level frame.
     */
    public static Point toFrameCoords(int x,
                                      int y,
                                      DComponent src)
        {
            if (src == null) {
                return null;
            }
            Component tmp = null;

            while (true) {
                DGlyph glyph;
                try {
                    glyph = (DGlyph)src;
                }
                catch (ClassCastException e) {
                    tmp = (Component)src;
                    break;
                }
                // A root glyph with no parent yields (0, 0) whatever x and y are.
                if (glyph.parent() == null) {
                    return new Point(0, 0);
                }
                Rectangle bounds = glyph.bounds();
                // the coords of a glyph are relative to the glyphs parent
                // these coords are on the "inner" drawing area of the parent
                x += bounds.x;
                y += bounds.y;
                src = glyph.parent();
            }
            // Only the first component's insets are added, taking the point from its inner area to
            // its own corner; a non-Container adds none.
            try {
                x += ((Container)tmp).getInsets().left;
                y += ((Container)tmp).getInsets().top;
            }
            catch (NoSuchMethodError e) {
                x += ((Container)tmp).insets().left;
                y += ((Container)tmp).insets().top;
            }
            catch (ClassCastException e) {
            }
            // Every ancestor's bounds origin except the topmost one's is added, so the result is
            // relative to the top-level component's corner. Example: (1, 1) in a glyph at (5, 7),
            // inside a glyph at (10, 20), on a panel with insets 2 and 3 placed at (30, 40) in a
            // frame, becomes (16, 28), then (18, 31), then (48, 71).
            while (tmp != null) {
                Rectangle f;
                try {
                    f = tmp.getBounds();
                }
                catch (NoSuchMethodError e) {
                    f = tmp.bounds();
                }
                tmp = tmp.getParent();
                if (tmp != null) {
                    // the coords are on the "inner" drawing area of tmp
                    // which is the parent
                    x += f.x;
                    y += f.y;
                }
            }
            return new Point(x, y);
        }
    public static Point toComponentCoords(int frame_x, int frame_y, DComponent dst)
        {
            // Subtracts dst's frame origin: with dst at (48, 71), frame point (50, 80) gives (2,
            // 9); a null dst makes toFrameCoords return null.
            Point ret = toFrameCoords(0, 0, dst);
            ret.x = frame_x - ret.x;
            ret.y = frame_y - ret.y;
            return ret;
        }
    public static Point toDestinationCoords(int x,
                                            int y,
                                            DComponent src,
                                            DComponent dst)
        {
            Point src_in_frame_coords = toFrameCoords(x, y, src);

            Point dst_coords = toFrameCoords(0, 0, dst);
            dst_coords.x = src_in_frame_coords.x - dst_coords.x;
            dst_coords.y = src_in_frame_coords.y - dst_coords.y;
            return dst_coords;
        }
    /**
     * Finds the deepest component or glyph under coords, which are given relative to src, and on a
     * hit rewrites coords relative to that object; a null src, a parentless root glyph or a hit
     * that is not a DComponent returns null.
     */
    public static DComponent locateDestination(Point coords, DComponent src)
        {
            if (src == null) {
                return null;
            }
            int x = coords.x;
            int y = coords.y;
            Component tmp = null;
            // Like toFrameCoords, this loop stops at a glyph with no parent; here nothing is found.
            while (true) {
                DGlyph glyph;
                try {
                    glyph = (DGlyph)src;
                }
                catch (ClassCastException e) {
                    tmp = (Component)src;
                    break;
                }
                if (glyph.parent() == null) {
                    return null;
                }
                Rectangle bounds = glyph.bounds();
                x += bounds.x;
                y += bounds.y;
                src = glyph.parent();
            }
            try {
                x += ((Container)tmp).getInsets().left;
                y += ((Container)tmp).getInsets().top;
            }
            catch (NoSuchMethodError e) {
                x += ((Container)tmp).insets().left;
                y += ((Container)tmp).insets().top;
            }
            catch (ClassCastException e) {
            }
            Component located = null;
            Rectangle bounds;
            // Climbs to the top-level component as toFrameCoords does, leaving x and y relative to
            // its corner.
            while (tmp != null) {
                located = tmp;
                try {
                    bounds = located.getBounds();
                }
                catch (NoSuchMethodError e) {
                    bounds = located.bounds();
                }
                tmp = located.getParent();
                if (tmp != null) {
                    x += bounds.x;
                    y += bounds.y;
                }
            }
            DComponent ret;
            tmp = located;
            // Descends while getComponentAt returns a different, non-null child, subtracting each
            // child's origin to stay in that child's coordinates.
            while (true) {
                try {
                    located = tmp.getComponentAt(x, y);
                }
                catch (NoSuchMethodError e) {
                    located = tmp.locate(x, y);
                }
                if ((located == tmp) || (located == null)) {
                    break;
                }
                try {
                    bounds = located.getBounds();
                }
                catch (NoSuchMethodError e) {
                    bounds = located.bounds();
                }
                tmp = located;
                x -= bounds.x;
                y -= bounds.y;
            }
            try {
                ret = (DComponent)located;
            }
            catch (ClassCastException e) {
                return null;
            }
            // Glyph descent continues while the current object is a DGlyphContainer whose handler
            // finds a glyph; a ClassCastException or NullPointerException ends it.
            try {
                while (true) {
                    DGlyph glyph = ((DGlyphContainer)ret).getGlyphContainerHandler().locate(x, y);
                    if (glyph == null) {
                        break;
                    }
                    bounds = glyph.bounds();
                    // is this 100% correct?
                    ret = glyph;
                    x -= bounds.x;
                    y -= bounds.y;
                }
            }
            catch (ClassCastException e) {
            }
            catch (NullPointerException e) {
            }
            coords.x = x;
            coords.y = y;
            return ret;
        }
};
