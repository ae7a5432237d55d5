/*
 * Checks that all six dictionary classes stay height-balanced under a long random run of puts and
 * removes. Reflection reads each tree's root_, left_, right_ and depth_ fields. After every
 * operation the helper height walks each tree and checks the balance and the stored depth of every
 * node.
 */
package dino.datastruct.dict;

import static org.junit.Assert.*;

import dino.util.DIntSortable;
import java.lang.reflect.Field;
import java.util.Random;
import org.junit.Test;

public class DictBalanceTest {

  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** The height of the subtree at node; fails on a stale depth or on children two levels apart. */
  static int height(Object node, String dict) throws Exception {
    if (node == null)
      return 0;
    int left = height(field(node, "left_"), dict), right = height(field(node, "right_"), dict);
    assertTrue(dict + " is out of balance", Math.abs(left - right) < 2);
    assertEquals(dict + " keeps a stale depth", Math.max(left, right) + 1, ((Byte) field(node, "depth_")).intValue());
    return Math.max(left, right) + 1;
  }

  @Test
  public void putsAndRemovesKeepEveryDictionaryBalanced() throws Exception {
    DMultiValDict mv = new DMultiValDict();
    DMultiValIntDict mvi = new DMultiValIntDict();
    DMultiValLongDict mvl = new DMultiValLongDict();
    DSingleValDict sv = new DSingleValDict();
    DSingleValIntDict svi = new DSingleValIntDict();
    DSingleValLongDict svl = new DSingleValLongDict();
    // The fixed seed makes the 3000 operations the same on every run.
    Random random = new Random(1);
    for (int i = 0; i < 3000; i++) {
      int key = random.nextInt(100);
      // About two in three steps try a put, but only for a key not yet held. The multi-value
      // dictionaries therefore never hold two values for one key, and their counts must match the
      // single-value ones.
      if (random.nextInt(3) > 0 && !sv.exists(new DIntSortable(key))) {
        mv.put(new DIntSortable(key), "v");
        mvi.put(key, "v");
        mvl.put(key, "v");
        sv.put(new DIntSortable(key), "v");
        svi.put(key, "v");
        svl.put(key, "v");
      } else {
        mv.remove(new DIntSortable(key));
        mvi.remove(key);
        mvl.remove(key);
        sv.remove(new DIntSortable(key));
        svi.remove(key);
        svl.remove(key);
      }
      for (Object dict : new Object[] {mv, mvi, mvl, sv, svi, svl})
        height(field(dict, "root_"), dict.getClass().getSimpleName());
    }
    assertEquals(sv.count(), mv.count());
  }
}
