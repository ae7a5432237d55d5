package dino.gui.template;

import dino.applet.DApplet;
import dino.awt.DFrame;
import dino.glyph.DContainerGlyph;
import dino.glyph.DGlyph;
import dino.gui.firstgen.DGuiImageButton;
import dino.util.DProperties;
import dino.util.DSGMLTag;
import dino.util.DSGMLTagParser;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Builds a glyph tree from an SGML template file and adds it to this applet as its one top-level
 * glyph.
 */
public class DGuiCreator extends DApplet{

  private static final String DEFAULT_GUI_PACKET = "dino.gui.firstgen";
  protected final static String FILE_NAME_PARAM = "template";

  /**
   * Static, so a BASE attribute read by one create() call stays in force for every later one.
   */
  private static String gui_base_;

  // pairs of tag name and the glyph class it stands for
  private static final String[] MAPPING_TABLE =  {"area", "DContainerGlyph",
                                                  "imagebutton", "DGuiImageButton",
                                                  "rotvectorbutton", "DGuiRotVectorButton",
                                                  "standardscrollbar", "DGuiStandardScrollbar",
                                                  "standardslider", "DGuiStandardSlider",
                                                  "textbutton", "DGuiTextButton",
                                                  "vectorbutton", "DGuiVectorButton"};

  public DGuiCreator(){
  }

  /**
   * Reads the template and adds its tree at once; a missing file makes construction fail.
   */
  public DGuiCreator(String file) throws FileNotFoundException{
    gui_base_ = DEFAULT_GUI_PACKET;
    addGlyph(create(file, null), 3);
  }

  /**
   * Shows the page that DGuiTemplate builds from the template file in a frame; images and videos
   * are found relative to the working folder, the document base of the properties loaded from it.
   * With no argument, args[0] throws an ArrayIndexOutOfBoundsException, which is not caught here.
   */
  public static void main(String args[]){
    try{
      DFrame frame = new DFrame(args[0]);
      // A video's picture is placed by its glyph, not by a layout manager.
      frame.setLayout(null);
      DContainerGlyph page = new DContainerGlyph();
      frame.show();
      frame.resize(800, 600);
      // The page is in its frame before it is built, as a video needs the window that holds it.
      frame.addGlyph(page, 0, 0, 800, 600, 0, 3);
      new DGuiTemplate(args[0], new DProperties(args[0])).create(page);
    }
    catch (IOException e){
      System.out.println("File not found: " + args[0]);
    }
  }

  public void start(){
    super.start();
    System.out.println("in Start");
  }

  public void paint(){
    System.out.println("in paint");
  }

  /**
   * Applet entry point: the template file name comes from the "template" parameter, not from a
   * constructor argument.
   */
  public void dInit(){
    String file = getParameter(FILE_NAME_PARAM);
    setLayout(null);
    try{
      DContainerGlyph page = new DContainerGlyph();
      addGlyph(page, 0, 0, size().width, size().height, 0, 3);
      new DGuiTemplate(new URL(getDocumentBase(), file), getProperties()).create(page);
    }
    catch (IOException e){
      System.out.println("File not found: " + file);
    }
  }

  /**
   * Returns an empty container when the file has no "template" start tag. Tags before that start
   * tag are skipped, and tags after it build a tree below top_most. Nothing happens at a
   * "/template" tag, so parsing always runs to the end of the file. The stream is never closed.
   */
  public static DContainerGlyph create(String file_name, String template_name) throws FileNotFoundException{
    // first open the file
    File file = new File(file_name);

    FileInputStream in = new FileInputStream(file);
    DSGMLTagParser parser = new DSGMLTagParser(in);

    // parse the file until the start tag is reached
    DSGMLTag tag = parser.get();
    DContainerGlyph top_most = new DContainerGlyph();
    DContainerGlyph current = top_most;
    boolean found_start_point = false;

    // try to find the start point
    while (tag != null){
      // The start tag uses the same name as the applet parameter, so renaming FILE_NAME_PARAM
      // changes the file format too.
      if (tag.type_ == 0 && tag.value_.equals(FILE_NAME_PARAM)){
        // lookup, if the base package is different to DINOS base package
        String base = tag.attr("BASE");
        if (base != null){
          gui_base_ = base;
        }
        found_start_point = true;
        break;
      }
      else{
        tag = parser.get();
      }
    }

    // if the start point wasn't found do nothing
    if (!found_start_point){
      return top_most;
    }

    // create the user interface
    tag = parser.get();
    // current follows nesting depth: "area" goes one level down and "/area" goes one level up.
    // Only area and imagebutton build glyphs, while every other known tag is only printed.
    while (tag != null){
      // opening tag
      if (tag.type_ == 0){
        String value = tag.value_;

        // look what kind of tag it is
        if(value.equals("area")){
          // a new container is create which follows the current container in
          // the structure
          DContainerGlyph glyph = createContainer(tag, current);
          if(glyph != null){
            current.addGlyph(glyph, 3);
            current = glyph;
            System.out.println("area TAG: " + tag);
          }
        }
        else if(value.equals("/area")){
          // An unmatched "/area" at top level makes current the parent of top_most, so a later tag
          // may get a null or non-container parent.
          current = (DContainerGlyph) current.parent();
          System.out.println("end area TAG: " + tag);
        }
        else if(value.equals("arrowdown")){
          System.out.println("DGuiArrowDown TAG: " + tag);
        }
        else if(value.equals("arrowleft")){
          System.out.println("DGuiArrowLeft TAG: " + tag);
        }
        else if(value.equals("arrowright")){
          System.out.println("DGuiArrowRight TAG: " + tag);
        }
        else if(value.equals("arrowup")){
          System.out.println("DGuiArrowUp TAG: " + tag);
        }
        else if(value.equals("dblarrowdown")){
          System.out.println("DGuiDblArrowDown TAG: " + tag);
        }
        else if(value.equals("dblarrowleft")){
          System.out.println("DGuiDblArrowLeft TAG: " + tag);
        }
        else if(value.equals("dblarrowright")){
          System.out.println("DGuiDblArrowRight TAG: " + tag);
        }
        else if(value.equals("dblarrowup")){
          System.out.println("DGuiDblArrowUp TAG: " + tag);
        }
        else if(value.equals("imagebutton")){
          DGlyph glyph = createImageButton(tag, current);
          if(glyph != null){
            current.addGlyph(glyph, 3);
          }
        }
        else if(value.equals("rotvectorbutton")){
          System.out.println("DGuiRotVectorButton TAG: " + tag);
        }
        else if(value.equals("standardscrollbar")){
          System.out.println("DGuiStandardScrollbar TAG: " + tag);
        }
        else if(value.equals("standardslider")){
          System.out.println("DGuiStandardSlider TAG: " + tag);
        }
        else if(value.equals("textbutton")){
          System.out.println("DGuiTextButton TAG: " + tag);
        }
        else if(value.equals("vectorbutton")){
          System.out.println("DGuiVectorButton TAG: " + tag);
        }
      }

      tag = parser.get();
    }

    return top_most;
  }

  /**
   * Any attribute that is missing or unparsable takes the parent's value, so an area with no
   * attributes covers its parent. Percent values are relative to the parent's size, and to 100
   * when the parent has no bounds. For example, width="50%" inside a 300-wide parent gives 150.
   */
  protected static DContainerGlyph createContainer(DSGMLTag tag, DGlyph parent){
    Rectangle parent_bounds = parent.bounds();
    if (parent_bounds == null){
      parent_bounds = new Rectangle(0, 0, 100, 100);
    }

    String posx_string = tag.attr("posx");
    int posx = getPos(posx_string, parent_bounds.x, parent_bounds.width);

    String posy_string = tag.attr("posy");
    int posy = getPos(posy_string, parent_bounds.y, parent_bounds.height);

    String width_string = tag.attr("width");
    int width = getInt(width_string, parent_bounds.width);

    String height_string = tag.attr("height");
    int height = getInt(height_string,parent_bounds.height);

    return new DContainerGlyph(posx, posy, width, height, 0x3D);
  }

  /**
   * Always returns null, so imagebutton tags add nothing.
   */
  protected static DGuiImageButton createImageButton(DSGMLTag tag, DGlyph parent){
    return null;
  }

  // a position given in percent is taken of parent_size, otherwise it falls back to parent_pos
  private static int getPos(String value, int parent_pos, int parent_size){
    if(value != null && value.endsWith("%")){
      try{
        Integer.parseInt(value.substring(0, value.length()-1));
        return getInt(value, parent_size);
      }
      catch (NumberFormatException e){
        // not a number -> use parent_pos
      }
    }
    return getInt(value, parent_pos);
  }

  // value is either absolute or, with a trailing '%', a percentage of relation_value
  protected static int getInt(String value, int relation_value){
    int ret = relation_value;
    boolean relative_in_percent;

    if(value == null || value.length() == 0){
      return ret;
    }

    relative_in_percent = false;
    if(value.charAt(value.length()-1) == '%'){
      relative_in_percent = true;
      value = value.substring(0, value.length()-1);
    }
    try{
      int tag_set_width = Integer.parseInt(value);
      if(relative_in_percent){
        ret = (relation_value * tag_set_width)/100;
      }
      else{
        ret = tag_set_width;
      }
    }
    catch (NumberFormatException e){
      // ignore this -> set default
    }
    return ret;
  }

}
