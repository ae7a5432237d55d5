package dino.system.bcm;

import dino.applet.DApplet;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.gui.DGuiButton;
import dino.gui.firstgen.DGuiImageButton;
import dino.gui.firstgen.DGuiTextButton;
import dino.util.DDebug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * This is an applet that simplifies starting an application from outside
 * the domain of the application, e.g. from a Web applet.
 * The applet merely consist of one button that is displayed to
 * let the user start the application.
 * The behaviour of the Launcher applet is configured by
 * the properties passed to it.
 * <table border=1>
 * <tr><td>Property:</td><td>Value:</td><td>Default:</td></tr>
 * <tr><td>dino.system.bcm.launcher:label           </td><td>text shown on the button                </td><td>"START APPLICATION" </td></tr>
 * <tr><td>dino.system.bcm.launcher:autostart       </td><td>is application started automatically   </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.launcher:bg_color        </td><td>background color of the applet          </td><td>"white"             </td></tr>
 * <tr><td>dino.system.bcm.launcher:bg_image        </td><td>backgound image of the applet           </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.launcher:color           </td><td>default color of the button text        </td><td>"black"             </td></tr>
 * <tr><td>dino.system.bcm.launcher:font            </td><td>font of the button text                 </td><td>"Dialog"            </td></tr>
 * <tr><td>dino.system.bcm.launcher:fontsize        </td><td>size of the button text                 </td><td>"12"                </td></tr>
 * <tr><td>dino.system.bcm.launcher:fontstyle       </td><td>text style of the button text           </td><td>"normal", "italic", "bold"</td></tr>
 * <tr><td>dino.system.bcm.launcher:fontcolor       </td><td>color of the button text                </td><td>dino.system.bcm.launcher:color        </td></tr>
 * <tr><td>dino.system.bcm.launcher:xpos            </td><td>x position of the button                </td><td>"0"                 </td></tr>
 * <tr><td>dino.system.bcm.launcher:ypos            </td><td>y position of the button                </td><td>"0"                 </td></tr>
 * <tr><td>dino.system.bcm.launcher:width           </td><td>width of the button                     </td><td>applet width        </td></tr>
 * <tr><td>dino.system.bcm.launcher:height          </td><td>height of the button                    </td><td>applet height       </td></tr>
 * <tr><td>dino.system.bcm.launcher:buttoncolor     </td><td>default color of the button             </td><td>dino.system.bcm.launcher:bg_color     </td></tr>
 * <tr><td>dino.system.bcm.launcher:border          </td><td>border to be drawn around the button    </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.applet_type              </td><td>type of the launcher applet, values 0 to 15</td><td>"0"                 </td></tr>
 * <tr><td>dino.system.bcm.launcher:application     </td><td>class name of the start message to be sent </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.launcher:faultpage       </td><td>alternative HTML page shown in case of error </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.launcher:buttontype      </td><td>text button or image button </td><td>"textbutton"    </td></tr>
 * <tr><td>dino.system.bcm.launcher:act_image       </td><td>active state image for an image button </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.launcher:std_image       </td><td>standard state image for an image button </td><td>                    </td></tr>
 * <tr><td>dino.system.bcm.launcher:disabled_image  </td><td>disabled state image for an image button </td><td>                    </td></tr>
*</table>
 * If both the active and the standard image are provided the first represents
 * the active state of the button (i.e. when the user presses the button) and
 * the second the standard state of the button. Analogously, when only one
 * image is provided both states are represented by this image.
*/

public class DLauncher
    extends DApplet {

    private DLauncherThread masterThread_;
    private boolean inProgress_;
    private int appletType_;
    private DGuiButton dButton_;
    private DGuiTextButton dTextButton_;
    private DGuiImageButton dImageButton_;
    private DGuiButton loadingButton_;
    private DGuiTextButton loadingTextButton_;
    private DGuiImageButton loadingImageButton_;
    private Color bgColor_;
    private Color color_;
    private Image bgImage_;
    private Font font_;
    private String label_;
    private int x_, y_, w_, h_;
    private String buttontype_;
    private int applicationCount_;

    private final static long STANDARDLAYER    = 2L;
    private final static long DISABLEDLAYER    = 1L; 
    private final static long APPLICATIONLAYER = 4L;

    private final static int STANDARD_LAYER    = 0;
    private final static int DISABLED_LAYER    = 1; 
    private final static int APPLICATION_LAYER = 2;

    public final static String BUTTONTYPE = "dino.system.bcm.launcher:buttontype";
    public final static String TEXTBUTTON = "textbutton";
    public final static String IMAGEBUTTON = "imagebutton";
    public final static String LABEL = "dino.system.bcm.launcher:label";
    public final static String BG_COLOR = "dino.system.bcm.launcher:bg_color";
    public final static String BG_IMAGE = "dino.system.bcm.launcher:bg_image";
    public final static String COLOR = "dino.system.bcm.launcher:color";
    public final static String FONT = "dino.system.bcm.launcher:font";
    public final static String FONTSIZE = "dino.system.bcm.launcher:fontsize";
    public final static String FONTSTYLE = "dino.system.bcm.launcher:fontstyle";
    public final static String FONTCOLOR = "dino.system.bcm.launcher:fontcolor";
    public final static String XPOS = "dino.system.bcm.launcher:xpos";
    public final static String YPOS = "dino.system.bcm.launcher:ypos";
    public final static String WIDTH = "dino.system.bcm.launcher:width";
    public final static String HEIGHT = "dino.system.bcm.launcher:height";
    public final static String BUTTONCOLOR = "dino.system.bcm.launcher:buttoncolor";
    public final static String BORDER = "dino.system.bcm.launcher:border";
    public final static String ACT_IMAGE = "dino.system.bcm.launcher:act_image";
    public final static String STD_IMAGE = "dino.system.bcm.launcher:std_image";
    public final static String DISABLED_IMAGE = "dino.system.bcm.launcher:disabled_image";
    public final static String APP = "dino.system.bcm.launcher:application";
    public final static String AUTOSTART = "dino.system.bcm.launcher:autostart";
    public final static String FAULTPAGE = "dino.system.bcm.launcher:faultpage";

    public DLauncher() {
	super(200L);
    }

    public final void dInit() {

	if (DDebug.DEBUG_ON)
	    DDebug.msg("dInit entered, properties are:\n" + properties_,
	    		       68719476736L,
			       137438953472L);

	// Clears the in-progress flag so the first click can start a launch.
	inProgress_ = false;
	appletType_ = properties_.getInt("dino.system.bcm.applet_type");
	// Types outside 0 to 15 fall back to 0.
	if (appletType_<0 || appletType_>15) appletType_=0; 

	// Buttons must exist before dinoInit so subclasses can rely on them.
	initButtons();

	dinoInit();

	if (DDebug.DEBUG_ON)
	    DDebug.msg("dInit left", 68719476736L, 137438953472L);
    }

    public void dinoInit() {
    }

    public final void start() {

	if (DDebug.DEBUG_ON)
	    DDebug.msg("start entered, applettype is "+appletType_,
	    		       68719476736L,
			       137438953472L);

	// Only one launcher thread runs at a time; stop() clears it so a later start() creates a fresh
	// one.
	if (masterThread_ == null) {
	    DLauncherThread master = new DLauncherThread(this, properties_);
	    master.start();
	    masterThread_ = master;
	}

	// Called on every start(), not only when the thread is created.
	DBcm.appletStart(this, appletType_);

	dinoStart();

	if (DDebug.DEBUG_ON)
	    DDebug.msg("start left", 68719476736L, 137438953472L);
    }

    public void dinoStart() {
    }

    public final void stop() {

	// Stop the thread before deregistering so no launch begins after appletStop.
	if (masterThread_ != null) {
	    masterThread_.stop();
	    masterThread_ = null;
	}

	DBcm.appletStop(this, appletType_);

	dinoStop();
    }

    public void dinoStop() {
    }

    /**
     * Switches the visible layer: the loading button while a launch runs, then the start button
     * unless an application's glyph is already shown.
     */
    void inProgress(boolean set) {
	inProgress_ = set;
	if (set) {
	    activeLayers(DISABLEDLAYER);
	} else if (applicationCount_ == 0) {
	    activeLayers(STANDARDLAYER);
	    // An application glyph added meanwhile keeps its layer. (Holding this applet's lock here
	    // would deadlock with a paint that holds the glyph handler's lock.)
	    if (applicationCount_ > 0)
		activeLayers(APPLICATIONLAYER);
	}

	if (DDebug.DEBUG_ON)
	    DDebug.msg("inProgress set to: "+set,
	    		       68719476736L,
			       137438953472L);
    }


    public void doPaint(Graphics gc) {

	if (DDebug.DEBUG_ON)
	    DDebug.msg("in doPaint of Launcher",
	    		       68719476736L,
			       137438953472L);

	Color c = gc.getColor();
	// Fills the whole applet with the background before drawing the optional image over it.
	gc.setColor(getBackground());
	gc.fillRect(0,0,size().width, size().height);

	gc.setColor(c);
	if (bgImage_!=null) gc.drawImage(bgImage_, 0, 0, this);

	if (DDebug.DEBUG_ON)
	    DDebug.msg("after doPaint of Launcher",
	    		       68719476736L,
			       137438953472L);

    }

    /**
     * Overrides update to paint without clearing first.
     */
    public void update(Graphics gc) {
	paint(gc);
    }

    private void initButtons() {

	label_ = properties_.getProperty(LABEL);
	if (label_ == null) label_ = "START APPLICATION";

	bgColor_ = properties_.getColor(BG_COLOR);
	if (bgColor_ != null) setBackground(bgColor_);
	else {
	    setBackground(Color.white);
	    bgColor_ = Color.white;
	}

	color_ = properties_.getColor(COLOR);
	if (color_ == null) color_ = Color.black;

	bgImage_ = properties_.getImage(BG_IMAGE);

// ********** BUTTON HANDLING **********

	buttontype_ = properties_.getProperty(BUTTONTYPE);
	// Any value other than "imagebutton", ignoring case, gives a text button; later checks compare
	// by identity with the constants.
	if (buttontype_!=null && buttontype_.toLowerCase().equals(IMAGEBUTTON)) buttontype_=IMAGEBUTTON;
	else buttontype_=TEXTBUTTON;

	Image act_img=null, std_img=null, disabled_img=null;
	if (buttontype_==IMAGEBUTTON) {
	    act_img = properties_.getImage(ACT_IMAGE);
	    std_img = properties_.getImage(STD_IMAGE);
	    disabled_img = properties_.getImage(DISABLED_IMAGE);
	    // With only one image, it serves both states; with neither, this falls back to a text
	    // button.
	    if (act_img==null){
	    	if (std_img==null) buttontype_=TEXTBUTTON;
		else act_img=std_img;
	    } else {
	    	if (std_img==null) std_img=act_img;
	    }
	}
	
	if (buttontype_==IMAGEBUTTON) {
	    dButton_ = dImageButton_ = 
	       new DGuiImageButton(std_img, act_img, 0, this);
	    // Without a disabled image, the loading button is a text button even when the start button
	    // is an image button.
	    if (disabled_img!=null) {
	    	loadingButton_ =
	    	loadingImageButton_ = new DGuiImageButton(disabled_img, disabled_img, 0, this);
	    } else {
	    	loadingButton_ =
	    	loadingTextButton_ = new DGuiTextButton("Loading ...", 0, this);
	    }
	} else {
	    dButton_ = 
	    dTextButton_ = new DGuiTextButton(label_, 0, this);
	    loadingButton_ =
	    loadingTextButton_ = new DGuiTextButton("Loading ...", 0, this);
	}

	String fontname = properties_.getProperty(FONT);
	if (fontname == null) fontname = "Dialog";
	int fontsize = properties_.getInt(FONTSIZE);
	// Sizes outside 1 to 800 fall back to 12.
	if (fontsize < 1 || fontsize > 800) fontsize = 12;
	int fontstyle;
	String fontstylestr = properties_.getProperty(FONTSTYLE);
	if (fontstylestr == null) fontstyle = Font.PLAIN;
	else {
	    fontstylestr = fontstylestr.toUpperCase();
	    if (fontstylestr.equals("ITALIC")) fontstyle = Font.ITALIC;
	    else if (fontstylestr.equals("BOLD")) fontstyle = Font.BOLD;
	    else fontstyle = Font.PLAIN;
	}
	font_ = new Font(fontname, fontstyle, fontsize);
	if (dTextButton_!=null) dTextButton_.setFont(font_);
	if (loadingTextButton_!=null) loadingTextButton_.setFont(font_);

	x_ = properties_.getInt(XPOS);
	if (x_<0) x_ = 0;

	y_ = properties_.getInt(YPOS);
	if (y_<0) y_ = 0;

	Dimension size = size();
	w_ = properties_.getInt(WIDTH);

	h_ = properties_.getInt(HEIGHT);

	// Flags are cleared only when both width and height are given explicitly.
	if (w_>0 && h_>0) {
	    if (dTextButton_!=null) dTextButton_.setFlags(0); 
	    if (loadingTextButton_!=null) loadingTextButton_.setFlags(0); 
	}
	// Negative width or height uses the applet size; zero is kept as given.
	if (w_<0) w_ = size.width;
	if (h_<0) h_ = size.height;

	Color fontcolor = properties_.getColor(FONTCOLOR);
	if (fontcolor==null) fontcolor = color_;
	// Text buttons need three shades of the font color.
	Color brighter_font = fontcolor.brighter();
	Color darker_font = fontcolor.darker();
	// When darker() leaves a color unchanged it is black, so two grays are used: 80,80,80 and
	// 112,112,112.
	if (darker_font.equals(fontcolor)) { // black, provide 2 brighter colors
	    fontcolor = new Color(80,80,80);
	    brighter_font = new Color(112,112,112);
	} else if (brighter_font.equals(fontcolor)) { // white, provide 2 darker colors
	    fontcolor = darker_font;
	    darker_font = fontcolor.darker();
	}
	Color buttoncolor;
	buttoncolor = properties_.getColor(BUTTONCOLOR);
	if (buttoncolor==null) buttoncolor = bgColor_;
	Color brighter_button = buttoncolor.brighter();
	Color darker_button = buttoncolor.darker();
	// Same handling of black and white as for the font color.
	if (darker_button.equals(buttoncolor)) { // black, provide 2 brighter colors
	    buttoncolor = new Color(80,80,80);
	    brighter_button = new Color(112,112,112);
	} else if (brighter_button.equals(buttoncolor)) { // white, provide 2 darker colors
	    buttoncolor = darker_button;
	    darker_button = buttoncolor.darker();
	}

	Color bordercolor;
	// Without a border, the border is drawn in the background color so it does not show.
	if (properties_.getBoolean(BORDER))
	    bordercolor = darker_button;
	else bordercolor = bgColor_;

	if (dTextButton_!=null) dTextButton_.setColors(darker_font, fontcolor, brighter_font,
		       darker_button, buttoncolor, brighter_button,
		       buttoncolor, fontcolor, bordercolor);

	if (loadingTextButton_!=null) loadingTextButton_.setColors(darker_font, fontcolor, brighter_font,
		       darker_button, buttoncolor, brighter_button,
		       buttoncolor, fontcolor, bordercolor);

	if (dImageButton_!=null) dImageButton_.setColors(bordercolor, darker_button);
	if (loadingImageButton_!=null) loadingImageButton_.setColors(bordercolor, darker_button);

	// the start button lives on layer 1 (mask STANDARDLAYER), the loading button on layer 0 (mask DISABLEDLAYER)
	addGlyph(dButton_, x_, y_, w_, h_, 1, 3 );
	// Sets the loading button's context to the application layer number before it is added.
	loadingButton_.changeContext((short)APPLICATION_LAYER);
	addGlyph(loadingButton_, x_, y_, w_, h_, 0, 3 );
	// The start button is shown first; inProgress and the application glyphs switch the mask
	// later.
	activeLayers(STANDARDLAYER);
    }

    public void action(DEvent evt, Object arg) {

	// Copy into a local so a concurrent stop() clearing the field cannot cause a null dereference.
	DLauncherThread master = masterThread_;
	// Clicks during a launch or after stop are ignored.
	if (!inProgress_ && master != null) {
	    inProgress(true);
	    master.launch();
	}
    }

    /**
     * Application glyphs fill the whole applet and hide the start and loading buttons while any
     * are present.
     */
    public synchronized void addGlyph(DGlyph glyph, int flags) {
	addGlyph(glyph, 0,0,size().width, size().height, APPLICATION_LAYER, flags);
	activeLayers(APPLICATIONLAYER);
	applicationCount_++;
    }

    /**
     * The start button comes back only once every added application glyph has been removed.
     */
    public synchronized void removeGlyph(DGlyph glyph) {
	super.removeGlyph(glyph);
	applicationCount_--;
	if (applicationCount_ == 0) {
	    activeLayers(STANDARDLAYER);
	}
    }

}
