package dino.gui;

public interface DGuiTextObject {
	/**
	 * Sets the text from a String.
	 */
	public void setText( String text );
}
