package ru.pelraro.android.optimum.core.util

import android.content.Context
import android.widget.Toast
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Utility class to make and show toast
 */
object SingleToast {

    /**
     * Holds the last shown toast so the next call can cancel it, keeping at most one toast on
     * screen.
     */
    private var toastRef: Toast? = null

    /**
     * Main.immediate runs at once when already on the main thread, and Toast work must happen
     * there.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * Show toast.
     * @param context context
     * @param message message
     * @param duration duration
     */
    @JvmStatic
    fun show(context: Context?, message: CharSequence?, duration: Int = 0) {
        // A null context shows nothing.
        if (context == null) return
        context
            .applicationContext
            ?.also { applicationContext ->
                coroutineScope.launch {
                    toastRef?.cancel()
                    // A null message shows an empty toast; the default duration 0 equals
                    // Toast.LENGTH_SHORT.
                    val newToast = Toast.makeText(applicationContext, message ?: "", duration)
                    newToast.show()
                    toastRef = newToast
                }
            }
    }

    /**
     * Show extended toast
     * @param context context
     * @param caption caption
     * @param message message
     */
    @JvmStatic
    fun showExtended(context: Context?, caption: String?, message: String?) {
        // Caption is bold on the first line, and newlines in the text become <br/> so they survive
        // HTML parsing.
        val spanned = HtmlCompat.fromHtml(
            """<b>${caption.orEmpty()}</b><br/>${message.orEmpty()}""".replace("\n", "<br/>"),
            HtmlCompat.FROM_HTML_MODE_LEGACY,
        )
        show(context, spanned, Toast.LENGTH_LONG)
    }
}
