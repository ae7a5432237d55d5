/*
 * Server message carrying a search query for a description. The three-argument constructor also
 * splits the query into key and value query trees, which keyTree and valueTree return by position.
 * On a syntax error it reports error 6000 on the description instead. ALL_ATTRIBUTES,
 * STANDARD_ATTRIBUTES and FULLTEXT are distinct powers of two for indexedAttributes.
 */
package dino.system.messages;

import dino.datastruct.misc.DSearchQueryTree;
import dino.net.DDescription;
import dino.system.opa.DServerMessage;
import dino.util.DDebug;
import dino.util.DErrorObject;

import java.util.StringTokenizer;

public class DMsgSearch 
  extends DServerMessage 
{

  /**
   * Built only by createTrees; stays null after the one- and two-argument constructors.
   */
  private DSearchQueryTree[] keyTree;
  
  private DSearchQueryTree[] valueTree;
  
  private int pos_;
  
  private String query_;

  private DSearchQueryTree queryTree_;
 
  public static int ALL_ATTRIBUTES = 1;
 
  public static int STANDARD_ATTRIBUTES = 2;
   
  public static int FULLTEXT = 4;
 
  /**
   * Stays 0 unless the three-argument constructor sets it; with 0 a query token must contain a
   * key.
   */
  private int indexedAttributes_;

  public DMsgSearch(DDescription description) {
        
    super();
        
    description(description);
  }

  public DMsgSearch(DDescription description, String query) {

    super();
        
    description(description);
        
    query_=query; 
  }

  /**
   * indexedAttributes_ is assigned before createTrees because the parse reads it when a token has
   * no '='.
   */
  public DMsgSearch(DDescription description, String query, int indexedAttributes) {

    super();
        
    description(description);
        
    indexedAttributes_=indexedAttributes;

    query_=query; 

    createTrees(query);
  }

  /**
   * query must be non-null. A null query makes the StringTokenizer constructor throw
   * NullPointerException.
   */
  private void createTrees(String query) {

    if(DDebug.DEBUG_ON)
      DDebug.msg("Search in creating Tree: "+query,
		 8192L, 1099511627776L);
            
    // The delimiter string holds the quote and blank characters, so "a=b c=d" yields two tokens,
    // and each array gets one slot per token.
    StringTokenizer st=new StringTokenizer(query,"' '");
    int treeCount=st.countTokens();
        
    keyTree=new DSearchQueryTree[treeCount];
    valueTree=new DSearchQueryTree[treeCount];
        
    int treePos=0;
        
    // Throws NoSuchElementException when the query holds no tokens, such as an empty or all-blank
    // string.
    String treeString=st.nextToken();
        
    // search for "=" char       
    int posOfEqual=treeString.indexOf('=');
        
    // Without '=', the token is accepted only when indexedAttributes_ is nonzero; the key slot is
    // then null and, since posOfEqual+1 is 0, the whole token becomes the value.
    if(posOfEqual<0){
            
      if(indexedAttributes_ == 0) {
                    
	if(DDebug.DEBUG_ON)
	  DDebug.msg("Syntax Error1: "+treeString,
		     8192L, 1099511627776L);
                    
	description().error(new DErrorObject(6000));

	return;
      }

      keyTree[treePos]=null;
    }
    else {

      // A second '=' as in "a=b=c" is rejected with error 6000, leaving both slots null.
      if(treeString.lastIndexOf('=')!=posOfEqual){
                    
	if(DDebug.DEBUG_ON)
	  DDebug.msg("Syntax Error: "+treeString,
		     8192L, 1099511627776L);
                    
	description().error(new DErrorObject(6000));
                    
	return;
      }        
      // For "title=foo*" the key tree is built from "title" and the value tree from "foo*".
      keyTree[treePos]=createTree(treeString.substring(0,posOfEqual));

      if(DDebug.DEBUG_ON)
	DDebug.msg("KEYTREE["+treePos+"]: "+keyTree[treePos],
		   8192L, 1099511627776L);
    }

    if(DDebug.DEBUG_ON)  
      DDebug.msg("SUBSTRING: "+treeString.substring(posOfEqual+1),
		 8192L, 1099511627776L); 
            
    valueTree[treePos]=createTree(treeString.substring(posOfEqual+1));
        
    if(DDebug.DEBUG_ON)  
      DDebug.msg("VALUETREE["+treePos+"]: "+valueTree[treePos],
		 8192L, 1099511627776L); 
        
    treePos++;
  }
  
  private DSearchQueryTree createTree(String query) {

    checkSyntax(query);
        
    DSearchQueryTree queryTree=new DSearchQueryTree(query);
        
    query_ = query;
        
    return  queryTree;        
  }
  
  public DSearchQueryTree[] keyTree() {
        
    return keyTree; 
  }

  /**
   * An out-of-range position gives null instead of an exception; keyTree must already be built.
   */
  public DSearchQueryTree keyTree(int pos) {
    try {
        
      return  keyTree[pos]; 
    } catch (IndexOutOfBoundsException e) {
        
      return  null; 
    } 
  }

  public String query() {

    return query_;
  }

  /**
   * Valid only after the three-argument constructor has built keyTree.
   */
  public int keyTreeLength() {
        return keyTree.length; 
    }

    /**
     * An out-of-range position returns null, as in keyTree(int).
     */
    public DSearchQueryTree valueTree(int pos) {
        try {
            return valueTree[pos]; 
        } catch (IndexOutOfBoundsException e) {
            return null; 
        } 
    }

    private void checkSyntax(String query){

    }


  public int indexed() {

    return indexedAttributes_;
  }
}
