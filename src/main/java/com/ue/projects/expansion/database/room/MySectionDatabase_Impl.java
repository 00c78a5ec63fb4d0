/*
 * Backs MySectionDao with one Room table, MySection, which stores section ids, names, URLs, an
 * action type and a position under an auto-increment id. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and validates that table and records the schema hash.
 * createInvalidationTracker lets observers of MySection hear about writes. The DAO is built lazily
 * and shared, and clearAllTables empties the table off the main thread.
 */
package com.ue.projects.expansion.database.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ue.projects.expansion.database.room.dao.MySectionDao;
import com.ue.projects.expansion.database.room.dao.MySectionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MySectionDatabase_Impl extends MySectionDatabase {
  // volatile, so the unlocked first check in mySectionDao sees a fully built DAO that another
  // thread published.
  private volatile MySectionDao _mySectionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 1. RoomOpenHelper checks the hashes passed after it
    // against the value stored in room_master_table when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the only NOT NULL column and the sole primary key; every other column accepts
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MySection` (`idSection` TEXT, `nameSection` TEXT, `url` TEXT, `dataUrl` TEXT, `dataActionType` TEXT, `position` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b9e64c13495d3b6c25f886c11e4fe317')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration: drops the table, then notifies each registered
        // callback.
        _db.execSQL("DROP TABLE IF EXISTS `MySection`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle and starts invalidation tracking before the user onOpen callbacks run,
        // so those callbacks can already use the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before the migration statements run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema for MySection. Each Column gives the name, affinity, not-null flag,
        // primary key position (0 for none) and default; only id is not null, with key position 1.
        // It is compared with the live table read by TableInfo.read, and a mismatch fails with
        // both descriptions.
        final HashMap<String, TableInfo.Column> _columnsMySection = new HashMap<String, TableInfo.Column>(7);
        _columnsMySection.put("idSection", new TableInfo.Column("idSection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMySection.put("nameSection", new TableInfo.Column("nameSection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMySection.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMySection.put("dataUrl", new TableInfo.Column("dataUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMySection.put("dataActionType", new TableInfo.Column("dataActionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMySection.put("position", new TableInfo.Column("position", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMySection.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMySection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMySection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMySection = new TableInfo("MySection", _columnsMySection, _foreignKeysMySection, _indicesMySection);
        final TableInfo _existingMySection = TableInfo.read(_db, "MySection");
        if (! _infoMySection.equals(_existingMySection)) {
          return new RoomOpenHelper.ValidationResult(false, "MySection(com.ue.projects.expansion.database.room.entity.MySection).\n"
                  + " Expected:\n" + _infoMySection + "\n"
                  + " Found:\n" + _existingMySection);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b9e64c13495d3b6c25f886c11e4fe317", "348d667891c89a254d7bd85ec4978cea");
    // The open helper comes from the factory in the Room configuration with this callback
    // attached, so table creation and validation happen when the file is first opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so only MySection is tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MySection");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread; the rows are deleted inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MySection`");
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, then forces a full WAL checkpoint. VACUUM runs only outside
      // any enclosing transaction, because SQLite rejects VACUUM inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the converter classes it declares as required.
    _typeConvertersMap.put(MySectionDao.class, MySectionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations or migration specs are declared, so both collections stay empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MySectionDao mySectionDao() {
    // Double-checked locking: once the DAO is set, the fast path skips the lock, and the second
    // check inside synchronized keeps a single instance when threads race.
    if (_mySectionDao != null) {
      return _mySectionDao;
    } else {
      synchronized(this) {
        if(_mySectionDao == null) {
          _mySectionDao = new MySectionDao_Impl(this);
        }
        return _mySectionDao;
      }
    }
  }
}
