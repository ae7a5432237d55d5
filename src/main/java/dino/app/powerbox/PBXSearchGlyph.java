/*
 * Builds a search panel and runs searches from it. The query is up to three edit fields joined by
 * two connector toggles, filtered by seven book toggles and a title/full-text choice. The
 * constructor creates and places every child glyph. One of the init methods must then load the
 * title list and open the full-text index. In action, help and all other events are forwarded to
 * my_applet_. A click on the start button instead merges full-text hits and title matches into one
 * dictionary, drops entries of unselected books, and shows the count and the list.
 */
package dino.app.powerbox;

import dino.datastruct.dict.DSingleValDict;
import dino.event.DEvent;
import dino.gui.DGuiArrangeManager;
import dino.gui.DGuiEditField;
import dino.gui.DGuiObject;
import dino.gui.DGuiText;
import dino.gui.firstgen.DGuiTextButton;
import dino.gui.firstgen.DGuiToggleTextButton;
import dino.net.DUrl;
import dino.util.DPrefixStringSortable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PBXSearchGlyph extends DGuiObject
{
  // Konstanten:

  static int FIRST_ITEM_ID    = 1;
  static int SECOND_ITEM_ID   = 2;
  static int THIRD_ITEM_ID    = 3;
  static int FIRST_CONN_ID    = 4;
  static int SECOND_CONN_ID   = 5;

  /**
   * Book toggle ids. In action, a book's results are kept unless its toggle's context has neither
   * bit of 5 set.
   */
  static int BOOK_JBUILDER_ID  = 6;
  static int BOOK_JAVA_ID      = 7;
  static int BOOK_FRONTPAGE_ID = 8;
  static int BOOK_INTRANET_ID  = 9;
  static int BOOK_INTERNET_ID  = 10;
  static int BOOK_NETSCAPE_ID  = 11;
  static int BOOK_VBSCRIPT_ID  = 12;

  static int SEARCH_TITLE_ID    = 13;
  static int SEARCH_FULLTEXT_ID = 14;
  static int START_SEARCH_ID    = 15;

  /**
   * Only SHOW_HELP_ID and START_SEARCH_ID are handled by action itself; events from any other
   * child id are forwarded to the applet.
   */
  static int SEARCH_LIST_ID     = 16;
  static int SEARCH_RESULT_ID   = 17;
  static int SHOW_HELP_ID       = 18;

  // Instanzen:

  // Farben:

  Color bg_     = new Color(148, 192, 212);
  Color fg_     = Color.black;
  Color lines_  = Color.black;
  // Font:

  Font font_     = new Font("Helvetica", Font.PLAIN, 14);


  // Applet:

  PBXExplorerApplet my_applet_;

  // Buttons:

  DGuiEditField      first_item_;
  DGuiEditField      second_item_;
  DGuiEditField      third_item_;

  /**
   * A context of exactly 5 is passed as the boolean connector flag for the term pair it sits
   * between, both to findWords and to addListOfMatchingTitles.
   */
  DGuiToggleTextButton     first_connection_;
  DGuiToggleTextButton     second_connection_;

  DGuiToggleTextButton     book_jbuilder_;
  DGuiToggleTextButton     book_java_;
  DGuiToggleTextButton     book_frontpage_;
  DGuiToggleTextButton     book_intranet_;
  DGuiToggleTextButton     book_internet_;
  DGuiToggleTextButton     book_netscape_;
  DGuiToggleTextButton     book_vbscript_;

  DGuiToggleTextButton     search_title_;
  DGuiToggleTextButton     search_fulltext_;

  /**
   * Shows either a status text (running, error) or the final entry count.
   */
  DGuiText           search_result_;

  DGuiTextButton          start_search_;
  DGuiTextButton          show_help_;

  // Liste:

  PBXSearchList search_list_;

  // Suche

  PBXFtSearch ft_search_;


  // Methoden:
  // ---------

  public PBXSearchGlyph(int ident)
  {
    super(ident);

    // These are static fields, so the colours apply class-wide and not just to this glyph; they
    // are assigned before the three edit fields below are constructed.
    DGuiEditField.std_fg_            = Color.black;
    DGuiEditField.std_bg_            = DGuiArrangeManager.background_;
    DGuiEditField.std_border_        = Color.black;
    DGuiEditField.std_active_border_ = Color.red;
    DGuiEditField.std_cursor_        = Color.black;

    first_item_       = new DGuiEditField("", FIRST_ITEM_ID, null, this);
    second_item_      = new DGuiEditField("", SECOND_ITEM_ID, null, this);
    third_item_       = new DGuiEditField("", THIRD_ITEM_ID, null, this);

    Color scol1    = new Color(222,222,222);
    Color scol2    = Color.white;

    Color st_bcol1 = new Color(18,62,82);
    Color st_bcol2 = new Color(58,102,122);
    Color st_bcol3 = new Color(98,142,162);

    Color bcol1    = new Color(48,92,112);
    Color bcol2    = new Color(88,132,152);
    Color bcol3    = new Color(128,172,192);

    Color fcol     = Color.black;

    // Each connector has two labels, and only its context value is read later in action.
    first_connection_  = new DGuiToggleTextButton("und", "oder", FIRST_CONN_ID, this);
    first_connection_.setFlags(0);
    first_connection_.setColors(scol2, scol2, scol2, 
				bcol1, bcol2, bcol3, scol2, scol2,
				scol2, bcol1, bcol2, bcol3, fcol);
    second_connection_ = new DGuiToggleTextButton("und", "oder", SECOND_CONN_ID, this);
    second_connection_.setFlags(0);
    second_connection_.setColors(scol2, scol2, scol2, 
				bcol1, bcol2, bcol3, scol2, scol2,
				scol2, bcol1, bcol2, bcol3, fcol);

    book_jbuilder_  = new DGuiToggleTextButton("JBuilder in 14 Tagen", BOOK_JBUILDER_ID, this);
    book_jbuilder_.setFlags(0);
    // Setting context 5 preselects the toggle, so every book starts included; search_title_ is
    // preselected the same way.
    book_jbuilder_.changeContext((short) 5);
    book_jbuilder_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    book_java_      = new DGuiToggleTextButton("Java 1.1 in 21 Tagen", BOOK_JAVA_ID, this);
    book_java_.setFlags(0);
    book_java_.changeContext((short) 5);
    book_java_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    book_frontpage_ = new DGuiToggleTextButton("Frontpage 97", BOOK_FRONTPAGE_ID, this);
    book_frontpage_.setFlags(0);
    book_frontpage_.changeContext((short) 5);
    book_frontpage_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    book_intranet_  = new DGuiToggleTextButton("HTML im Intranet", BOOK_INTRANET_ID, this);
    book_intranet_.setFlags(0);
    book_intranet_.changeContext((short) 5);
    book_intranet_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    book_internet_  = new DGuiToggleTextButton("Das Internet", BOOK_INTERNET_ID, this);
    book_internet_.setFlags(0);
    book_internet_.changeContext((short) 5);
    book_internet_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    book_netscape_  = new DGuiToggleTextButton("Netscape 4", BOOK_NETSCAPE_ID, this);
    book_netscape_.setFlags(0);
    book_netscape_.changeContext((short) 5);
    book_netscape_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    book_vbscript_  = new DGuiToggleTextButton("Visual Basic Script", BOOK_VBSCRIPT_ID, this);
    book_vbscript_.setFlags(0);
    book_vbscript_.changeContext((short) 5);
    book_vbscript_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    search_title_    = new DGuiToggleTextButton("Suche in Titel", SEARCH_TITLE_ID, this);
    search_title_.setFlags(0);
    search_title_.changeContext((short) 5);
    search_title_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);

    // No changeContext call here, so full-text search starts unselected and a default search uses
    // titles only.
    search_fulltext_  = new DGuiToggleTextButton("Suche in Volltext", SEARCH_FULLTEXT_ID, this);
    search_fulltext_.setFlags(0);
    search_fulltext_.setColors(scol1, scol1, scol1, 
			     st_bcol1, st_bcol2, st_bcol3, scol2, scol2,
			     scol2, bcol1, bcol2, bcol3, fcol);


    start_search_  = new DGuiTextButton("Suche starten", START_SEARCH_ID, this);
    start_search_.setFlags(0);
    start_search_.setColors(Color.white, Color.white, Color.white, 
			    new Color(112,0,0), 
			    new Color(152,0,0),
			    new Color(212,0,0),
			    new Color(132,0,0), Color.white, Color.black);

    show_help_  = new DGuiTextButton("Hilfe", SHOW_HELP_ID, this);
    show_help_.setFlags(0);
    show_help_.setColors(Color.white, Color.white, Color.white, 
			    new Color(0,112,0), 
			    new Color(0,152,0),
			    new Color(0,212,0),
			    new Color(0,132,0), Color.white, Color.black);

    // Created with null data; it stays empty until init fills it.
    search_list_ = new PBXSearchList(SEARCH_LIST_ID, null, this);
    
    search_result_ = new DGuiText("", (font_), new Color(152,0,0), SEARCH_RESULT_ID, this);
    search_result_.setFlags(0);

    // The first four numbers read as x, y, width, height. For example, first_item_ spans x 120 to
    // 250, its connector starts at 252 and second_item_ at 300, leaving 2-pixel gaps across the
    // query row.
    addGlyph(first_item_       , 120,10,130,35, 61, 3);
    addGlyph(first_connection_, 252, 10, 46, 35, 61, 3);
    addGlyph(second_item_      , 300,10,130,35, 61, 3);
    addGlyph(second_connection_, 432, 10, 46, 35, 61, 3);
    addGlyph(third_item_       , 480,10,130,35, 61, 3);
    addGlyph(book_jbuilder_     , 120, 60,240,35, 61, 3);
    addGlyph(book_java_          , 120,100,240,35, 61, 3);
    addGlyph(book_frontpage_     , 120,140,240,35, 61, 3);
    addGlyph(book_intranet_     , 120,180,240,35, 61, 3);
    addGlyph(book_internet_     , 370, 60,240,35, 61, 3);
    addGlyph(book_netscape_     , 370,100,240,35, 61, 3);
    addGlyph(book_vbscript_     , 370,140,240,35, 61, 3);

    addGlyph(search_title_     , 120,230,140,35, 61, 3);
    addGlyph(search_fulltext_  , 295,230,140,35, 61, 3);
    addGlyph(start_search_     , 470,230,140,35, 61, 3);

    addGlyph(show_help_        ,  15,230, 80,35, 61, 3);
 
    addGlyph(search_list_      , 120,285,490,165, 61, 3);
    addGlyph(search_result_    ,   5,300, 110, 35, 61, 3);
  }

  /**
   * Both init variants prepare the title list first and then open the full-text index; if the list
   * fails with an IOException the index is not opened and ft_search_ stays null, so a later
   * full-text search reports an internal error.
   */
  public void init(String data_url, DUrl h, boolean debug)
  {
    try
    {
      search_list_.init(data_url, h, debug);

      // The index name is fixed and resolved against h; it is only reached if the list init above
      // succeeded.
      ft_search_ = new PBXFtSearch("ft_index", h);
    }
    catch(FileNotFoundException e) { e.printStackTrace(); } 
    catch(IOException e)           { e.printStackTrace(); } 
  }

  public void init(DSingleValDict data_dct, DUrl h, boolean debug)
  {
    try
    {
      search_list_.init(data_dct, h, debug);

      ft_search_ = new PBXFtSearch("ft_index", h);
    }
    catch(FileNotFoundException e) { e.printStackTrace(); } 
    catch(IOException e)           { e.printStackTrace(); } 
  }

  public void doPaint(Graphics g)
  {
    // Hintergrund:

    g.setColor(bg_);
    // Fills one pixel short of the width and height of bounds_.
    g.fillRect(0, 0, bounds_.width - 1, bounds_.height - 1);

    // Zeilen:

    g.setFont(font_);
    g.setColor(fg_);

    // Label baselines at y 32, 80 and 305 line up with the child rows placed at y 10, 60 and 300.
    g.drawString("Suchen nach: "  , 5, 32);
    g.drawString("Suchen in Buch: ", 5, 80);
    g.drawString("Suchergebnis: "  , 5, 305);

    g.setColor(lines_);
    // Separators at y 50, 220 and 275 divide the query row, the book block, the option row and the
    // result area.
    g.drawLine(0, 50, bounds_.width, 50);
    g.drawLine(0, 220, bounds_.width, 220);
    g.drawLine(0, 275, bounds_.width, 275);
  }

  public void action(DEvent event, Object caller)
  {
    // The caller is cast to DGuiObject, so a caller of any other type throws a ClassCastException
    // here.
    if(((DGuiObject) caller).guiId() == SHOW_HELP_ID)
    {
      Object[] v = new Object[2];
      // The help page name goes into the first slot of this glyph's additional info; the applet
      // then receives the event with this glyph as the caller.
      v[0] = new String("searhlp.htm");
      setAdditionalInfo(v);

      if(my_applet_ != null)
        my_applet_.action(event, this);
      
      return;
    }

    // Copies the child's additional info onto this glyph before forwarding, so the applet sees the
    // event as coming from this glyph.
    if(((DGuiObject) caller).guiId() != START_SEARCH_ID)
    {
      // vorerst einfach durchreichen:

      setAdditionalInfo(((DGuiObject) caller).getAdditionalInfo());

      if(my_applet_ != null)
        my_applet_.action(event, this);

      return;
    }

    // A search type counts as selected only when its context is exactly 5.
    boolean tt = search_title_.context() == 5;
    boolean tf = search_fulltext_.context() == 5;
    
    // Ohne gewaehlte Suchart wird im Titel gesucht:

    if(!tt && !tf)
    {
      // Also switches the title toggle on visibly, so the panel shows which search actually ran.
      tt = true;
      search_title_.changeContext((short) 5);
    }

    // All three terms are lowercased before both searches; an empty field yields an empty term.
    String first  = first_item_.getContent().toLowerCase();
    String second = second_item_.getContent().toLowerCase();
    String third  = third_item_.getContent().toLowerCase();

    DSingleValDict result_list = null;

    // The status text is set and the old list cleared before searching, so a failed search leaves
    // no stale results.
    search_result_.setText("Suche l\u00e4uft");
    search_list_.clear();

    // With no full-text index, result_list stays null. If titles are also selected, the title
    // search below still fills a new dictionary, and the final count overwrites this error text.
    if(tf && ft_search_ == null)
      search_result_.setText("Interner Fehler");
    else if(tf)
    {
      try
      {
	// Each connector flag belongs to the pair it sits between: first with second, second with
	// third.
	result_list = ft_search_.findWords(first, first_connection_.context() == 5,
					   second, second_connection_.context() == 5,
					   third);
      }
      catch(IOException e)
      {
	e.printStackTrace();
	search_result_.setText("Interner Fehler");
      }
    }

    if(tt)
    {
      // When both search types run, title matches are added into the same dictionary that holds
      // the full-text hits, so the count covers both.
      if(result_list == null)
	result_list = new DSingleValDict();

      search_list_.addListOfMatchingTitles(first, first_connection_.context() == 5,
					   second, second_connection_.context() == 5,
					   third, result_list);
    }

    // Volltextsuche fehlgeschlagen, Fehlermeldung bleibt stehen:

    if(result_list == null)
      return;

    // Nicht markierte Bücher "rausfiltern":

    if((book_jbuilder_.context() & 5) == 0)
    {
      // Result keys begin with a book-specific path prefix; this object matches any key starting
      // with it.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("jbuilder/");
    
      // Repeats remove until it returns null, clearing every entry with the prefix rather than
      // only the first.
      while(result_list.remove(prefix_obj) != null)
	;
    }

    if((book_java_.context() & 5) == 0)
    {
      // Same prefix removal, for the Java book.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("java1.1/");
    
      while(result_list.remove(prefix_obj) != null)
	;
    }

    if((book_frontpage_.context() & 5) == 0)
    {
      // Same prefix removal, for the Frontpage book.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("fp97/");
    
      while(result_list.remove(prefix_obj) != null)
	;
    }

    if((book_intranet_.context() & 5) == 0)
    {
      // Same prefix removal, for the Intranet book.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("intranet/");
    
      while(result_list.remove(prefix_obj) != null)
	;
    }

    if((book_internet_.context() & 5) == 0)
    {
      // Same prefix removal, for the Internet book.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("internet/");
    
      while(result_list.remove(prefix_obj) != null)
	;
    }

    if((book_netscape_.context() & 5) == 0)
    {
      // Same prefix removal, for the Netscape book.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("netscp4/");
    
      while(result_list.remove(prefix_obj) != null)
	;
    }
    if((book_vbscript_.context() & 5) == 0)
    {
      // Same prefix removal, for the VBScript book.
      DPrefixStringSortable prefix_obj = new DPrefixStringSortable("vbscript/");
    
      while(result_list.remove(prefix_obj) != null)
	;
    }

    // The singular label is used only for exactly one entry; zero and all larger counts take the
    // plural.
    if(result_list.count() == 1)
      search_result_.setText((new Integer(result_list.count())).toString() + " Eintrag");
    else
      search_result_.setText((new Integer(result_list.count())).toString() + " Eintr\u00e4ge");

    // With zero results the list is left as cleared above and only the count text changes.
    if(result_list.count() > 0)
      search_list_.showResult(result_list);
  }
}
