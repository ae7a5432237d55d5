/*
 * Button contract; DGuiButton's action delivers a button event to its receiver.
 */
package dino.gui;

public interface DGuiButtonObject
{
	// standard actions
	public void action();
	public void explanationOn();
	public void explanationOff();
}
