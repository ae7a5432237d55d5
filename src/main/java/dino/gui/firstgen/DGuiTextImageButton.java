package dino.gui.firstgen;

import dino.event.DComponent;
import dino.event.DEventTargetInfo;
import dino.glyph.graphics.DGraphicsHelpers;
import dino.gui.DEventMapper;
import dino.gui.DGuiButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public class DGuiTextImageButton extends DGuiButton implements ImageObserver
{
  /**
   * The standard event mapper assigned to every new button.
   */
  public static DEventMapper standard_event_mapper_ = new DGuiTIBEvtMapper();

  /**
   * While the image is loading, the button repaints itself every time
   * this many lines of the image have been delivered.
   */
  public static int update_frequency_=70;
  
  /**
   * The button frame is initially 3 pixels wide
   */ 
  private int frame_width_ = 3;
  /**
   * The font used for drawing the text
   */
  public static Font std_font_ = new Font("Helvetica",Font.PLAIN,18);
  /**
   * The font used for drawing the action_help text
   */
  public static Font std_font_help_ = new Font("Helvetica",Font.PLAIN,14);
  /**
   * Standard dark colour for the three dimensional frame
   */
  public static Color std_dark_bg_ = new Color(  0,  0,  0);
  /**
   * Standard medium colour for the three dimensional frame
   */
  public static Color std_medium_bg_ = new Color( 80, 80, 80);
  /**
   * Standard bright colour for the three dimensional frame
   */
  public static Color std_bright_bg_ = new Color(112,112,112);
  /**
   * Standard neutral background colour
   */
  public static Color std_neutral_bg_ = std_medium_bg_;
  /**
   * The drawing edge is black by default
   */
  public static Color std_border_ = Color.black;

  /**
   * The insets in x direction
   */
  public static int hor_insets_ = 5;
  /**
   * The insets in y direction
   */
  public static int vert_insets_ = 3;

  /**
   * The amount moved when the button is pressed
   */
  public static int hor_press_move_ = 2;
  /**
   * The amount moved when the button is pressed
   */
  public static int vert_press_move_ = 2;

  /**
   * Records whether we already requested some info about the image we draw
   */
  private boolean image_flags_requested_ = false;
 
  /**
   * The labels shown by the button.
   */
  String [] label_;

  /**
   * More labels (optional)
   */
  String [] help_;

  /**
   * The font used for text drawing
   */
  Font font_;
  /**
   * The font used for help text drawing
   */
  Font font_help_;
  /**
   * The dark border colour
   */
  Color dark_bg_;
  /**
   * The medium colour (also background)
   */
  Color medium_bg_;
  /**
   * The bright border colour
   */
  Color bright_bg_;
  /**
   * The background colour used when the button is drawn in neutral state
   */
  Color neutral_bg_;
  /**
   * The background colour for the help window
   */
  Color help_bg_;
  /**
   * Colour of foreground (i.e. text)
   */
  Color fg_;
  /**
   * The colour of outer button edge.
   */
  Color border_;
  /**
   * The image to show
   */
  Image image_;
  /**
   * The width of the image as last reported while painting
   */
  int image_width_;
  /**
   * The height of the image as last reported while painting
   */
  int image_height_;
  /**
   * The width we use for drawing the image
   */
  int drawing_image_width_ = -1;
  /**
   * The height we use for drawing the image
   */
  int drawing_image_height_ = -1;
  /**
   * The offset in x direction from the frame start for the image
   */
  int drawing_image_off_x_;
  /**
   * The offset in y direction from the frame start for the image
   */
  int drawing_image_off_y_;
 
  /**
   * The height of the main string (ascent+descent)
   */
  int string_height_ = -1;
  /**
   * The width of the 'longest' line of the main string
   */
  int string_width_ = -1;
  /**
   * The ascent of the main string font
   */
  int string_ascent_ = -1;
  /**
   * The height of the help string (ascent+descent)
   */
  int help_string_height_ = -1;
  /**
   * The width of the 'longest' line of the help string
   */
  int help_string_width_ = -1;
  /**
   * The ascent of the help string font
   */
  int help_string_ascent_ = -1;

  /**
   * Has the image loaded yet ?
   */
  boolean img_finished_ = false;
  /**
   * Has the image been painted yet ?
   */
  boolean painted_ = false;
  /**
   * Is there a doPaint() call pending ?
   */
  boolean just_painting_ = false;

  /**
   * Number of buttons created so far and the index of this one.
   */
  static int tot_obj_;
  int cur_obj_;
  int paint_count_;
  
  /**
   * Constructor
   */
  public DGuiTextImageButton (String [] label, String [] help, Image image,
			      int gui_id,DComponent action_receiver)
  {
    super(gui_id,null,action_receiver);
    event_mapper_ = standard_event_mapper_;
    label_ = label;
    help_ = help;
    font_ = std_font_;
    font_help_ = std_font_help_;
    dark_bg_ = std_dark_bg_;
    medium_bg_ = std_medium_bg_;
    bright_bg_ = std_bright_bg_;
    help_bg_ = neutral_bg_ = std_neutral_bg_;
    fg_ = Color.white;
    border_ = std_border_;
    image_ = image;
    // tot_obj_ counts every button created; cur_obj_ holds this button's index, starting from 0.
    cur_obj_ = tot_obj_++;
  }

  public void setLabel(String [] label)
  {
    label_=label;
    // Setting the size back to -1 makes the next doPaint measure the new text again.
    string_width_ = -1;
    string_height_ = -1;
    paint();
  }

  public void setHelp(String [] help)
  {
    help_=help;
    help_string_width_ = -1;
    help_string_height_ = -1;
    paint();
  }
  
  public void setFont(Font font)
  {
    // A null font is ignored and the current font is kept.
    if (font == null) return;
    font_ = font;
    string_width_ = -1;
    string_height_ = -1;
    paint();
  }
  
  public void setExplainationFont(Font font)
  {
    if (font == null) return;
    font_help_ = font;
    help_string_width_ = -1;
    help_string_height_ = -1;
    paint();
  }

  public void setColors(Color fg,Color dark_bg,Color medium_bg,
			Color bright_bg,Color neutral_bg,
			Color help_bg,Color border)
  {
    // Null arguments leave that colour as it is, so a caller can change any subset.
    if (fg != null) fg_=fg;
    if (dark_bg != null) dark_bg_=dark_bg;
    if (medium_bg != null) medium_bg_=medium_bg;
    if (bright_bg != null) bright_bg_=bright_bg;
    if (neutral_bg != null) neutral_bg_=neutral_bg;
    if (help_bg != null) help_bg_=help_bg;
    if (border != null) border_=border;
    paint();
  }
  
  protected void contextChanged()
  {
    paint();
  }

  public void doPaint(Graphics gc)
  {
    /**
     * Is the image load action completed => if not a lot of penalty
     * (Called while painting motion events (e.g. drag)).
     * To avoid this we store img_finished_ and only check it when
     * necessary (i.e. a painting has happened after the check)
     */
    
    boolean img_finished_when_starting = img_finished_;
    if (!img_finished_when_starting)
    {
      Toolkit.getDefaultToolkit().prepareImage(image_,-1,-1,this);
      // prepareImage starts loading with this button as observer, so imageUpdate is called as data
      // arrives; checkImage is passed a null observer and only reads the status. Once
      // img_finished_ is true this branch never runs again, so the two toolkit calls cost nothing
      // on later paints.
      img_finished_ = (Toolkit.getDefaultToolkit().checkImage(
	image_,-1,-1,null) & ImageObserver.ALLBITS) != 0;
    }
    /**
     * Obtain the metrics of the font. We store the width of the string
     * internally to avoid this expensive operation the next time
     * doPaint is called again
     */
    if (string_width_<0)
    {
      // On a label change string_width_ is set back to -1, and this loop only raises it, so at
      // least one non-null label makes it the widest line. If every label is null it stays -1.
      if (label_!=null)
      {
	gc.setFont(font_);
	FontMetrics metrics = gc.getFontMetrics();
	for(int i=0;i<label_.length;i++)
	  if (label_[i]!=null)
	  {
	    int str_w = metrics.stringWidth(label_[i]);
	    if (str_w>string_width_) string_width_ = str_w;
	  }
	string_height_ = metrics.getHeight();
	string_ascent_ = metrics.getAscent();
      }
      else
      {
	string_width_ = 0; string_height_ = 0; string_ascent_ = 0;
      }
    }
    /**
     * Scale the image
     */
    image_width_ = image_.getWidth(this);
    image_height_ = image_.getHeight(this);
    // Sizes stay at their last values, -1 at first, while width or height is not yet known; they
    // are only used once img_finished_ is set.
    if (image_width_>0 && image_height_>0)
      if (image_height_>image_width_)
      {
	// The image fits in a square of side height minus 6*frame_width_, and the shorter side is
	// centred in it. E.g. height 50, frame 3 and a 64x32 image give 32x16 drawn with offset y 8.
	drawing_image_height_ = bounds_.height - 6*frame_width_;
	drawing_image_width_ = (drawing_image_height_*image_width_) / image_height_;
	drawing_image_off_x_ = (drawing_image_height_-drawing_image_width_)/2;
	drawing_image_off_y_ = 0;
      } else {
	drawing_image_width_ = bounds_.height - 6*frame_width_;
	drawing_image_height_ = (drawing_image_width_*image_height_) / image_width_;
	drawing_image_off_x_ = 0;
	drawing_image_off_y_ = (drawing_image_width_-drawing_image_height_)/2;
      }

    // The numbers are context values: 2 shows the help text, 3 and 4 the raised frame, 5 the frame
    // pushed down, and any other value the flat neutral look.
    switch(context())
    {
      case 2:
	drawProgress(gc);
	break;
      case 3:
      case 4:
	drawActive(gc);
	break;
      case 5:
	drawPressed(gc);
	break;
      default:
	drawNeutral(gc);
    }
    
    /**
     * If the image finishing status changed we have to repaint
     */
    if (img_finished_when_starting!=img_finished_)
      paint();
  }

  protected void drawNeutral (Graphics gc)
  {
    gc.setColor(neutral_bg_);
    gc.fillRect(0,0,bounds_.width-1,bounds_.height-1);
    
    if (label_!=null)
    {
      gc.setColor(fg_);
      gc.setFont(font_);
      // Text is centred in the area right of the square image slot; adding bounds_.height moves
      // the centre right by half the image slot's width.
      int xpos = (bounds_.width+bounds_.height
		  - string_width_)/2;
      // The first baseline is placed so the whole block of lines is centred vertically. Null
      // entries in label_ are skipped both when measuring and when drawing.
      int first_text_pos_y = string_ascent_
	+ (bounds_.height-string_height_*label_.length)/2;
      for(int i=0;i<label_.length;i++)
	if (label_[i]!=null)
	  gc.drawString(label_[i],xpos,first_text_pos_y + string_height_*i);
    }

    gc.setColor(border_);
    gc.drawRect(0,0,bounds_.width-1,bounds_.height-1);
    if (img_finished_)
      gc.drawImage(image_,3*frame_width_+drawing_image_off_x_,
		   3*frame_width_+drawing_image_off_y_,
		   drawing_image_width_,drawing_image_height_,null);
  }
  
  protected void drawActive (Graphics gc)
  {
    DGraphicsHelpers.draw3DFrame(gc,0,0,bounds_.width,bounds_.height,frame_width_,
				 dark_bg_,bright_bg_,true);

    gc.setColor(medium_bg_);
    gc.fillRect(frame_width_,frame_width_,
		bounds_.width-frame_width_*2,bounds_.height-frame_width_*2);

    if (label_!=null)
    {
      gc.setColor(fg_);
      gc.setFont(font_);
      int xpos = (bounds_.width+bounds_.height-string_width_)/2;
      int first_text_pos_y = string_ascent_
	+ (bounds_.height-string_height_*label_.length)/2;
      for(int i=0;i<label_.length;i++)
	if (label_[i]!=null)
	  gc.drawString(label_[i],xpos,first_text_pos_y+string_height_*i);
    }

    if (img_finished_)
    {
      DGraphicsHelpers.draw3DFrame(gc,
				   frame_width_*2,frame_width_*2,
				   drawing_image_width_+2*frame_width_+2*drawing_image_off_x_,
				   drawing_image_height_+2*frame_width_+2*drawing_image_off_y_,
				   frame_width_,
				   dark_bg_,bright_bg_,false);
      gc.drawImage(image_,3*frame_width_+drawing_image_off_x_,
		   3*frame_width_+drawing_image_off_y_,
		   drawing_image_width_,drawing_image_height_,null);
    }
    
    gc.setColor(border_);
    gc.drawRect(0,0,bounds_.width-1,bounds_.height-1);
  }

  protected void drawProgress (Graphics gc)
  {
    // Without help text the progress state looks the same as the active state.
    if (help_==null)
    {
      drawActive(gc);
      return;
    }

    int text_pos_y;

    /* ACTIVE SIZE AND FRAME:
     * Identical to drawActive above
     */
    DGraphicsHelpers.draw3DFrame(gc,0,0,bounds_.width,bounds_.height,frame_width_,
				 dark_bg_,bright_bg_,true);
    gc.setColor(medium_bg_);
    gc.fillRect(frame_width_,frame_width_,
		bounds_.width-frame_width_*2,bounds_.height-frame_width_*2);

    if (img_finished_)
    {
      DGraphicsHelpers.draw3DFrame(gc,
	     frame_width_*2,frame_width_*2,
	     drawing_image_width_+2*frame_width_+2*drawing_image_off_x_,
	     drawing_image_height_+2*frame_width_+2*drawing_image_off_y_,
	     frame_width_,
	     dark_bg_,bright_bg_,false);

      gc.drawImage(image_,3*frame_width_+drawing_image_off_x_,
		   3*frame_width_+drawing_image_off_y_,
		   drawing_image_width_,drawing_image_height_,this);
    }

    /**
     * Obtain the metrics of the help string. We store the width of the string
     * internally to avoid this expensive operation the next time
     * doPaint is called again
     */
    if (help_string_width_<0)
    {
      gc.setFont(font_help_);
      FontMetrics metrics = gc.getFontMetrics();
      for(int i=0;i<help_.length;i++)
	if (help_[i]!=null)
	{
	  int str_w = metrics.stringWidth(help_[i]);
	  if (str_w>help_string_width_) help_string_width_ = str_w;
	}
      help_string_height_ = metrics.getHeight();
      help_string_ascent_ = metrics.getAscent();
    }
    // Both the label and help lines start at one x, centred on whichever block is wider.
    int str_width = help_string_width_>string_width_?help_string_width_
       	                                           :string_width_;
    int xpos = (bounds_.width+bounds_.height-str_width)/2;

    if (label_!=null)
    {
      // The label and help blocks are centred vertically together. The shift up by frame_width_
      // leaves room for the frame around the help block.
      text_pos_y = string_ascent_-frame_width_
	+ (bounds_.height-help_string_height_*help_.length
	   -string_height_*label_.length)/2;
      gc.setColor(fg_);
      gc.setFont(font_);
      for(int i=0;i<label_.length;i++)
      {
	if (label_[i]!=null)
	  gc.drawString(label_[i],xpos,text_pos_y);
	text_pos_y += string_height_;
      }
    } else
      text_pos_y = string_ascent_-frame_width_+(bounds_.height-help_string_height_*help_.length)/2;

    gc.setFont(font_help_);
    gc.setColor(help_bg_);
    // The help panel starts at frame_width_ left of the image slot edge, at the first help
    // baseline's ascent, and is tall enough for every help line plus a frame on top and bottom.
    gc.fillRect(bounds_.height-frame_width_,text_pos_y - help_string_ascent_,
		bounds_.width-bounds_.height-frame_width_,
		2*frame_width_+help_.length*help_string_height_);
    DGraphicsHelpers.draw3DFrame(gc,bounds_.height-frame_width_,text_pos_y - help_string_ascent_,
		bounds_.width-bounds_.height-frame_width_,
		2*frame_width_+help_.length*help_string_height_,
		frame_width_,dark_bg_,bright_bg_,false);

    gc.setColor(fg_);
    gc.setFont(font_help_);
    // The help lines start one frame_width_ lower so they sit inside the panel frame.
    text_pos_y += frame_width_;
    for(int i=0;i<help_.length;i++)
    {
      if (help_[i]!=null)
	gc.drawString(help_[i],xpos,text_pos_y);
      text_pos_y += help_string_height_;
    }
    
    gc.setColor(border_);
    gc.drawRect(0,0,bounds_.width-1,bounds_.height-1);
  }

  protected void drawPressed (Graphics gc)
  {
    // The whole active drawing is shifted right and down by the press offsets, and the translation
    // is undone before the shadow strips are drawn in the original coordinates.
    gc.translate(hor_press_move_,vert_press_move_);
    drawActive(gc);
    gc.translate(-hor_press_move_,-vert_press_move_);
    
    // Dark strips fill the gap the shift left on the left and top edges, so the button looks
    // pushed in.
    gc.setColor(dark_bg_);
    gc.fillRect(1,1,hor_press_move_,bounds_.height-1);
    gc.fillRect(1,1,bounds_.width,vert_press_move_);
    
    gc.drawRect(0,0,bounds_.width-1,bounds_.height-1);
  }

  protected DEventTargetInfo specifyEventExactly(int x,int y)
  {
    // Only points inside the drawn image area, and only in contexts 0, 2 or 3, are reported as
    // target 4; every other point gets target 0. Before the image size is known the width and
    // height are -1, so no point can match.
    if (x>=3*frame_width_ && y>=3*frame_width_ &&
	x<=3*frame_width_+drawing_image_width_ &&
	y<=3*frame_width_+drawing_image_height_ &&
	(context()==0 ||
	 context()==3 ||
	 context()==2))
      return new DEventTargetInfo((short)4,x,y,null,null);
    else
      return new DEventTargetInfo((short)0,x,y,null,null);
  }

  /**
   * the ImageObserver method
   */
  public boolean imageUpdate (Image img,int infoflags,int x,int y,int width,int height)
  {
    /**
     * Update if the image is finished or if another update_frequency_
     * lines were decoded
     */
    if ((infoflags&ALLBITS)!=0 ||
	(infoflags&(SOMEBITS|FRAMEBITS))!=0 && (y+1)%update_frequency_==0)
    {
      /**
       * Set variable so that a repaint will load the image properly, and request
       * paint.
       */
      if ((infoflags&ALLBITS)!=0 ||
	 (infoflags&ERROR)!=0)
	img_finished_=true;
      paint();
    }
    /**
     * Return true as long as the image is neither completely loaded nor aborted
     */
    return (infoflags&(ABORT|ALLBITS))==0;
  }
}
