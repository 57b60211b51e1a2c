/*
 * Shows a per-document-type hint text in a dialog and stores in Options, under a key built from
 * the type id, whether the user chose not to see it again. showHint reads the hint from the type,
 * checks the stored flag and passes both the flag and a first-time marker to the dialog. An absent
 * option value means the hint was never shown; after the first display the value is written as 0,
 * so later calls are no longer first-time.
 */
package ru.pelraro.android.optimum.core.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.pelraro.android.optimum.common.options.OptionValue
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.dialogs.DocumentHintDialogFragment
import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.common.Options
import ru.pelraro.android.optimum.logic.docs.Document

object DocumentHint {
    private const val OPTIONS = "DocumentHint:"
    private const val DIALOG_TAG = "document_hint"

    @JvmStatic
    fun isHasHint(document: Document): Boolean {
        return !getHint(document.type()).isNullOrEmpty()
    }

    @JvmOverloads
    @JvmStatic
    fun showHint(
            fragmentManager: FragmentManager,
            doc: Document,
            isDocOpening: Boolean = false,
            fragment: Fragment? = null,
            requestCode: Int = -1
    ): Boolean {
        val hint = getHint(doc.type()) ?: return false
        if (hint.isEmpty()) {
            return false
        }
        val isDoNotShow = isDoNotShow(doc.type)
        // An explicit request still shows the hint after the user opted out; only the automatic
        // display on opening respects the flag.
        if (isDocOpening && isDoNotShow) {
            return false
        }
        val isFirstTime = isFirstTime(doc.type)
        val bundle = Bundle().apply {
            putString("message", hint)
            putInt("button_positive_resid", R.string.btn_ok)
            putInt("extra_doctypeid", doc.type)
            putBoolean("extra_do_not_show", isDoNotShow)
            putBoolean("extra_first_time", isFirstTime)
        }
        DocumentHintDialogFragment.newInstance(bundle).apply {
            // The target fragment is set only when a fragment and a requestCode other than -1 are
            // both given.
            fragment?.takeIf { requestCode != -1 }?.let {
                setTargetFragment(it, requestCode)
            }
            show(fragmentManager, DIALOG_TAG)
        }
        if (isFirstTime) {
            setDoNotShow(doc.type, false)
        }
        return true
    }

    fun setDoNotShow(typeId: Int, doNotShow: Boolean) {
        Options.getInstance().set(getOptionsKey(typeId), if (doNotShow) 1 else 0)
    }

    private fun isDoNotShow(typeId: Int): Boolean {
        val value = Options.getInstance().get(getOptionsKey(typeId))
        if (value.isEmpty()) {
            return false
        }
        // Any stored integer above zero counts as opted out; setDoNotShow writes 1 or 0.
        return value.integer > 0
    }

    private fun isFirstTime(typeId: Int): Boolean {
        return Options.getInstance().get(getOptionsKey(typeId)).isEmpty()
    }

    private fun getOptionsKey(typeId: Int): String {
        return OPTIONS + typeId
    }

    private fun OptionValue.isEmpty() = text.isEmpty()

    // Hint text is stored in a document type attribute
    private fun getHint(documentType: DocumentType): String? {
        return documentType.attributes().getActualValue(16000229)?.text
    }
}
