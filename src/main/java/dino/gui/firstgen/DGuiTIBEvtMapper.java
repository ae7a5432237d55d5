/*
 * Fills the inherited element_context_maps_ with four event mapping objects, each stored under
 * keys that calculateKey builds from five numbers. progress is registered under three keys,
 * activate under one, neutralize and press under two each, so one instance serves several keys.
 */
package dino.gui.firstgen;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.gui.DButtonEventMapper;
import dino.gui.DEvtMappingButtonActivate;
import dino.gui.DEvtMappingButtonNeutralize;
import dino.gui.DEvtMappingButtonPress;
import dino.gui.DEvtMappingProgress;

public class DGuiTIBEvtMapper extends DButtonEventMapper
{
  /**
   * One mapping object per kind, shared by every key that the constructor registers for it.
   */
  DEvtMappingProgress           progress=new DEvtMappingProgress();
  DEvtMappingButtonActivate     activate=new DEvtMappingButtonActivate();
  DEvtMappingButtonNeutralize   neutralize=new DEvtMappingButtonNeutralize();
  DEvtMappingButtonPress        press=new DEvtMappingButtonPress();

  public DGuiTIBEvtMapper()
  {
    // If a put reports a duplicate key, the exception is discarded and the puts after it in this
    // block do not run.
    try
    {
      element_context_maps_.put(super.calculateKey((short)0,
        (short)4,310,0,0),progress);

      element_context_maps_.put(super.calculateKey((short)0,
        (short)4,309,0,0),progress);

      element_context_maps_.put(super.calculateKey((short)3,
        (short)4,309,0,0),progress);

      element_context_maps_.put(super.calculateKey((short)2,
        (short)0,309,0,0),activate);

      element_context_maps_.put(super.calculateKey((short)2,
        (short)0,311,0,0),neutralize);

      element_context_maps_.put(super.calculateKey((short)2,
        (short)4,311,0,0),neutralize);

      element_context_maps_.put(super.calculateKey((short)2,
        (short)4,300,1,0),press);

      element_context_maps_.put(super.calculateKey((short)3,
        (short)4,300,1,0),press);
    }
    catch (DDictDuplicateKeyException e)
    {
    }
  }
}
