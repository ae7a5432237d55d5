package dino.system.protocol.localdb;

import dino.app.localdb.LDBFileMgr;
import dino.app.localdb.LDBObject;
import dino.datastruct.index.DIndex;
import dino.datastruct.index.DIndexObject;
import dino.datastruct.index.DIndexStringKey;
import dino.datastruct.index.DIndexStringObject;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStatusObject;

import java.io.File;
import java.io.IOException;

/**
 * Master handler for the local database protocol: dispatches a high level command to
 * dino.system.protocol.localdb.localdb10.<message class>CommandHandler, which answers from the
 * indexes of the database held in the static fields below.
 */
public class DHighLevelProtocolMH implements DHighLevelPH {

  /**
   * Names the handler package: localdb10.
   */
  private int protocolversion_ = 10;

  /** Id of the root collection of the opened database. */
  public static String rootName_;
  public static DIndex hwAttributesIndexTree_;
  public static DIndex hwTitleIndexTree_;
  public static DIndex hwFulltextIndexTree_;
  public static DIndex hwAttributesIndexById_;
  public static DIndex ldbNameIndexTree_;

  /** The folder of the database whose indexes are open. */
  private static String database_;

  public int createLowLevelCommand(DTranslateInstance translateContainer) {
    try {
      // Runs for every command; open returns at once while the database is the one already open.
      open(translateContainer.highLevelCommand().description().file());
    } catch (Exception e) {
      translateContainer.highLevelCommand().error(new DErrorObject(4096, DStatusObject.get(4096)));
      return 8;
    }
    DHighLevelPH realCommandHandler = realCommandHandler(translateContainer);
    if (realCommandHandler == null) {
      translateContainer.highLevelCommand().error(new DErrorObject(4096, DStatusObject.get(4096)));
      return 8;
    }
    // Set before delegating, so fillUpHighLevelCommand reaches the real handler, not this one.
    translateContainer.masterHandler(realCommandHandler);
    return realCommandHandler.createLowLevelCommand(translateContainer);
  }

  private DHighLevelPH realCommandHandler(DTranslateInstance translateContainer) {
    String HighFullclassName = translateContainer.highLevelCommand().getClass().getName();
    // Keeps the dot: a.b.Foo gives ".Foo", so handlerName is
    // dino.system.protocol.localdb.localdb10.FooCommandHandler.
    String HighClassName = HighFullclassName.substring(HighFullclassName.lastIndexOf("."));
    String handlerName = new StringBuffer("dino.system.protocol.localdb.localdb").append(protocolversion_).append(HighClassName).append("CommandHandler").toString();
    try {
      return (DHighLevelPH) Class.forName(handlerName).newInstance();
    } catch (Exception e) {
      DDebug.msg(new StringBuffer("No handler: ").append(handlerName).toString(),
                 1152921504606846976L, 1099511627776L);
    }
    return null;
  }

  /**
   * Opens the indexes of the database that holds file, once: the database folder is the part
   * before /doc/, else the folder of .../rootcollection. CreateLDB numbers its index folders
   * idx_NN in the order it makes them: the indexes its config names (ldb_temp/config.htm: the
   * full-text index text/html, then Title), then _LDBCollStruct_, _HWId-LDBId_ and
   * _HWGOId-LDBId_.
   */
  private static synchronized void open(String file) throws IOException {
    // "/d/ldb/doc/x.htm" and "/d/ldb/rootcollection" both give "/d/ldb/", slash kept, so "indices"
    // is appended directly.
    int doc = file.indexOf("/doc/");
    String database = file.substring(0, doc >= 0 ? doc + 1 : file.lastIndexOf('/') + 1);
    if (database.equals(database_))
      return;
    // The three fixed indexes come last, so count - 3 is _LDBCollStruct_: with two config indexes,
    // count is 5 and this is idx_02.
    int count = new File(database + "indices").list().length;
    hwFulltextIndexTree_ = index(database, 0, new DIndexStringObject(""));
    hwTitleIndexTree_ = index(database, 1, new DIndexStringObject(""));
    // Both fields hold the same DIndex.
    hwAttributesIndexTree_ = hwAttributesIndexById_ = index(database, count - 3, new LDBObject());
    // The root collection got the first id.
    rootName_ = hwAttributesIndexTree_.first().key_.toString();
    // Set last: if an index fails to open, the next call tries the whole open again.
    database_ = database;
  }

  /** The index in the folder idx_NN of number n, as LDBFileMgr names and makes it. */
  private static DIndex index(String database, int n, DIndexObject value) throws IOException {
    String number = String.valueOf(n);
    // One '0' is put before each digit of n: 3 gives "03".
    for (int i = String.valueOf(n).length(); i > 0; i--)
      number = '0' + number;
    return new DIndex(LDBFileMgr.tree_order_, database + "indices/idx_" + number + "/i", null,
        LDBFileMgr.tree_min_pagesize_, 100, LDBFileMgr.tree_cachesize_, new DIndexStringKey(""), value);
  }

  /**
   * This class only dispatches; filling up is done by the handler stored as master handler.
   */
  public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
    // Reached only when this class is called directly; it always returns 8.
    return 8;
  }
}
