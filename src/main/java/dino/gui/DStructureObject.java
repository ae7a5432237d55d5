package dino.gui;

import dino.datastruct.buffer.DObjectBuffer;
import dino.util.DSortable;

import java.awt.Graphics;

/**
 *  The supporting interface of a recurrent way, the recurrent structure type has
 *  to be implemented for Dino. An object which implements DStructure is meant to bind
 *  data model object and GUI objects. 
 */
public interface DStructureObject {


    /**
     *  Sets the type of the structure.
     *
     *  @param  type  One of the structure constants like SEQUENCE.
     */
    public void setType(int type);


    /**
     *  Returns the type of this structure object.
     */
    public int getType();
  

    /**
     *  Updates the DConnection object this structure belongs to.
     *  
     *  @param  connection  The DConnection which updates this object.
     */
    public void setConnection(DConnection connection);
    
    
    /**
     *  Sets the (unique) identification of this structure.
     *  
     *  @param  unique_id  The new id this structure is represented by.
     */
    public void setUniqueID(DSortable unique_id);


    /**
     *  Returns the (unique) identification of this structure.
     */
    public DSortable getUniqueID();
    
    
    /**
     *  Sets the text key of this structure.
     *
     *  @param  text_key  The new text key by which this structure object may be sorted.
     */
    public void setTextKey(DSortable text_key);
    
    
    
    /**
     *  Returns the text key of this structure.
     */
    public DSortable textKey();
    
    
    /**
     *  Returns the date key of this structure. If
     *  there is no date information available, null is returned.
     */
    public DSortable dateKey();
    
    
    
    /**
     *  Returns the size key of this structure. If there is no size information available,
     *  null is returned.
     */
    public DSortable sizeKey();
    
    
    /**
     *  Returns the sequence key of this structure. If there is no sequence information available,
     *  null is returned.
     */
    public DSortable sequenceKey();


    /**
     *  Requests the children of this structure from the server.
     */
    public void open();


    /**
     *  Closing the children of this node.
     */
    public void close();


    /**
     *  Notice the object that its children and itself are no more used
     *  for presentation.
     */
    public void notInPresentation();


    /**
     *  Request from the connection to remove the selected relationship of this structure object 
     *  from the server.
     *  
     *  @param  child_structure  The structure to delete.
     */
    public void remove(DStructureObject child_structure);


    /**
     *  Move the selected relationship of this structure object from the old parent structure to
     *  another one on the server.
     *
     *  @param  child_structure  The structure to be moved.
     *  @param  oldparent  The structure to move from.
     */
    public void move(DStructureObject child_structure, DStructureObject oldparent);


    /**
     *  Request from the connection to copy the selected relationship of this structure object
     *  to another parent structure on the server.
     *
     *  @param  child_structure  The structure to copy.
     */
    public void copy(DStructureObject child_structure);


    /**
     *  The connection has received children of this node (because of open()).
     *
     *  @param  children_structures  The children structures to receive and handle.
     *  @param  ok  If the children were received correctly.
     */
    public void gotChildren(DObjectBuffer children_structures, boolean ok);


    /**
     *  Adds the given visualization to the set of all visualizations in which this structure object
     *  may appear.
     *  
     *  @param  visualization  The new visualization to set.
     */
    public void setVisualization(DGuiComponentVisObject visualization);
    
    
    /**
     *  The connection has received informations about a certain child of this node.
     *  Insert it into the node and notify the node about this insertion.
     *
     *  @param  child_structure  The child structure to receive and handle.
     *  @param  ok  If the child was received correctly.
     */
    public void gotChild(DStructureObject child_structure, boolean ok);


    /**
     *  The connection has received permission to remove. 
     *  Remove a child from the node, and notify the node about this deletion.
     *
     *  @param  child_structure  The child to remove.
     *  @param  ok  If the permission was granted.
     */
    public void lostChild(DStructureObject child_structure, boolean ok);


    /**
     *  Returns all visualizations in which this structure will appear.
     */
    public DObjectBuffer getAllVisualizations();


    /**
     *  Removes the given visualization from the set of all visualizations of this relationship
     *  structure object.
     *
     *  @param  visualization  The visualization to remove from the set of all visualizations (if there).
     */
    public boolean removeVisualization(DGuiComponentVisObject visualization);


    /**
     *  Returns that element of the set of all visualizations in which this relationship will appear
     *  that is set to "pending".
     */
    public DGuiComponentVisObject getPendingVisualization();


     /**
     *  Called when a visualization of this structure should be painted.
     *  
     *  @param  vis_object  The visualized object as DGuiComponentVisObject.
     *  @param  gc  The Graphics Context object which is provided by the java platform.
     */
    public void paintVisualization(DGuiComponentVisObject vis_object, Graphics gc, short move_type);


    /**
     *  Called when a dragged visualization of this structure should be painted.
     *  
     *  @param  vis_object  The visualized object as DGuiComponentVisObject.
     *  @param  gc  The Graphics Context object which is provided by the java platform.
     */   
    public void paintDraggedVisualization(DGuiComponentVisObject vis_object, Graphics gc);
    

    /**
     *  Called when a pending visualization of this structure should be painted.
     *  
     *  @param  vis_object  The visualized object as DGuiComponentVisObject.
     *  @param  gc  The Graphics Context object which is provided by the java platform.
     */
    public void paintPendingVisualization(DGuiComponentVisObject vis_object, Graphics gc, short move_type);

}

// end class DStructureObject
