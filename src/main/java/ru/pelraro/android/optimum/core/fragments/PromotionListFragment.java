/*
 * Lists promotions for a client and opens a promotion view screen on tap, or a promotion creator
 * fragment through a row button. On the first onActivityCreated the data and adapter are built and
 * the load is started; the retained instance reuses them afterwards and only reattaches them to
 * the new ListView. When loading finishes, the list goes to the adapter and the options menu is
 * rebuilt.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.PromotionListData;
import ru.pelraro.android.optimum.core.fragments.runner.PromotionCreatorFragment;
import ru.pelraro.android.optimum.core.listitems.PromotionListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Promotion;

/**
 * Promotion list fragment.
 */
public class PromotionListFragment extends ProgressFragment {
	
	/**
	 * Request code for the promotion view screen that the click listener starts through the host
	 * activity.
	 */
	public static final int PROMOTION_VIEW = 202;

	private ListView _viewList;

    private PromotionListData _data;
    private PromotionListAdapter _adapter;
	
	AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Promotion promo = getItem(position);
			// The promotion id is paired with a fixed dict id to address it as an object.
			ObjId objId = new ObjId(17, promo.id());
			
			// A single fixed attribute id is passed to the view screen.
			int[] attributes = new int[] { 1977 };
			Intent intent = new Intent("cdc.intent.action.PROMOTION_VIEW");
			intent.setPackage(getActivity().getPackageName());
			Bundle bundle = new Bundle();
			bundle.putInt("key_dictid", objId.getDictId());
			bundle.putInt("key_id", objId.getId());
			bundle.putIntArray("key_attributes", attributes);
            bundle.putInt("key_client_id", _data.getClientId());

            // provide data for new promotion building
            if (promo.getDocumentTypeId() > 0) {
                bundle.putInt("key_promotion_id", promo.id());
                bundle.putInt("key_promotion_client_id", _data.getClientId());
                bundle.putInt("key_promotion_agent_id", _data.getAgentId());
                bundle.putInt("key_promotion_doctype_id", promo.getDocumentTypeId());

                // The date period is added only when the data holds a date; otherwise the view
                // gets no period key.
                if (_data.getDate() != null) {
                    DatePeriod p = DatePeriod.create(_data.getDate());

                    bundle.putSerializable("key_promotion_date_period", p);
                }
            }

			intent.putExtra("KEY_BUNDLE", bundle);
			intent.putExtra("KEY_TITLE", getString(R.string.item_promotion));
			intent.putExtra("KEY_SUBTITLE", promo.getTitle());
			// Started from the activity, so the result reaches the activity's onActivityResult
			// rather than this fragment's.
			getActivity().startActivityForResult(intent, PROMOTION_VIEW);
		}
	};

    /**
     * With read-only data the row button does nothing. Otherwise it opens PromotionCreatorFragment
     * for that promotion and client as a temporary fragment, which requires the host activity to
     * be a BaseActivity.
     */
    PromotionListAdapter.OnButtonClickListener _buttonClickListener =
            new PromotionListAdapter.OnButtonClickListener() {
                @Override
                public void onClick(int position) {
                    if (!_data.isReadOnly()) {
                        Promotion promotion = getItem(position);

                        Bundle args = new Bundle();
                        args.putInt("key_promotion_id",
                                promotion.id());
                        args.putInt("key_client_id",
                                _data.getClientId());

                        // open fragment
                        PromotionCreatorFragment fragment = PromotionCreatorFragment.getInstance(args);
                        ((BaseActivity)getActivity()).openTemporaryFragment(fragment);
                    }
                }
            };

    public static ProgressFragment getInstance(Bundle bundle) {
        ProgressFragment fragment = new PromotionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_list_only);
        setHasOptionsMenu(true);

        _viewList = (ListView) v.findViewById(android.R.id.list);

        setEmptyViewFor(_viewList);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining keeps _data and _adapter across recreation, so the null check below creates
        // them and starts the load only the first time.
        setRetainInstance(true);
        registerForContextMenu(_viewList);

        initLoader(getArguments());

        if (_data == null) {
            _data = new PromotionListData();
            _adapter = new PromotionListAdapter(getActivity(),
                    _buttonClickListener);

            // No reload happens here on later calls; a load interrupted by onStop is resumed by
            // ProgressFragment.onStart.
            startLoader(getArguments());
        }

        _viewList.setAdapter(_adapter);
        // Reattached on every call because the ListView is recreated with the view.
        _viewList.setOnItemClickListener(_listener);
    }

    @Override
    public void onDestroy() {
        if (_adapter != null) {
            _adapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished() {
        _adapter.setData(_data.getList());
        // Rebuilds the options menu so it can reflect the loaded data.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    public void searchQuery(String query) {
        // not supported
    }

    public void searchById(int id) {
        // not supported
    }
 
    /**
     * Positions come straight from the list callbacks and index the adapter's current data.
     */
    private Promotion getItem(int position) {
        return _adapter.getItem(position);
    }
    
}
