/*
 * Cursor holding a key, its values, and its node and slot.
 */
package dino.datastruct.index;

import dino.datastruct.buffer.DObjectBuffer;

/**
 * See DIndexElement
 */
public class DIndexEntry
{
    public DObjectBuffer value_;
    public DIndexKey key_;
    int node_id_;
    int pos_in_node_;
}
