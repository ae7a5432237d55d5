package dino.gui;

/**
 * This mapper adds no mappings of its own.
 */
public class DListEventMapper extends DEventMapper {

    /** Constructor. */
    public DListEventMapper() {


    }

}

// end class DListEventMapper
