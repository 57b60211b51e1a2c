/*
 * Keeps the files attached to an event and records which of them still have to be written to or
 * removed from storage. A file whose id is -1 counts as new, and a removed file with any other id
 * is kept in a separate deleted list. isChanged reports either kind of pending work, and
 * setUnchanged drops the deleted list. entries() walks the new files first and then the deleted
 * ones, flagging each entry with isDeleted.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.IPersistent;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;

/**
 * Коллекция файлов, привязанная к событию
 */
@PersistentObject(table="DS_EventsFiles")
public class EventFilesCollection implements IChangeable, Iterable<EventFile>
{
	private ArrayList<EventFile> _items;
	/**
	 * Created lazily on the first removal of a stored file; null means no deletion is pending,
	 * which isChanged relies on.
	 */
	private ArrayList<EventFile> _deletedItems;

	public EventFilesCollection()
	{
		_items = new ArrayList<EventFile>(3);
	}

	/**
	 * Возвращает файл предоставления привязанного к событию изображения
	 * 
	 * @param index Индекс изображения
	 * @return Файл
	 */
	public EventFile get(int index)
	{
		return _items.get(index);
	}
	
	/**
	 * Возвращает количество добавленных к событию файлов
	 * 
	 * @return Количество файлов
	 */
	public int size()
	{
		return _items.size();
	}
	
	/**
	 * Добавление файла к событию
	 * 
	 * @param file Файл
	 * @throws DuplicateFileException
	 */
	public void add(EventFile file) throws DuplicateFileException
	{
		if (file == null)
			throw new IllegalArgumentException("Event file must be not null");
		
		// Duplicates are found with EventFile.equals, so what counts as the same file depends on
		// that method.
		for (EventFile other : _items)
		{
			if (other.equals(file))
			{
				throw new DuplicateFileException();
			}
		}
		_items.add(file);
	}
	
	/**
	 * Удаление файла
	 */
	public void remove(int index)
	{
		EventFile item = _items.remove(index);
		// A file with id -1 was never stored, so it is dropped without being recorded as deleted.
		if (item.id() != -1)
		{
			if (_deletedItems == null)
				_deletedItems = new ArrayList<EventFile>();
			_deletedItems.add(item);
		}
	}

	/**
	 * Удаление привязанного файла
	 * 
	 * @param image Файл
	 */
	public void remove(ObjectImage image)
	{
		if (image == null)
			return;
		
		for (int i=0; i<_items.size(); i++)
		{
			// Files are matched by name against the image's file name.
			if (_items.get(i).name().equals(image.getFileName()))
			{
				remove(i);
			}
		}
	}
	
	/**
	 * Удаление всех файлов события
	 */
	public void clear()
	{
		_items.clear();
		// Deleted files are also forgotten here, so after clear() isChanged is false unless new
		// files are added.
		setUnchanged();
	}

	@Override
	public Iterator<EventFile> iterator()
	{
		return _items.iterator();
	}

	@Override
	public boolean isChanged()
	{
		for (EventFile item : _items)
			if (item.id() == -1)
				return true;
		return _deletedItems != null;
	}

	@Override
	public void setUnchanged()
	{
		if (_deletedItems != null)
		{
			_deletedItems.clear();
			_deletedItems = null;
		}
	}

	/**
	 * next() returns this same object each time, so read value() before calling next() again.
	 */
	private class PersistentIterator implements Iterator<Item>, Item
	{
		private Iterator<EventFile> _it;
		private boolean _isDelete;
		private EventFile _current;
		
		PersistentIterator()
		{
			_isDelete = false;
			_it = new PredicativeIterator<EventFile>(_items, 
				new IPredicate<EventFile>() 
				{
					public boolean match(EventFile elm) 
					{
						return elm.id() == -1;
					}
				});
		}
		
		private Iterator<EventFile> iterator()
		{
			// Switches once, when the new files run out; _isDelete keeps it from switching back.
			if (!_it.hasNext() && !_isDelete && _deletedItems != null)
			{
				_isDelete = true;
				_it = _deletedItems.iterator();
			}
			return _it;
		}
		
		public boolean hasNext()
		{
			return iterator().hasNext();
		}

		public Item next()
		{
			if (!hasNext())
				throw new NoSuchElementException();
			
			_current = iterator().next();
			return this;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		public boolean isDeleted()
		{
			return _isDelete;
		}

		public EventFile value()
		{
			return _current;
		}
	}
	
	public interface Item extends IPersistent
	{
		EventFile value();
	}
	
	@SuppressWarnings("serial")
	public class DuplicateFileException extends Exception{};

	public Iterator<Item> entries()
	{
		return new PersistentIterator();
	}
}
