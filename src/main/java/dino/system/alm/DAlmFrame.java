package dino.system.alm;

import dino.awt.DFrame;
import dino.awt.DWindow;
import dino.event.DEvent;
import dino.glyph.DGlyph;

import java.awt.Dimension;

class DAlmFrame extends DWindow {

  private DAlm alm_;
  private int width_=806;
  private int height_=606;
  private int x_;
  private int destination_;

  /**
   * One shared DFrame is the owner of every DAlmFrame window.
   */
  static DFrame dummy_frame_ = new DFrame(null, 50);

  static {
    // The owner is shown, without decoration or size, so that its windows can take the keyboard
    // focus: a window whose owner does not show cannot.
    dummy_frame_.setUndecorated(true);
  }

  /**
   * Frames constructor
   */
  DAlmFrame (DAlm alm, String title, int destination) {
    // Shown, moved to the top-left corner and shown again at 806 by 606 pixels.
    super(dummy_frame_, 100);
    dummy_frame_.show();
    setLayout(null);
    alm_=alm;
    destination_=destination;
    resize(width_,height_);
    show();
    move(0,0);
    show();
  }
  /**
   * Constructs the preferred size of the frame-window.
   * @return preferred size of the frame-window
   */
  public Dimension preferredSize() {
    return new Dimension(width_,height_);
  }
  /**
   * Removes a glyph from the frame's window.
   * @see addGlyph
   * @param glyph a glyph to be removed
   */
  public void removeGlyph (DGlyph glyph) {
    super.removeGlyph(glyph);
  }

  /**
   * Adds a glyph that fills the whole window.
   *
   * @param glyph the glyph to be added
   * @param index the index passed on to the window
   */
  public synchronized void addGlyph (DGlyph glyph, int index) {
    // The glyph fills the window at its size at the time of the call, on layer 1.
    addGlyph(glyph, 0, 0, size().width, size().height, 1,index);
  }

  public void windowEvent(DEvent event, Object data){
    switch (event.evt_id_){
    // On event id 100 the ALM is told first and the window is disposed afterwards.
    case 100:
      alm_.dispose(this); 
      dispose();
      break;
    default:
    }
  }
}
