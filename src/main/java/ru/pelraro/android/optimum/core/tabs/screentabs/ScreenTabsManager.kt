/*
 * Builds ordered lists of integer tab ids for a client screen and a visit screen. The tab sets are
 * read from the database by two query mappers when the object is initialized and again in
 * resetCash. An empty result falls back to a fixed default set, and missing mandatory tabs are put
 * at the front. Each request copies the stored set under its lock, filters it by tab-manager
 * visibility, licence checks or an agent attribute, and maps each remaining tab to a fixed id.
 * Client lists are rebuilt on every call; visit lists are cached for the last requested date.
 */
package ru.pelraro.android.optimum.core.tabs.screentabs

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import java.util.LinkedHashSet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.core.tabs.TabType
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.common.Attributes

object ScreenTabsManager {

    /**
     * The set keeps insertion order, and that order becomes the order of the returned ids, because
     * every later step copies or iterates it in sequence.
     */
    private val clientTabs: MutableSet<ScreenTabType> = createClientTabs()
    private val visitTabs: MutableSet<ScreenTabType> = createVisitTabs()

    /**
     * Holds the visit ids built for currentDate; both fields are cleared together in resetCash.
     */
    private var cashedSortedVisitTabIds: ArrayList<Int>? = null
    private var currentDate: Date? = null

    private val lockClient = ReentrantLock()
    private val lockVisit = ReentrantLock()

    /**
     * Nothing is cached here, so visibility settings are evaluated anew on every call.
     */
    fun getSortedClientTabIds(isNewClient: Boolean): ArrayList<Int> {
        return createSortedClientTabIds(isNewClient)
    }

    /**
     * ensureVisitCash has just filled the cache, so the fallback only builds an uncached list if
     * the cache reads as null afterwards.
     */
    fun getSortedVisitTabIds(date: Date): ArrayList<Int> {
        ensureVisitCash(date)

        return cashedSortedVisitTabIds ?: createSortedVisitTabIds(date)
    }

    /**
     * Returns a position in the filtered list, not an id: if EDUCATION (id 2) is hidden, the list
     * is [0, 1, 3, ...] and tabId 3 is at position 2.
     */
    fun getVisitTabPosition(tabId: Int): Int {
        ensureVisitCash(currentDate)
        // The cached list is reused for the date it was built for; without a cache it is built for
        // today. An unknown tabId gives -1 from indexOf; 0 is returned only when the cache is null.
        return cashedSortedVisitTabIds?.indexOf(tabId) ?: 0
    }

    // A null date never matches the cache and is evaluated as today
    private fun ensureVisitCash(date: Date? = null) {
        // Date equality compares exact milliseconds, so two dates on the same day but at different
        // times still rebuild the list.
        if (cashedSortedVisitTabIds != null && currentDate != null
            && currentDate == date) {
            return
        }
        currentDate = date
        cashedSortedVisitTabIds = createSortedVisitTabIds(date ?: DateUtils.nowDate())
    }

    /**
     * Both sets are reloaded from the database while their locks are held, and the visit cache is
     * dropped so the next visit request rebuilds it.
     */
    fun resetCash() {
        lockClient.withLock {
            clientTabs.clear()
            clientTabs.addAll(createClientTabs())
        }

        lockVisit.withLock {
            visitTabs.clear()
            visitTabs.addAll(createVisitTabs())
            currentDate = null
            cashedSortedVisitTabIds = null
        }
    }

    /**
     * The set is copied under the lock so that the visibility checks below run without holding it;
     * toSet keeps the iteration order.
     */
    private fun createSortedClientTabIds(isNewClient: Boolean): ArrayList<Int> {
        val tabsSet = lockClient.withLock {
            clientTabs.toSet()
        }
        val tabsManager = Services.getTabsManager()
        val selectedTabs = ArrayList<ScreenTabType>()
        for (tab in tabsSet) {
            // For a new client only CLIENT survives, so the result is [1], even though DASHBOARD
            // is mandatory.
            val isVisible = if (isNewClient) {
                tab == ScreenTabType.CLIENT
            } else {
                // DASHBOARD, CLIENT, IMAGE, INFORMATION and SALES_RULES fall to the else branch
                // and are always shown for an existing client.
                when (tab) {
                    ScreenTabType.VISIT -> tabsManager.isTabVisible(TabType.Routes)
                    ScreenTabType.DEBT -> tabsManager.isTabVisible(TabType.Balances)
                    ScreenTabType.EVENTS -> tabsManager.isTabVisible(TabType.Events)
                    ScreenTabType.TARGETS -> tabsManager.isTabVisible(TabType.Targets)
                    ScreenTabType.DOCUMENTS -> tabsManager.isTabVisible(TabType.Documents)
                    ScreenTabType.PROMOTIONS -> Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_PROMOTION)
                    ScreenTabType.SURVEYS -> tabsManager.isTabVisible(TabType.Surveys)
                    else -> true
                }
            }
            if (isVisible) {
                selectedTabs.add(tab)
            }
        }
        return toClientTabIds(selectedTabs)
    }

    private fun createSortedVisitTabIds(date: Date): ArrayList<Int> {
        val tabsSet = lockVisit.withLock {
            visitTabs.toSet()
        }
        val tabsManager = Services.getTabsManager()
        val selectedTabs = ArrayList<ScreenTabType>()
        for (tab in tabsSet) {
            // VISIT, INFORMATION and SALES_RULES are always shown; EDUCATION depends on the date,
            // which is why the cache is keyed by date.
            val isVisible = when (tab) {
                ScreenTabType.EVENTS -> tabsManager.isTabVisible(TabType.Events)
                ScreenTabType.DOCUMENTS -> tabsManager.isTabVisible(TabType.Documents)
                ScreenTabType.PROMOTIONS -> Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_PROMOTION)
                ScreenTabType.SURVEYS -> tabsManager.isSurveysLicensePresent() && tabsManager.isTabVisible(TabType.Surveys)
                ScreenTabType.EDUCATION -> tabsManager.isEducationLicense() && DateUtils.isToday(date)
                else -> true
            }
            if (isVisible) {
                selectedTabs.add(tab)
            }
        }
        return toVisitTabIds(selectedTabs)
    }

    /**
     * Example: the query yields {DEBT, CLIENT}; DASHBOARD is missing, so the result is DASHBOARD,
     * CLIENT, DEBT, with the duplicate CLIENT dropped by the set.
     */
    private fun createClientTabs(): MutableSet<ScreenTabType> {
        val mapper = SelectableClientTabsQueryMapper()
        PersistentFacade.getInstance().execQuery(mapper)

        val clientTabs = mapper.result
        if (clientTabs.isEmpty()) {
            return getDefaultClientTabs()
        }
        return (if (!clientTabs.containsAll(getClientMandatoryTabs())) {
            getClientMandatoryTabs() + clientTabs
        } else {
            clientTabs
        }).toMutableSet()
    }

    /**
     * Only VISIT is mandatory here, so it is placed first whenever the query returned rows without
     * it.
     */
    private fun createVisitTabs(): MutableSet<ScreenTabType> {
        val mapper = SelectableVisitTabsQueryMapper()
        PersistentFacade.getInstance().execQuery(mapper)
        val visitTabs = mapper.result
        if (visitTabs.isEmpty()) {
            return getDefaultVisitTabs()
        }
        return (if (!visitTabs.containsAll(getVisitMandatoryTabs())) {
            getVisitMandatoryTabs() + visitTabs
        } else {
            visitTabs
        }).toMutableSet()
    }

    private fun getClientMandatoryTabs(): MutableSet<ScreenTabType> {
       return mutableSetOf(
           ScreenTabType.DASHBOARD,
           ScreenTabType.CLIENT
       )
    }

    private fun getVisitMandatoryTabs(): MutableSet<ScreenTabType> {
        return mutableSetOf(
            ScreenTabType.VISIT
        )
    }

    /**
     * The order here sets the output order, which differs from id order: DOCUMENTS (7) comes
     * before IMAGE (6).
     */
    private fun getDefaultClientTabs(): MutableSet<ScreenTabType> {
        return mutableSetOf(
                ScreenTabType.DASHBOARD,
                ScreenTabType.CLIENT,
                ScreenTabType.VISIT,
                ScreenTabType.DEBT,
                ScreenTabType.EVENTS,
                ScreenTabType.TARGETS,
                ScreenTabType.DOCUMENTS,
                ScreenTabType.IMAGE,
                ScreenTabType.INFORMATION,
                ScreenTabType.PROMOTIONS,
                ScreenTabType.SALES_RULES,
                ScreenTabType.SURVEYS
        )
    }

    /**
     * As with client tabs, EVENTS (id 3) is listed before EDUCATION (id 2), so the ids come out as
     * 0, 1, 3, 2, ...
     */
    private fun getDefaultVisitTabs(): MutableSet<ScreenTabType> {
        return mutableSetOf(
                ScreenTabType.VISIT,
                ScreenTabType.DOCUMENTS,
                ScreenTabType.EVENTS,
                ScreenTabType.EDUCATION,
                ScreenTabType.INFORMATION,
                ScreenTabType.PROMOTIONS,
                ScreenTabType.SALES_RULES,
                ScreenTabType.SURVEYS
        )
    }

    /**
     * Each tab gets a fixed id no matter where it sits in the list; tabs with no client id, such
     * as EDUCATION, are dropped.
     */
    private fun toClientTabIds(list: List<ScreenTabType>): ArrayList<Int> {
        val tempArr = ArrayList<Int>()
        for (tab in list) {
            val tabId = when (tab) {
                ScreenTabType.DASHBOARD -> 0
                ScreenTabType.CLIENT -> 1
                ScreenTabType.VISIT -> 2
                ScreenTabType.DEBT -> 3
                ScreenTabType.EVENTS -> 4
                ScreenTabType.TARGETS -> 5
                ScreenTabType.IMAGE -> 6
                ScreenTabType.DOCUMENTS -> 7
                ScreenTabType.INFORMATION -> 8
                ScreenTabType.PROMOTIONS -> 9
                ScreenTabType.SALES_RULES -> 10
                ScreenTabType.SURVEYS -> 11
                else -> null
            }

            if (tabId != null) {
                tempArr.add(tabId)
            }
        }
        return tempArr
    }

    /**
     * DASHBOARD, CLIENT, DEBT, TARGETS and IMAGE have no visit id and are skipped.
     */
    private fun toVisitTabIds(list: List<ScreenTabType>): ArrayList<Int> {
        val tempArr = ArrayList<Int>()
        for (tab in list) {
            val tabId = when (tab) {
                ScreenTabType.VISIT -> 0
                ScreenTabType.DOCUMENTS -> 1
                ScreenTabType.EDUCATION -> 2
                ScreenTabType.EVENTS -> 3
                ScreenTabType.INFORMATION -> 4
                ScreenTabType.PROMOTIONS -> 5
                ScreenTabType.SALES_RULES -> 6
                ScreenTabType.SURVEYS -> 7
                else -> null
            }

            if (tabId != null) {
                tempArr.add(tabId)
            }
        }
        return tempArr
    }

    /**
     * The result is filled in row order, and LinkedHashSet keeps the first occurrence of a
     * repeated tab.
     */
    private class SelectableClientTabsQueryMapper : QueryMapper() {
        val result: MutableSet<ScreenTabType> = LinkedHashSet()

        override fun getQuery(): DbOperation {
            return DbOperations.getSortedAvailableTabs(16000353)
        }

        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            // The first column is read as a long and narrowed to Int before it is compared with
            // the enum codes.
            val tabIdCode = c.getLong(0).toInt()

            // DASHBOARD and CLIENT share clientMask 1, so firstOrNull always turns code 1 into
            // DASHBOARD. CLIENT is then added only as a mandatory tab, for example rows 1 and
            // 16000172 give DASHBOARD, CLIENT, DEBT.
            val screenClientTab = ScreenTabType.values().firstOrNull { it.clientMask == tabIdCode }

            // Codes that match no enum entry are ignored rather than failing the query.
            if (screenClientTab != null) {
                result.add(screenClientTab)
            }
            return true
        }
    }

    private class SelectableVisitTabsQueryMapper : QueryMapper() {
        val result: MutableSet<ScreenTabType> = LinkedHashSet()

        override fun getQuery(): DbOperation {
            return DbOperations.getSortedAvailableTabs(16000352)
        }

        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            val tabIdCode = c.getLong(0).toInt()

            // A row with code 1 resolves to VISIT, the only entry whose visitMask is 1.
            val screenVisitTab = ScreenTabType.values().firstOrNull { it.visitMask == tabIdCode }

            if (screenVisitTab != null) {
                result.add(screenVisitTab)
            }
            return true
        }
    }

    /**
     * The masks only translate database codes into entries. The ids returned to callers come from
     * toClientTabIds and toVisitTabIds, not from enum order or these values.
     */
    enum class ScreenTabType(val clientMask: Int, val visitMask: Int) {
        DASHBOARD(1, -1),
        CLIENT(1, -1),
        VISIT(16000171, 1),
        DEBT(16000172, -1),
        EVENTS(16000173, 16000166),
        TARGETS(16000174, -1),
        IMAGE(16000175, -1),
        DOCUMENTS(16000176, 16000165),
        INFORMATION(16000177, 16000168),
        PROMOTIONS(16000178, 16000169),
        SALES_RULES(16000179, 16000170),
        EDUCATION(-1, 16000167),
        SURVEYS(16000209, 16000208)
    }
}
