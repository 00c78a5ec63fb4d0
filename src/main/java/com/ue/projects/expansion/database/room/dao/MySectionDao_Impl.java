/*
 * Stores and reads MySection rows in a Room database on behalf of the MySectionDao interface. The
 * constructor builds two insert adapters (one skips conflicting rows, one aborts on them), a
 * delete-by-id adapter and two reusable update/delete statements. Each write method wraps its
 * statement in its own transaction, committing only when the statement finishes without throwing.
 * Each read method acquires a pooled query, maps cursor rows to MySection objects, then closes the
 * cursor and releases the query even on failure. Every method blocks and first checks that it is
 * not being called inside a suspending transaction.
 */
package com.ue.projects.expansion.database.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ue.projects.expansion.database.room.entity.MySection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances keep no per-call state beyond the compiled statements built once in the constructor,
 * so one object serves all calls against the same database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MySectionDao_Impl implements MySectionDao {

    // Source of the transactions, pooled queries and compiled statements that every method uses.
    private final RoomDatabase __db;

    // Backs insert: its statement uses OR IGNORE, so a row that breaks a table constraint is
    // skipped without an exception.
    private final EntityInsertionAdapter<MySection> __insertionAdapterOfMySection;

    // Backs insertAll: same column binding as the single-row adapter, but its statement uses OR
    // ABORT, so a conflict throws instead of being skipped.
    private final EntityInsertionAdapter<MySection> __insertionAdapterOfMySection_1;

    // Backs delete; matches rows on the id column alone.
    private final EntityDeletionOrUpdateAdapter<MySection> __deletionAdapterOfMySection;

    // Compiled once and handed out through acquire and release, so deleteBySectionUrl does not
    // recompile its SQL on each call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteBySectionUrl;

    // Same reuse scheme as the delete statement, for setPosition.
    private final SharedSQLiteStatement __preparedStmtOfSetPosition;

    public MySectionDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMySection = new EntityInsertionAdapter<MySection>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final MySection entity) {
                // Indexes 1 to 7 follow the column order in createQuery; each nullable field is
                // bound as SQL NULL when absent instead of as a value.
                if (entity.getIdSection() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getIdSection());
                }
                if (entity.getNameSection() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getNameSection());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getUrl());
                }
                if (entity.getDataUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDataUrl());
                }
                if (entity.getDataActionType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getDataActionType());
                }
                // Position is an Integer, so a missing position stays NULL in the table rather
                // than becoming 0.
                if (entity.getPosition() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getPosition());
                }
                // The id is bound even when it is 0; the nullif in the query turns that 0 into
                // NULL.
                statement.bindLong(7, entity.getId());
            }

            @Override
            protected String createQuery() {
                // Example: an entity with id 0 binds 0 at index 7 and nullif(0, 0) yields NULL, so
                // the id is left for the table to supply; an entity with id 12 whose row already
                // exists is dropped silently and the stored row keeps its old values.
                return "INSERT OR IGNORE INTO `MySection` (`idSection`,`nameSection`,`url`,`dataUrl`,`dataActionType`,`position`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.__insertionAdapterOfMySection_1 = new EntityInsertionAdapter<MySection>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final MySection entity) {
                // Binding is identical to the OR IGNORE adapter; only the conflict clause in
                // createQuery differs.
                if (entity.getIdSection() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getIdSection());
                }
                if (entity.getNameSection() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getNameSection());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getUrl());
                }
                if (entity.getDataUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDataUrl());
                }
                if (entity.getDataActionType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getDataActionType());
                }
                if (entity.getPosition() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getPosition());
                }
                statement.bindLong(7, entity.getId());
            }

            @Override
            protected String createQuery() {
                // Under OR ABORT a duplicate key throws; because insertAll never reaches
                // setTransactionSuccessful in that case, rows inserted earlier in the same list
                // are rolled back too.
                return "INSERT OR ABORT INTO `MySection` (`idSection`,`nameSection`,`url`,`dataUrl`,`dataActionType`,`position`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.__deletionAdapterOfMySection = new EntityDeletionOrUpdateAdapter<MySection>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final MySection entity) {
                // Only the id is bound, so the other fields of the passed entity play no part in
                // which row is removed.
                statement.bindLong(1, entity.getId());
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `MySection` WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteBySectionUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With LIKE, percent and underscore characters in the argument act as wildcards
                // and SQLite compares ASCII letters case-insensitively by default, so the call can
                // remove more than the rows whose url equals the argument exactly.
                final String _query = "DELETE FROM MySection WHERE  url LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetPosition = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new position and placeholder 2 the row id; setPosition
                // binds them in that order.
                final String _query = "UPDATE MySection SET position = ? WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final MySection sections) {
        // Guards against running this blocking write inside a suspending transaction; the check
        // runs before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Only setTransactionSuccessful marks the work for commit; if the insert throws,
            // endTransaction in the finally block rolls it back.
            __insertionAdapterOfMySection.insert(sections);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<MySection> sections) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes through one transaction, so either all rows are stored or none;
            // an empty list commits nothing.
            __insertionAdapterOfMySection_1.insert(sections);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final MySection section) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes the row whose id equals section.getId(); no exception is raised when no row
            // matches.
            __deletionAdapterOfMySection.handle(section);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteBySectionUrl(final String strUrl) {
        __db.assertNotSuspendingTransaction();
        // The acquired statement must go back through release in the outer finally, or later calls
        // cannot reuse it; binding happens before the try because the argument is fixed for this
        // call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySectionUrl.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, strUrl);
        try {
            // The transaction is nested inside the release block so that endTransaction finishes
            // before the statement is handed back.
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteBySectionUrl.release(_stmt);
        }
    }

    @Override
    public void setPosition(final int id, final int endPosition) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetPosition.acquire();
        int _argIndex = 1;
        // Example: setPosition(7, 3) runs UPDATE MySection SET position = 3 WHERE id = 7; an id
        // with no row changes nothing.
        _stmt.bindLong(_argIndex, endPosition);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSetPosition.release(_stmt);
        }
    }

    @Override
    public List<MySection> getAll() {
        // SQLite sorts NULL positions before all numbers in ascending order, and rows with equal
        // positions come back in no fixed order.
        final String _sql = "SELECT * FROM MySection ORDER BY position";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query on the calling thread; the cursor must be closed in the finally block
        // below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once before the loop; a missing column throws
            // at this point rather than per row.
            final int _cursorIndexOfIdSection = CursorUtil.getColumnIndexOrThrow(_cursor, "idSection");
            final int _cursorIndexOfNameSection = CursorUtil.getColumnIndexOrThrow(_cursor, "nameSection");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dataUrl");
            final int _cursorIndexOfDataActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataActionType");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // The list is presized to the row count, and an empty table gives an empty list, never
            // null.
            final List<MySection> _result = new ArrayList<MySection>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MySection _item;
                final String _tmpIdSection;
                if (_cursor.isNull(_cursorIndexOfIdSection)) {
                    _tmpIdSection = null;
                } else {
                    _tmpIdSection = _cursor.getString(_cursorIndexOfIdSection);
                }
                final String _tmpNameSection;
                if (_cursor.isNull(_cursorIndexOfNameSection)) {
                    _tmpNameSection = null;
                } else {
                    _tmpNameSection = _cursor.getString(_cursorIndexOfNameSection);
                }
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final String _tmpDataUrl;
                if (_cursor.isNull(_cursorIndexOfDataUrl)) {
                    _tmpDataUrl = null;
                } else {
                    _tmpDataUrl = _cursor.getString(_cursorIndexOfDataUrl);
                }
                final String _tmpDataActionType;
                if (_cursor.isNull(_cursorIndexOfDataActionType)) {
                    _tmpDataActionType = null;
                } else {
                    _tmpDataActionType = _cursor.getString(_cursorIndexOfDataActionType);
                }
                // The isNull check keeps a NULL position as null instead of reading it as a
                // number.
                final Integer _tmpPosition;
                if (_cursor.isNull(_cursorIndexOfPosition)) {
                    _tmpPosition = null;
                } else {
                    _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                }
                // The constructor takes no id, so the id is set afterwards and is read without a
                // null check.
                _item = new MySection(_tmpIdSection,_tmpNameSection,_tmpUrl,_tmpDataUrl,_tmpDataActionType,_tmpPosition);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the pooled query keeps the query from being
            // reused while its cursor is still open; both run even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MySection> loadAllByIds(final List<Integer> sectionsIDs) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The IN list gets one placeholder per requested id, so the SQL text changes with the list
        // size.
        _stringBuilder.append("SELECT * FROM MySection WHERE idSection IN (");
        final int _inputSize = sectionsIDs.size();
        // Example: for ids [4, 9] the SQL becomes SELECT * FROM MySection WHERE idSection IN (?,?)
        // and two arguments are bound; an empty list yields IN (), which SQLite accepts and which
        // matches no rows.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count must equal the number of placeholders so that every index bound below
        // has a slot in the pooled query.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : sectionsIDs) {
                // Each Integer is unboxed for bindLong, so the list must hold no null elements;
                // indexes run from 1 to the list size.
                _statement.bindLong(_argIndex, _item);
                _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        // Rows come back in no fixed order, and one id may match several rows or none.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIdSection = CursorUtil.getColumnIndexOrThrow(_cursor, "idSection");
            final int _cursorIndexOfNameSection = CursorUtil.getColumnIndexOrThrow(_cursor, "nameSection");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dataUrl");
            final int _cursorIndexOfDataActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataActionType");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<MySection> _result = new ArrayList<MySection>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MySection _item_1;
                final String _tmpIdSection;
                // Mapping below is the same as in getAll, including the null handling for position
                // and the separate setId call.
                if (_cursor.isNull(_cursorIndexOfIdSection)) {
                    _tmpIdSection = null;
                } else {
                    _tmpIdSection = _cursor.getString(_cursorIndexOfIdSection);
                }
                final String _tmpNameSection;
                if (_cursor.isNull(_cursorIndexOfNameSection)) {
                    _tmpNameSection = null;
                } else {
                    _tmpNameSection = _cursor.getString(_cursorIndexOfNameSection);
                }
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final String _tmpDataUrl;
                if (_cursor.isNull(_cursorIndexOfDataUrl)) {
                    _tmpDataUrl = null;
                } else {
                    _tmpDataUrl = _cursor.getString(_cursorIndexOfDataUrl);
                }
                final String _tmpDataActionType;
                if (_cursor.isNull(_cursorIndexOfDataActionType)) {
                    _tmpDataActionType = null;
                } else {
                    _tmpDataActionType = _cursor.getString(_cursorIndexOfDataActionType);
                }
                final Integer _tmpPosition;
                if (_cursor.isNull(_cursorIndexOfPosition)) {
                    _tmpPosition = null;
                } else {
                    _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                }
                _item_1 = new MySection(_tmpIdSection,_tmpNameSection,_tmpUrl,_tmpDataUrl,_tmpDataActionType,_tmpPosition);
                _item_1.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MySection findByUrl(final String strUrl) {
        // LIMIT 1 without ORDER BY means that, when several urls match the pattern, which row is
        // returned is not fixed by the query.
        final String _sql = "SELECT * FROM MySection WHERE url LIKE ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, strUrl);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIdSection = CursorUtil.getColumnIndexOrThrow(_cursor, "idSection");
            final int _cursorIndexOfNameSection = CursorUtil.getColumnIndexOrThrow(_cursor, "nameSection");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfDataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dataUrl");
            final int _cursorIndexOfDataActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataActionType");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final MySection _result;
            // Returns null when nothing matches, so callers must check the result before using it.
            if (_cursor.moveToFirst()) {
                final String _tmpIdSection;
                if (_cursor.isNull(_cursorIndexOfIdSection)) {
                    _tmpIdSection = null;
                } else {
                    _tmpIdSection = _cursor.getString(_cursorIndexOfIdSection);
                }
                final String _tmpNameSection;
                if (_cursor.isNull(_cursorIndexOfNameSection)) {
                    _tmpNameSection = null;
                } else {
                    _tmpNameSection = _cursor.getString(_cursorIndexOfNameSection);
                }
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final String _tmpDataUrl;
                if (_cursor.isNull(_cursorIndexOfDataUrl)) {
                    _tmpDataUrl = null;
                } else {
                    _tmpDataUrl = _cursor.getString(_cursorIndexOfDataUrl);
                }
                final String _tmpDataActionType;
                if (_cursor.isNull(_cursorIndexOfDataActionType)) {
                    _tmpDataActionType = null;
                } else {
                    _tmpDataActionType = _cursor.getString(_cursorIndexOfDataActionType);
                }
                final Integer _tmpPosition;
                if (_cursor.isNull(_cursorIndexOfPosition)) {
                    _tmpPosition = null;
                } else {
                    _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                }
                _result = new MySection(_tmpIdSection,_tmpNameSection,_tmpUrl,_tmpDataUrl,_tmpDataActionType,_tmpPosition);
                _result.setId(_cursor.getInt(_cursorIndexOfId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Integer getLastPosition() {
        // MAX always yields exactly one row, even on an empty table, where its value is NULL.
        final String _sql = "SELECT MAX(position) FROM MySection";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // The result is null both for an empty table and when every stored position is
                // NULL; callers must handle null before, for example, adding 1 to get the next
                // position.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        // COUNT(id) counts rows whose id is not NULL, which equals the row count when id is always
        // set.
        final String _sql = "SELECT COUNT(id) FROM MySection";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate query always returns one row, so the else branch falls back to 0 and is
            // not expected to run.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list because every column maps directly to a String, Integer or int field
    // and needs no type converter.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
