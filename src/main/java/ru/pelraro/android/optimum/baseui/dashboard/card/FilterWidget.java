package ru.pelraro.android.optimum.baseui.dashboard.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter;
import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter.IFilterValue;

/**
 * Card whose header is a spinner of filter values instead of a plain title; the footer comes from
 * ModuleWidget.
 */
public abstract class FilterWidget extends ModuleWidget {
  public FilterWidget(Context context, String title) {
    super(context, title);
  }

  @Override
  protected View createCardHeaderView() {
    View headerView = LayoutInflater.from(getContext()).inflate(
        R.layout.baseui_card_header_filter, null);

    Spinner spinner = (Spinner) headerView.findViewById(R.id.header);
    // The same list backs the adapter and the listener, so spinner positions map straight to
    // indexes in it.
    final List<IFilterValue> filterValues = getFilterValues();
    spinner.setAdapter(new HeaderSpinnerAdapter(
        getContext(), getTitle(), filterValues));
    // If the default value is not in the list, indexOf gives -1 and the spinner is asked to select
    // -1.
    spinner.setSelection(filterValues.indexOf(getDefaultFilterValue()));
    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Android also calls this for the initial setSelection, so subclasses get one change for
        // the default value.
        onFilterChanged(filterValues.get(position));
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        //ignore
      }
    });

    return headerView;
  }

  /**
   * Return default selected filter values.
   * @return default selected filter values.
   */
  protected abstract IFilterValue getDefaultFilterValue();

  /**
   * Returns all available filter values.
   * @return all available filter values.
   */
  protected abstract List<IFilterValue> getFilterValues();

  /**
   * Callback method to be invoked when new filter value is selected.
   * @param filterValue Selected filter value.
   */
  protected abstract void onFilterChanged(IFilterValue filterValue);
}
