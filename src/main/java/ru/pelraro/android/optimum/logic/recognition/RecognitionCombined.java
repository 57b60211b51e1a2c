/*
 * Recognition result that also holds realogram data, created lazily on first access, so
 * getRealogramData never returns null.
 */
package ru.pelraro.android.optimum.logic.recognition;

public class RecognitionCombined extends Recognition
{
    // realogram data
    private RealogramData _realogramPart;
    
    public RealogramData getRealogramData()
    {
        if (_realogramPart == null) {
            _realogramPart = new RealogramData();
        }
        return _realogramPart;
    }
}
