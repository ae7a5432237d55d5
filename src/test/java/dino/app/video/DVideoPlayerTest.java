/*
 * Opens the sample AVI clips in DVideoPlayer and waits until the player has realized a clip, which
 * it signals by setting video_length_. It then checks the clip's duration text, a seek, and the
 * gain control of the clip with sound.
 */
package dino.app.video;

import static org.junit.Assert.*;

import dino.event.DEvent;
import dino.gui.DGuiText;
import java.io.File;
import org.junit.Test;

public class DVideoPlayerTest {

  static DVideoPlayer realized(File clip) throws Exception {
    DVideoPlayer player = new DVideoPlayer(clip.getAbsoluteFile().toURI().toString(), 1, null);
    for (int i = 0; i < 200 && player.video_length_ == null; i++)
      Thread.sleep(50);
    assertNotNull("the clip is realized", player.video_length_);
    return player;
  }

  static String text(DGuiText text) throws Exception {
    // text_ is private in DGuiText, so it is read by reflection.
    java.lang.reflect.Field field = DGuiText.class.getDeclaredField("text_");
    field.setAccessible(true);
    return (String) field.get(text);
  }

  @Test
  public void aClipWithoutSoundIsRealizedWithItsDurationAndSeeks() throws Exception {
    DVideoPlayer player = realized(new File("site/video.avi"));
    assertTrue(text((DGuiText) player.video_length_), text((DGuiText) player.video_length_).contains("2.0 Sekunden"));
    player.slider_bar_.setSliderAbsolute(10);
    // The expected media time is the one the player reports after its slider is set to 10 on a
    // clip of 2.0 seconds and the slider's event is handled.
    player.action(new DEvent(600, null, null, 0, 0, 0, 0, 0L, 0L, 0, player.slider_bar_, null, null), null);
    assertEquals(1000000000L, player.getMediaTime());
  }

  @Test
  public void aClipWithSoundIsRealized() throws Exception {
    DVideoPlayer player = realized(new File("site/video_sound.avi"));
    assertNotNull(player.gain_control_);
  }
}
