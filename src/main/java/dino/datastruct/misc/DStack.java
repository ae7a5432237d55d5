package dino.datastruct.misc;

import dino.datastruct.buffer.DObjectBuffer;

/**
 **********************************************************
 * An Object stack implementation.
 * Buffered implementation that can be inherited by subclasses.
 **********************************************************
 */
public class DStack {
    
    /**
     * This constant is the initial capacity
     * of the stack buffer
     */
    final static int MIN_SIZE = 32;
    
    /**
     * The internal stack implementation buffer
     */
    private DObjectBuffer stack_;
    
    /**
     * Creates an empty stack.
     */
    public DStack () { stack_ = new DObjectBuffer(MIN_SIZE); }
    
    /**
     * Return the amount of Objects that are in the
     * stack. The stack is created as a simple standard
     * stack, so the whole stack can be accessed without
     * any limitations
     */
    public int count () { return stack_.count(); }
    
    /**
     * Put a new object on the stack
     */
    public void push (Object obj) { stack_.append(obj); }
    
    /**
     * remove and return the last added object
     */
    public Object pop () { return stack_.remove(stack_.count()-1); }
    
    /**
     * return an object and don't remove it from the stack
     * index 0 will return the element which is at the bottom
     * of the stack (the first added object)
     */
    public Object index (int index) throws ArrayIndexOutOfBoundsException {
	return stack_.current(index);
    }
    
    /**
     * return the object on top of the stack but don't
     * remove it
     */
    public Object peek () { return stack_.last(); }
    
    /**
     * return the object index positions from the top of the
     * stack. This function is like index, but starts from
     * the end of the stack. It doesn't use an pop to realize
     * it.
     */
    public Object peek(int index) throws ArrayIndexOutOfBoundsException {
	// peek(0) is the top element and peek(1) the one below. An index of count or more reaches
	// below the bottom.
	return stack_.current(stack_.count()-1-index);
    }
    
    /**
     * empty stack and let the garbage collector remove
     * the objects that were on it
     */
    public void clear () { stack_.clear(); }
    
    /**
     * exchange the 2 uppest elements on the stack.
     */
    public void exch() throws ArrayIndexOutOfBoundsException {
	int count = stack_.count();
	Object top = stack_.last();
	// This needs at least two elements. The top is saved first because it is overwritten before
	// being put back.
	stack_.replace(count-1,stack_.current(count-2));
	stack_.replace(count-2,top);
    }
    
    
    /**
     * Roll the num_elements upper elements of the stack
     * num_rolls positions.
     * If num_rolls is negative, then the elements
     * will be rolled the other way round.
     * If num_rolls is bigger than num_elements
     * it is taken modulo num_elements.
     */
    public void roll (int num_elements, int num_rolls)
    throws ArrayIndexOutOfBoundsException {
	
	if ( num_rolls == 0 ) return;
	if ( num_rolls > 0 ) rollTopDown(num_elements, num_rolls);
	else rollBottomUp(num_elements, -num_rolls);
    }
    
    /**
     * Roll all elements from the top of the stack down
     * for num_rolls.
     */
    private void rollTopDown(int num_elements, int num_rolls)
    throws ArrayIndexOutOfBoundsException {
	
	// num_elements must be positive when num_rolls reaches it, or the modulo divides by zero.
	if ( num_rolls >= num_elements ) num_rolls %= num_elements;
	if ( num_rolls == 0 ) return;
	
	// copy the stack together in the right order
	int count = stack_.count();
	// The stack is rebuilt into a new buffer instead of being rotated in place. Elements below the
	// rolled range are copied unchanged.
	DObjectBuffer rolled_stack = new DObjectBuffer(count);
	rolled_stack.append( stack_, 0, count-num_elements );
	// The top num_rolls elements move to the bottom of the rolled range. With elements a b c d (d
	// on top) and num_elements 4, num_rolls 1, the result is d a b c.
	rolled_stack.append( stack_, count-num_rolls, num_rolls );
	rolled_stack.append( stack_, count-num_elements, num_elements - num_rolls );
	
	stack_ = rolled_stack;
    }
    
    /**
     * Roll all elements from the bottom of the rolled
     * range up for num_rolls.
     */
    public void rollBottomUp(int num_elements, int num_rolls)
    throws ArrayIndexOutOfBoundsException {
	
	// A roll by a multiple of num_elements leaves the stack as it is.
	if ( num_rolls >= num_elements ) num_rolls %= num_elements;
	if ( num_rolls == 0 ) return;
	
	// copy the stack together in the right order
	int count = stack_.count();
	DObjectBuffer rolled_stack = new DObjectBuffer(count);
	rolled_stack.append( stack_, 0, count-num_elements );
	rolled_stack.append( stack_, count-num_elements+num_rolls, num_elements - num_rolls );
	// The bottom num_rolls elements of the range move to its top. With a b c d, num_elements 4,
	// num_rolls 1, the result is b c d a.
	rolled_stack.append( stack_, count-num_elements, num_rolls );
	
	stack_ = rolled_stack;
    }
}

/* EOF */
