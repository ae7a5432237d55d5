package dino.gui;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DSortable;

import java.awt.Graphics;

/**
 *   The supporting class of an recurrent way, the recurrent structure type has
 *   to be implemented for Dino. An object which implements DStructure is meant to bind
 *   data model object and GUI objects.
 */
public class DStructure implements DStructureObject {

    /**
     * Each type code is an index from 0 to NUM minus 1. A new type must keep the codes contiguous
     * and update NUM.
     */
    static public final int UNKNOWN =           0;
    // a recurrent structure type
    static public final int COLLECTION =        1;
    // a non-recurrent structure type
    static public final int CLUSTER =           2;
    // another non recurrent structure type
    static public final int ALTERNATIVECLUSTER =3;
    // another non recurrent structure type
    static public final int MULTICLUSTER =      4;
    // another non-recurrent structure type
    static public final int SEQUENCE =          5;
    
    /* collection of other non-recurrent structure types */
    static public final int TEXT =              6;
    /**
     * The codes from 6 to 13 are media types.
     */
    static public final int IMAGE =             7;
    static public final int SOUND =             8;
    static public final int POSTSCRIPT =        9;
    static public final int SCENE =             10;
    static public final int PDF =               11;
    static public final int VIDEO =             12;
    static public final int CGI =               13;
    
    /* leafs, a structure type but a terminator of recursive definition */
    static public final int GENERIC =           14;
    
    /* remote programs, special implementations */
    static public final int PROGRAM =           15;
    /**
     * The codes from 15 to 18 are remote programs.
     */
    static public final int REMOTE_TELNET =     16;
    static public final int REMOTE_FTP =        17;
    static public final int REMOTE_HTTP =       18;
    
    /* special remote structure types because they hold a recurrent structure as well */
    static public final int REMOTE_COLLECTION = 19;
    /**
     * These remote types also hold a recurrent structure.
     */
    static public final int REMOTE_DOCUMENT =   20;
    
    /**
     * The document formats are appended after the remote types, before NUM.
     */
    static public final int MSEXCEL =           21;
    static public final int MSPOWERPOINT =      22;
    static public final int MSWORD =            23;

    /* number of structure types */
    static public final int NUM =               24;

    /**
     *  Unique identification used within the connected Dino server.
     *  The id is required in order to identify the structure in actions of the server,
     *  if the action is performed on the structure you have to submit the unique id
     *  to the server (see DConnection).
     */
    protected DSortable unique_id_;

    /**
     *  The text key of the structure.
     */
    protected DSortable text_key_;

    /**
     *  This key is null, if there is no date information available.
     */
    protected DSortable date_key_;
    
    /**
     *  This key is null, if there is no size information available.
     */
    protected DSortable size_key_;
    
    /**
     *  This key is null, if there is no sequence key available.
     */
    protected DSortable sequence_key_;
    
    
    /**
     *  The connection over which server actions are requested and server answers are
     *  received (see DConnection).
     */
    protected DConnection connection_;

    /**
     *  Buffer which serves to draw multiple views of the same structure.
     */
    protected DObjectBuffer visualizations_ = new DObjectBuffer();
    /**
     *  Type of this structure, one of the constants enumerated above.
     */
    protected int type_;
    
    /**
     * Indicator to distinguish between DObjects and DComponents
     */
    protected boolean is_component_ = true;
    
    /**
     *  Constructor.
     *
     *  @param  unique_id  The unique id of this structure.
     *  @param  text_key  The text key of this structure.
     *  @param  date_key  The date key of this structure.
     *  @param  size_key  The size key of this structure.
     *  @param  connection  The DConnection object this structure belongs to.
     */
    public DStructure(DSortable unique_id,
                      DSortable text_key,
                      DSortable date_key,
                      DSortable size_key,
                      DConnection connection) {
        this.unique_id_ = unique_id;
        this.text_key_ = text_key;
        this.date_key_ = date_key;
        this.size_key_ = size_key;
        this.connection_ = connection;
    }
    
    
    /**
     *  Sets the type of the structure.
     *
     *  @param  type  One of the structure constants like SEQUENCE.
     */
    public void setType(int type) {
        this.type_ = type;
    }


    /**
     *  Returns the type of this structure object.
     */
    public int getType() {
        return this.type_;
    }


    /**
     *  Updates the DConnection object this structure belongs to.
     *
     *  @param  connection  The DConnection which handles all the communication between
     *                      a server and this structure.
     */
    public void setConnection(DConnection connection) {
        this.connection_ = connection;
    }
    
    
    /**
     *  Sets the (unique) identification of this structure.
     *  
     *  @param  unique_id  The new id this structure is represented by.
     */
    public void setUniqueID(DSortable unique_id) {
        this.unique_id_ = unique_id;
    }


    /**
     *  Returns the (unique) identification.
     */
    public DSortable getUniqueID() {
        return this.unique_id_;
    }
    
    
    /**
     *  Sets the (text) key of this structure.
     *
     *  @param  text_key  The new text key this structure is described by.
     */
    public void setTextKey(DSortable text_key) {
        this.text_key_ = text_key;
    }
    
    
    /**
     *  Returns the (text) key of this structure.
     */
    public DSortable textKey() {
        return this.text_key_;
    }
    
    
    /**
     *  Returns the date key of this structure.
     */
    public DSortable dateKey() {
        return this.date_key_;
    }
    
    
    
    /**
     *  Returns the size key of this structure.
     */
    public DSortable sizeKey() {
        return this.size_key_;
    }
    
    
    /**
     *  Returns the sequence/position key of this structure.
     */
    public DSortable sequenceKey() {
        return this.sequence_key_;
    }
    
    
    /**
     *  The connection has received children of this node (because of open()).
     *  They are inserted into the pending visualization, which is then told that it was opened.
     *
     *  @param  children  The children to receive.
     *  @param  ok  If the retrieval of the children was okay.
     */
    public void gotChildren(DObjectBuffer children, boolean ok) {
       // Only the first pending visualization gets the children. Other views of the same structure
       // are not updated here.
       DGuiContainerVisObject node = (DGuiContainerVisObject)getPendingVisualization();
       // When no visualization is pending, the answer is dropped.
       if (node == null) { return; }
        if (ok) {
            // An empty buffer skips insertion, but the container is still marked opened.
            if (children.count()>0) {
                node.insertChildren(node.createChildren(children));
            }
            // On failure, containerOpened is not called, so the node stays pending and unopened.
            node.containerOpened();
        }
    }


    /**
     *  The connection has received informations about a certain child
     *  of this node. Insert it into the node
     *  and notify the node about this insertion.
     *
     *  @param  child_structure  The child to receive.
     *  @param  ok  If the retrieval of the child was okay.
     */
    public void gotChild(DStructureObject child_structure, boolean ok) {
        // Like gotChildren, this acts only on the first pending visualization.
        DGuiContainerVisObject node = (DGuiContainerVisObject)getPendingVisualization();
        if (node == null) { return; }
        DGuiComponentVisObject child = null;
        if (node.opened() && ok) {
            // A closed node or a failed answer inserts nothing, and childInserted gets null.
            child = node.createChild(child_structure);
            node.insertChild(child);
        }
        // The node is notified even when nothing was inserted.
        node.childInserted(child);
    }


    /**
     *  The connection has received permission to remove a child. 
     *  Remove it from the node,
     *  and notify the node about this deletion.
     *
     *  @param  child_structure  The child to delete.
     *  @param  ok  If the retrieval of the child was okay.
     */
    public void lostChild(DStructureObject child_structure, boolean ok) {
        // The node to act on is the first pending visualization of this structure.
        DGuiContainerVisObject node = (DGuiContainerVisObject)getPendingVisualization();
        if (node == null) { return; }
        DGuiComponentVisObject child = null;
        if (node.opened() && ok) {
            // The child to delete is the child structure's own pending visualization, which may be
            // null.
            child = child_structure.getPendingVisualization();
            node.deleteChild(child);
        }
        // The node is notified even when no deletion happened, in which case it receives null.
        node.childDeleted(child);
    }


    /**
     *  Request the children of this node in case they are on the server.
     *  The reception is performed in gotChildren() (see DStructureObject). 
     */
    public void open() {
        // The answer arrives asynchronously through gotChildren. A null connection throws
        // NullPointerException.
        this.connection_.sendOpen(this.unique_id_);
    }


    /**
     *  Closing the children of this node in case they are on the server.
     *  Not implemented, yet!
     */
    public void close() {
    }


    /**
     *  Request from the connection to remove the selected structure
     *  from the server. 
     *
     *  @param  child_structure  The structure to delete.
     */
    public void remove(DStructureObject child_structure) {
        // The server is told the child id and this structure's id as the parent.
        this.connection_.sendRemove(child_structure.getUniqueID(), this.unique_id_);
    }


    /**
     *  Request from the connection to move the selected structure
     *  from the old parent to another parent structure on the server.
     *
     *  @param  child_structure  The structure to move.
     *  @param  oldparent  The structure to be moved from.
     */
    public void move(DStructureObject child_structure, DStructureObject oldparent) {
        // The argument order is child, old parent, then this structure as the new parent.
        this.connection_.sendMove(child_structure.getUniqueID(),
                                  oldparent.getUniqueID(),
                                  this.unique_id_);
    }
    

    /**
     *  Request from the connection to copy the selected structure
     *  to this structure on the server.
     *
     *  @param  child_structure  The structure to copy.
     */
    public void copy(DStructureObject child_structure) {
        this.connection_.sendCopy(child_structure.getUniqueID(), this.unique_id_);
    }


    /**
     *  Notice the object that its children and itself are no more used
     *  for presentation.
     */
    public void notInPresentation() {
        this.connection_.sendNotInPresentation(this.unique_id_);
    }


    /**
     *  Adds the given visualization to the set of all
     *  visualizations of this relationship.
     *
     *  @param  visualization  The new visualization
     */
    public void setVisualization(DGuiComponentVisObject visualization) {
        // This appends without checking, so one visualization added twice appears twice.
        this.visualizations_.append(visualization);
    }


    /**
     *  Returns all visualizations of this structure.
     */
    public DObjectBuffer getAllVisualizations() {
        // The internal buffer itself is returned, so changes by the caller affect this structure.
        return this.visualizations_;
    }


    /**
     *  Removes the given visualization from the set of all
     *  visualizations of this structure.
     *
     *  @param  visualization  The visualization to remove.
     */
    public boolean removeVisualization(DGuiComponentVisObject visualization) {
        return this.visualizations_.remove(visualization);
    }


    /**
     *  Returns that element of the set of all visualizations
     *  in this relationship that is set to "pending".
     */
    public DGuiComponentVisObject getPendingVisualization() {
        // This is a linear scan in insertion order, and the first pending visualization wins.
        for (int i=0; i<this.visualizations_.count(); i++) {
            // get a visualization
            DGuiComponentVisObject vis = (DGuiComponentVisObject)(this.visualizations_.getAllData()[i]);
			    
            // abort when found
            if (vis.pending()) {
                // Every element is cast to DGuiComponentVisObject, so only such objects may be
                // stored.
                return vis;
            }
        }
        return null;
	}


    /**
     *  Called when a visualization of this structure should be painted.
     *  Does nothing here.
     *  
     *  @param  vis_object  The visualized object as DGuiComponentVisObject.
     *  @param  gc  The Graphics Context object which is provided by the java platform.
     */
    public void paintVisualization(DGuiComponentVisObject vis_object, Graphics gc, short move_type) {
    }


    /**
     *  Called when a dragged visualization of this structure should be painted.
     *  Does nothing here.
     *  
     *  @param  vis_object  The visualized object as DGuiComponentVisObject.
     *  @param  gc  The Graphics Context object which is provided by the java platform.
     */   
    public void paintDraggedVisualization(DGuiComponentVisObject vis_object, Graphics gc) { 
    }


    /**
     *  Called when a pending visualization of this structure should be painted.
     *  Does nothing here.
     *  
     *  @param  vis_object  The visualized object as DGuiComponentVisObject.
     *  @param  gc  The Graphics Context object which is provided by the java platform.
     */
    public void paintPendingVisualization(DGuiComponentVisObject vis_object, Graphics gc, short move_type) {
    }
}

// end class DStructure
