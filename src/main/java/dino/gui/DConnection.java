/*
 * Declares outgoing requests to open, remove, move or copy sortable elements, and to report
 * elements not in the presentation.
 */
package dino.gui;

import dino.util.DSortable;

public interface DConnection {
    public void sendOpen(DSortable element);
    public void sendRemove(DSortable element, DSortable container);
    public void sendMove(DSortable element, DSortable container, DSortable before_element);
    public void sendCopy(DSortable element, DSortable destination);
    public void sendNotInPresentation(DSortable elements);
}
