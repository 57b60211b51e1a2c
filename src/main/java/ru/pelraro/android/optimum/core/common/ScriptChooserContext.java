/*
 * Script picker that passes the chosen script to the listener given at construction, whether it is
 * picked directly or by index through the base class.
 */
package ru.pelraro.android.optimum.core.common;

import java.util.List;

import ru.pelraro.android.optimum.logic.scripts.Script;

public class ScriptChooserContext extends ChooserContext<Script> {

    public interface IScriptChooseListener {
        void onScriptChoosen(Script script);
    }
    
    private final IScriptChooseListener _callback;
    
    public ScriptChooserContext(List<Script> scripts, IScriptChooseListener cb) {
        super(scripts);
        _callback = cb;
    }
    
    @Override
    public void choose(Script script) {
        _callback.onScriptChoosen(script);
    }
}
