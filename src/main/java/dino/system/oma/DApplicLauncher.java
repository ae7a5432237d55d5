/*
 * Runs a standalone AWT frame that reads a properties file named on the command line, draws a
 * launch button, and starts an application by registering a message with DSpom. The constructor
 * fixes the order: load properties, size the frame, store a tree-view Create message in a static
 * field, build the button glyphs in dInit, show the frame and refit it to the button, then start
 * the application. The class named by the application key is instantiated by reflection and
 * registered as a DRegisterMessage, at startup and again on each button action. Application glyphs
 * sit on their own layer, and a count of them decides when the button layer shows again.
 */
package dino.system.oma;

import dino.app.treeview.messages.Create;
import dino.awt.DFrame;
import dino.event.DEvent;
import dino.glyph.DGlyph;
import dino.gui.DGuiButton;
import dino.gui.firstgen.DGuiImageButton;
import dino.gui.firstgen.DGuiTextButton;
import dino.util.DDebug;
import dino.util.DProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

public class DApplicLauncher extends DFrame {
	/**
	 * Set by each launcher's constructor through setCreateMessage and read by the static
	 * startTreeView; it is null until a launcher has been constructed, and a later launcher
	 * replaces it.
	 */
	private static DRegisterMessage treeViewRegisterMessage;

	/**
	 * Only written here, by dInit and inProgress, which also swaps the visible layer.
	 */
	private boolean inProgress_;
	private int appletType_;

	private DGuiButton dButton_;
	private DGuiTextButton dTextButton_;
	private DGuiImageButton dImageButton_;
	private DGuiButton loadingButton_;
	private DGuiTextButton loadingTextButton_;
	private DGuiImageButton loadingImageButton_;
	private DProperties properties_;

	private Color bgColor_;
	private Color color_;
	private Image bgImage_;
	private Font font_;
	private String label_;
	private int x_, y_, w_, h_;
	private String buttontype_;
	/**
	 * Number of glyphs added through addGlyph(DGlyph, int) and not yet removed; when it falls to
	 * zero the button layer is shown again.
	 */
	private int applicationCount_;

	// Active Layer-Stack
	private static final long STANDARDLAYER = 1 << 1;
	/**
	 * Bit n in these masks pairs with layer number n as passed to addGlyph: the loading button
	 * goes on layer 0, the launch button on layer 1, application glyphs on layer 2.
	 */
	private static final long DISABLEDLAYER = 1 << 0;
	private static final long APPLICATIONLAYER = 1 << 2;

	// Layernumber for context
	private static final int STANDARD_LAYER = 0;
	private static final int DISABLED_LAYER = 1;
	private static final int APPLICATION_LAYER = 2;

	public static final String BUTTONTYPE = "dino.system.bcm.launcher:buttontype";
	public static final String TEXTBUTTON = "textbutton";
	public static final String IMAGEBUTTON = "imagebutton";
	public static final String PROP_FILE = "dino.system.bcm.launcher:prop_file";
	public static final String LABEL = "dino.system.bcm.launcher:label";
	public static final String BG_COLOR = "dino.system.bcm.launcher:bg_color";
	public static final String BG_IMAGE = "dino.system.bcm.launcher:bg_image";
	public static final String COLOR = "dino.system.bcm.launcher:color";
	public static final String FONT = "dino.system.bcm.launcher:font";
	public static final String FONTSIZE = "dino.system.bcm.launcher:fontsize";
	public static final String FONTSTYLE = "dino.system.bcm.launcher:fontstyle";
	public static final String FONTCOLOR = "dino.system.bcm.launcher:fontcolor";
	public static final String XPOS = "dino.system.bcm.launcher:xpos";
	public static final String YPOS = "dino.system.bcm.launcher:ypos";
	public static final String WIDTH = "dino.system.bcm.launcher:width";
	public static final String HEIGHT = "dino.system.bcm.launcher:height";
	public static final String BUTTONCOLOR = "dino.system.bcm.launcher:buttoncolor";
	public static final String BORDER = "dino.system.bcm.launcher:border";
	public static final String ACT_IMAGE = "dino.system.bcm.launcher:act_image";
	public static final String STD_IMAGE = "dino.system.bcm.launcher:std_image";
	public static final String DISABLED_IMAGE = "dino.system.bcm.launcher:disabled_image";
	public static final String APP = "dino.system.bcm.launcher:application";
	public static final String AUTOSTART = "dino.system.bcm.launcher:autostart";
	public static final String FAULTPAGE = "dino.system.bcm.launcher:faultpage";

	public static final String APPLET_TYPE = "dino.system.bcm.applet_type";

	private DApplicLauncher(String[] argv) {
		super();

		// Must come before dInit, which reads every setting from these properties.
		properties_ = new DProperties(argv[0]);
		// Without width and height keys the button takes the frame's size, as the applet's takes
		// the applet's; the frame starts at the size of the sample launcher's button.
		resize(200, 40);
		setCreateMessage();
		dInit();
		// The launcher frame is the program's window and keeps it alive while it is open.
		show();
		Insets insets = insets();
		// Insets are read after show(), once the frame has a native window; the frame then gets
		// the button plus an x_ or y_ margin on each side, e.g. zero insets, x_ 10 and w_ 200 give
		// a width of 220.
		resize(insets.left + insets.right + 2 * x_ + w_, insets.top + insets.bottom + 2 * y_ + h_);
		// The application starts at once, without waiting for a button press.
		startApplication();
	}

	/**
	 * Exits without building a frame when there is no argument or when it does not name a regular
	 * file.
	 */
	public static void main(String[] argv) {
		if (argv.length < 1) {
			System.out.println("Not enough arguments!");
			System.out.println("First argument "
					+ "has to be the Name of the filename "
					+ "containing the properties.");
			return;
		}
		if (!new File(argv[0]).isFile()) {
			System.out.println("Propertie File not found: " + argv[0]);
			return;
		}

		new DApplicLauncher(argv);
	}

	public final void dInit() {
		if (DDebug.DEBUG_ON) {
			DDebug.msg("dInit entered, properties are:\n" + properties_,
					68719476736L, 137438953472L);
		}
		inProgress_ = false;

		appletType_ = properties_.getInt(APPLET_TYPE);
		// Any type outside 0 to 15 falls back to 0, e.g. 20 becomes 0.
		if (appletType_ < 0 || appletType_ > 15) {
			appletType_ = 0;
		}

		initButtons();
		dinoInit();

		if (DDebug.DEBUG_ON) {
			DDebug.msg("dInit left", 68719476736L, 137438953472L);
		}
	}

	/**
	 * Can be overwritten if you want to customize the init more than the
	 * predefined properties allow.
	 */
	public void dinoInit() {
	}

	public final void start() {
		if (DDebug.DEBUG_ON) {
			DDebug.msg("start entered, applettype is " + appletType_,
					68719476736L, 137438953472L);
		}
		dinoStart();
		if (DDebug.DEBUG_ON) {
			DDebug.msg("start left", 68719476736L, 137438953472L);
		}
	}

	/**
	 * Can be overwritten if you want to customize the start more than the
	 * predefined properties allow.
	 */
	public void dinoStart() {
	}

	public final void stop() {
		dinoStop();
	}

	/**
	 * Can be overwritten if you want to customize the stop more than the
	 * predefined properties allow.
	 */
	public void dinoStop() {
	}

	/**
	 * While in progress only the loading button's layer is active, so the launch button cannot be
	 * pressed again; clearing it brings back the launch button.
	 */
	void inProgress(boolean inProgress) {
		inProgress_ = inProgress;

		if (inProgress_ == true) {
			activeLayers(DISABLEDLAYER);
		} else {
			activeLayers(STANDARDLAYER);
		}

		if (DDebug.DEBUG_ON) {
			DDebug.msg("inProgress set to: " + inProgress, 68719476736L,
					137438953472L);
		}
	}

	/**
	 * Fills the whole frame with the background colour, restores the caller's colour, then draws
	 * the background image unscaled at the origin, so any area it leaves uncovered stays in the
	 * background colour.
	 */
	public void doPaint(Graphics g) {
		if (DDebug.DEBUG_ON) {
			DDebug.msg("in doPaint of Launcher", 68719476736L, 137438953472L);
		}

		Color color = g.getColor();

		g.setColor(getBackground());
		g.fillRect(0, 0, size().width, size().height);
		g.setColor(color);

		if (bgImage_ != null) {
			g.drawImage(bgImage_, 0, 0, this);
		}

		if (DDebug.DEBUG_ON) {
			DDebug.msg("after doPaint of Launcher", 68719476736L, 137438953472L);
		}
	}

	/** Avoid clearing the background before repainting */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Initialization of the button-object.
	 */
	private void initButtons() {
		int fw;
		String fn;
		int fontStyle;

		// Every setting read below falls back to a default when its key is missing or out of
		// range.
		label_ = properties_.getProperty(DApplicLauncher.LABEL);
		if (label_ == null) {
			label_ = "START APPLICATION";
		}

		// bgColor_ is kept, because it also serves as the default button colour and as the border
		// colour when no border is wanted.
		bgColor_ = properties_.getColor(DApplicLauncher.BG_COLOR);
		if (bgColor_ != null) {
			setBackground(bgColor_);
		} else {
			setBackground(Color.white);
			bgColor_ = Color.white;
		}

		color_ = properties_.getColor(DApplicLauncher.COLOR);
		if (color_ == null) {
			color_ = Color.black;
		}

		bgImage_ = properties_.getImage(DApplicLauncher.BG_IMAGE);
		buttontype_ = properties_.getProperty(DApplicLauncher.BUTTONTYPE);
		// The type is matched ignoring case; any other value, or none, gives a text button.
		if (buttontype_ != null && buttontype_.toLowerCase().equals("imagebutton") == true) {
			buttontype_ = IMAGEBUTTON;
		} else {
			buttontype_ = TEXTBUTTON;
		}

		Image act = null;
		Image std = null;
		Image dis = null;
		// Comparing with == works because buttontype_ has just been set to one of the two
		// constants.
		if (buttontype_ == IMAGEBUTTON) {
			act = properties_.getImage(DApplicLauncher.ACT_IMAGE);
			std = properties_.getImage(DApplicLauncher.STD_IMAGE);
			dis = properties_.getImage(DApplicLauncher.DISABLED_IMAGE);
			// Each of the two images stands in for the other; with neither, the launcher falls
			// back to a text button.
			if (act == null) {
				if (std == null) {
					buttontype_ = TEXTBUTTON;
				} else {
					act = std;
				}
			} else if (std == null) {
				std = act;
			}
		}
		if (buttontype_ == IMAGEBUTTON) { // create ImageButton
			// dButton_ and loadingButton_ alias whichever typed field is created, so only one of
			// each typed pair is non-null; the null checks below pick which to style.
			dButton_ = dImageButton_ = new DGuiImageButton(std, act, 0, this);
			// Without a disabled image the loading state shows a text button instead.
			if (dis != null) {
				loadingButton_ = loadingImageButton_ = new DGuiImageButton(dis,
						dis, 0, this);
			} else {
				loadingButton_ = loadingTextButton_ = new DGuiTextButton(
						"Loading ...", 0, this);
			}
		} else { // create textbutton
			dButton_ = dTextButton_ = new DGuiTextButton(label_, 0, this);
			loadingButton_ = loadingTextButton_ = new DGuiTextButton(
					"Loading ...", 0, this);
		}

		// Prepare button

		// Figure out text style, font and its size.
		// Defaults are: "Dialog", plain, 12.
		// First get properties
		fn = properties_.getProperty(DApplicLauncher.FONT);
		if (fn == null) {
			fn = "Dialog";
		}

		// Font size
		fw = properties_.getInt(DApplicLauncher.FONTSIZE);
		// Sizes outside 1 to 800 fall back to 12.
		if (fw < 1 || fw > 800) {
			fw = 12;
		}

		// Font style
		String v = properties_.getProperty(DApplicLauncher.FONTSTYLE);
		if (v == null) {
			fontStyle = Font.PLAIN;
		} else {
			v = v.toUpperCase();
			// Only ITALIC or BOLD are recognised, in any case; combinations and other words give
			// plain.
			if (v.equals("ITALIC")) {
				fontStyle = Font.ITALIC;
			} else if (v.equals("BOLD")) {
				fontStyle = Font.BOLD;
			} else {
				fontStyle = Font.PLAIN;
			}
		}

		// finally set font
		font_ = new Font(fn, fontStyle, fw);
		if (dTextButton_ != null) {
			dTextButton_.setFont(font_);
		}
		if (loadingTextButton_ != null) {
			loadingTextButton_.setFont(font_);
		}

		// position
		x_ = properties_.getInt(DApplicLauncher.XPOS);
		// Negative positions are clamped to 0.
		if (x_ < 0) {
			x_ = 0;
		}

		y_ = properties_.getInt(DApplicLauncher.YPOS);
		if (y_ < 0) {
			y_ = 0;
		}

		// This is the 200 by 40 size the constructor set before dInit.
		Dimension dim = size();

		// size
		w_ = properties_.getInt(DApplicLauncher.WIDTH);
		h_ = properties_.getInt(DApplicLauncher.HEIGHT);

		// if width and height are explicitly set, flags have to be set to zero
		// (inhibit automatic expanding of the button)
		if (w_ > 0 && h_ > 0) {
			if (dTextButton_ != null) {
				dTextButton_.setFlags(0);
			}
			if (loadingTextButton_ != null) {
				loadingTextButton_.setFlags(0);
			}
		}

		// Only negative sizes take the frame's; a size of 0 is kept.
		if (w_ < 0) {
			w_ = dim.width;
		}

		if (h_ < 0) {
			h_ = dim.height;
		}

		// Color
		Color fontLight;
		Color fontDark;
		Color fontColor = properties_.getColor(DApplicLauncher.FONTCOLOR);
		if (fontColor == null) {
			fontColor = color_;
		}
		fontLight = fontColor.brighter();
		fontDark = fontColor.darker();
		// A colour that darker() leaves unchanged is replaced by greys, e.g. black gives text
		// (80,80,80) and light (112,112,112) with dark black; one that brighter() leaves unchanged
		// is shifted down, e.g. white gives text (178,178,178) and dark (124,124,124).
		if (fontDark.equals(fontColor)) {
			fontColor = new Color(80, 80, 80);
			fontLight = new Color(112, 112, 112);
		} else if (fontLight.equals(fontColor)) {
			fontColor = fontDark;
			fontDark = fontColor.darker();
		}

		Color base1;
		Color base2;
		Color buttonColor = properties_.getColor(DApplicLauncher.BUTTONCOLOR);
		if (buttonColor == null) {
			// The same derivation as for the font; with the default white background the face
			// becomes (178,178,178), the light edge white and the dark edge (124,124,124).
			buttonColor = bgColor_;
		}
		base1 = buttonColor.brighter();
		base2 = buttonColor.darker();
		if (base2.equals(buttonColor)) {
			buttonColor = new Color(80, 80, 80);
			base1 = new Color(112, 112, 112);
		} else if (base1.equals(buttonColor)) {
			buttonColor = base2;
			base2 = buttonColor.darker();
		}

		boolean border = properties_.getBoolean(DApplicLauncher.BORDER);
		Color borderColor;
		// Without a border the edge is drawn in the background colour, so it blends in.
		if (border) {
			borderColor = base2;
		} else {
			borderColor = bgColor_;
		}

		// Button glyph
		if (dTextButton_ != null) {
			dTextButton_.setColors(fontDark, fontColor, fontLight, base2, buttonColor,
					base1, buttonColor, fontColor, borderColor);
		}
		if (loadingTextButton_ != null) {
			loadingTextButton_.setColors(fontDark, fontColor, fontLight, base2,
					buttonColor, base1, buttonColor, fontColor, borderColor);
		}
		if (dImageButton_ != null) {
			dImageButton_.setColors(borderColor, base2);
		}
		if (loadingImageButton_ != null) {
			loadingImageButton_.setColors(borderColor, base2);
		}

		// The launch button goes on layer 1 and the loading button on layer 0, matching
		// STANDARDLAYER and DISABLEDLAYER.
		addGlyph(dButton_, x_, y_, w_, h_, 1, 3);

		loadingButton_.changeContext((short) 2);
		addGlyph(loadingButton_, x_, y_, w_, h_, 0, 3);

		// The launch button's layer is shown first.
		activeLayers(STANDARDLAYER);
	}

	/**
	 * Each action reaches startApplication, so every press creates and registers a new instance of
	 * the configured class.
	 */
	public void action(DEvent ev, Object target) {
		if (DDebug.DEBUG_ON) {
			DDebug.msg("ACTION !!!", 68719476736L, 1099511627776L);
		}
		startApplication();
	}

	/**
	 * Glyphs added through this overload fill the whole frame on the application layer and hide
	 * the buttons; synchronized with removeGlyph so the count stays consistent.
	 */
	public synchronized void addGlyph(DGlyph glyph, int mode) {
		addGlyph(glyph, 0, 0, size().width, size().height, APPLICATION_LAYER,
				mode);
		activeLayers(APPLICATIONLAYER);

		applicationCount_++;
	}

	public synchronized void removeGlyph(DGlyph glyph) {
		super.removeGlyph(glyph);

		// The count falls on every removal; when it reaches zero the launch button's layer is
		// shown again.
		applicationCount_--;
		if (applicationCount_ == 0)
			activeLayers(STANDARDLAYER);
	}

	private void startApplication() {
		if (DDebug.DEBUG_ON) {
			DDebug.msg("Entered startApplication", 68719476736L, 137438953472L);
		}

		// The properties go in the first slot; the second stays null.
		Object[] args = new Object[2];
		args[0] = properties_;

		DRegisterMessage r = null;
		try {
			// The class needs a public no-argument constructor; a missing key, an unknown class or
			// one that is not a DRegisterMessage lands in the catch, and nothing is registered.
			r = (DRegisterMessage) (Class.forName(properties_
					.getProperty(DApplicLauncher.APP))).newInstance();
		} catch (Exception e) {
			if (DDebug.DEBUG_ON) {
				DDebug.msg("Exception when creating CreateMsg " + e,
						68719476736L, 137438953472L);
			}
			e.printStackTrace();
		}

		if (r != null) {
			r.setArgs(args);
			dinosaur(r);
		}
	}

	/**
	 * Stores a Create message holding the properties for startTreeView; it is not registered here.
	 */
	private final void setCreateMessage() {
		DRegisterMessage createMsg = new Create();
		Object[] args = new Object[1];
		args[0] = properties_;
		createMsg.setArgs(args);
		treeViewRegisterMessage = createMsg;
	}

	/**
	 * Each call registers the same stored message object.
	 */
	public static final void startTreeView() {
		DSpom.register(treeViewRegisterMessage);
	}

	/**
	 * Only a NullPointerException from registration is caught and printed; other exceptions reach
	 * the caller.
	 */
	private void dinosaur(DRegisterMessage rm) {
		try {
			DSpom.register(rm);
		} catch (NullPointerException e) {
			System.out.println("NullPointerException in DBcm.dinosaur");
			e.printStackTrace();
		}
	}
}
