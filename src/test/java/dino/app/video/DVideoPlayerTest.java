package dino.app.video;

import static org.junit.Assert.*;

import dino.event.DEvent;
import dino.gui.DGuiText;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class DVideoPlayerTest {

  static ByteArrayOutputStream out_;

  static void le(int value, int bytes) {
    for (int i = 0; i < bytes; i++)
      out_.write(value >>> (8 * i));
  }

  static void id(String fourcc) {
    out_.write(fourcc.getBytes(), 0, 4);
  }

  /** Wraps what fill writes as a chunk (or a LIST of kind list). */
  static void chunk(String fourcc, String list, Runnable fill) {
    ByteArrayOutputStream outer = out_;
    out_ = new ByteArrayOutputStream();
    if (list != null)
      id(list);
    fill.run();
    byte[] data = out_.toByteArray();
    out_ = outer;
    id(fourcc);
    le(data.length, 4);
    out_.write(data, 0, data.length);
    if (data.length % 2 == 1)
      out_.write(0);
  }

  /** Writes an uncompressed AVI of 10 frames of 32x24 at 5 frames a second, with or without 8 kHz sound. */
  public static File clip(final boolean sound) throws Exception {
    final int w = 32, h = 24, frames = 10, fps = 5, size = w * h * 3, rate = 8000, per = rate / fps;
    out_ = new ByteArrayOutputStream();
    chunk("RIFF", "AVI ", () -> {
      chunk("LIST", "hdrl", () -> {
        chunk("avih", null, () -> {
          for (int v : new int[] { 1000000 / fps, size * fps, 0, 0x10, frames, 0, sound ? 2 : 1, size, w, h, 0, 0, 0, 0 })
            le(v, 4);
        });
        chunk("LIST", "strl", () -> {
          chunk("strh", null, () -> {
            id("vids");
            id("DIB ");
            for (int v : new int[] { 0, 0, 0, 1, fps, 0, frames, size, -1, 0 })
              le(v, 4);
            le(0, 4);
            le(w, 2);
            le(h, 2);
          });
          chunk("strf", null, () -> {
            for (int v : new int[] { 40, w, h })
              le(v, 4);
            le(1, 2);
            le(24, 2);
            for (int v : new int[] { 0, size, 0, 0, 0, 0 })
              le(v, 4);
          });
        });
        if (sound)
          chunk("LIST", "strl", () -> {
            chunk("strh", null, () -> {
              id("auds");
              le(0, 4);
              for (int v : new int[] { 0, 0, 0, 1, rate, 0, per * frames, per, -1, 1, 0, 0 })
                le(v, 4);
            });
            chunk("strf", null, () -> {
              le(1, 2);
              le(1, 2);
              le(rate, 4);
              le(rate, 4);
              le(1, 2);
              le(8, 2);
            });
          });
      });
      chunk("LIST", "movi", () -> {
        for (int f = 0; f < frames; f++) {
          final int frame = f;
          chunk("00db", null, () -> {
            for (int i = 0; i < size; i++)
              out_.write(i * 7 + frame * 25);
          });
          if (sound)
            chunk("01wb", null, () -> {
              for (int i = 0; i < per; i++)
                out_.write(128 + i % 16);
            });
        }
      });
      // the index: each frame's and sound block's offset from the start of movi
      chunk("idx1", null, () -> {
        for (int f = 0, offset = 4; f < frames; f++) {
          id("00db");
          le(0x10, 4);
          le(offset, 4);
          le(size, 4);
          offset += 8 + size;
          if (sound) {
            id("01wb");
            le(0x10, 4);
            le(offset, 4);
            le(per, 4);
            offset += 8 + per;
          }
        }
      });
    });
    File file = File.createTempFile("clip", ".avi");
    FileOutputStream stream = new FileOutputStream(file);
    out_.writeTo(stream);
    stream.close();
    return file;
  }

  static DVideoPlayer realized(File clip) throws Exception {
    DVideoPlayer player = new DVideoPlayer(clip.toURI().toString(), 1, null);
    for (int i = 0; i < 200 && player.video_length_ == null; i++)
      Thread.sleep(50);
    assertNotNull("the clip is realized", player.video_length_);
    return player;
  }

  static String text(DGuiText text) throws Exception {
    java.lang.reflect.Field field = DGuiText.class.getDeclaredField("text_");
    field.setAccessible(true);
    return (String) field.get(text);
  }

  @Test
  public void aClipWithoutSoundIsRealizedWithItsDurationAndSeeks() throws Exception {
    DVideoPlayer player = realized(clip(false));
    assertTrue(text((DGuiText) player.video_length_), text((DGuiText) player.video_length_).contains("2.0 Sekunden"));
    player.slider_bar_.setSliderAbsolute(10);
    player.action(new DEvent(600, null, null, 0, 0, 0, 0, 0L, 0L, 0, player.slider_bar_, null, null), null);
    assertEquals(1000000000L, player.getMediaTime());
  }

  @Test
  public void aClipWithSoundIsRealized() throws Exception {
    DVideoPlayer player = realized(clip(true));
    assertNotNull(player.gain_control_);
  }
}
