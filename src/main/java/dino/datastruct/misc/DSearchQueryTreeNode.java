package dino.datastruct.misc;

/**
* Interne Hilfsklasse für DSearchQueryTree, die für die
* Knoten des Baums sorgt. Diese Klasse ist von außerhalb
* des Pakets nicht benutzbar und sollte auch nur von
* DSearchQueryTree instantiiert werden.
**/
final class DSearchQueryTreeNode {

    /**
    * Der Elternknoten, wenn einer existiert
    **/
    DSearchQueryTreeNode parent_;

    /**
    * Der Operator, falls dieser Knoten einen
    * besitzt
    **/
    char operator_;

    /**
    * Spezifiziert wie der linke Zweig des Knotens
    * aussieht.
    * Falls er als String eingetragen ist, ist dieser
    * Zweig beendet; ein DSearchQueryTreeNode setzt
    * den Baum fort.
    **/
    Object left_;

    /**
    * Spezifiziert wie der rechte Zweig des Knotens
    * aussieht.
    * Falls er als String eingetragen ist, ist dieser
    * Zweig beendet; ein DSearchQueryTreeNode setzt
    * den Baum fort.
    **/
    Object right_;

    /**
    * Erzeugt ein leeren Knoten.
    **/
    public DSearchQueryTreeNode () {

    }

    /**
    * Speichert als linken Zweig einen Knoten ab. Beachtet
    * auch das entsprechende Eintragen des Vaters von Zweig
    **/
    void leftChild(DSearchQueryTreeNode child) {
	// The parent link is kept consistent whenever a child node is attached.
	if(child != null) { child.parent_ = this; }
	left_ = child;
    }

    /**
    * Ruft den linken Knoten der sich unterhalb dieses Knotens
    * befindet ab. Gibt null zurück, falls dieser Zweig ein
    * String ist oder der Zweig undefiniert ist.
    * @return linker Knoten oder null, falls dieser kein
    * Knoten ist.
    **/
    public DSearchQueryTreeNode leftChild() {
	try {
	    // The cast of null succeeds, so an empty branch returns null. A String branch also gives
	    // null, through the caught ClassCastException.
	    return((DSearchQueryTreeNode) left_);
	} catch(java.lang.ClassCastException e) {
	    return null;
	}
    }

    /**
    * Speichert als rechten Zweig einen Knoten ab. Beachtet
    * auch das entsprechende Eintragen des Vaters von Zweig
    **/
    void rightChild(DSearchQueryTreeNode child) {
	if(child != null) { child.parent_ = this; }
	right_ = child;
    }

    /**
    * Ruft den rechten Knoten der sich unterhalb dieses Knotens
    * befindet ab. Gibt null zurück, falls dieser Zweig ein
    * String ist oder der Zweig undefiniert ist.
    * @return rechter Knoten oder null, falls dieser kein
    * Knoten ist.
    **/
    public DSearchQueryTreeNode rightChild() {
	try {
	    // The same rule applies here: an empty or string branch yields null.
	    return((DSearchQueryTreeNode) right_);
	} catch(java.lang.ClassCastException e) {
	    return null;
	}
    }

    /**
    * Ruft den Elternknoten von diesem Knoten auf, falls
    * ein solcher existiert. Falls hier null zurückgegeben
    * wird, handelt es sich bei diesem Objekt um die Rootnode
    * eines Baumes.
    **/
    public DSearchQueryTreeNode parent() {
	return parent_;
    }

    /**
    * Speichert den String value unter dem linken Zweig.
    * Es ist wichtig zu beachten, dass diese Funktion
    * den Vater des linken Zweigs nicht löscht, falls
    * es einen gibt.
    **/
    void leftValue(String value) {
	// Replacing a child node with a string leaves that child's parent link as it was.
	left_ = value;
    }

    /**
    * Ruft den Wert des linken Knotens als String ab.
    * Falls dieser Knoten nicht ein String-Object beinhaltet,
    * sonder ein Object ist, wird null zurückgegeben.
    * @return String des linken Knotens oder null, falls
    * es sich um keinen String handelt
    **/
    public String leftValue() {
	try {
	    // A node branch gives null, and so does an empty branch.
	    return (String) left_;
	} catch(java.lang.ClassCastException e) {
	    return null;
	}
    }

    /**
    * Speichert den String value unter dem rechten Zweig.
    * Es ist wichtig zu beachten, dass diese Funktion
    * den Vater des rechten Zweigs nicht löscht, falls
    * es einen gibt.
    **/
    void rightValue(String value) {
	right_ = value;
    }

    /**
    * Ruft den Wert des rechten Knotens als String ab.
    * Falls dieser Knoten nicht ein String-Object beinhaltet,
    * sonder ein Object ist, wird null zurückgegeben.
    * @return String des rechten Knotens oder null, falls
    * es sich um keinen String handelt
    **/
    public String rightValue() {
	try {
	    return (String) right_;
	} catch(java.lang.ClassCastException e) {
	    return null;
	}
    }

    /**
    * Speichert den übergebenen Operator unter diesem
    * Knoten ab.
    **/
    void operator(char operator) {
	operator_ = operator;
    }

    /**
    * Ruft den Operator als char Object von diesem Knoten
    * ab.
    **/
    public char operator() {
	return operator_;
    }

    /**
    * Erzeugt den String des Knoten in der Form
    * ( Linker Zweig + Operator + Rechter Zweig )
    **/
    public String toString() {
	// A null branch prints as "null". An unset operator appends the char 0.
	return new StringBuffer("(").append(left_).append(operator_)
		.append(right_).append(")").toString();
    }

}

/* EOF */
