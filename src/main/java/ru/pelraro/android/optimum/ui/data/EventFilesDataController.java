/*
 * Supplies the files of one Event to EventFilesActivity and changes them on its behalf. initState
 * takes the event from the DataContainer under KEY_EVENT, and the item count, item lookup, add and
 * remove all act on that event's file collection. Every successful add or remove ends with
 * fireListChanged so that views bound to this controller redraw.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.ui.EventFilesActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class EventFilesDataController extends AbstractState
{
    public static final String KEY_EVENT = "event";

    protected Event _event = null;

    @Override
    protected void initState(DataContainer data)
    {
        super.initState(data);

        Object obj = data.get(KEY_EVENT);
        // Any other value, or none, leaves _event null, so the list reads as empty.
        if (obj instanceof Event)
            _event = (Event)obj;
    }

    public int getItemCount()
    {
        return _event != null && _event.files() != null ?
                _event.files().size() : 0;
    }

    public Item getItem(int position)
    {
        return _event != null && _event.files() != null ?
                _event.files().get(position) : null;
    }

    protected Class<? extends Activity> activityClass()
    {
        return EventFilesActivity.class;
    }

    public void addFile(String path) throws EventFilesCollection.DuplicateFileException
    {
        EventFile file = new EventFile(path);

        // Without an event the new file is dropped, yet listeners are still notified; if the add
        // throws, fireListChanged is skipped and the exception reaches the caller.
        if (_event != null)
            _event.files().add(file);

        fireListChanged();
    }

    public void removeFile(int index)
    {
        EventFilesCollection collection = _event.files();

        // An index at or past the end removes nothing, but the list is still refreshed.
        if (index < collection.size())
        {
            collection.remove(index);
        }

        fireListChanged();
    }

    @Override
    public void goBack()
    {        
        super.goBack();
    }
}
