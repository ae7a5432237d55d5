package dino.datastruct.misc;

/**
 **********************************************************
 * The object of this class is able to store a tree of
 * expressions. This kind of tree can be used in several
 * senses:
 * <ul>
 * <li>Search query expression
 * <li>Result for a search query for an index
 * <li>Result for a search query from a parser
 * </ul>
 * Every node is represented by an object. This object
 * has Strings where the content is saved as well as
 * nodes, that produces a tree. The node has a left and
 * a right branch and each of them can be a leaf (String)
 * or another node.
 **********************************************************
 */
public class DSearchQueryTree {
    
    /**
     * The root node of the tree
     */
    protected DSearchQueryTreeNode root_;
    
    /**
     * The actual node.
     * This variable is used for adding
     * operations to guarantee an error handling
     */
    protected DSearchQueryTreeNode actuel_;
    
    /**
     * The actual node for reading operations
     */
    protected DSearchQueryTreeNode actuelRead_;
    
    /**
     * The operator: logical OR
     */
    private static char LOR    = '|';
    
    /**
     * The operator: logical AND
     */
    private static char LAND   = '+';
    
    /**
     * The operator: logical NOT AND
     */
    private static char LNAND  = '-'; 
    
    /**
     * The operator: leftBracket
     */
    private static char BRON   = '(';
    
    /**
     * The operator: rightBracket
     */
    private static char BROFF  = ')';
    
    /**
     * Default String OR
     */
    private String lOr_ = "|";
    
    /**
     * Default String AND
     */
    private String lAnd_ = "+";
    
    /**
     * Default String NOT AND
     */
    private String lNAnd_ = "-";
    
    /**
     * The default String for left bracket
     */
    private String brOn_ = "(";
    
    /**
     * The default String for right bracket
     */
    private String brOff_ = ")";
    
    
    /**
     * Creates a new empty DSearchQueryTree object.
     */
    public DSearchQueryTree () {
	
	root_ = new DSearchQueryTreeNode();
	actuel_ = root_;
	actuelRead_ = root_;
    }
    
    /**
     * Creates a new DSearchQueryTree with the values that exists
     * in the string queryTree. This string must be given in such
     * a format, that the expression can be parsed. No syntax or
     * logical check is done at this point.
     */
    public DSearchQueryTree (String queryTree) {
	
	root_ = new DSearchQueryTreeNode();
	actuel_ = root_;
	actuelRead_ = root_;
	
	// create the tree by wandering through the string
	createTree(root_, queryTree);
    }
    
    /**
     * Eine rekursive Funktion die die in string
     * query übergebene Expression einliest
     * und den Baum aus Nodes erzeugt. Die Nodes 
     * sind DSearchQueryTreeNodes und sind nicht zu
     * verwechseln mit dem in dieser Klasse
     * vorkommenden Baum. (DSearchQueryTree)
     */
    private void createTree(DSearchQueryTreeNode actuel, String query) {
	// An empty substring ends the recursion, so "()" or a trailing operator adds nothing.
	if(query.length() <= 0) { return; }
	// This holds the position of the last operator seen before a bracket. Text to its left becomes
	// the left value and text to its right the right value.
	int imin = -1;
	int i;
	for(i = 0; i < query.length(); i++) {
	    char character = query.charAt(i);
	    if(character == BRON) {
		// Text before '(' is first split around its operator. The bracket contents then go into a
		// new child, filling whichever branch is still empty.
		setNode(actuel, query, imin, i);
		// The same prefix is parsed again into this node. setNode has already set it, so the
		// values are overwritten with the same result or split further.
		createTree(actuel, query.substring(0, i));
		DSearchQueryTreeNode child = insertChild(actuel);
		// Everything after '(' is parsed in the child. The matching ')' then hands the rest back
		// to the parent.
		createTree(child, query.substring(i + 1));
		return;
	    } else if(character == BROFF) {
		createTree(actuel, query.substring(0, i));
		DSearchQueryTreeNode parent = actuel.parent();
		String rest = query.substring(i + 1);
		// A group in the right branch followed by more text moves the parent's contents down
		// into a new left child, so the rest extends the expression instead of replacing it.
		if(parent != null && parent.rightChild() == actuel && rest.length() > 0 && rest.charAt(0) != BROFF) {
		    pushDown(parent);
		}
		// After ')' parsing continues in the parent. An unbalanced ')' at the root passes null
		// here and fails.
		createTree(parent, rest);
		return;
	    } else if((character == LOR) || (character == LAND) || (character == LNAND)) {
		imin = i;
	    }
	}
	// With no operator (imin = -1) the whole text becomes the right value. For example "a|b" gives
	// left "a", operator '|' and right "b".
	setNode(actuel, query, imin, i);
    }
    
    /**
     * Hilfsfunktion für createTree
     */
    private void setNode(DSearchQueryTreeNode actuel, String query, int operatorPos, int length) {
	if(length <= 0) { return; }
	if(operatorPos >= 0) {
	    actuel.operator(query.charAt(operatorPos));
	}
	// An operator at position 0 sets the operator but leaves the left branch unchanged.
	if(operatorPos > 0) { 
	    actuel.leftValue(query.substring(0, operatorPos)); 
	}
	// length is the end of the slice, so an operator as the last character leaves the right branch
	// unchanged.
	if(operatorPos + 1 < length) { 
	    actuel.rightValue(query.substring(operatorPos + 1, length)); 
	}
    }
    
    /**
     * Hilfsfunktion für createTree und dem Einfügen eines neuen Knoten
     */
    private DSearchQueryTreeNode insertChild(DSearchQueryTreeNode actuel) {
	// The left branch is filled first and the right one only when the left is used. When both are
	// used this returns null, which createTree then dereferences.
	if(actuel.leftChild() == null && actuel.leftValue() == null) {
	    insertLeftChild(actuel);
	    return actuel.leftChild();
	} else if(actuel.rightChild() == null && actuel.rightValue() == null) {
	    insertRightChild(actuel);
	    return actuel.rightChild();
	} else {
	    return null;
	}
    }
    
    /**
     * Moves the branches and operator of actuel into a new left child
     */
    private void pushDown(DSearchQueryTreeNode actuel) {
	DSearchQueryTreeNode newNode = new DSearchQueryTreeNode();
	newNode.parent_ = actuel;
	newNode.left_ = actuel.left_;
	newNode.right_ = actuel.right_;
	newNode.operator_ = actuel.operator_;
	if(actuel.leftChild() != null) { actuel.leftChild().parent_ = newNode; }
	if(actuel.rightChild() != null) { actuel.rightChild().parent_ = newNode; }
	actuel.left_ = newNode;
	actuel.right_ = null;
	actuel.operator_ = 0;
    }
    
    /**
     * Hilfsfunktion um einen rechten Knoten einzufügen
     */
    private void insertRightChild(DSearchQueryTreeNode actuel) {
	DSearchQueryTreeNode newNode = new DSearchQueryTreeNode();
	newNode.parent_ = actuel;
	actuel.rightChild(newNode);
    }
    
    /**
     * Hilfsfunktion um einen linken Knoten einzufügen
     */
    private void insertLeftChild(DSearchQueryTreeNode actuel) {
	DSearchQueryTreeNode newNode = new DSearchQueryTreeNode();
	newNode.parent_ = actuel;
	actuel.leftChild(newNode);
    }
    
    /**
     * Erzeuge die Stringrepräsentation des Baums
     */
    public String toString() {
	return nodesToString("(", ")", " AND ", " OR ", " ANDNOT ");
    }
    
    /**
     * Erzeugt den Baum in einer Ausgabeformat, indem man die Logik
     * leicht umstellen kann. Besonders bei anderen Anfragesprachen
     * trifft dieses Problem ein. Man kann damit beliebige Strings
     * als Repräsentant irgendeines Operators verwenden.
     * @param onBr wird verwendet als linke Klammer
     * @param offBr wird verwendet als rechte Klammer
     * @param lAnd wird verwendet als AND Operator
     * @param lOr wird verwendet als OR Operator
     * @param lNAnd wird verwendet als NOT AND Operator
     */
    public String nodesToString(String onBr, String offBr, String lAnd, String lOr, String lNAnd) {
	return treeToString(root_, onBr, offBr, lAnd, lOr, lNAnd);
    }
    
    /**
     * Gibt wahr zurück falls dieser Baum den übergebenen
     * String enthält, falsch sonst
     */
    public boolean contains(String value) {
	return treeContains(root_, value);
    }
    
    /**
     * Gibt wahr zurück falls der Baum dem übergebenen Objekt 
     * enthält, falsch sonst
     */
    private boolean treeContains(Object actuel, String value) {
	// An empty branch contains nothing.
	if(actuel == null) { return false; }
	if(actuel instanceof String) {
	    // Only leaf strings equal to value count as a match; operators are never compared.
	    if(((String)actuel).equals(value)) { 
		return true; 
	    } else {
		return false; 
	    }
	} else {
	    try {
		DSearchQueryTreeNode node = (DSearchQueryTreeNode)actuel;
		boolean retValue = treeContains(node.left_, value);
		if(retValue) { return true; }
		return treeContains(node.right_, value);
	    } catch(java.lang.ClassCastException e) {
		return false;
	    }
	}
    }
    
    /**
     * Hilfsfunktion für nodesToString, die den kompletten
     * Baum Stringweise durchläuft
     */
    private String treeToString(DSearchQueryTreeNode act, String onBr, String offBr, String lAnd, String lOr, String lNAnd) {
	
	String leftTree = null;
	if(act.left_ instanceof DSearchQueryTreeNode) {
	    leftTree = onBr+ treeToString((DSearchQueryTreeNode)act.left_, onBr, offBr, lAnd, lOr, lNAnd) +offBr;
	} else {
	    leftTree ="";
	}
	
	String rightTree = null;
	if(act.right_ instanceof DSearchQueryTreeNode) {
	    rightTree = onBr+ treeToString((DSearchQueryTreeNode)act.right_, onBr, offBr, lAnd, lOr, lNAnd) +offBr;
	} else {
	    rightTree = "";
	}
	
	String returningString = new String();
	if(act.leftValue() != null)
	    returningString = returningString.concat(act.leftValue() );
	// An operator of 0 means this node has none, so no separator is written. The byte cast keeps
	// only the low 8 bits.
	if(((byte) act.operator_) !=0){
	    String op;
	    if(act.operator_ == BRON)
		op=onBr;
	    else if(act.operator_ == BROFF)
		op=offBr;
	    else if(act.operator_ == LAND)
		op=lAnd;
	    else if(act.operator_ == LOR)
		op=lOr;
	    else if(act.operator_ == LNAND)
		op=lNAnd;
	    else
		op="<undef>";
	    returningString = returningString.concat(op);
	}
	if(act.rightValue() != null)
	    returningString = returningString.concat(act.rightValue());
	// Child subtrees are put in brackets, but the node's own leaf values are not. A node with both
	// a child and a value on one side prints the child first.
	return leftTree+returningString+rightTree;
    }
}

/* EOF */
