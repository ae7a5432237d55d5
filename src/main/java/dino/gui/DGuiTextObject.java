package dino.gui;

import dino.lang.DString;

public interface DGuiTextObject {
	/**
	 * Sets the text from a DString.
	 */
	public void setText( DString text );
}
