/*
 * An abstract list fragment that adds a footer toggle for switching between collapsed and expanded
 * states; it starts collapsed. Tapping the footer flips the state, redraws the footer label and
 * end icon, and then calls onCollapsedChanged so the subclass can refresh its rows.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

public abstract class RollupListFragment extends ListFragment {

    private boolean _isCollapse = true;
    private TextView _text;

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // There is no parent, because the view is only added to the list as a footer.
        View footer = getActivity().getLayoutInflater().inflate(R.layout.footer_rollup_list, null);
        _text = (TextView) footer.findViewById(R.id.text);
        redraw();
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state and the footer are updated before the callback, so the subclass reads
                // the new value from isCollapsed.
                setCollapsed(!_isCollapse);
                onCollapsedChanged();
            }
        });
        getListView().addFooterView(footer);
    }

    private void redraw() {
        _text.setText(_isCollapse ? R.string.list_expand_attrs : R.string.list_collapse_attrs);
        _text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            _isCollapse ? R.drawable.ic_list_expand : R.drawable.ic_list_collapse, 0);
    }

    protected void setCollapsed(boolean isCollapse) {
        _isCollapse = isCollapse;
        redraw();
    }

    protected boolean isCollapsed() {
        return _isCollapse;
    }

    /**
     * Only the label is hidden and the footer row stays in the list; _text exists only after
     * onActivityCreated.
     */
    protected void setCollapseVisible(boolean isVisible) {
        if (isVisible) {
            _text.setVisibility(View.VISIBLE);
        }
        else {
            _text.setVisibility(View.GONE);
        }
    }

    protected abstract void onCollapsedChanged();
}
