/*
 * Reads and writes rows of the catch_debrief table through a RoomDatabase, exposing each DAO
 * method as a coroutine-style call that takes a Continuation. Writes go through one insertion
 * adapter built in the constructor, which copies every entity field onto a positional statement
 * parameter. Reads acquire a pooled RoomSQLiteQuery, bind their arguments, then run a Callable
 * that walks the Cursor and rebuilds CatchDebriefEntity objects column by column. The database
 * handle and the adapter are the only shared state, and both are set once in the constructor. Each
 * read closes its cursor and releases its statement in a finally block, so one acquired statement
 * serves exactly one call.
 */
package com.example.androidemptyproject.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements CatchDebriefDao against a single RoomDatabase; each method returns whatever
 * CoroutinesRoom.execute returns for the given Continuation rather than the value itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatchDebriefDao_Impl implements CatchDebriefDao {
  // Every query and transaction runs against this instance, and the insertion adapter is given the
  // same one, so inserts and reads share its connections and transactions.
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insert; it builds its statement from
  // createQuery and fills it through bind.
  private final EntityInsertionAdapter<CatchDebriefEntity> __insertionAdapterOfCatchDebriefEntity;

  public CatchDebriefDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCatchDebriefEntity = new EntityInsertionAdapter<CatchDebriefEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id, while any
        // other id is written as given. For example, id 0 always adds a new row. With id 7, if
        // that conflicts with an existing row on a unique key, OR REPLACE deletes the old row and
        // inserts this one instead of failing.
        return "INSERT OR REPLACE INTO `catch_debrief` (`id`,`catchRecordId`,`pondId`,`biteType`,`nestAmount`,`rigSide`,`nextChange`,`deductGrams`,`baitStockId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CatchDebriefEntity entity) {
        // Parameter indexes follow the column list in createQuery, from 1 = id to 10 = createdAt.
        // Reordering one list without the other would store values in the wrong columns.
        statement.bindLong(1, entity.getId());
        // Each nullable string is checked first, so SQL NULL is bound explicitly instead of
        // passing null to bindString.
        if (entity.getCatchRecordId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCatchRecordId());
        }
        if (entity.getPondId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPondId());
        }
        if (entity.getBiteType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getBiteType());
        }
        if (entity.getNestAmount() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNestAmount());
        }
        if (entity.getRigSide() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRigSide());
        }
        if (entity.getNextChange() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getNextChange());
        }
        // deductGrams and createdAt come from primitive getters, so they are bound directly with
        // no null branch.
        statement.bindLong(8, entity.getDeductGrams());
        if (entity.getBaitStockId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getBaitStockId());
        }
        statement.bindLong(10, entity.getCreatedAt());
      }
    };
  }

  @Override
  public Object insert(final CatchDebriefEntity entity,
      final Continuation<? super Long> $completion) {
    // The true flag tells CoroutinesRoom the work runs as a transaction; the returned row id is
    // delivered through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // finally rolls the write back.
        __db.beginTransaction();
        try {
          // This is the SQLite row id of the written row; for an entity with id 0 it is the newly
          // assigned id.
          final Long _result = __insertionAdapterOfCatchDebriefEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object byCatchId(final String catchId,
      final Continuation<? super CatchDebriefEntity> $completion) {
    // LIMIT 1 returns at most one debrief even if several rows share a catchRecordId, and the
    // query does not fix which one.
    final String _sql = "SELECT * FROM catch_debrief WHERE catchRecordId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null catchId binds NULL, and catchRecordId = NULL is never true in SQL, so the call then
    // yields null.
    if (catchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, catchId);
    }
    // Lets cancellation of the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: the read runs without wrapping it in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CatchDebriefEntity>() {
      @Override
      @Nullable
      public CatchDebriefEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because SELECT * fixes no order; getColumnIndexOrThrow
          // throws if any expected column is absent.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCatchRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "catchRecordId");
          final int _cursorIndexOfPondId = CursorUtil.getColumnIndexOrThrow(_cursor, "pondId");
          final int _cursorIndexOfBiteType = CursorUtil.getColumnIndexOrThrow(_cursor, "biteType");
          final int _cursorIndexOfNestAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "nestAmount");
          final int _cursorIndexOfRigSide = CursorUtil.getColumnIndexOrThrow(_cursor, "rigSide");
          final int _cursorIndexOfNextChange = CursorUtil.getColumnIndexOrThrow(_cursor, "nextChange");
          final int _cursorIndexOfDeductGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "deductGrams");
          final int _cursorIndexOfBaitStockId = CursorUtil.getColumnIndexOrThrow(_cursor, "baitStockId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final CatchDebriefEntity _result;
          // On an empty result moveToFirst returns false, and the method yields null instead of an
          // entity.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCatchRecordId;
            if (_cursor.isNull(_cursorIndexOfCatchRecordId)) {
              _tmpCatchRecordId = null;
            } else {
              _tmpCatchRecordId = _cursor.getString(_cursorIndexOfCatchRecordId);
            }
            final String _tmpPondId;
            if (_cursor.isNull(_cursorIndexOfPondId)) {
              _tmpPondId = null;
            } else {
              _tmpPondId = _cursor.getString(_cursorIndexOfPondId);
            }
            final String _tmpBiteType;
            if (_cursor.isNull(_cursorIndexOfBiteType)) {
              _tmpBiteType = null;
            } else {
              _tmpBiteType = _cursor.getString(_cursorIndexOfBiteType);
            }
            final String _tmpNestAmount;
            if (_cursor.isNull(_cursorIndexOfNestAmount)) {
              _tmpNestAmount = null;
            } else {
              _tmpNestAmount = _cursor.getString(_cursorIndexOfNestAmount);
            }
            final String _tmpRigSide;
            if (_cursor.isNull(_cursorIndexOfRigSide)) {
              _tmpRigSide = null;
            } else {
              _tmpRigSide = _cursor.getString(_cursorIndexOfRigSide);
            }
            final String _tmpNextChange;
            if (_cursor.isNull(_cursorIndexOfNextChange)) {
              _tmpNextChange = null;
            } else {
              _tmpNextChange = _cursor.getString(_cursorIndexOfNextChange);
            }
            final int _tmpDeductGrams;
            _tmpDeductGrams = _cursor.getInt(_cursorIndexOfDeductGrams);
            final String _tmpBaitStockId;
            if (_cursor.isNull(_cursorIndexOfBaitStockId)) {
              _tmpBaitStockId = null;
            } else {
              _tmpBaitStockId = _cursor.getString(_cursorIndexOfBaitStockId);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Constructor arguments go in the same order as the columns in the insert statement.
            _result = new CatchDebriefEntity(_tmpId,_tmpCatchRecordId,_tmpPondId,_tmpBiteType,_tmpNestAmount,_tmpRigSide,_tmpNextChange,_tmpDeductGrams,_tmpBaitStockId,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // These steps run even when reading throws. Once the statement is released it must not
          // be touched again, which is why each call acquires its own.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object allCatchIds(final Continuation<? super List<String>> $completion) {
    // There is no DISTINCT and no filter, so every row contributes one element and duplicate ids
    // appear as often as they are stored.
    final String _sql = "SELECT catchRecordId FROM catch_debrief";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Pre-sized from getCount so the list does not grow while filling; an empty table gives
          // an empty list.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Index 0 is the only selected column. A NULL catchRecordId is added as a null element
            // rather than skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object latestForPond(final String pondId,
      final Continuation<? super CatchDebriefEntity> $completion) {
    // Picks the pond's newest debrief by createdAt. When several rows share the top createdAt, the
    // query leaves the choice among them unspecified.
    final String _sql = "\n"
            + "        SELECT * FROM catch_debrief\n"
            + "        WHERE pondId = ?\n"
            + "        ORDER BY createdAt DESC LIMIT 1\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pondId binds NULL, which matches no row, so the result is then null.
    if (pondId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pondId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CatchDebriefEntity>() {
      @Override
      @Nullable
      public CatchDebriefEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCatchRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "catchRecordId");
          final int _cursorIndexOfPondId = CursorUtil.getColumnIndexOrThrow(_cursor, "pondId");
          final int _cursorIndexOfBiteType = CursorUtil.getColumnIndexOrThrow(_cursor, "biteType");
          final int _cursorIndexOfNestAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "nestAmount");
          final int _cursorIndexOfRigSide = CursorUtil.getColumnIndexOrThrow(_cursor, "rigSide");
          final int _cursorIndexOfNextChange = CursorUtil.getColumnIndexOrThrow(_cursor, "nextChange");
          final int _cursorIndexOfDeductGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "deductGrams");
          final int _cursorIndexOfBaitStockId = CursorUtil.getColumnIndexOrThrow(_cursor, "baitStockId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final CatchDebriefEntity _result;
          // An unknown pond leaves the cursor empty and yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCatchRecordId;
            if (_cursor.isNull(_cursorIndexOfCatchRecordId)) {
              _tmpCatchRecordId = null;
            } else {
              _tmpCatchRecordId = _cursor.getString(_cursorIndexOfCatchRecordId);
            }
            final String _tmpPondId;
            if (_cursor.isNull(_cursorIndexOfPondId)) {
              _tmpPondId = null;
            } else {
              _tmpPondId = _cursor.getString(_cursorIndexOfPondId);
            }
            final String _tmpBiteType;
            if (_cursor.isNull(_cursorIndexOfBiteType)) {
              _tmpBiteType = null;
            } else {
              _tmpBiteType = _cursor.getString(_cursorIndexOfBiteType);
            }
            final String _tmpNestAmount;
            if (_cursor.isNull(_cursorIndexOfNestAmount)) {
              _tmpNestAmount = null;
            } else {
              _tmpNestAmount = _cursor.getString(_cursorIndexOfNestAmount);
            }
            final String _tmpRigSide;
            if (_cursor.isNull(_cursorIndexOfRigSide)) {
              _tmpRigSide = null;
            } else {
              _tmpRigSide = _cursor.getString(_cursorIndexOfRigSide);
            }
            final String _tmpNextChange;
            if (_cursor.isNull(_cursorIndexOfNextChange)) {
              _tmpNextChange = null;
            } else {
              _tmpNextChange = _cursor.getString(_cursorIndexOfNextChange);
            }
            final int _tmpDeductGrams;
            _tmpDeductGrams = _cursor.getInt(_cursorIndexOfDeductGrams);
            final String _tmpBaitStockId;
            if (_cursor.isNull(_cursorIndexOfBaitStockId)) {
              _tmpBaitStockId = null;
            } else {
              _tmpBaitStockId = _cursor.getString(_cursorIndexOfBaitStockId);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new CatchDebriefEntity(_tmpId,_tmpCatchRecordId,_tmpPondId,_tmpBiteType,_tmpNestAmount,_tmpRigSide,_tmpNextChange,_tmpDeductGrams,_tmpBaitStockId,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object latestGlobal(final Continuation<? super CatchDebriefEntity> $completion) {
    // Same ordering as latestForPond but across every pond, so ties on createdAt are again
    // unresolved by the query.
    final String _sql = "\n"
            + "        SELECT * FROM catch_debrief\n"
            + "        ORDER BY createdAt DESC LIMIT 1\n"
            + "        ";
    // Zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CatchDebriefEntity>() {
      @Override
      @Nullable
      public CatchDebriefEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCatchRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "catchRecordId");
          final int _cursorIndexOfPondId = CursorUtil.getColumnIndexOrThrow(_cursor, "pondId");
          final int _cursorIndexOfBiteType = CursorUtil.getColumnIndexOrThrow(_cursor, "biteType");
          final int _cursorIndexOfNestAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "nestAmount");
          final int _cursorIndexOfRigSide = CursorUtil.getColumnIndexOrThrow(_cursor, "rigSide");
          final int _cursorIndexOfNextChange = CursorUtil.getColumnIndexOrThrow(_cursor, "nextChange");
          final int _cursorIndexOfDeductGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "deductGrams");
          final int _cursorIndexOfBaitStockId = CursorUtil.getColumnIndexOrThrow(_cursor, "baitStockId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final CatchDebriefEntity _result;
          // Only an empty table makes this false and yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCatchRecordId;
            if (_cursor.isNull(_cursorIndexOfCatchRecordId)) {
              _tmpCatchRecordId = null;
            } else {
              _tmpCatchRecordId = _cursor.getString(_cursorIndexOfCatchRecordId);
            }
            final String _tmpPondId;
            if (_cursor.isNull(_cursorIndexOfPondId)) {
              _tmpPondId = null;
            } else {
              _tmpPondId = _cursor.getString(_cursorIndexOfPondId);
            }
            final String _tmpBiteType;
            if (_cursor.isNull(_cursorIndexOfBiteType)) {
              _tmpBiteType = null;
            } else {
              _tmpBiteType = _cursor.getString(_cursorIndexOfBiteType);
            }
            final String _tmpNestAmount;
            if (_cursor.isNull(_cursorIndexOfNestAmount)) {
              _tmpNestAmount = null;
            } else {
              _tmpNestAmount = _cursor.getString(_cursorIndexOfNestAmount);
            }
            final String _tmpRigSide;
            if (_cursor.isNull(_cursorIndexOfRigSide)) {
              _tmpRigSide = null;
            } else {
              _tmpRigSide = _cursor.getString(_cursorIndexOfRigSide);
            }
            final String _tmpNextChange;
            if (_cursor.isNull(_cursorIndexOfNextChange)) {
              _tmpNextChange = null;
            } else {
              _tmpNextChange = _cursor.getString(_cursorIndexOfNextChange);
            }
            final int _tmpDeductGrams;
            _tmpDeductGrams = _cursor.getInt(_cursorIndexOfDeductGrams);
            final String _tmpBaitStockId;
            if (_cursor.isNull(_cursorIndexOfBaitStockId)) {
              _tmpBaitStockId = null;
            } else {
              _tmpBaitStockId = _cursor.getString(_cursorIndexOfBaitStockId);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new CatchDebriefEntity(_tmpId,_tmpCatchRecordId,_tmpPondId,_tmpBiteType,_tmpNestAmount,_tmpRigSide,_tmpNextChange,_tmpDeductGrams,_tmpBaitStockId,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs even when mapping throws, so the cursor is closed and the pooled statement
          // released on every path.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every stored field is a string or an integer that SQLite holds
  // directly, so no type converters are involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
