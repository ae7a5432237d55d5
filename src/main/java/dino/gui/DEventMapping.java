/*
 * Base for handlers; mapEvent returns whatever handle returns.
 */
package dino.gui;

import dino.event.DEvent;

public abstract class DEventMapping {
    public abstract boolean handle(DEvent evt, DEventMapper mapper);
}
