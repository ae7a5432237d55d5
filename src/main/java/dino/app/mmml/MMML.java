/*
 * A container glyph that is also a message receiver and shows pages built from GUI templates. On
 * DMsgAddDisplay it fills itself from the template named in its properties. Later GUI actions
 * whose additional info names a file first remove the listed glyphs, then load that template into
 * the same container and pass along the previous file name. Quit and removal of its own display
 * make it send a kill message.
 */
package dino.app.mmml;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.event.DEvent;
import dino.glyph.DContainerGlyph;
import dino.glyph.DGlyphContainerHandler;
import dino.gui.DGuiObject;
import dino.gui.firstgen.DGuiTextImageButton;
import dino.gui.template.DGuiTemplate;
import dino.system.messages.DMsgAddDisplay;
import dino.system.messages.DMsgAppRegistered;
import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgKilled;
import dino.system.messages.DMsgQuit;
import dino.system.messages.DMsgRemoveDisplay;
import dino.system.messages.DMsgShutdown;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DSpom;
import dino.util.DProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

public class MMML extends DContainerGlyph implements DMessageReceiver {

  private DSpom spom_;
  private int id_;
  private DObjectBuffer lines_;
  private boolean drawing_;
  private DProperties properties_;
  private DGuiTextImageButton button_;
  private String[] strings_;
  private String[] helpers_;
  // last template file, handed on as previous file name
  private String prev_file_;

  private boolean draw_bg_;

  int paint_num_;

  /**
   * properties must be non-null because it is read at once. The starting previous file name is the
   * launcher template property.
   */
  public MMML(DSpom spom, DProperties properties)
  {
    spom_ = spom;
    properties_ = properties;
    this.prev_file_ = this.properties_.getProperty("dino.system.bcm.launcher:template");
    this.id_ = this.spom_.getId();

    // The background is filled on every doPaint, so that removed glyphs do not stay on the page.
    this.draw_bg_ = true;
  }

  /**
   * Any exception from building the template is printed and not rethrown.
   */
  public void init()
  {
    try
    {
      DGuiTemplate templ = new DGuiTemplate(this.properties_);
      templ.create(this);
    }
    catch (IOException e)
    {
      System.err.println ("IOEXCEPTION: "+ e);
    }
    catch (Exception e)
    {
      System.out.println(e+" : "+e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Fills the glyph bounds with the launcher background color, then restores the Graphics color so
   * later drawing is not affected.
   */
  public void doPaint(Graphics g)
  {
    if (this.draw_bg_)
    {
      Color c = g.getColor();
      g.setColor(this.properties_.getColor("dino.system.bcm.launcher:bg_color"));
      g.fillRect(0,0,this.bounds_.width,this.bounds_.height);
      // restore color
      g.setColor(c);
    }
  }

  public static void main(String[] args)
  {
  }

  public synchronized void killMyself() {
    spom_.send(new DMsgKill(), 0, 0, null);
  }

  private void disposeApplication() {
  }

  /**
   * DMsgKilled is acted on only when its id matches this spom id, and DMsgRemoveDisplay only when
   * it names this glyph. DMsgShutdown disposes without any check, and DMsgAddDisplay triggers
   * init.
   */
  public void gotObject(DMessage msg, DMessageInfo info)
  {
    if (msg instanceof DMsgQuit)
    {
      this.killMyself();
    }
    else if (msg instanceof DMsgKilled)
    {
      if (((DMsgKilled)msg).id() == this.id_)
      {
        disposeApplication();
      }
    }
    else if (msg instanceof DMsgShutdown)
    {
      disposeApplication();
    }
    else if (msg instanceof DMsgRemoveDisplay)
    {
      if (((DMsgRemoveDisplay)msg).getGlyph() == this)
        this.killMyself();
    }
    else if (msg instanceof DMsgAppRegistered)
    {
      // nothing to do
    }
    else if (msg instanceof DMsgAddDisplay)
    {
      this.init();
    }
  }

  public void action(DEvent evt, Object source)
  {
    // GUI id 99999 sends a kill and then ends the JVM, so nothing below runs for that source.
    if (((DGuiObject) source).guiId() == 99999)
      {
        this.killMyself();
        System.exit(0);
      }

    String file_name = null;
    Object additional_info = null;
    // handling of gui object
    // first disable the repaints and after the button is handled
    // then enable the repaint again
    boolean repainton = this.getGlyphContainerHandler().requestRepaintOnChange(false);
    try
    {
      additional_info = ((DGuiObject) source).getAdditionalInfo();
      if (additional_info != null)
      {
        // Expects an Object array with the template file name at index 0 and the id list at index
        // 1. A value that is not such an array, or whose elements are not Strings, raises
        // ClassCastException, which is caught below.
        file_name = (String) ((Object[])additional_info)[0];
        if (file_name != null)
        {
          // remove all the selected items, if list was used
          this.removeSelectedGlyphs(((String) ((Object[])additional_info)[1]));
        }
      }
    }
    catch (ClassCastException e)
    {
      System.out.println ("Non gui Object or malformed additional_info in Template!: \n Obj:  " + source);
    }
    if (file_name != null)
    {
      try
      {
        DGuiTemplate templ = new DGuiTemplate(file_name, this.properties_);
        templ.prevFileName(prev_file_);
        // Updated only after the template object is built, so a file that cannot be opened leaves
        // prev_file_ unchanged. A failure during create happens after the update.
        prev_file_ = file_name;
        templ.create(this);
      }
      catch (IOException e)
      {
        // check for "sorry" template
        try
        {
          // If the requested template fails with an IOException, the page sorry.htm is loaded
          // instead.
          DGuiTemplate templ = new DGuiTemplate("sorry.htm",this.properties_);
          templ.prevFileName(prev_file_);
          templ.create(this);
        }
        catch (IOException e1)
        {
          System.err.println ("IOEXCEPTION: "+ e);
        }
      }
      catch (Exception e)
      {
        System.out.println(e+" : "+e.getMessage());
        e.printStackTrace();
      }
    }

    // re-enable it
    this.getGlyphContainerHandler().requestRepaintOnChange(repainton);

    // Whenever the source carried additional info, repaints, waits 200 ms on the calling thread,
    // and repaints again, even if no template was loaded.
    if (additional_info != null)
    {
      paint();
      try { Thread.sleep(200); } catch (InterruptedException e){}
      paint();
    }
  }


  /**
   * The argument is a free-text list of GUI ids, not a file name. A null or empty string removes
   * every glyph in the container.
   */
  private void removeSelectedGlyphs(String file_name)
  {
    // remove all of the ids
    //
    // parse all the ids out

    // eat away all the non-digit characters
    if ((file_name == null) || (file_name.length() == 0)) {
      // just remove all of them
      DGlyphContainerHandler glyphs =  this.getGlyphContainerHandler();
      DSingleValIntDictEntry veed = glyphs.firstInContainer();
      while (veed != null)
      {
        try
        {
          DGuiObject obj = (DGuiObject) veed.value_;
          this.removeGlyph(obj);
        } // try to catch all casts of non gui - Objects
        catch (java.lang.ClassCastException e)
        {
          System.err.println ("non DGuiObject in template!: \n Obj: " +
            veed.value_);
          System.err.flush();
        }
        // get the next one in line
        veed = glyphs.nextInContainer(veed.key_);
      }
      return;
    }
    
    DSingleValIntDict ids = new DSingleValIntDict();
    int value = 0; boolean hit = false; int in_entries = 0;
    for (int i=0; i < file_name.length(); i++)
    {
      char c = file_name.charAt(i);
      if ((c >= '0') && (c <= '9'))
      {
        hit = true;
        // Digits build one decimal number per run using int arithmetic, so a very long run wraps
        // around.
        value = value*10 + c - '0';
      }
      else
      {
        // Any non-digit ends a run. For "12, 7;12" this gives ids 12 and 7, and the repeated 12
        // throws on put before in_entries is incremented, so it is not counted.
        if (hit)
        {
          // do not insert the value more than once
          try
          {
            ids.put(value, null); in_entries++;
          }
          catch (DDictDuplicateKeyException e) {}
          value = 0;
        }
        hit = false;
      }
    }

    // Stores a number that runs to the end of the string, since no separator follows it.
    if (hit)
    {
      // do not insert the value more than once
      try
      {
        ids.put(value, null); in_entries++;
      }
      catch (DDictDuplicateKeyException e) {}
    }

    // Text with no digits removes nothing, unlike the empty string, which removes everything.
    if (in_entries == 0)
      return;
    // get all elements
    DGlyphContainerHandler glyphs = this.getGlyphContainerHandler();
    DSingleValIntDictEntry veed = glyphs.firstInContainer();
    while (veed != null)
    {
      try
      {
        DGuiObject obj = (DGuiObject) veed.value_;
        if ((ids.exists(obj.guiId())))
        {
          this.removeGlyph(obj);
        }

      } // try to catch all casts of non gui - Objects
      catch (java.lang.ClassCastException e)
      {
        System.err.println ("non DGuiObject in template!: \n Obj: " +
          veed.value_);
        System.err.flush();
      }
      // get the next one in line
      veed = glyphs.nextInContainer(veed.key_);
    }
  }

}
