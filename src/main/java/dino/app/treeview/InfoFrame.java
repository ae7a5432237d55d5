/*
 * Pop-up window that collects message lines, newest first, and shows them between a header label
 * and a close button. The frame is built hidden. Each addLine prepends a line, rebuilds the centre
 * panel from text_ and shows the frame. Closing it by key, button, click or window close empties
 * text_, hides the frame and gives focus back to the tree, so the next addLine starts a fresh
 * list.
 */
package dino.app.treeview;

import dino.util.DDebug;
import dino.util.timer.DAlarm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.util.StringTokenizer;

public class InfoFrame extends Frame {

  String header_;
  String text_ = new String();
  Component center_comp_;
  DAlarm show_timer_;
  boolean show_requested_ = false;
  Color color_;
  Color colorB_;
  Button close_;
  /**
   * The number of lines shown before the rest are summarised as a count.
   */
  int maxlines_ = 10;

  public InfoFrame(String header) {
    this(header, null, null);
  }

  public InfoFrame(String header, Color header_background, Color content_background) {

    super("Hyperwave");
    header_ = header;

    color_ = content_background;
    colorB_ = header_background;
    // Null colours fall back to fixed defaults.
    if (color_ == null)
      color_ = new Color(0xF3AD32);
    if (colorB_ == null)
      colorB_ = new Color(0xF3CA81);

    setLayout(new BorderLayout());
    setBackground(colorB_);
    Component title = centerLabel(header_, colorB_);
    title.setFont(new Font("Helvetica", Font.PLAIN, 10));
    title.setBackground(colorB_);
    add("North", title);

    Panel south_panel = new Panel();
    south_panel.setBackground(colorB_);
    close_ = new Button("close");
    close_.setBackground(colorB_);
    south_panel.add(close_);
    add("South", south_panel);

    setFont(new Font("Helvetica", Font.PLAIN, 10));

    pack();
    hide();
  }

  public void addLine(String line) {
    try {
      // Lines of 60 or more characters are cut to 60 and get "..." appended, so 75 characters
      // become 63; substring throws for shorter lines, which leaves them unchanged.
      line = line.substring(0, 60);
      line = (new StringBuffer(line)).append("...").toString();
    }
    catch (StringIndexOutOfBoundsException e) {}

    text_ = (new StringBuffer(line)).append("\n").append(text_).toString();
    if (center_comp_ != null)
      remove(center_comp_);
    center_comp_ = infoLines();
    add("Center", center_comp_);
    pack();
    show();
  }

  private Panel infoLines() {
    Panel lpanel = new Panel();
    lpanel.setLayout(new GridLayout(0, 1, 0, 0));
    lpanel.setBackground(color_);
    Component comp;
    // StringTokenizer skips empty tokens, so empty lines are neither shown nor counted.
    StringTokenizer st = new StringTokenizer(text_, "\n");
    int count = 0;
    while (st.hasMoreTokens()) {
      count++;
      if (count <= maxlines_) {
        comp = centerLabel(st.nextToken(), color_);
        comp.setBackground(color_);
        lpanel.add(comp);
      }
      else {
        st.nextToken();
      }
    }
    // For example, 13 lines show 10 labels plus "... and 3 more Objects", and 11 lines use the
    // singular form.
    int diff = count - maxlines_;
    if (diff <= 0)
      return lpanel;

    if (diff > 1) {
      comp = centerLabel(new StringBuffer("... and ").append(diff).append(" more Objects").toString(),
                         color_
                         );
    }
    else {
      comp = centerLabel(new StringBuffer("... and ").append(diff).append(" more Object").toString(),
                         color_
                         );
    }
    comp.setBackground(color_);
    lpanel.add(comp);
    return lpanel;
  }

  static final LayoutManager centerLayout = new FlowLayout(FlowLayout.CENTER, 0, 0);

  Component centerLabel(String str, Color color) {
    Panel panel = new Panel();
    panel.setLayout(centerLayout);
    panel.setBackground(color);
    Label label = new Label(str);
    label.setBackground(color);
    panel.add(label);
    return panel;
  }

  public boolean handleEvent(Event e) {
    if (e.id == Event.MOUSE_ENTER) {		// mouse enters

      // Putting focus on the close button lets the next key press close the frame.
      close_.requestFocus();
      return true;
    }
    else if (e.id == Event.KEY_PRESS || e.id == Event.ACTION_EVENT) {
      close();
      return true;
    }
    else if (e.id == Event.WINDOW_DESTROY) {
      close();
      return true;
    }

    return super.handleEvent(e);
  }

  public boolean mouseDown(Event e, int x, int y) {
    return action(e, null);
  }

  public boolean action(Event e, Object arg) {
    if (DDebug.DEBUG_ON)
      DDebug.msg("action", 1152921504606846976L, 274877906944L);
    close();
    return true;
  }

  private void close() {
    text_ = "";
    hide();
    TreeView.focusTree();
  }


}
