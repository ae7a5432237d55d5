package dino.event;

/**
 * The common interface type of any possible event destination (i.e.
 * DGlyph and DAdapter).
 */

public interface DComponent {
    /**
     * Hand <EM>event</EM> to this component.
     *
     * @param event Event to handle in the component.
     */
    public void handleEvent(DEvent event);

    /**
     * Whether the component accepts the keyboard focus, given
     * <EM>other_target</EM>.
     *
     * @param other_target   The component to compare with.
     * @return   true if the focus is accepted.
     */
    public boolean acceptsFocus(DComponent other_target);

    /**
     * Tell AWT the component is ready to have the focus.
     */
    public void requestFocus();
}
