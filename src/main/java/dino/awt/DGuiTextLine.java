package dino.awt;

/**
 *  A single line of text together with its measured size.
 */

public class DGuiTextLine
{
   /**
    * The width and height are left at 0 by the constructor. Callers fill them in after measuring.
    */
   public String text_;   // the string itself
   public int width_;      // the length in pixel
   public int height_;     // the height

   DGuiTextLine(String str)
   {
      text_ = str;
   }
}
