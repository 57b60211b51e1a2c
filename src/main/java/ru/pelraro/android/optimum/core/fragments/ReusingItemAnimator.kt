package ru.pelraro.android.optimum.core.fragments

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

// Always allows reusing the same view holder for change animations
class ReusingItemAnimator internal constructor() : DefaultItemAnimator() {

    /**
     * Returning true lets change animations rebind the same holder rather than cross-fade a copy.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
}
