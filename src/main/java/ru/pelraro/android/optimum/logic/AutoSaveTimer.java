/*
 * Periodically saves every document of a session to the database on a java.util.Timer background
 * thread. start() replaces any running timer and schedules AutoSaveTask with the auto-save period
 * from settings; stop() cancels it and runs one last save on the caller's thread. Each save also
 * records the related promotion id of merchandising documents in the options.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.states.Session;

public class AutoSaveTimer {
    private Timer _timerAutoSave;
    private Session _session;

    public AutoSaveTimer(Session session) {
        this._session = session;
    }

    public void start(Context context) {
        // Cancelling first means calling start() again never leaves two timers saving at once.
        if (_timerAutoSave != null) {
            _timerAutoSave.cancel();
            _timerAutoSave = null;
        }
        SettingsManager prefs = new SettingsManager(context);
        int period = prefs.getAutoSavePeriod(); // in seconds
        // A period of zero or less leaves auto-save off and isStarted() false. Example: 30 seconds
        // gives a first run after 30000 ms and then one every 30000 ms.
        if (period > 0) {
            _timerAutoSave = new Timer();
            _timerAutoSave.schedule(new AutoSaveTask(), period * 1000,
                    period * 1000);
        }
    }

    public void stop(){
        if (_timerAutoSave != null) {
            _timerAutoSave.cancel();
            _timerAutoSave = null;
            // Runs only while a timer is active, so stop() without a prior start() saves nothing.
            new AutoSaveTask().run();
        }
    }
    
    public boolean isStarted(){
        return _timerAutoSave != null;
    }
    
    private class AutoSaveTask extends TimerTask {
        @Override
        public void run() {
            DocumentSessionID sessionId = _session.getDocumentSessionID();
            for(Document document : _session) {
                // Every document is saved under the same session id, read once before the loop.
                PersistentFacade.getInstance().put(document, sessionId);
                
                if (document.isMerchandising()) {
                    int id = ((BaseMerchandising)document).getRelatedPromotion();
                    // Only positive ids are stored, so a document without a related promotion
                    // keeps the previous LastPromotionId.
                    if(id > 0) {
                        Options.getInstance().set("LastPromotionId", id);
                    }
                }
                Logger.info("AutoSaveTimer", "Document auto saved. id: %d client: %s type: %d",
                                document.getId().id(),
                                document.getClient().name(),
                                document.getType());
            }
        }
    }
}
