/*
 * Launches an external app through a deep link for one product of a document, then writes the
 * status that app returns into that product's attribute on the current merchandising document.
 * launch stores the product in shared preferences, gives the document a generated guid attribute
 * if it has none, starts the activity with session id "guid~productId", and registers a local
 * broadcast receiver. handleDeepLink parses the callback and checks its guid and product id
 * against the current document and the stored product. It then sets the matching attribute value,
 * clears the stored product and persists the document. If no current document exists yet, the
 * callback string waits in delayedResult until processDelayedResult retries it. The stored product
 * also tells showWaitDialog and stop whether a session is running.
 */
package ru.pelraro.android.optimum.core.logic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.ui.dialog.TimePassedWaitDialog
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.common.Attributes

/**
 * Класс отвечает за работу с приложением TRAX:
 *  * запускает его для выбранного продукта документа мерчендайзинга
 *  * принимает обратно статус обработки и сохраняет его в атрибут продукта.
 */
object TraxManager {

    /**
     * Attribute whose values are matched by exId equal to STATUS_PREFIX plus the returned status;
     * handleDeepLink fails if no value matches.
     */
    private const val TRAX_ATTRIBUTE = 16000214

    private const val TAG = "TRAX"
    private const val STATUS_PREFIX = "TRAX_"
    /**
     * Appended to the package name to build the callback passed to the external app, e.g. package
     * "a.b" gives "a.b.trax".
     */
    private const val SCHEME = ".trax"

    private const val SP_NAME = "Trax"
    /**
     * The same string names both the preferences file and the single key that holds the current
     * product.
     */
    private const val SP_KEY_CURRENT_PRODUCT = SP_NAME

    /**
     * Separates the document guid from the product id in the session id; lowercase UUID strings
     * use only hex digits and '-', so the guid part never contains this character.
     */
    private const val GUID_DELIMITER = '~'

    /**
     * Ответ TRAX, полученный до того, как текущий документ был восстановлен.
     */
    var delayedResult: String? = null

    /**
     * Broadcasts with this action only count when they carry the boolean extra "extra_doc_changed"
     * set to true.
     */
    private val intentFilter by lazy { IntentFilter("ACTION_TRAX_RESULT") }

    /**
     * One lazily created instance, so launch, stop and onReceive all register and unregister the
     * same object.
     */
    private val broadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (context == null || intent == null) {
                    return
                }
                // Broadcasts without the extra leave the receiver registered; after a matching one
                // it unregisters first, so the listener is notified once per registration.
                if (intent.getBooleanExtra("extra_doc_changed", false)) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    // Nothing happens if no listener was registered or it has been
                    // garbage-collected.
                    weakListener?.get()?.onTraxSuccess()
                }
            }
        }
    }

    /**
     * A null result means no session is running, which is how showWaitDialog and stop decide to do
     * nothing.
     */
    private fun getCurrentProduct(context: Context): ObjId? {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // Reads the "dictId|id" form written by getToString.
        return sp.getString(SP_KEY_CURRENT_PRODUCT, null)?.let { getToObjId(it) }
    }

    private fun setCurrentProduct(context: Context, objId: ObjId?) {
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply {
            if (objId == null) {
                remove(SP_KEY_CURRENT_PRODUCT)
            }
            else {
                putString(SP_KEY_CURRENT_PRODUCT, getToString(objId))
            }
            apply()
        }
    }

    interface TraxResultListener {
        fun onTraxSuccess()
    }

    /**
     * Held weakly so this process-wide object does not keep the listener alive; registering again
     * replaces the previous listener.
     */
    private var weakListener: WeakReference<TraxResultListener>? = null

    @JvmStatic
    fun registerListener(listener: TraxResultListener) {
        weakListener = WeakReference(listener)
    }

    /**
     * Запускает приложение TRAX с указанием номера ТТ, id документа и id продукта.
     */
    @JvmStatic
    fun launch(fragment: Fragment, document: Document, objId: ObjId, requestCode: Int): Boolean {
        // Stored before launching so that handleDeepLink can match the callback's product id and
        // showWaitDialog knows a session is running.
        setCurrentProduct(fragment.requireContext(), objId)

        // TODO пока assumed, что документ один - создаем свой id для него,
        // если еще его нет и храним в атрибутах доку.
        // Если будет необходимо добавить несколько документов - придумать другой механизм хранения id.
        var guid = document.attributes.getActualValue(Attributes.ID.ATTR_IC_OBJECT_CODE)

        // The first launch for a document generates the guid; later launches reuse it, so
        // callbacks for any product of that document carry the same guid.
        if (guid == null) {
            guid = AttributeValue(UUID.randomUUID().toString().lowercase(Locale.ROOT))
            document.attributes.setValue(AttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE, document.id.ownerDistId()), guid)
        }

        // E.g. guid "g" and product id 42 give "g~42", which handleDeepLink splits back into
        // exactly two parts.
        val clientSessionUID = guid.toString() + GUID_DELIMITER + objId.id
        // The client's exId is sent as the store number.
        val storeNumber = document.client.exId()

        // On failure deepLink has already shown an error dialog, and no receiver is registered.
        if (!deepLink(fragment, requestCode, clientSessionUID, storeNumber)) {
            return false
        }

        // ожидаем уведомление об изменении документа
        fragment.context?.applicationContext?.let {
            // Registered through the application context, so stop and onReceive can unregister it
            // even after this fragment is gone.
            LocalBroadcastManager.getInstance(it).registerReceiver(broadcastReceiver, intentFilter)
        }

        return true
    }

    /**
     * Отобразить окно ожидания результата от TRAX, если процесс TRAX запущен.
     */
    @JvmStatic
    fun showWaitDialog(fragment: Fragment, requestCodeWaiting: Int) {
        if (getCurrentProduct(fragment.requireContext()) == null) {
            return
        }

        val args = Bundle().apply {
            putInt("message_resid", R.string.trax_waiting)
            putInt("button_positive_resid", R.string.recognition_stop)
        }
        // The dialog reports back to the fragment as its target with requestCodeWaiting; its tag
        // is the one hideWaitDialog looks for.
        TimePassedWaitDialog.newInstance(args).apply {
            setTargetFragment(fragment, requestCodeWaiting)
        }.show(fragment.parentFragmentManager, "WaitingDialogFragment")
    }

    @JvmStatic
    fun hideWaitDialog(fragment: Fragment) {
        // commitAllowingStateLoss lets the dialog be removed even after the fragment manager has
        // saved its state.
        fragment.fragmentManager?.let { fm ->
            fm.findFragmentByTag("WaitingDialogFragment")?.let {
                fm.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Прекращает ожидание результата от TRAX.
     */
    @JvmStatic
    fun stop(fragment: Fragment) {
        // The dialog is hidden even when no session is running.
        hideWaitDialog(fragment)

        // TRAX процесс не был запущен
        if (getCurrentProduct(fragment.requireContext()) == null) {
            return
        }

        // Clearing the product makes any later callback fail the product check in handleDeepLink.
        setCurrentProduct(fragment.requireContext(), null)

        fragment.context?.applicationContext?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadcastReceiver)
        }
    }

    private fun deepLink(fragment: Fragment, requestCode: Int,
                         clientSessionUID: String, storeNumber: String): Boolean {
        // insert the url you are expecting your app to return back to.
        val callback = (fragment.context?.packageName ?: "") + SCHEME
        val deepLink = "com.traxretail.traxretail://"

        // To start session:
        // com.traxretail.traxretail://startSession?clientSessionID=sessionIDFromPayload&storeNumber=StoreNumberFromOrg&callbackUrl=sample://callback
        val url =
            "${deepLink}startSession?clientSessionID=$clientSessionUID&storeNumber=$storeNumber&callbackUrl=$callback"

        Logger.info(TAG, "Send to TRAX: $url")

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)

        // check that the intent target will be able to handle our request to avoid ActivityNotFoundException
        val packageManager = fragment.context?.packageManager
        // resolveActivity returns null when no installed activity handles the URL; if the package
        // manager is unavailable the check is skipped.
        if (packageManager != null && intent.resolveActivity(packageManager) == null) {
            Logger.error(TAG, "TRAX seems to be not installed or doesn't have a activity to handle intent")
            val args = Bundle().apply {
                putInt("message_resid", R.string.trax_error_not_installed)
            }
            DialogsFragment.oneButtonDialog(fragment, 0, args)
            return false
        }

        // response:
        // sample://callback?status=...&clientSessionID=documentGuid~productId
        fragment.startActivityForResult(intent, requestCode)
        return true
    }

    /**
     * Повторно обрабатывает отложенный ответ TRAX.
     */
    @JvmStatic
    fun processDelayedResult(context: Context) {
        // The string is cleared only on success; any false result keeps it for the next retry.
        val data = delayedResult ?: return
        if (handleDeepLink(context, data)) {
            delayedResult = null
        }
    }

    /**
     * Обрабатывает ответ приложения TRAX и сохраняет полученный статус в атрибут текущего продукта.
     */
    fun handleDeepLink(context: Context, data: String): Boolean {
        // получаем данные от приложения TRAX
        val prop = UrlQuerySanitizer(data)

        // E.g. status=done becomes STATUS_PREFIX + "done"; a missing status fails without saving
        // the data for retry.
        val status = prop.getValue("status")?.let { STATUS_PREFIX + it } ?: return false

        val clientSessionUID = prop.getValue("clientSessionID") ?: return false
        val auth = clientSessionUID.split(GUID_DELIMITER)
        // E.g. "a~b~c" splits into three parts and is rejected.
        if (auth.size != 2) {
            Logger.error(TAG, "Wrong clientSessionUID format: $clientSessionUID")
            return false
        }
        val guid = auth[0]

        // текущий документ сессии
        val session = Services.getSessionManager()?.session
        val doc = session?.currentDocument

        // This is the only failure that saves the data for processDelayedResult.
        if (doc == null) {
            Logger.error(TAG, "No current document - wait for it to be restored")
            delayedResult = data
            return false
        }

        if (doc !is Merchandising) {
            return false
        }

        // Для одного документа
        val docId = doc.attributes.getActualValue(Attributes.ID.ATTR_IC_OBJECT_CODE)?.text ?: return false
        if (docId != guid) {
            Logger.error(TAG, "Wrong document guid - we're waiting for $docId")
            return false
        }

        // Для одного продукта и одного документа
        val prodId = auth[1]
        // Only the numeric id is compared, as decimal text; dictId is ignored.
        val expectingProdId = getCurrentProduct(context) ?: return false
        if (prodId != expectingProdId.id.toString()) {
            Logger.error(TAG, "Wrong product id - we're waiting for [$expectingProdId]")
            return false
        }

        // Установить атрибут статуса TRAX для продукта
        val attribute = Attribute.create(TRAX_ATTRIBUTE)
        // Attribute.create may return null, which is treated like a missing value.
        val value = attribute?.values()?.firstOrNull { v -> v.exId() == status }

        if (value == null) {
            Logger.error(TAG, "TRAX Attribute $TRAX_ATTRIBUTE doesn't have value with ExID \"$status\"")
            return false
        }

        doc.merch.setValue(ObjAttributeKey(TRAX_ATTRIBUTE, expectingProdId, doc.id.ownerDistId(), true), value)

        Logger.info(TAG, "Set from TRAX [$expectingProdId] = $value")

        // Cleared only after the value is set, so showWaitDialog and stop then treat the session
        // as finished.
        setCurrentProduct(context, null)

        // Saved under the current session's documentSessionID.
        PersistentFacade.getInstance().put(doc, session?.documentSessionID)

        return true
    }

    private fun getToString(objId: ObjId): String {
        // E.g. dictId 5 and id 42 give "5|42".
        return "" + objId.dictId + "|" + objId.id
    }

    private fun getToObjId(objIdString: String): ObjId? {
        // A string that does not split into exactly two parts gives null.
        val params: List<String> = objIdString.split("|")
        if (params.size != 2) {
            return null
        }

        val dictId = params[0].toInt()
        val id = params[1].toInt()
        return ObjId(dictId, id)
    }
}
