/*
 * Keeps a list of attachments keyed by id and a separate list of those marked deleted, and tracks
 * whether the live list changed. set inserts a new item or replaces an existing one by id. remove
 * and restoreDeleted move items between the two lists, and removedItemsIterator exposes the
 * deleted ones separately.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.android.optimum.logic.util.AttachmentsUtil;

public class BaseAttachmentsCollection<T extends BaseAttachment> implements
    Iterable<T>, IChangeable
{
  private boolean _isChanged = false;
  /**
   * Copy-on-write, so iterators handed out by iterator() walk a snapshot that later set or remove
   * calls do not disturb.
   */
  protected final List<T> _items = new CopyOnWriteArrayList<T>();
  private final ArrayList<T> _removedItems = new ArrayList<T>();

  public T getAt(int index)
  {
    // Only -1 and indexes past the end return null; any other negative index reaches get and
    // throws.
    if (index == -1 || index >= _items.size())
      return null;

    return _items.get(index);
  }

  public T get(int attachId)
  {
    int idx = indexOf(attachId);
    return getAt(idx);
  }

  public int indexOf(int docClassId)
  {
    int res = -1;

    for (int index = 0; index < size(); index++)
    {
      T attach = this.getAt(index);
      if (attach.id() == docClassId)
        return index;
    }

    return res;
  }

  public boolean isExists(int docClassId)
  {
    return (indexOf(docClassId) != -1);
  }

  public int size()
  {
    return _items.size();
  }

  /**
   * Returns the slot index, or -1 when the attachment was marked deleted. For a new item the index
   * is its position at the end of the list (3 items gives 3).
   */
  public int set(T attachment)
  {
    int index = -1;

    // state 13 marks a deleted record
    if (attachment.getState() == 13)
    {
      _removedItems.add(attachment);
    }
    else
    {
      _isChanged = true;

      index = indexOf(attachment.id());
      if (index == -1)
      {
        index = size();
        _items.add(attachment);
      }
      else
      {
        _items.set(index, attachment);
      }
    }

    return index;
  }

  public void remove(int index)
  {
    _isChanged = true;

    T attachment = _items.remove(index);
    attachment.setState(13);
    _removedItems.add(attachment);
  }

  public void restoreDeleted(int id)
  {
    for (int index = 0; index < _removedItems.size(); index++)
    {
      T docClass = _removedItems.get(index);
      if (docClass.id() == id)
      {
        // The item is appended at the end rather than put back at its old position, and the change
        // flag is left as it was.
        int state = AttachmentsUtil.optAttachmentState();
        docClass.setState(state);
        _items.add(docClass);
        _removedItems.remove(index);
        break;
      }
    }
  }

  public void clear()
  {
    _items.clear();
    _removedItems.clear();
  }

  @Override
  public Iterator<T> iterator()
  {
    return _items.iterator();
  }

  @Override
  public boolean isChanged()
  {
    return _isChanged;
  }

  @Override
  public void setUnchanged()
  {
    this._isChanged = false;
  }

  public Iterator<T> removedItemsIterator()
  {
    return _removedItems.iterator();
  }

  public int getNextFreeID()
  {
    // Takes the highest id among live and deleted items, starting from 1, and adds one: ids 3 and
    // a deleted 8 give 9, and an empty collection gives 2.
    int freeID = 1;

    for (T charg : _items)
    {
      if (charg.id() > freeID)
        freeID = charg.id();
    }
    for (T charg : _removedItems)
    {
      if (charg.id() > freeID)
        freeID = charg.id();
    }
    return freeID + 1;
  }

  public int getPreviousID(int currentID)
  {
    // Finds the largest live id below currentID: with ids 2, 5 and 9 and currentID 9 it returns 5,
    // and with no lower id it returns -1.
    int lastID = -1;

    for (T charg : _items)
    {
      if (charg.id() > lastID && charg.id() < currentID)
        lastID = charg.id();
    }
    return lastID;
  }
}
