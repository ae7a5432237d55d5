package dino.event;

import java.awt.Rectangle;

/**
 * Additional event attributes describing the specific target of an
 * event.
 */

public class DEventTargetInfo {
    /**
     * The area of the target that was hit.
     */
    public short area_hit_;
    /**
     * X position.
     */
    public int pos_x_;
    /**
     * Y position.
     */
    public int pos_y_;
    /** Bounds of the target. */
    public Rectangle bounds_;
    /**
     * Optional argument.
     */
    public Object arg_;

    /** Construct target info with all fields set explicitly. */
    public DEventTargetInfo(short area_hit, int x, int y,
			    Rectangle bounds, Object arg) {
	// All values are stored as given. bounds and arg are kept as references and are not copied
	// here.
	area_hit_ = area_hit;
	pos_x_ = x;
	pos_y_ = y;
	bounds_ = bounds;
	arg_ = arg;
    }

}
