/*
 * Shows a document as swipeable pages in a ViewPager, one page per tab, and hosts each page's
 * content in a fragment placed inside a layout inflated here. The constructor picks the tab list
 * from the document, then finds each tab's fragment by tag or has the subclass create it, then
 * inflates every page layout into the pager. After that, instantiateItem and destroyItem queue
 * add, attach and detach steps on one shared transaction, and finishUpdate commits it. Each page
 * view carries its fragment as its tag, which lets destroyItem and setPrimaryItem get from the
 * pager's object back to the fragment. The editor page holds the editor and the catalog side by
 * side, split by a divider that can be dragged.
 */
package ru.pelraro.android.optimum.core.common.docpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.MerchandisingAttachmentsData;
import ru.pelraro.android.optimum.core.fragments.CatalogFragment;
import ru.pelraro.android.optimum.core.fragments.DocumentEditorFragment;
import ru.pelraro.android.optimum.core.fragments.MerchandisingAttachmentsFragment;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Contract;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;

public abstract class MultiplePagerAdapter extends PagerAdapter {
    private final FragmentManager _fragmentManager;
    /**
     * Least width in pixels that either side of the divider may shrink to while it is dragged,
     * read from a dimension resource.
     */
    private int _minWidth;
    private Context _context;
    private LayoutInflater _layoutInflater;

    public static final int TAB_UNDEFINED = -1;
    public static final int TAB_HEADER = 0;
    public static final int TAB_EDITOR = 1;
    public static final int TAB_ATTACHMENT = 2;
    public static final int TAB_BALANCE = 3;
    public static final int TAB_EVENT = 4;
    public static final int TAB_EVENT_ATTACHMENTS = 5;
    /**
     * Tab constants in page order, so a pager position is an index into this list; filled by
     * initializeTabs.
     */
    protected ArrayList<Integer> _tabs;

    /**
     * Tags under which fragments are added to the manager, so that findFragmentByTag can find the
     * same fragments again later.
     */
    public static final String TAG_PROPERTIES = "tag_properties";
    public static final String TAG_CATALOG = "tag_catalog";
    public static final String TAG_ATTACHMENTS = "tag_attachments";
    public static final String TAG_BALANCE = "tag_balance";
    public static final String TAG_EVENT = "tag_event";
    public static final String TAG_EVENT_ATTACHMENTS = "tag_event_attachments";
    public static final String TAG_CONTENT = "tag_content";
    public static final String TAG_PRESENTATION = "tag_presentation";
    public static final String TAG_VERTICAL = "tag_vertical";
    public static final String TAG_TABLE = "tag_table";

    /**
     * Each mode has its own tag, so editor fragments for different modes can sit in the manager at
     * once and be told apart.
     */
    public enum EditorMode{
        Content, Presentation, Vertical, Table
    }
    /**
     * Editor page view, stored only when instantiateItem builds the editor page;
     * replaceEditorFragment re-tags it with the new editor.
     */
    private View _catalogContentLayout;
    private View _catalogLayout;
    private View _editorLayout;
    private View _divider;
    /**
     * When true, showing the catalog hides the editor and the divider; used only by
     * setCatalogVisibility.
     */
    private boolean _catalogOptimized;
    private ExtendedViewPager _relatedViewPager;
    private CatalogFragment.CatalogChooserListener _catalogListener;

    private Fragment _headerFragment;
    private DocumentEditorFragment _editorFragment;
    private CatalogFragment _catalogFragment;
    private MerchandisingAttachmentsFragment _attachmentFragment;
    private Fragment _balanceFragment;
    private Fragment _eventFragment;
    private Fragment _eventAttachmentsFragment;
    /**
     * Transaction shared by instantiateItem and destroyItem, opened on first need and committed
     * and reset to null in finishUpdate.
     */
    private FragmentTransaction _transaction = null;
    /**
     * Fragment of the page the pager shows now; only this fragment keeps its options menu visible.
     */
    private Fragment _currentPrimaryItem = null;

    /**
     * The three init calls must run in this order, because the fragment and view steps both read
     * _tabs. They call abstract methods before the subclass constructor body has run, so overrides
     * cannot use fields that the subclass assigns itself.
     */
    public MultiplePagerAdapter(Context context, FragmentManager fragmentManager,
                                Document document, ExtendedViewPager viewPager) {
        _fragmentManager = fragmentManager;
        _context = context;
        _layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _minWidth = (int) context.getResources().getDimension(R.dimen.filterMinWidth);
        _tabs = new ArrayList<>();

        _relatedViewPager = viewPager;

        initializeTabs(document);
        initializeFragments();
        initializeViews(_relatedViewPager);

        _catalogOptimized = new SettingsManager(context).isCatalogOptimized();
    }

    /**
     * Gives null for a null mode, and a distinct tag for each of the four modes.
     */
    private String getEditorTag(EditorMode mode) {
        if (mode != null) {
            switch (mode) {
                case Content:
                    return TAG_CONTENT;
                case Presentation:
                    return TAG_PRESENTATION;
                case Vertical:
                    return TAG_VERTICAL;
                case Table:
                    return TAG_TABLE;
            }
        }
        return null;
    }

    /**
     * For each tab present, reuses the fragment already in the manager under its tag or asks the
     * subclass for a new one, then queues its removal. Committing and running the transaction at
     * once means none of these fragments is still in the manager when the pager first adds them to
     * the views inflated here. Only the fields of tabs that are present are set; the others stay
     * null.
     */
    protected void initializeFragments() {
        _transaction = _fragmentManager.beginTransaction();

        if (_tabs.contains(TAB_HEADER)) {
            _headerFragment = _fragmentManager.findFragmentByTag(TAG_PROPERTIES);
            if (_headerFragment == null) {
                _headerFragment = getPropertiesFragment();
            }
            _transaction.remove(_headerFragment);
        }

        if (_tabs.contains(TAB_ATTACHMENT)) {
            _attachmentFragment = (MerchandisingAttachmentsFragment) _fragmentManager
                    .findFragmentByTag(TAG_ATTACHMENTS);
            if (_attachmentFragment == null) {
                _attachmentFragment = getAttachmentFragment();
            }
            _transaction.remove(_attachmentFragment);
        }

        if (_tabs.contains(TAB_EDITOR)) {
            _catalogFragment = (CatalogFragment) _fragmentManager.findFragmentByTag(TAG_CATALOG);
            if (_catalogFragment == null) {
                _catalogFragment = getCatalogFragment();
            }
            // Runs on a reused catalog too, not only on a new one.
            initCatalogFragment(_catalogFragment);
            _transaction.remove(_catalogFragment);

            DocumentEditorFragment fragment = null;
            // Editor fragments left under other modes' tags are removed for good; the one for the
            // current mode becomes _editorFragment. For example, with mode Table, any Content,
            // Presentation or Vertical editors are removed, and the Table editor is reused or
            // created. If the current mode is null, no mode matches and _editorFragment stays
            // null.
            for (EditorMode mode : EditorMode.values()) {
                String editorTag = getEditorTag(mode);
                // The tag is never null for an enum value, so fragment is looked up again on each
                // pass and holds nothing from the last mode.
                if (editorTag != null) {
                    fragment = (DocumentEditorFragment) _fragmentManager.findFragmentByTag(editorTag);
                }
                if (mode.equals(getCurrentEditorMode())) {
                    _editorFragment = fragment;
                    if (_editorFragment == null) {
                        _editorFragment = getEditorFragment();
                    }
                    _transaction.remove(_editorFragment);
                } else if (fragment != null) {
                    _transaction.remove(fragment);
                }
            }
        }

        if (_tabs.contains(TAB_BALANCE)) {
            _balanceFragment = _fragmentManager.findFragmentByTag(TAG_BALANCE);
            if (_balanceFragment == null) {
                _balanceFragment = getBalanceFragment();
            }
            _transaction.remove(_balanceFragment);
        }

        if (_tabs.contains(TAB_EVENT)) {
            _eventFragment = _fragmentManager.findFragmentByTag(TAG_EVENT);
            if (_eventFragment == null) {
                _eventFragment = getEventFragment();
            }
            _transaction.remove(_eventFragment);
        }

        if (_tabs.contains(TAB_EVENT_ATTACHMENTS)) {
            _eventAttachmentsFragment =
                    _fragmentManager.findFragmentByTag(TAG_EVENT_ATTACHMENTS);
            if (_eventAttachmentsFragment == null) {
                _eventAttachmentsFragment = getEventAttachmentsFragment();
            }
            _transaction.remove(_eventAttachmentsFragment);
        }

        _transaction.commitAllowingStateLoss();
        _transaction = null;

        _fragmentManager.executePendingTransactions();
    }

    /**
     * The first matching case wins: a balance document gets only the balance tab, and an event
     * document gets event plus event attachments. Every other document starts with the header. For
     * example, a merchandising ComplexDocument with two binary attributes gets [HEADER, EDITOR,
     * ATTACHMENT], so getCount is 3 and the editor is at position 1.
     */
    protected void initializeTabs(Document document) {
        _tabs.clear();
        if (document.isShowBalance()) {
            _tabs.add(TAB_BALANCE);
            return;
        }
        if (document.isShowEvent()) {
            _tabs.add(TAB_EVENT);
            _tabs.add(TAB_EVENT_ATTACHMENTS);
            return;
        }
        _tabs.add(TAB_HEADER);
        // Realograms and planograms get only the header tab.
        if (document.type().isRealogram() || document.type().isPlanogram()) {
            return;
        } else if (document.isMerchandisingPhoto()) {
            _tabs.add(TAB_ATTACHMENT);
            // A merchandising photo gets an editor only if its type is a recognition type and the
            // recognition licence is present.
            if (document.type().isRecognition() && RecognitionHelper.hasRecognitionLicense()) {
                _tabs.add(TAB_EDITOR);
            }
        } else {
            if (document instanceof ComplexDocument &&
                    !(document instanceof Contract) &&
                    !(document instanceof Payment)) {
                _tabs.add(TAB_EDITOR);
            }
            if (document.isMerchandising() &&
                    MerchandisingAttachmentsData.getBinaryAttributes(document).size() > 0) {
                _tabs.add(TAB_ATTACHMENT);
            }
        }
    }

    /**
     * Adds the page layouts in a fixed order that can differ from the tab order; instantiateItem
     * looks each page up by container id, not by child position.
     */
    protected void initializeViews(ViewPager viewPager) {
        if (_tabs.contains(TAB_HEADER)) {
            viewPager.addView(_layoutInflater.inflate(R.layout.pager_doc_properties, viewPager, false));
        }

        if (_tabs.contains(TAB_ATTACHMENT)) {
            viewPager.addView(_layoutInflater.inflate(R.layout.pager_doc_attachments, viewPager, false));
        }

        if (_tabs.contains(TAB_EDITOR)) {
            View view = _layoutInflater.inflate(R.layout.pager_doc_editor, viewPager, false);
            viewPager.addView(view);
            // Keeps the three parts of the editor page for the divider drag and for
            // setCatalogVisibility; they stay null when there is no editor tab.
            _editorLayout = view.findViewById(R.id.container_editor);
            _catalogLayout = view.findViewById(R.id.container_catalog);
            _divider = view.findViewById(R.id.divider);
        }

        if (_tabs.contains(TAB_BALANCE)) {
            viewPager.addView(_layoutInflater
                    .inflate(R.layout.pager_doc_balance, viewPager, false));
        }

        if (_tabs.contains(TAB_EVENT)) {
            viewPager
                    .addView(_layoutInflater.inflate(R.layout.pager_doc_event, viewPager, false));
        }

        if (_tabs.contains(TAB_EVENT_ATTACHMENTS)) {
            viewPager
                    .addView(_layoutInflater
                            .inflate(R.layout.pager_doc_event_attachments, viewPager, false));
        }
    }

    /**
     * Swaps the editor to whatever getCurrentEditorMode now returns, using its own transaction and
     * committing it at once instead of waiting for finishUpdate. An editor already stored under
     * that mode's tag is reused unless shouldBeRecreated says otherwise, and editors for other
     * modes are removed. The catalog chooser is then linked to the editor that results. This needs
     * the editor page to have been built, because the catalog fragment and _catalogContentLayout
     * are used without null checks.
     */
    public void replaceEditorFragment() {
        if (!_tabs.contains(TAB_EDITOR)) {
            return;
        }
        FragmentTransaction transaction = _fragmentManager.beginTransaction();

        DocumentEditorFragment fragment = null;
        for (EditorMode mode : EditorMode.values()) {
            String tag = getEditorTag(mode);
            if (tag != null) {
                fragment = (DocumentEditorFragment) _fragmentManager.findFragmentByTag(tag);
            }
            if (mode.equals(getCurrentEditorMode())) {
                _editorFragment = fragment;
                if (_editorFragment == null || shouldBeRecreated(getCurrentEditorMode())) {
                    if (_editorFragment != null) {
                        transaction.remove(_editorFragment);
                    }
                    _editorFragment = getEditorFragment();
                }
            } else if (fragment != null) {
                transaction.remove(fragment);
            }
        }

        transaction.add(R.id.container_editor, _editorFragment, getEditorTag(getCurrentEditorMode()));
        _catalogFragment.setChooserListener(_editorFragment);
        if (_catalogListener != null) {
            _catalogFragment.addChooserListener(_catalogListener);
        }
        // Re-tags the page so that later destroyItem and setPrimaryItem calls act on the new
        // editor.
        _catalogContentLayout.setTag(_editorFragment);
        hideFragmentMenu(_editorFragment);
        transaction.commitAllowingStateLoss();

        _fragmentManager.executePendingTransactions();
        // An editor gets its products only from the catalog's load, so the catalog is loaded
        // again for the new one.
        _catalogFragment.startLoader(_catalogFragment.getFilterBundle());
    }

    @Override
    public int getCount() {
        return _tabs.size();
    }


    /**
     * Opens the shared transaction if none is pending; finishUpdate commits it. Each case finds
     * the page by id, adds or re-attaches its fragment, and stores the fragment as the view's tag.
     * The view is the object that is returned, matched by isViewFromObject. An out-of-range
     * position gives TAB_UNDEFINED, which matches no case, so null is returned.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (_transaction == null) {
            _transaction = _fragmentManager.beginTransaction();
        }

        View view = null;
        switch (getTabTypeOnPosition(position)) {
            case TAB_HEADER: {
                view = container.findViewById(R.id.container_properties);
                addPageFragment(R.id.container_properties, _headerFragment, TAG_PROPERTIES);
                view.setTag(_headerFragment);
                hideFragmentMenu(_headerFragment);
            }
            break;
            case TAB_EDITOR: {
                view = container.findViewById(R.id.container_catalog_editor);

                initShiftingDivider(view);
                String editorTag = getEditorTag(getCurrentEditorMode());
                // With no current editor mode, neither fragment is added and the page is returned
                // untagged.
                if (editorTag != null) {
                    addPageFragment(R.id.container_editor, _editorFragment, editorTag);
                    addPageFragment(R.id.container_catalog, _catalogFragment, TAG_CATALOG);
                    // The editor always receives catalog choices, and an outside listener, if one
                    // is set, receives them as well.
                    _catalogFragment.setChooserListener(_editorFragment);
                    if (_catalogListener != null) {
                        _catalogFragment.addChooserListener(_catalogListener);
                    }
                    view.setTag(_editorFragment);
                    hideFragmentMenu(_editorFragment);

                    // Kept so that replaceEditorFragment can re-tag this page.
                    _catalogContentLayout = view;
                }
            }
            break;
            case TAB_ATTACHMENT: {
                view = container.findViewById(R.id.container_attachments);
                addPageFragment(R.id.container_attachments, _attachmentFragment, TAG_ATTACHMENTS);
                view.setTag(_attachmentFragment);
                hideFragmentMenu(_attachmentFragment);
            }
            break;
            case TAB_BALANCE: {
                view = container.findViewById(R.id.container_balance);
                addPageFragment(R.id.container_balance, _balanceFragment, TAG_BALANCE);
                view.setTag(_balanceFragment);
                hideFragmentMenu(_balanceFragment);
            }
            break;
            case TAB_EVENT: {
                view = container.findViewById(R.id.container_event);
                addPageFragment(R.id.container_event, _eventFragment, TAG_EVENT);
                view.setTag(_eventFragment);
                hideFragmentMenu(_eventFragment);
            }
            break;
            case TAB_EVENT_ATTACHMENTS: {
                view = container.findViewById(R.id.container_event_attachment);
                addPageFragment(R.id.container_event_attachment,
                        _eventAttachmentsFragment, TAG_EVENT_ATTACHMENTS);
                view.setTag(_eventAttachmentsFragment);
                hideFragmentMenu(_eventAttachmentsFragment);
            }
            break;
        }
        return view;
    }

    /**
     * A fragment that destroyItem detached is still in the manager with its state, so it is
     * attached again. Any other fragment is added under its tag. This needs _transaction to be
     * open, which instantiateItem makes sure of.
     */
    private void addPageFragment(int containerViewId, Fragment fragment, String tag) {
        if (fragment.isDetached()) {
            _transaction.attach(fragment);
        } else {
            _transaction.add(containerViewId, fragment, tag);
        }
    }

    /**
     * New pages start with their menu hidden unless they are already the primary page.
     */
    private void hideFragmentMenu(Fragment fragment) {
        if (fragment != _currentPrimaryItem) {
            setMenuVisibility(fragment, false);
        }
    }

    /**
     * Null is ignored, as happens on the first setPrimaryItem call. The editor and the catalog
     * share a page, so the catalog's menu always follows the editor's.
     */
    private void setMenuVisibility(Fragment fragment, boolean visible) {
        if (fragment != null) {
            fragment.setMenuVisibility(visible);
            if (fragment instanceof DocumentEditorFragment && _catalogFragment != null) {
                _catalogFragment.setMenuVisibility(visible);
            }
        }
    }

    /**
     * Does nothing without the editor page's parts. Holding the divider turns off pager swiping,
     * so the drag resizes the panes instead of changing page.
     */
    private void initShiftingDivider(View container) {
        if (_divider == null || _catalogLayout == null || _editorLayout == null) {
            return;
        }
        // Shifting divider to resize right and left pieces of pager
        _divider.setOnTouchListener(new View.OnTouchListener() {
            private boolean startMoving = false;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startMoving = true;
                        if (_relatedViewPager != null) {
                            _relatedViewPager.setSwipeable(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        startMoving = false;
                        if (_relatedViewPager != null) {
                            _relatedViewPager.setSwipeable(true);
                            // The editor hears of the new width only when a related pager exists.
                            editorWidthChanged();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (startMoving) {
                            // The x position is measured from the divider's left edge, so it acts
                            // as the shift. For example, with the catalog at 400, the editor at
                            // 600, a min width of 200 and x = 50, the catalog becomes 450; with x
                            // = 450 the editor would drop to 150, so the move is ignored. Only the
                            // catalog's width is set.
                            int shift = (int)event.getX();
                            int newWidthCatalog = _catalogLayout.getMeasuredWidth() + shift;
                            int newWidthEditor = _editorLayout.getMeasuredWidth() - shift;

                            if (newWidthCatalog >= _minWidth && newWidthEditor >= _minWidth) {
                                LinearLayout.LayoutParams params =
                                        new LinearLayout.LayoutParams
                                                (newWidthCatalog,
                                                        ViewPager.LayoutParams.MATCH_PARENT);
                                _catalogLayout.setLayoutParams(params);
                            }
                        }
                        break;
                }
                // Taking every event keeps the whole drag on the divider.
                return true;
            }
        });
    }

    /**
     * Passes width changes on to the current editor, if there is one, after a drag or a visibility
     * change.
     */
    protected void editorWidthChanged() {
        if (_editorFragment != null) {
            _editorFragment.onWidthChanged();
        }
    }

    /**
     * Detaching keeps the fragment in the manager and keeps its state, so a later attach can
     * restore it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (_transaction == null) {
            _transaction = _fragmentManager.beginTransaction();
        }
        // The tag was set in instantiateItem or in replaceEditorFragment. The detach is queued on
        // the shared transaction and takes effect in finishUpdate.
        Fragment fragment = (Fragment) ((View) object).getTag();
        _transaction.detach(fragment);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        // When the page changes, only the new page's fragment shows menu items.
        // invalidateOptionsMenu rebuilds the menu, and this works only when the context is an
        // Activity.
        Fragment fragment = (Fragment) ((View) object).getTag();
        if (fragment != _currentPrimaryItem) {
            setMenuVisibility(_currentPrimaryItem, false);
            setMenuVisibility(fragment, true);
            _currentPrimaryItem = fragment;
            if (_context instanceof Activity) {
                ((Activity)_context).invalidateOptionsMenu();
            }
        }
    }

    /**
     * Commits everything queued since the last update with a fade. executePendingTransactions runs
     * it at once instead of later. Loss of state is allowed, so a commit after state has been
     * saved does not throw.
     */
    @Override
    public void finishUpdate(View container) {
        if (_transaction != null) {
            _transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            _transaction.commitAllowingStateLoss();
            _transaction = null;
            _fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page objects are the page views themselves, so this is an identity check.
        return (View) object == view;
    }

    /**
     * Nothing is restored; the constructor finds the fragments again by tag.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Unknown positions get an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (getTabTypeOnPosition(position)) {
            case TAB_EDITOR:
                return _context.getString(R.string.doc_tab_editor);
            case TAB_BALANCE:
                return _context.getString(R.string.doc_tab_balance);
            case TAB_HEADER:
                return _context.getString(R.string.doc_tab_header);
            case TAB_ATTACHMENT:
                return _context.getString(R.string.doc_tab_attachment);
            case TAB_EVENT:
                return _context.getString(R.string.doc_tab_event);
            case TAB_EVENT_ATTACHMENTS:
                return _context.getString(R.string.comments_list_fragment_title);
            default:
                return "";
        }
    }

    /**
     * No pager state is saved, to match restoreState.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Returns at once without an editor tab. When the catalog is shown and _catalogOptimized is
     * true, only the catalog is visible; when it is false, the catalog, divider and editor are all
     * visible. When the catalog is hidden, only the editor is visible.
     */
    public void setCatalogVisibility(boolean visible) {
        if (_catalogLayout == null || _divider == null) {
            return;
        }
        if (visible) {
            _catalogLayout.setVisibility(View.VISIBLE);
            _divider.setVisibility(_catalogOptimized ? View.GONE : View.VISIBLE);
            _editorLayout.setVisibility(_catalogOptimized ? View.GONE : View.VISIBLE);
        }
        else {
            _catalogLayout.setVisibility(View.GONE);
            _divider.setVisibility(View.GONE);
            _editorLayout.setVisibility(View.VISIBLE);
        }
        editorWidthChanged();
    }

    /**
     * Positions outside the list give TAB_UNDEFINED rather than throwing.
     */
    public int getTabTypeOnPosition(int position) {
        if (position >= 0 && position < _tabs.size()) {
            return _tabs.get(position);
        }
        return TAB_UNDEFINED;
    }

    public boolean isEditorTabEnabled() {
        return _tabs.contains(TAB_EDITOR);
    }

    public boolean isAttachmentTabEnabled() {
        return _tabs.contains(TAB_ATTACHMENT);
    }

    /**
     * The factory methods are called only when the manager has no fragment under the matching tag.
     */
    protected abstract MerchandisingAttachmentsFragment getAttachmentFragment();

    protected abstract Fragment getBalanceFragment();

    protected abstract Fragment getPropertiesFragment();

    protected abstract Fragment getEventFragment();

    protected abstract Fragment getEventAttachmentsFragment();

    protected abstract DocumentEditorFragment getEditorFragment();

    protected abstract void initCatalogFragment(CatalogFragment catalogFragment);

    protected abstract CatalogFragment getCatalogFragment();

    /**
     * The mode whose tag names the editor fragment in use; it is read during init, page building
     * and replaceEditorFragment.
     */
    protected abstract EditorMode getCurrentEditorMode();

    /**
     * Consulted only by replaceEditorFragment, to decide whether a found editor is thrown away and
     * rebuilt.
     */
    protected abstract boolean shouldBeRecreated(EditorMode currentEditorMode);

    /**
     * These getters return null for tabs that are absent, and after clear.
     */
    public CatalogFragment getInitedCatalogFragment() {
        return _catalogFragment;
    }

    public DocumentEditorFragment getInitedEditorFragment() {
        return _editorFragment;
    }

    public MerchandisingAttachmentsFragment getInitedAttachmentFragment() {
        return _attachmentFragment;
    }

    public Fragment getInitedEventAttachmentsFragment() {
        return _eventAttachmentsFragment;
    }

    /**
     * Gives -1 when the tab is absent, as indexOf does.
     */
    public int getEditorTabPosition() {
        return _tabs.indexOf(TAB_EDITOR);
    }

    public int getAttachmentTabPosition() {
        return _tabs.indexOf(TAB_ATTACHMENT);
    }

    /**
     * Empties the tab list so getCount becomes 0 and the pager is told to update. The fragments
     * are only dropped from these fields, not removed from the manager.
     */
    public void clear() {
        _tabs.clear();
        _headerFragment = null;
        _editorFragment = null;
        _catalogFragment = null;
        _attachmentFragment = null;
        _balanceFragment = null;
        _eventFragment = null;
        _eventAttachmentsFragment = null;
        notifyDataSetChanged();
    }

    /**
     * The listener takes effect when the editor page is next built or the editor is next replaced.
     */
    public void setCatalogChooserListener(CatalogFragment.CatalogChooserListener listener) {
        _catalogListener = listener;
    }
}
