/*
 * Builds calc-node messages for visit start, visit end and script completion, filling {AttrN} and
 * {Left} placeholders. Every attribute lookup goes through getAttribute, which falls back to the
 * agent's value. checkNotCompleted compares the required count with today's completed count from
 * the database and reports success through a callback. A single remembered person/date pair lets
 * isScriptWasCompleted report one completion, once.
 */
package ru.pelraro.android.optimum.logic.util

import java.util.Date
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.common.SessionManagerDetector
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.persistent.DbOperations

object CalcNodesMessages {
    private const val TAG = "CalcNodesMessages"

    private class PairPersonDate(val person: Person, val date: Date)

    /**
     * Holds at most one pending completion.
     */
    private var isScriptWasCompletedFor: PairPersonDate? = null

    data class ScriptCompletedCalcNodeResult(val message: String = "", val isCompleted: Boolean = false)

    @JvmStatic
    fun isScriptWasCompleted(person: Person?) : Boolean {
        val pd: PairPersonDate? = isScriptWasCompletedFor ?: return false
        /**
         * Clearing before the checks makes the flag one-shot: a second call returns false even for
         * the same person on the same day.
         */
        isScriptWasCompletedFor = null

        if (pd!!.person != person) return false

        return DateUtils.isToday(pd.date)
    }

    @JvmStatic
    fun saveScriptWasCompleted(person: Person) {
        isScriptWasCompletedFor = PairPersonDate(person, SessionManagerDetector.getActualScriptRunTime())
    }

    @JvmStatic
    fun onVisitStart(client: Person): String {
        val attrMessage = getAttribute(client, 16000285) ?: return ""
        if (attrMessage.isEmpty) return ""
        return replaceAttrs(attrMessage.text, client)
    }

    @JvmStatic
    fun onVisitEnd(client: Person): String {
        var completed = false
        // Returns the reminder only while the required count has not been reached, and an empty
        // string once it has.
        val res = checkNotCompleted(client) { completed = true }
        return if (completed) "" else res
    }

    private fun checkNotCompleted(client: Person, onCompleteCallback: () -> Unit): String {

        val attrMessage = getAttribute(client, 16000284)
        if (attrMessage == null) {
            return ""
        }
        if (attrMessage.isEmpty) {
            return ""
        }

        // If the required count is missing, the check ends with no message and the callback is
        // never called.
        val needCompleted = getAttribute(client, 788)?.getInteger() ?: return ""
        val got = PersistentFacade.getInstance().getSingle(Integer::class.java, DbOperations.getCalcNodesCompletedCount(
                client.id(),
                DateUtils.nowDate(),
                Persons.getAgentId())
        )
        // If the count query returns no row, it counts as zero completed.
        val gotInt = got?.toInt() ?: 0

        val m = "Check for completed calc nodes: need $needCompleted, completed $gotInt"

        if (gotInt >= needCompleted) {
            Logger.info(TAG, "$m. Ok")
            onCompleteCallback.invoke()
            return ""
        }

        Logger.info(TAG, "$m. Not ok, notify user")

        // For example, need 5 and completed 3 makes {Left} become 2. The {AttrN} tokens are filled
        // in first.
        val toComplete = (needCompleted - gotInt)
        var res = replaceAttrs(attrMessage.text, client)
        res = res.replace("""\{Left\}""".toRegex()) { toComplete.toString() }

        return res
    }

    private fun replaceAttrs(str: String, client: Person) : String {
        // Each token such as {Attr42} is replaced by that attribute's text through getAttribute,
        // or by N/A when neither the client nor the agent has it.
        return str.replace("""\{Attr(\d+)\}""".toRegex()) { matchResult ->
            getAttribute(client, matchResult.groupValues[1].toInt())?.text ?: "N/A"
        }
    }

    @JvmStatic
    fun onScriptCompleted(client: Person): ScriptCompletedCalcNodeResult {
        var isCompleted = false
        val message = checkNotCompleted(client) { isCompleted = true }

        if (isCompleted) {
            // On completion the success template replaces the reminder. If the template is
            // missing, the message is empty and isCompleted is still true.
            val completedMessage = getAttribute(client, 16000286)?.text ?: ""
            return ScriptCompletedCalcNodeResult(replaceAttrs(completedMessage, client), true)
        }

        return ScriptCompletedCalcNodeResult(message)
    }

    fun getAttribute(client: Person, attrId: Int): AttributeValue? {
        // An empty client value counts as absent, so the agent's value for the same attribute id
        // is used instead.
        val avClient = client.attributes().getActualValue(attrId).let {
            if (it == null || it.isEmpty) {
                Persons.getAgentAttribute(attrId)
            } else {
                it
            }
        }
        return avClient
    }
}
