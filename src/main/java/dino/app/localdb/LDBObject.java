/*
 * Stores one database object as multi-valued string attributes plus a list of child ids, and
 * implements DIndexObject so it can serve as an index value. It can be built from a network
 * DDescription, copied attribute by attribute, printed, and written to or read from a DBuffer;
 * appendToBuffer and fromBuffer share one layout. The constructor and cloneAttributes add through
 * addAttribute, which drops five bookkeeping names. fromBuffer puts attributes directly and keeps
 * whatever names the buffer holds.
 */
package dino.app.localdb;

import dino.datastruct.buffer.DBuffer;
import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.datastruct.index.DIndexObject;
import dino.net.DDescription;
import dino.util.DStringSortable;

import java.util.Vector;

/**
 *  this class wraps object attributes of an LObject
 *
 *  symbol:     LDBObject
 *  keywords:   object database, local, atts
 *
 */


final public class LDBObject implements DIndexObject {

  /**
   * Keys are DStringSortable wrappers of attribute names; one key may hold several values.
   */
  DMultiValDict attributes_ = new DMultiValDict();
  /**
   * Holds child ids as Strings; appendToBuffer casts them back to String.
   */
  DObjectBuffer children_   = new DObjectBuffer();

  public LDBObject(){}

  public LDBObject(DDescription descr) {

    DStringSortable key;

    // The update step takes the key of the node just handled and asks descr.next for the entry
    // after it; the loop ends when next returns null.
    for (DMultiValDictEntry node = descr.first() ;
                                node != null ;
                            key = (DStringSortable) node.key_,
                                node = descr.next(key)) {

      DObjectBuffer dobject        = node.values_;
      Object[]      dobject_values = dobject.getNotReadData();
      key   = (DStringSortable) node.key_;
      for (int i=0 ; i<dobject.count() ; i++) {

        Object values = dobject_values[i];
        // String values are added as they are, Integer values as their decimal text, and any other
        // type through toString after a warning.
        if ( values instanceof String ) {

          addAttribute( key.toString(), (String)values );

        } else if ( values instanceof Vector ) {

          // every non null element of the vector is added as a String value

          Vector vector = (Vector)values;
          for ( int j=0 ; j<vector.size() ; j++ ) {

            Object value = vector.elementAt(j);
            if ( value != null ) {

              // Elements are cast to String, so a Vector must hold only Strings or nulls.
              addAttribute( key.toString(), (String)value );

            }

          }

        } else if ( values instanceof Integer ) {

          addAttribute( key.toString(), values.toString() );

        } else {

          System.err.println( new StringBuffer().append("LDBObject: unexpected Object type ")
                                                        .append( values.getClass().getName() )
                                                        .append(" -> use toString()").toString() );
          addAttribute( key.toString(), values.toString() );

        }

      }

    }

  }

  /**
   * create a new LDBObject with only same attributes
   *
   */
  public LDBObject cloneAttributes() {

    // create a new LDBObject
    LDBObject ldbobj = new LDBObject();

    // clone the attributes
    DStringSortable key;

    for (DMultiValDictEntry node = firstAttribute() ;
                            node != null ;
                  key = (DStringSortable) node.key_,
                            node = attributes_.next(key)) {

    DObjectBuffer dobject        = node.values_;
    Object[]      dobject_values = dobject.getNotReadData();

    key   = (DStringSortable) node.key_;

        for (int i=0 ; i<dobject.count() ; i++) {

          // Values are cast to String, which holds for attributes added through this class, since
          // both addAttribute and fromBuffer store Strings.
          ldbobj.addAttribute( key.toString(), (String)dobject_values[i] );

        }

    }

    return ldbobj;
  }

  public String toString() {

    StringBuffer buf = new StringBuffer("LDBObject:\n");

    buf.append("Attributes:\n");

    DStringSortable key;

    for (DMultiValDictEntry node = firstAttribute() ;
                            node != null ;
                    key = (DStringSortable) node.key_,
                            node = attributes_.next(key)) {

      DObjectBuffer dobject        = node.values_;
      Object[]      dobject_values = dobject.getNotReadData();

      key   = (DStringSortable) node.key_;

      buf.append( new StringBuffer().append("  '").append(key).append("': ").toString() );

      for (int i=0 ; i<dobject.count() ; i++) {

        buf.append( new StringBuffer().append("'").append(dobject_values[i]).append("' ").toString() );

      }
      buf.append("\n");

    }

    buf.append("Children:\n");

    Object[] dobject_values = children_.getNotReadData();

    for ( int i=0 ; i<children_.count() ; i++) {
    
      buf.append( new StringBuffer().append("  ").append(dobject_values[i]).append("\n").toString() );

    }

    return buf.toString();
  }

  /**
   * add an attribute value; the attributes TimeModified, TimeCreated,
   * ObjectID, Path and PLACETemplate are skipped
   *
   * @param attr attribute name
   * @param value attribute value
   */
  public void addAttribute(String attr, String value) {

    // The comparison is exact and case-sensitive, so "timemodified" is kept.
    if ( attr.equals("TimeModified") || attr.equals("TimeCreated") || attr.equals("ObjectID")
         || attr.equals("Path") || attr.equals("PLACETemplate") ) {
    } else
      attributes_.put( new DStringSortable( attr ), value );

  }

  /**
   * @return first attribute in the LDBObject
   */
  public DMultiValDictEntry firstAttribute() {

    return attributes_.first();

  }

  /**
   * @return next attribute in the LDBObject after current
   */
  public DMultiValDictEntry nextAttribute(DStringSortable current) {

    return attributes_.next(current);

  }

  public DObjectBuffer getAttribute(String attr) {

    return attributes_.get( new DStringSortable(attr) );

  }

  public DObjectBuffer removeAttribute(String attr) {

    return attributes_.remove( new DStringSortable(attr) );

  }

  public DObjectBuffer getChildren() {

    // Returns the object's own buffer, so changes by the caller change this object.
    return children_;

  }

  public DMultiValDict getAttributes() {
    
    // Returns the live dictionary; a put through it bypasses addAttribute's filter.
    return attributes_;
  
  }

  public void addChild(String child_id) {

    children_.append(child_id);

  }

  public void appendToBuffer(DBuffer buf) {

    int count = attributes_.count();
    // Layout: attribute count, then for each key its name, its value count and its values, then
    // the child count and the children. Values and children are written last to first, so values
    // a, b go out as b, a.
    buf.append(count);

    for (DMultiValDictEntry element = attributes_.first() ;
                            element != null ;
           element = attributes_.next( element.key_ )) {

    buf.append( ((DStringSortable)element.key_).toString() );
    Object[] values     = element.values_.getNotReadData();
    int num_values      = element.values_.count();
    buf.append(num_values);

    while ( num_values-- > 0 ) {

      String value =(String)values[num_values];
      if (value == null || value.length() <= 0) value = "<none>";
      buf.append(value);

    }

    }

    count  = children_.count();
    buf.append(count);
    Object help[] = children_.getNotReadData();
    while (count-- > 0) {

      buf.append((String) help[count]);

    }

  }

  /**
   * Reads the layout written by appendToBuffer. Values are put in buffer order, so a round trip
   * reverses the order of each key's values and of the children. Attributes are put directly,
   * bypassing addAttribute's filter.
   */
  public void fromBuffer(DBuffer buf) {

    attributes_.clear();
    children_.clear();
    children_   = new DObjectBuffer();

    // set attributes

    int count = buf.getInt();
    while ( count-- > 0 ) {

      DStringSortable key = new DStringSortable( buf.getString() );
      int num_values      = buf.getInt();

      while ( num_values-- > 0 ) {

        String value = buf.getString();
        attributes_.put(key, value);

      }

    }

    // set objects dependencies

    count = buf.getInt();
    while (count-- > 0) {

      String child = buf.getString();
      children_.append(child);

    }

  }

  /**
   * Returns a new empty LDBObject; the receiver is unchanged.
   */
  public  DIndexObject generate() {
    
    return new LDBObject();

  }

}
