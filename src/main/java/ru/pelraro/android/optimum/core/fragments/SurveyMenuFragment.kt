/*
 * Shows the survey's sections as child rows under one expandable group in a drawer, fed by a view
 * model shared with the host activity. onCreateView saves the inflater and list view.
 * onActivityCreated then attaches the adapter and observes two LiveData streams: section names
 * fill the group, and the current selection picks the bold row. Tapping a row emits its child
 * position as a selection event and closes the drawers. Tapping the group icon asks the host
 * SurveyViewActivity to exit.
 */
package ru.pelraro.android.optimum.core.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.baseui.activity.BaseListActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.SurveyViewActivity
import ru.pelraro.android.optimum.core.data.SurveySharedData
import ru.pelraro.android.optimum.core.databinding.FragmentLeftDocumentBinding

class SurveyMenuFragment : Fragment() {
    enum class Group {
        SURVEY
    }

    /**
     * Scoped to the host activity, so the selection events emitted here reach collectors elsewhere
     * in the same activity.
     */
    internal val data: SurveySharedData by activityViewModels()
    /**
     * Set in onCreateView and used by the adapter to inflate rows, so no row can be built before
     * the view exists.
     */
    private lateinit var _inflater: LayoutInflater
    private lateinit var _listView: ExpandableListView
    inner class ExpandableListViewAdapter : BaseExpandableListAdapter() {
        private val _groups = listOf(Group.SURVEY)
        private val itemsMap = HashMap<Group, List<String>>()
        /**
         * Child index drawn in bold; it starts at 0, so the first row is bold until
         * currentSelection delivers a value.
         */
        private var currentPosition: Int = 0
        fun updateData() {
            notifyDataSetChanged()
        }

        fun updateItems(group: Group, items: List<String>) {
            itemsMap[group] = items
            updateData()
        }

        fun updateCurrentPosition(position: Int) {
            currentPosition = position
            notifyDataSetChanged()
        }

        override fun getGroupCount(): Int {
            return _groups.count()
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return getChilds(groupPosition).count()
        }

        override fun getGroup(groupPosition: Int): Group? {
            return _groups[groupPosition]
        }

        private fun getChilds(groupPosition: Int): List<String> {
            val group = getGroup(groupPosition) ?: return listOf()
            // getOrPut stores an empty list for a group not yet filled, so counts and lookups see
            // zero children.
            return itemsMap.getOrPut(group) { listOf() }
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            return getChilds(groupPosition)[childPosition]
        }

        override fun getChildTypeCount(): Int {
            return Group.values().size
        }

        /**
         * The group's ordinal is used as the view type, which stays in 0 until getChildTypeCount
         * as the adapter contract requires; with only SURVEY it is 0.
         */
        override fun getChildType(groupPosition: Int, childPosition: Int): Int {
            val group = getGroup(groupPosition)
            return group?.ordinal ?: -1
        }

        override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            val view = convertView ?: _inflater.inflate(R.layout.item_left_group, null) ?: return null
            val title = view.findViewById<TextView>(R.id.title)!!
            val icon = view.findViewById<ImageView>(R.id.icon)!!
            val groupTag = getGroup(groupPosition)
            when (groupTag) {
                Group.SURVEY -> {
                    title.setText(R.string.survey)
                    icon.setBackgroundResource(R.drawable.ic_exit_script)
                    // The listener is set again on every bind, so a recycled view always triggers
                    // the exit action.
                    icon.setOnClickListener {
                        clickScriptControl()
                    }
                }
                else -> {}
            }
            return view
        }

        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            val group = getGroup(groupPosition)
            when (group) {
                Group.SURVEY -> {
                    val name = getChild(groupPosition, childPosition) as String

                    val view = convertView ?: _inflater.inflate(R.layout.item_script_list, null) ?: return null
                    val title = view.findViewById<TextView>(R.id.title)!!
                    title.text = name
                    // Both styles are set explicitly because recycled views keep their old
                    // typeface; for example, currentPosition 2 bolds only the third row.
                    title.setTypeface(null, if (currentPosition != childPosition) Typeface.NORMAL else Typeface.BOLD)
                    return view
                }

                else -> {
                    return null
                }
            }
        }

        override fun isChildSelectable(
            groupPosition: Int,
            childPosition: Int
        ): Boolean {
            val group = getGroup(groupPosition)
            when (group) {
                Group.SURVEY -> {
                    return true
                }

                else -> {
                    return false
                }
            }
        }

        override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()
        override fun getChildId(groupPosition: Int, childPosition: Int): Long = 0
        override fun hasStableIds(): Boolean = true
    }

    private val _adapter: ExpandableListViewAdapter by lazy { ExpandableListViewAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _inflater = inflater
        val binding: FragmentLeftDocumentBinding = FragmentLeftDocumentBinding.inflate(inflater, container, false)
        _listView = binding.list
        // emit suspends, so it runs in a coroutine; returning false leaves the click unconsumed,
        // so the list still does its default handling.
        _listView.setOnChildClickListener { _, _, _, childPosition, _ ->
            lifecycleScope.launch {
                data.selectSectionEvents.emit(childPosition)
            }
            // Drawers close only when the host is a BaseListActivity; any other host is left as
            // is.
            val activity = activity as? BaseListActivity
            activity?.closeAllDrawers();
            return@setOnChildClickListener false
        }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this fragment instance across configuration changes; the adapter and its item map
        // are held by this instance.
        retainInstance = true
        _listView.setAdapter(_adapter)
        // Names come from name(), and null names are dropped, so the list shows only sections that
        // have one.
        data.sectionsLiveData.observe(viewLifecycleOwner) { sections ->
            val names = sections.mapNotNull { it.name() }
            _adapter.updateItems(Group.SURVEY, names)
            // Expands the single group so the sections show without a tap; the check skips an
            // empty list.
            if (_listView.count > 0) {
                _listView.expandGroup(0)
            }
        }
        // Each new selection rebinds the rows so that only the matching child is bold.
        data.currentSelection.observe(viewLifecycleOwner) { currentPosition ->
            _adapter.updateCurrentPosition(currentPosition)
        }

    }

    /**
     * Does nothing when the host is not a SurveyViewActivity.
     */
    private fun clickScriptControl() {
        (activity as? SurveyViewActivity)?.exit()
    }
}
