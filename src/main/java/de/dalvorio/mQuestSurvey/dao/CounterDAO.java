/*
 * Stores and loads Counter records, each a task id, namespace, name and double value, in SQLite
 * through a CounterDbAdapter that is created and opened anew for every call. The lookup methods
 * turn cursor rows into Counter objects with readCounterFromCursor. The default-namespace variants
 * pass a null namespace on to the general methods. Each operation sends SQLException to the base
 * class's handleSQLiteException and any other Throwable to logAndThrow, and the lookups release
 * their cursor in a finally block.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuestSurvey.dao.adapter.CounterDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite based implementation for the {@link ICounterDAO}.
 *
 */
public class CounterDAO extends AbstractSQLiteDaoImpl implements ICounterDAO {

	/**
	 * One logger per class, keyed by the class name; getLogger hands it to the base class.
	 */
	private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CounterDAO.class.getName());
	
	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}
	
	@Override
	public Counter findByTaskIdAndNameInDefaultNamespace(String taskId,
			String name) {
		// The default namespace is expressed as a null namespace.
		return findByTaskIdNamespaceAndName(taskId, null, name);
	}

	@Override
	public Counter findByTaskIdNamespaceAndName(String taskId, String namespace,
			String name) {
		// Stays null when the adapter returns no cursor, or when the exception handler returns
		// instead of throwing.
		Counter counter = null;
		Cursor cursor = null;
		try {
			cursor = new CounterDbAdapter().open().findByTaskIdAndNamespaceAndName(taskId, namespace, name);
			if (cursor != null) {
				// Only the row the cursor currently points at is read; the cursor is not moved
				// first.
				counter = readCounterFromCursor(cursor);
			}
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error loading counter: taskId: %s, namespace: %s, name: %s",
				taskId, namespace, name), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error loading counter: taskId: %s, namespace: %s, name: %s",
				taskId, namespace, name), t);
		} finally {
			// Runs on success and on failure alike; the cursor may still be null here if opening
			// or querying failed.
			super.closeCursor(cursor);
		}
		return counter;
	}

	@Override
	public Counter[] findByTaskIdAndNamespace(String taskId, String namespace) {
		List<Counter> list = new ArrayList<Counter>();
		Cursor cursor = null;
		try {
			cursor = new CounterDbAdapter().open().findByTaskIdAndNamespace(taskId, namespace);
			if (cursor != null) {
				// Reading starts at the cursor's current position, so a cursor on the first of
				// three rows yields three counters.
				while (cursor.isAfterLast() == false) {
					list.add(readCounterFromCursor(cursor));
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error loading counter: taskId: %s, namespace: %s",
				taskId, namespace), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error loading counter: taskId: %s, namespace: %s",
				taskId, namespace), t);
		} finally {
			super.closeCursor(cursor);
		}
		// Gives an empty array rather than null when nothing matched, and a partial array if an
		// error in the loop is handled without a throw.
		return list.toArray(new Counter[list.size()]);
	}

	@Override
	public Counter[] findByTaskIdInDefaultNamespace(String taskId) {
		return findByTaskIdAndNamespace(taskId, null);
	}

	@Override
	public void save(Counter counter) {
		try {
			// No cursor is involved, so there is nothing to close afterwards.
			new CounterDbAdapter().open().save(counter);
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error storing counter: %s",
				counter), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error storing counter: %s",
				counter), t);
		}
	}

	@Override
	public void update(Counter counter) {
		try {
			new CounterDbAdapter().open().update(counter);
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error updating counter: %s",
				counter), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error updating counter: %s",
				counter), t);
		}
	}

	@Override
	public void deleteByTaskIdAndNameInDefaultNamespace(String taskId,
			String name) {
		// As with the lookups, null stands for the default namespace.
		deleteByTaskIdNamespaceAndName(taskId, null, name);
	}

	@Override
	public void deleteByTaskIdNamespaceAndName(String taskId, String namespace,
			String name) {
		try {
			new CounterDbAdapter().open().deleteByTaskIdNamespaceAndName(taskId, namespace, name);
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error deleting counter: taskId: %s, namespace: %s, name: %s",
				taskId, namespace, name), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error deleting counter: taskId: %s, namespace: %s, name: %s",
				taskId, namespace, name), t);
		}
	}

	@Override
	public void deleteByTaskIdAndNamespace(String taskId, String namespace) {
		try {
			new CounterDbAdapter().open().deleteByTaskIdAndNamespace(taskId, namespace);
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error deleting counter: taskId: %s, namespace: %s",
				taskId, namespace), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error deleting counter: taskId: %s, namespace: %s",
				taskId, namespace), t);
		}
	}

	@Override
	public void deleteByTaskId(String taskId) {
		try {
			// Unlike the other delete methods, no namespace or name narrows this call.
			new CounterDbAdapter().open().deleteByTaskId(taskId);
		} catch (SQLException e) {
			super.handleSQLiteException(String.format("Error deleting counters by taskId: taskId: %s",
				taskId), e);
		} catch (Throwable t) {
			super.logAndThrow(String.format("Unknown error deleting counters by taskId: taskId: %s",
				taskId), t);
		}
	}

	/**
	 * helper method: read the current cursor record and wrap it into a counter and return this counter
	 * 
	 * @param cursor
	 */
	private Counter readCounterFromCursor(Cursor cursor) {
		// The column names must match the adapter's table; getColumnIndex returns -1 for a column
		// that is absent.
		String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
		String namespace = cursor.getString(cursor.getColumnIndex("namespace"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// The value is read as a double, so whole counts come back as, for example, 3.0.
		double value = cursor.getDouble(cursor.getColumnIndex("value"));
		return new Counter(taskId, namespace, name, value);
	}

}
