/*
 * A panel glyph with an Exit button and a text label that first shows "Initializing ...". The
 * button and label are placed at fixed coordinates with addGlyph. setText replaces the label's
 * text. action ignores every event, so the button does nothing through this class.
 */
package dino.app.localdb;

import dino.event.DEvent;
import dino.glyph.DContainerGlyph;
import dino.glyph.DTextGlyph;
import dino.gui.firstgen.DGuiTextButton;
import dino.system.oma.DSpom;
import dino.util.DProperties;

import java.awt.Color;
import java.awt.Font;

  public class LDBPanel extends DContainerGlyph {
  
      private DSpom     spom_;
      private DGuiTextButton exit_;
      private DTextGlyph label_;
      private String    text_;
  
      public LDBPanel(DSpom spom,DProperties props) {
  
          spom_  = spom;
  
          label_ = new DTextGlyph("Initializing ...", new Font("TimesRoman", Font.PLAIN, 12), Color.black);
          text_  = "";
          exit_  = new DGuiTextButton("Exit", 2, this);
          addGlyph(exit_, 10, 30, 60, 80, 5, 0);
          addGlyph(label_, 10, 100, 300, 150, 5, 0);
      }

      public void action(DEvent e, Object arg) {
      }

      public void setText(String msg) {
          label_.setText(msg);
      }
  }
