/*
 * Builds a tree of glyphs from a tag-based template stream. A constructor opens the stream from a
 * file name, File, URL or DUrl, or from a location held under a launcher property, and reads the
 * document base from the properties. create then parses the stream, discards everything up to the
 * first template tag and walks the rest while keeping a current container: an area tag adds a new
 * container and makes it current, and /area moves back to its parent. Each recognised element tag
 * goes to a protected create* factory, and getInt turns its posx, posy, width, height and level
 * attributes into absolute values or percentages of the current container's bounds. Images load
 * against the document base through getImage, and prev buttons carry the file name set by the
 * DProperties constructor or by prevFileName.
 */
package dino.gui.template;

import dino.app.video.DVideoPlayer;
import dino.awt.DToolkit;
import dino.glyph.DContainerGlyph;
import dino.glyph.DGlyph;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiImage;
import dino.gui.DGuiRectangle;
import dino.gui.DGuiText;
import dino.gui.firstgen.DGuiExplorer;
import dino.gui.firstgen.DGuiFlatImageButton;
import dino.gui.firstgen.DGuiImageButton;
import dino.gui.firstgen.DGuiSearchList;
import dino.gui.firstgen.DGuiTextButton;
import dino.gui.firstgen.DGuiTextImageButton;
import dino.net.DUrl;
import dino.util.DProperties;
import dino.util.DSGMLTag;
import dino.util.DSGMLTagParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Each instance holds one opened template stream together with the settings needed to resolve it.
 * Subclasses can override the protected create* factories to change how a tag becomes a glyph,
 * because create calls them for every matching tag.
 */
public class DGuiTemplate {

    private static final String DEFAULT_GUI_PACKET = "dino.gui.firstgen";
    /**
     * Appended to the prefix "dino.system.bcm.launcher:" to form the property key that the
     * DProperties constructor uses to locate the template and to seed prev_filename_.
     */
    protected static final String FILE_NAME_PARAM = "template";
    /**
     * Each public constructor sets this to DEFAULT_GUI_PACKET, and create replaces it with the
     * BASE attribute of the template tag when that attribute is present.
     */
    private String gui_base_;

    /**
     *  Mapping of template tag names to glyph class names
     */
    private static final String [] MAPPING_TABLE = { 
            "area",               "DContainerGlyph", 
            "imagebutton",        "DGuiImageButton",
            "textbutton",         "DGuiTextButton",
            "textimagebutton",    "DGuiTextImageButton",
            "vectorbutton",       "DGuiVectorButton",
            "rotvectorbutton",    "DGuiRotVectorButton",
            "standardscrollbar",  "DGuiStandardScrollbar",
            "standardslider",     "DGuiStandardSlider",
            "rectangle",          "DGuiRectangle",
            "image",              "DImageGlyph",
            "text",               "DTextGlyph",
            "video",              "DVideoPlayer"
    }; 


    /**
     * Opened during construction and handed to the tag parser in create, which has no other source
     * of tags.
     */
    private InputStream in_stream_;
    private DProperties properties_;
    /**
     * Taken from the DINO.SYSTEM.BCM.DOCUMENTBASE property; getImage and createVideoGlyph resolve
     * relative names against it.
     */
    private DUrl documnt_base_;
    /**
     * Remember prev. GUI-FileName for BACK-button
     */
    private String prev_filename_;


    /**
     * Leaves every field null; code outside the class can only use the public constructors.
     */
    private DGuiTemplate() {
    }

    public DGuiTemplate(DProperties properties) 
        throws FileNotFoundException, IOException {
            // Delegates to the DUrl constructor with the location stored under the launcher key,
            // which sets the stream, the document base and the GUI base there.
            this( properties.getDUrl("dino.system.bcm.launcher:" + FILE_NAME_PARAM), properties);
            // The delegated constructor has already assigned properties_, so this reads the same
            // key again, now as a plain string, to become the action of prev buttons.
            prev_filename_     = properties_.getProperty("dino.system.bcm.launcher:" + FILE_NAME_PARAM );
    }

    public DGuiTemplate(String filename, DProperties properties) 
            throws FileNotFoundException, IOException  {
        properties_ = properties;
        // properties must not be null, because getDUrl is called on it before any stream is
        // opened.
        documnt_base_ = properties.getDUrl("DINO.SYSTEM.BCM.DOCUMENTBASE");
        gui_base_   = DEFAULT_GUI_PACKET;
        
        // Try with ONLY a FileName (Application) if that is not possible => open URL (Applet)
        try {
            // A missing file raises FileNotFoundException here and passes to the caller; only a
            // SecurityException switches to treating filename as a URL.
            this.in_stream_ = new FileInputStream(filename);
        } catch (SecurityException e) {
            // In this fallback, filename must be a complete URL; otherwise MalformedURLException
            // is thrown, which the constructor's IOException clause covers.
            this.in_stream_ = new URL(filename).openStream();
        }
    }

    public DGuiTemplate(File file, DProperties properties) 
        throws FileNotFoundException {
        properties_ = properties;
        documnt_base_ = properties.getDUrl("DINO.SYSTEM.BCM.DOCUMENTBASE");
        gui_base_   = DEFAULT_GUI_PACKET;
        // Unlike the String constructor, this one has no URL fallback, so any exception raised
        // while opening the file passes to the caller.
        in_stream_ = new FileInputStream(file);
    }

    public DGuiTemplate( URL url, DProperties properties) 
        throws IOException {
        properties_ = properties;
        documnt_base_ = properties.getDUrl("DINO.SYSTEM.BCM.DOCUMENTBASE");
        gui_base_   = DEFAULT_GUI_PACKET;
        // The stream opens immediately, so network or file errors surface during construction
        // rather than in create.
        in_stream_ = url.openStream();
    }

    public DGuiTemplate( DUrl url, DProperties properties) 
        throws IOException {
        properties_ = properties;
        documnt_base_ = properties.getDUrl("DINO.SYSTEM.BCM.DOCUMENTBASE");
        gui_base_   = DEFAULT_GUI_PACKET;
        in_stream_ = url.url().openStream();
    }

    /**
     * Reads the whole tag stream in a single pass. A null parent returns before a parser is built,
     * which leaves the stream unread.
     */
    public void create( DContainerGlyph parent ){
        if( parent == null ){
            return;
        }
        DSGMLTagParser parser = new DSGMLTagParser( this.in_stream_ );
        DSGMLTag tag = parser.get();
        boolean found_start_point = false;

        // search for the first 'template'
        while( tag != null ){
            // Only a type_ 0 tag whose value is exactly "template" matches; the comparison is
            // case-sensitive, and every tag before it is discarded.
            if( tag.type_ == 0 && tag.value_.equals( "template" ) ){
                String base = tag.attr("BASE");
                if( base != null ){
                    gui_base_ = base;
                }
                found_start_point = true;
                break;
            }
            tag = parser.get();
        }

        // so we don't found any 'template'
        if( !found_start_point ){
            // When no template tag exists, the stream has been read to its end and no glyph is
            // added.
            return;
        }

        // construct tree
        tag = parser.get();
        // current is the container that receives new glyphs. It starts at parent, moves down on
        // each area and back up on each /area, so area tags must be balanced for glyphs to land
        // inside the intended area.
        DContainerGlyph current = parent;
        while( tag != null ){
            // Tags whose type_ is not 0 are skipped; the /area branch below is reached only for
            // tags with type_ 0.
            if( tag.type_ != 0 ){
                tag = parser.get();
                continue;
            }
            String value = tag.value_;
            if(value.equals("area")){
                DContainerGlyph glyph = createContainer( tag, current );
                if( glyph != null ){
                    // The area's rectangle was already set by createContainer, so this form of
                    // addGlyph takes no coordinates, unlike the element branches, which pass
                    // position, size and level.
                    current.addGlyph(glyph, 3);
                    current = glyph;
                }               
            }else if(value.equals("/area")){
                // Returns to the enclosing container; the cast requires the parent of current to
                // be a DContainerGlyph, which holds for areas added by this loop.
                current = (DContainerGlyph) current.parent();
            } else if( value.equals( "arrowdown" ) ){
                // This tag, and arrowleft through dblarrowup, rotvectorbutton, standardscrollbar,
                // standardslider and vectorbutton further down, is only echoed to standard output,
                // and no glyph is built for it.
                System.out.println( "DGuiArrowDown TAG: " + tag );
            } else if( value.equals( "arrowleft" ) ){
                System.out.println( "DGuiArrowLeft TAG: " + tag );
            } else if( value.equals( "arrowright" ) ){
                System.out.println( "DGuiArrowRight TAG: " + tag );
            } else if( value.equals( "arrowup" ) ){
                System.out.println( "DGuiArrowUp TAG: " + tag );
            } else if( value.equals( "dblarrowdown" ) ){
                System.out.println( "DGuiDblArrowDown TAG: " + tag );
            } else if( value.equals( "dblarrowleft" ) ){
                System.out.println( "DGuiDblArrowLeft TAG: " + tag );
            } else if( value.equals( "dblarrowright" ) ){
                System.out.println( "DGuiDblArrowRight TAG: " + tag );
            } else if( value.equals( "dblarrowup" ) ){
                System.out.println( "DGuiDblArrowUp TAG: " + tag );
            } else if( value.equals( "rotvectorbutton" ) ){
                System.out.println( "DGuiRotVectorButton TAG: " + tag );
            } else if( value.equals( "standardscrollbar" ) ){
                System.out.println( "DGuiStandardScrollbar TAG: " + tag );
            } else if( value.equals( "standardslider" ) ){
                System.out.println( "DGuiStandardSlider TAG: " + tag );
            } else if(value.equals("textbutton")){
                // The factory receives the root parent given to create, while the glyph is placed
                // into current below; inside any area these two containers differ.
                DGlyph glypt = createTextButton( tag, parent );
                // Placement repeated in each element branch: a missing attribute takes the default
                // rectangle 0,0,40,40, a percentage takes that share of current's bounds (or of
                // the default rectangle when current has none), and a plain number is used as
                // given. For example, width="50%" in an area 300 wide gives 150, and posx="10%"
                // with current at x 20 gives 2, because a percentage of posx scales the x
                // coordinate, not the width.
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                // Buttons, images and texts default to level 5; a percentage level is also taken
                // of 5, and an unparsable one falls back to 5.
                int level = getInt( tag.attr("level"), 5, 5 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy, 
                        width,
                        height,
                        level,
                        3 );
            } else if(value.equals("flatimagebutton") || value.equals("imagebutton")){
                // Both image buttons are placed alike.
                DGlyph glypt = value.equals("imagebutton")
                        ? createImageButton( tag, parent )
                        : createFlatImageButton( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 5, 5 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if(value.equals("prevbutton")){
                // The prev button's action comes from the stored previous file name, not from the
                // action attribute; see createPrevButton.
                DGlyph glypt = createPrevButton( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 5, 5 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if( value.equals( "textimagebutton" ) ){
                DGlyph glypt = createTextImageButton( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 5, 5 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if( value.equals( "vectorbutton" ) ){
                System.out.println( "DGuiVectorButton TAG: " + tag );
            } else if(value.equals("image")){
                DGlyph glypt = createImageGlyph( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 5, 5 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if(value.equals("text")){
                DGlyph glypt = createTextGlyph( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 5, 5 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if(value.equals("video")){
                // The level is read before the player is built because the factory takes it as an
                // argument as well; the video default is 60.
                int level = getInt( tag.attr("level"), 60, 60 );
                DGlyph glypt = createVideoGlyph( tag, parent, level );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if(value.equals("rectangle")){
                DGlyph glypt = createRectangle( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                // Rectangles, explorers and lists default to level 1, and an unparsable level also
                // gives 1.
                int level = getInt( tag.attr("level"), 1, 1 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
            } else if(value.equals("explorer")){
                DGuiExplorer glypt = createExplorer( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 1, 1 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
                // init runs only after the explorer has been added to current, and receives the
                // file and root attributes, which are null when absent.
                glypt.init( tag.attr("file"), tag.attr("root"));

            } else if(value.equals("list")){
                DGuiSearchList glypt = createList( tag, parent );
                Rectangle def_rect = new Rectangle(0,0, 40, 40);
                Rectangle parent_bounds = current.bounds();
                if( parent_bounds == null ){
                    parent_bounds = def_rect;
                }
                int posx = getInt( tag.attr("posx"), def_rect.x, parent_bounds.x );
                int posy = getInt( tag.attr("posy"), def_rect.y, parent_bounds.y );
                int width = getInt( tag.attr("width"), def_rect.width, parent_bounds.width );
                int height = getInt( tag.attr("height"), def_rect.height, parent_bounds.height );
                int level = getInt( tag.attr("level"), 1, 1 );
                current.addGlyph( 
                        glypt, 
                        posx, 
                        posy,
                        width,
                        height,
                        level, 
                        3 );
                // As with the explorer, the list is initialised only after it has been placed.
                glypt.init( tag.attr("file"), tag.attr("root"));

            }

            // Advances once per pass; a tag that matches no branch falls through to here, so
            // unknown tags are ignored silently.
            tag = parser.get();
        }

    }

    /**
     * Computes the area's rectangle from its attributes against the bounds of parent, which create
     * passes as the current container. Without bounds, the percentage base is 100 by 100 rather
     * than the 40 by 40 used for elements in create, so width="50%" gives 50 here, while a missing
     * width still gives 40.
     */
    protected DContainerGlyph createContainer( DSGMLTag tag, DGlyph parent ){
        Rectangle parent_bounds = parent.bounds();
        Rectangle def_rect = new Rectangle(0, 0, 40, 40);
        if (parent_bounds == null) {
            parent_bounds = new Rectangle(0, 0, 100, 100);
        }
        String posx_string = tag.attr("posx");
        int posx = getInt(posx_string, def_rect.x, parent_bounds.x );
        String posy_string = tag.attr("posy");
        int posy = getInt(posy_string, def_rect.y, parent_bounds.y );
        String width_string = tag.attr("width");
        int width = getInt(width_string, def_rect.width, parent_bounds.width);
        String height_string = tag.attr("height");
        int height = getInt(height_string, def_rect.height, parent_bounds.height);
        DContainerGlyph area = new DContainerGlyph( posx, posy, width, height, 61 );
        // Texts and images size themselves in their first paint and need the repaint that follows.
        area.getGlyphContainerHandler().requestRepaintOnChange(true);
        return area;
    }

    /**
     * Both images may be absent, in which case getImage gives null to the button. The id defaults
     * to 0 and also becomes 0 when it cannot be parsed, because the relation value is 0.
     */
    protected DGuiImageButton createImageButton( DSGMLTag tag, DGlyph parent ){
        Image standard_image = getImage( tag.attr("image") );
        Image aktive_image = getImage( tag.attr("act_image") );
        int id = getInt( tag.attr("id"), 0, 0 );
        DGuiImageButton button = new DGuiImageButton( standard_image, aktive_image, id, parent);
        // The five button factories share this two-slot layout, action then remove, each null when
        // its attribute is missing; only createPrevButton puts something other than the action
        // attribute into slot 0.
        Object[] additional_info = new Object[2];
        additional_info[0] = tag.attr("action");
        additional_info[1] = tag.attr("remove");
        button.setAdditionalInfo(additional_info);
        return button;
    }

    protected DGuiTextButton createTextButton( DSGMLTag tag, DGlyph parent ){
        String def_text = "no Title";
        // Only a null attribute is replaced by "no Title"; see getString.
        String text = getString( tag.attr("text"), def_text);
        int id = getInt( tag.attr("id"), 0, 0 );
        DGuiTextButton button = new DGuiTextButton( text, id, parent);
        button.setFlags( 0 );
        String color = tag.attr("color");
        Color textcolor = null;
        if( color != null ){
            // A color is three space-separated numbers: red, green, blue. "0 0 128" gives
            // Color(0,0,128), a non-numeric token becomes 255 (so "0 x 128" gives (0,255,128)),
            // "50%" is taken of 255 and gives 127, and fewer than three tokens makes nextToken
            // throw NoSuchElementException.
            StringTokenizer tokenizer = new StringTokenizer( color, " ", false );
            int red = getInt( tokenizer.nextToken(), 255, 255 );
            int green = getInt( tokenizer.nextToken(), 255, 255 );
            int blue = getInt( tokenizer.nextToken(), 255, 255 );
            textcolor = new Color( red, green, blue );
        }
        color = tag.attr("backcolor");
        Color backcolor = null;
        if( color != null ){
            StringTokenizer tokenizer = new StringTokenizer( color, " ", false );
            int red = getInt( tokenizer.nextToken(), 255, 255 );
            int green = getInt( tokenizer.nextToken(), 255, 255 );
            int blue = getInt( tokenizer.nextToken(), 255, 255 );
            backcolor = new Color( red, green, blue );
        }
        // Colors are applied only when at least one was given, and the missing one is passed as
        // null. The text color fills the first three arguments and the eighth, and the background
        // fills the seventh and the ninth.
        if( textcolor != null || backcolor != null ){
            button.setColors(
                    textcolor,
                    textcolor,
                    textcolor,
                    null,
                    null,
                    null,
                    backcolor,
                    textcolor,
                    backcolor );
        }

        // -1 marks a missing size. A non-numeric value stays -1 and leaves the button's font
        // unchanged, but "50%" gives (-1*50)/100, which integer division makes 0, so a font of
        // size 0 is set.
        int font_size = getInt(tag.attr("fontsize"), -1, -1);
        if( font_size >= 0 ){
            button.setFont(new Font("Helvetica", Font.PLAIN, font_size));
        }
        String action = tag.attr("action");
        Object[] additional_info = new Object[2];
        additional_info[0] = action;
        additional_info[1] = tag.attr("remove");
        button.setAdditionalInfo(additional_info);
        return button;
    }

    /**
     * Built like createImageButton but as a DGuiFlatImageButton; create uses it for
     * flatimagebutton tags.
     */
    protected DGuiFlatImageButton createFlatImageButton( DSGMLTag tag, DGlyph parent ){
        Image standard_image = getImage( tag.attr("image") );
        Image aktive_image = getImage( tag.attr("act_image") );
        int id = getInt( tag.attr("id"), 0, 0 );
        DGuiFlatImageButton button = new DGuiFlatImageButton( standard_image, aktive_image, id, parent);
        String action = tag.attr("action");
        Object[] additional_info = new Object[2];
        additional_info[0] = action;
        additional_info[1] = tag.attr("remove");
        button.setAdditionalInfo(additional_info);
        return button;

    }

    /**
     * Takes images and id like createFlatImageButton, but slot 0 holds prev_filename_ as it is
     * when create runs. That value is null unless the DProperties constructor or prevFileName has
     * set it.
     */
    protected DGuiFlatImageButton createPrevButton( DSGMLTag tag, DGlyph parent ){
        Image standard_image = getImage( tag.attr("image") );
        Image aktive_image = getImage( tag.attr("act_image") );
        int id = getInt( tag.attr("id"), 0, 0 );
        DGuiFlatImageButton button = new DGuiFlatImageButton( standard_image, aktive_image, id, parent);
        Object [] additional_info = new Object[2];
        additional_info[0] = prev_filename_;
        additional_info[1] = tag.attr("remove");
        button.setAdditionalInfo( additional_info );
        return button;

    }

    protected DGuiTextImageButton createTextImageButton( DSGMLTag tag, DGlyph parent ){
        Image image = getImage( tag.attr("image") );
        int id = getInt( tag.attr("id"), 0, 0 );
        String text = tag.attr( "text" );
        String label[] = null;
        if( text != null ){
            // Backslashes separate the label lines, and StringTokenizer drops empty pieces, so
            // both One\Two and One\\Two give {"One","Two"}. A missing attribute leaves label null,
            // and a value made only of backslashes gives an empty array.
            StringTokenizer tokenizer = new StringTokenizer( text, "\\", false);
            // The tokens are counted first so that the array can be allocated at its exact size
            // before it is filled.
            int tokens = tokenizer.countTokens();
            int count = 0;
            label  = new String[tokens];
            while( count < tokens ){
                label[count++] = tokenizer.nextToken();
            }
        }
        // The explanation lines follow the same backslash rule as the label, and stay null when
        // the attribute is missing.
        text = tag.attr( "explanation" );
        String explanation[] = null;
        if( text != null ){
            StringTokenizer tokenizer = new StringTokenizer( text, "\\", false);
            int tokens = tokenizer.countTokens();
            int count = 0;
            explanation = new String[tokens];
            while( count < tokens ){
                explanation[count++] = tokenizer.nextToken();
            }
        }
        DGuiTextImageButton button = new DGuiTextImageButton(label, explanation, image, id, parent);
        String action = tag.attr("action");
        Object [] additional_info = new Object[2];
        additional_info[0] = action;
        additional_info[1] = tag.attr("remove");
        button.setAdditionalInfo( additional_info );
        // Here any value other than -1 sets a font, so "50%" gives size 0, as in createTextButton.
        int size = getInt( tag.attr("fontsize"), -1, -1 );
        if( size != -1 ){
            button.setFont( new Font( "Helvetica", Font.PLAIN, size ) );
        }
        // helpfontsize follows the same rule and applies only to the explanation lines.
        size = getInt( tag.attr("helpfontsize"), -1, -1 );
        if( size != -1 ){
            button.setExplainationFont( new Font( "Helvetica", Font.PLAIN, size ) );
        }
        return button;        
    }

    /**
     * Unlike the other factories, this one requires both style and color: compareTo on a missing
     * style, or a StringTokenizer over a missing color, throws NullPointerException.
     */
    protected DGuiText createTextGlyph( DSGMLTag tag, DGlyph parent ){
        String text = tag.attr("text");
        String font_name = tag.attr("fontname");
        String style = tag.attr("style");
        String color = tag.attr("color");
        // The size defaults to 14, and an unparsable value also gives 14.
        int size = getInt( tag.attr("size"), 14, 14 );
        int style_num = 0;
        // Only the exact words bold and italic are recognised, and they give the Font style values
        // 1 and 2 (Font.BOLD and Font.ITALIC); anything else, including "bold italic", leaves the
        // font plain.
        if( style.compareTo("bold") == 0 ){
            style_num = 1;
        } else if( style.compareTo( "italic" ) == 0 ){
            style_num = 2;
        }
        // The color is parsed as in createTextButton: three space-separated numbers, with 255 in
        // place of any token that is not a number.
        StringTokenizer tokenizer = new StringTokenizer( color, " ", false );
        int red = getInt( tokenizer.nextToken(), 255, 255 );
        int green = getInt( tokenizer.nextToken(), 255, 255 );
        int blue = getInt( tokenizer.nextToken(), 255, 255 );
        int id = getInt( tag.attr("id"), 0, 0 );
        DGuiText txt = new DGuiText( text, new Font(font_name, style_num, size), new Color( red, green, blue ), id, parent );
        return txt;
    }

    protected DGuiImage createImageGlyph( DSGMLTag tag, DGlyph parent ){
        int id = getInt( tag.attr( "id" ), 0, 0 );
        Image thumb = null;
        // The thumbnail is optional and stays null when its attribute is missing.
        String thumbname = tag.attr( "thumbnail" );
        if( thumbname != null ){
            thumb = getImage( thumbname );
        }
        Image img = getImage( tag.attr("image") );
        return new DGuiImage( img, thumb, id, parent );
    }

    protected DGuiRectangle createRectangle( DSGMLTag tag, DGlyph parent ){
        int id = getInt( tag.attr( "id" ), 0, 0 );
        tag.attr( "color" );
        // color is required here, because a missing attribute makes StringTokenizer throw
        // NullPointerException. It is parsed as in createTextButton, and rectangles have no
        // default color.
        StringTokenizer tokenizer = new StringTokenizer( tag.attr("color"), " ", false );
        int red = getInt( tokenizer.nextToken(), 255, 255 ); 
        int green = getInt( tokenizer.nextToken(), 255, 255 ); 
        int blue = getInt( tokenizer.nextToken(), 255, 255 ); 
        DGuiRectangle rect = new DGuiRectangle( new Color(red, green, blue), id, parent );
        return rect;
    }

    /**
     * Builds the player, then seven controls that all use the player as parent and id 0.
     */
    protected DVideoPlayer createVideoGlyph( DSGMLTag tag, DGlyph parent, int level ){
        int id = getInt( tag.attr("id"), 0, 0);
        // The video is named relative to the document base. Backslashes are turned into forward
        // slashes.
        String address;
        try {
            // For example, a base of .../docs/index.html and video="clips\intro.mpg" resolve to
            // .../docs/clips/intro.mpg.
            address = new URL(documnt_base_.url(), tag.attr("video").replace('\\','/')).toString();
        } catch (MalformedURLException e) {
            // If resolution fails, the raw attribute is passed on unchanged, with its backslashes.
            address = tag.attr("video");
        }
        DVideoPlayer player = new DVideoPlayer( address, id, parent );
        Image standard_image, aktive_image;
        // Each button control takes its normal and active images from an attribute pair such as
        // play and act_play; a missing attribute gives a null image.
        standard_image = getImage( tag.attr("to_begin") );
        aktive_image = getImage( tag.attr("act_to_begin") );
        DGuiFlatImageButton to_begin = new DGuiFlatImageButton(standard_image, aktive_image, 0, player);
        standard_image = getImage( tag.attr("pause") );
        aktive_image = getImage( tag.attr("act_pause") );
        DGuiFlatImageButton pause = new DGuiFlatImageButton(standard_image, aktive_image, 0, player);
        standard_image = getImage( tag.attr("play") );
        aktive_image = getImage( tag.attr("act_play") );
        DGuiFlatImageButton play = new DGuiFlatImageButton(standard_image, aktive_image, 0, player);
        standard_image = getImage( tag.attr("to_end") );
        aktive_image = getImage( tag.attr("act_to_end") );
        DGuiFlatImageButton to_end = new DGuiFlatImageButton(standard_image, aktive_image, 0, player);
        standard_image = getImage( tag.attr("audio") );
        // The audio control is a plain image with no active state, so only the audio attribute is
        // read.
        DGuiImage audio = new DGuiImage(standard_image, 0 , player);
        standard_image = getImage( tag.attr("vol_dn") );
        aktive_image = getImage( tag.attr("act_vol_dn") );
        DGuiFlatImageButton vol_dn = new DGuiFlatImageButton( standard_image, aktive_image, 0, player );
        standard_image = getImage( tag.attr("vol_up") );
        aktive_image = getImage( tag.attr("act_vol_up") );
        DGuiFlatImageButton vol_up = new DGuiFlatImageButton( standard_image, aktive_image, 0, player );
        // initControls receives the controls by position, so this order must match its parameter
        // order.
        player.initControls( to_begin, pause, play, to_end, audio, vol_dn, vol_up );
        return player;
    }

    /**
     *  Initializes Explorer and returns pointer on it
     */
    protected DGuiExplorer createExplorer( DSGMLTag tag, DGlyph parent ){
        int id = getInt( tag.attr("id"), 0, 0 );
        // DGuiArrangeManager keeps its icons in static fields. Each explorer or list tag calls
        // newInstance and then resets all seven icons, so the last such tag read sets the icons for
        // all of them. A missing attribute sets the icon to null.
        DGuiArrangeManager.newInstance();
        DGuiArrangeManager.open_  	   = getImage( tag.attr("open") );
        DGuiArrangeManager.closed_   	= getImage( tag.attr("close") );
        DGuiArrangeManager.image_   	   = getImage( tag.attr("image") );
        DGuiArrangeManager.video_   	   = getImage( tag.attr("video") );
        DGuiArrangeManager.plus_   	   = getImage( tag.attr("plus") );
        DGuiArrangeManager.minus_   	   = getImage( tag.attr("minus") );
        DGuiArrangeManager.text_   	   = getImage( tag.attr("text") );

        DGuiExplorer exp = new DGuiExplorer( id, null, parent );           
        
        exp = new DGuiExplorer( id, null, parent );           
        return exp;
    }

    
    /**
     *  Initializes List and returns pointer on it
     */
    protected DGuiSearchList createList( DSGMLTag tag, DGlyph parent ){
        int id = getInt( tag.attr("id"), 0, 0 );
        // Up to the type it constructs, this is the same as createExplorer; the note there on the
        // shared static icons applies here too.
        DGuiArrangeManager.newInstance();
        DGuiArrangeManager.open_  	   = getImage( tag.attr("open") );
        DGuiArrangeManager.closed_   	= getImage( tag.attr("close") );
        DGuiArrangeManager.image_   	   = getImage( tag.attr("image") );
        DGuiArrangeManager.video_   	   = getImage( tag.attr("video") );
        DGuiArrangeManager.plus_   	   = getImage( tag.attr("plus") );
        DGuiArrangeManager.minus_   	   = getImage( tag.attr("minus") );
        DGuiArrangeManager.text_   	   = getImage( tag.attr("text") );
        
        // The list is returned uninitialised; create calls init with the file and root attributes
        // once the list has been placed.
        DGuiSearchList list = new DGuiSearchList( id, null, parent );           
        return list;
    }

    /**
     * Missing or empty input gives default_value, a trailing % gives that percentage of
     * relation_value, and a plain number is returned as it is. Any parse failure returns
     * relation_value, not default_value, and that includes a number too large for int, since
     * parseInt rejects it.
     */
    protected int getInt( String value, int default_value, int relation_value ){
        if( value == null || value.length() < 1 ){
            return default_value;
        }
        int ret = relation_value;
        boolean  relative_in_percent = false;
        // Only one trailing % is stripped; "%" on its own leaves an empty string, which fails to
        // parse and gives relation_value.
        if( value.charAt( value.length() - 1 ) == '%' ){
            relative_in_percent = true;
            value = value.substring(0, value.length() - 1 );
        }
        try { 
            int tag_set_width = Integer.parseInt( value );
            if( relative_in_percent ){
                // Multiplication comes before division, and integer division truncates toward
                // zero: 33% of 200 is 6600/100 = 66, and 150% of 200 is 300.
                ret = ( ret * tag_set_width ) / 100;
            } else {
                // Signed numbers are accepted, so posx="-10" places a glyph at -10.
                ret = tag_set_width;
            }
        }
        catch( NumberFormatException e ){
            // ret is set to relation_value => no action
        }
        return ret;
    }

    /**
     * Only null is replaced by def_text; an empty attribute is kept, so text="" gives a button
     * with an empty title.
     */
    private String getString( String text, String def_text ){
        if( text == null ){
            return def_text;
        }
        return text;
    }

    /**
     * Loads an image relative to documnt_base; a null name gives null.
     */
    public Image getImage( String name ){
		if( name == null ){
			return null;
		}
        return DToolkit.loadImage( name, documnt_base_);
    }
    
    /**
     * Gives GUI the prev. GUI-FileName. This is for the BACK-button.
     */
	public void prevFileName( String old_file ){
        // createPrevButton reads this field while create runs, so it must be set before create to
        // reach prev buttons; it overwrites any value stored by the DProperties constructor.
        this.prev_filename_ = old_file;
    }

}
