package dino.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DHTMLStringConverter{
    
    /**
     * This method converts a html string into a latin-1 string
     */
  public static String HTMLToLatin1(String html_str){

    // With no entity present the input is returned as a new copy; a null input throws.
    if(html_str.indexOf('&')<0) return new String(html_str);

    StringTokenizer st=new StringTokenizer(html_str, "&", false);
    String ret=new String();
    boolean endless=true;
    String token;

    boolean first=true;
    boolean keep_semicolon=false;
    try {
      while(endless){
       // The text up to the next '&'; after an entity it starts with the ';' that closed it.
       if(!first || !html_str.startsWith("&")){
         token=st.nextToken("&");
         ret=new StringBuffer(ret).append(first || keep_semicolon ? token : token.substring(1)).toString();
         }
       first=false;

        // Switching delimiters to ';' reads up to the next ';'; the entity name follows the last
        // '&' in it, and the text before that stays as it stands.
        token=st.nextToken(";");
        int amp=token.lastIndexOf('&');
        ret=new StringBuffer(ret).append(token.substring(0, amp)).toString();
        token=token.substring(amp);
        keep_semicolon=false;

        // Only the seven German entities are converted; any other '&' stays as it stands, with the
        // text and the ';' that follow it.
        if(token.compareTo("&auml")==0){
          ret=new StringBuffer(ret).append("\u00e4").toString();
          }
        else if(token.compareTo("&ouml")==0){
          ret=new StringBuffer(ret).append("\u00f6").toString();
          }
        else if(token.compareTo("&uuml")==0){
          ret=new StringBuffer(ret).append("\u00fc").toString();
          }
        else if(token.compareTo("&Auml")==0){
          ret=new StringBuffer(ret).append("\u00c4").toString();
          }
        else if(token.compareTo("&Ouml")==0){
          ret=new StringBuffer(ret).append("\u00d6").toString();
          }
        else if(token.compareTo("&Uuml")==0){
          ret=new StringBuffer(ret).append("\u00dc").toString();
          }
        else if(token.compareTo("&szlig")==0){
          ret=new StringBuffer(ret).append("\u00df").toString();
          }
        else{
          ret=new StringBuffer(ret).append(token).toString();
          keep_semicolon=true;
          }
        }// endless while loop
      return ret;
      }
    catch(NoSuchElementException e){
      // The loop ends only here, once the tokenizer runs out of text.
      return ret;
     }
  }

}
