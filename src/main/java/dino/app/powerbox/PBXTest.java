/*
 * Sets the shared static layout, color, font and sort settings on DGuiArrangeManager, then builds
 * a 700 by 500 frame holding one PBXExplorer, loads it from the command-line arguments and shows
 * it. The constructor must run before the explorer is created and initialized, since those static
 * settings are only filled in there.
 */
package dino.app.powerbox;

import dino.awt.DFrame;
import dino.event.DEvent;
import dino.gui.DGuiArrangeManager;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

public class PBXTest extends DFrame {

  PBXTest() {
    super("PBX Test", 100L);
    DGuiArrangeManager.init_x_ = 10;
    DGuiArrangeManager.init_y_ = 10;
    DGuiArrangeManager.x_gap_ = 20;
    DGuiArrangeManager.y_gap_ =22;
    DGuiArrangeManager.width_ = 800;
    DGuiArrangeManager.height_ = 20;

    DGuiArrangeManager.slider_width_ = 15;
    DGuiArrangeManager.slider_vert_min_ = 0;
    DGuiArrangeManager.slider_vert_max_ = 500;
    DGuiArrangeManager.slider_vert_pagesize_ = 300;
    DGuiArrangeManager.slider_vert_linesize_ = 30;
  
    DGuiArrangeManager.background_ = new Color(0,192,192);
    DGuiArrangeManager.text_color_ = Color.black;
    DGuiArrangeManager.line_color_ = Color.black;
    DGuiArrangeManager.active_color_ = new Color(0, 255, 255);
    DGuiArrangeManager.pending_color_ = Color.red;
    DGuiArrangeManager.font_ = new Font("Helvetica", Font.PLAIN, 14);

    DGuiArrangeManager.window_type_ = 1;
    DGuiArrangeManager.tree_ = null;
    DGuiArrangeManager.list_ = null;

    DGuiArrangeManager.box_x_ = 3;
    DGuiArrangeManager.box_y_ = 9;
    DGuiArrangeManager.box_width_ = 15;
    DGuiArrangeManager.box_height_ = 15;
    DGuiArrangeManager.info_x_ = 15;
    DGuiArrangeManager.info_y_ = 5;
    DGuiArrangeManager.image_x_ = 15;
    DGuiArrangeManager.image_y_ = 0;
    DGuiArrangeManager.string_x_ = 44;
    DGuiArrangeManager.string_y_ = 17;
    DGuiArrangeManager.string_rect_x_ = 45;
    DGuiArrangeManager.string_rect_y_ = 2;
    DGuiArrangeManager.string_rect_width_gap_ = 10;
    DGuiArrangeManager.string_rect_height_gap_ = 5;
    // With sort order 30, makeVisualization in PBXSearchList sorts each entry by its sequence key;
    // 20 would sort by title text and any other value by unique ID.
    DGuiArrangeManager.sortorder_ = 30;
  }


  public static void main(String argv[]) {
    // get filename from cmd line
    if (argv.length != 2) {
       System.out.println("need the filename of the index and the name of the root");
       System.exit(-1);
    }

    PBXTest f = new PBXTest();
    PBXExplorer pbx = new PBXExplorer(0, null, f);
    f.reshape(0,0,700,500);
    // The explorer sits at offset 5,15 with size 690 by 480, leaving a small margin inside the 700
    // by 500 frame.
    f.addGlyph(pbx, 5,15, 690,480, 6, 0);
    try {
      // On an IOException the stack trace is printed and the program exits before the frame is
      // shown.
      pbx.init(argv[0], null, argv[1]);
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(-1);
    }
    f.show();
  }


  /**
   * Frame events are received here and ignored.
   */
  public void action(DEvent event, Object action) {
  }

}
