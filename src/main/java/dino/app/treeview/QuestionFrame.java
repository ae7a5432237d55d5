/*
 * Confirmation window that lists the labels of the given objects above yes and no buttons. The
 * list is built once in the constructor, showing at most maxlines_ labels followed by a count of
 * the rest, and the frame starts hidden. A key press or action on the yes button asks the canvas
 * to send the reference-delete message for all the objects. Any key press or action, and closing
 * the window, disposes the frame and returns focus to the canvas.
 */
package dino.app.treeview;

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

public class QuestionFrame extends Frame {

  String header_;
  Component center_comp_;
  TreeCanvas canvas_;
  /**
   * Must be non-null, because infoLines reads its length in the constructor.
   */
  StructObject objects_[];

  Button yes_;
  Button no_;

  Color color_;
  Color colorB_;
  int maxlines_ = 10;

  public QuestionFrame(String header, TreeCanvas canvas, StructObject objects[]) {
    this(header, canvas, objects, null, null);
  }

  public QuestionFrame(String header, TreeCanvas canvas,
                       StructObject objects[], Color header_background, Color content_background) {
    super("Hyperwave");

    color_ = content_background;
    colorB_ = header_background;
    if (color_ == null)
      color_ = new Color(0xF3AD32);
    if (colorB_ == null)
      colorB_ = new Color(0xF3CA81);

    canvas_ = canvas;
    objects_ = objects;
    header_ = header;

    setLayout(new BorderLayout());

    Component title = centerLabel(header_, colorB_);
    title.setFont(new Font("Helvetica", Font.PLAIN, 10));
    title.setBackground(colorB_);
    add("North", title);

    center_comp_ = infoLines();
    center_comp_.setBackground(color_);
    add("Center", center_comp_);

    Panel south_panel = new Panel();
    south_panel.setBackground(colorB_);
    yes_ = new Button("yes");
    no_ = new Button("no");
    yes_.setBackground(colorB_);
    no_.setBackground(colorB_);
    south_panel.add(yes_);
    south_panel.add(no_);
    add("South", south_panel);

    setFont(new Font("Helvetica", Font.PLAIN, 10));

    pack();
    hide();
  }

  private Panel infoLines() {
    Panel lpanel = new Panel();
    lpanel.setLayout(new GridLayout(0, 1, 0, 0));
    lpanel.setBackground(color_);

    int count = objects_.length;
    // Only the first maxlines_ labels are added, so 12 objects give 10 labels and "... and 2 more
    // Objects".
    for (int i = 0; i < count; i++) {
      if (i < maxlines_)
        lpanel.add(centerLabel(objects_[i].label_, color_));
    }
    int diff = count - maxlines_;
    if (diff <= 0)
      return lpanel;

    if (diff > 1) {
      lpanel.add(centerLabel(new StringBuffer("... and ").append(diff).append(" more Objects").toString(),
                             color_
                             )
                 );
    }
    else {
      lpanel.add(centerLabel(new StringBuffer("... and ").append(diff).append(" more Object").toString(),
                             color_
                             )
                 );
    }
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

      // Only a key press or action whose target is yes_ sends the delete, so focusing no makes
      // dismissal the default for a key press.
      no_.requestFocus();
      return true;
    }

    if (e.id == Event.KEY_PRESS || e.id == Event.ACTION_EVENT) {
      // The frame is disposed whatever the target, so each QuestionFrame answers a single
      // question.
      if (e.target == yes_) {
        canvas_.reallySendRefDeleteMessage(objects_);
      }
      this.dispose();
      canvas_.requestFocus();
      return true;
    }
    else if (e.id == Event.WINDOW_DESTROY) {
      // Closing the window counts as no: the frame is disposed and nothing is sent.
      dispose();
      canvas_.requestFocus();
      return true;
    }

    return super.handleEvent(e);
  }

}
