/*
 * Saves and loads daily_quiz rows through a RoomDatabase. save writes a DailyQuizEntity via a
 * shared insertion adapter inside a transaction. get binds the lookup key into a pooled query and
 * rebuilds the entity from the first matching row, or yields null. The boolean answeredCorrect is
 * stored as the integer 1 or 0, and any nonzero value reads back as true.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyQuizDao_Impl implements DailyQuizDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every save.
  private final EntityInsertionAdapter<DailyQuizEntity> __insertionAdapterOfDailyQuizEntity;

  public DailyQuizDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDailyQuizEntity = new EntityInsertionAdapter<DailyQuizEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a save that conflicts with an existing row on a unique key replaces
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `daily_quiz` (`dateKey`,`questionId`,`answeredCorrect`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailyQuizEntity entity) {
        if (entity.getDateKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDateKey());
        }
        if (entity.getQuestionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getQuestionId());
        }
        // SQLite has no boolean column type, so true binds as 1 and false as 0.
        final int _tmp = entity.getAnsweredCorrect() ? 1 : 0;
        statement.bindLong(3, _tmp);
      }
    };
  }

  @Override
  public Object save(final DailyQuizEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDailyQuizEntity.insert(entity);
          __db.setTransactionSuccessful();
          // Nothing is returned to the caller, so the Continuation receives Unit.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final String key, final Continuation<? super DailyQuizEntity> $completion) {
    // There is no LIMIT; if several rows match, only the first one reached by moveToFirst is used.
    final String _sql = "SELECT * FROM daily_quiz WHERE dateKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and dateKey = NULL never matches, so the result is then null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DailyQuizEntity>() {
      @Override
      @Nullable
      public DailyQuizEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dateKey");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnsweredCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "answeredCorrect");
          final DailyQuizEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpDateKey;
            if (_cursor.isNull(_cursorIndexOfDateKey)) {
              _tmpDateKey = null;
            } else {
              _tmpDateKey = _cursor.getString(_cursorIndexOfDateKey);
            }
            final String _tmpQuestionId;
            if (_cursor.isNull(_cursorIndexOfQuestionId)) {
              _tmpQuestionId = null;
            } else {
              _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            }
            final boolean _tmpAnsweredCorrect;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnsweredCorrect);
            // Any nonzero value reads as true: 1 or 2 give true, and only 0 gives false.
            _tmpAnsweredCorrect = _tmp != 0;
            _result = new DailyQuizEntity(_tmpDateKey,_tmpQuestionId,_tmpAnsweredCorrect);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on every path, so the cursor is closed and the pooled statement released even
          // when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because the boolean is converted inline above, so no type converters are
  // needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
