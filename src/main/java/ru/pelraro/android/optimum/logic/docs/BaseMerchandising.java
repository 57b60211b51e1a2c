/*
 * Merchandising document base that owns a collection of image attachments plus a list of removed
 * ones, and decides editability from a mode shared by every instance. Adding, replacing and
 * restoring attachments mark the document changed. Removal records an attachment in the removed
 * list, so it can be restored by id until that list is cleared. Attachment counts tie documents
 * together: sampling raises them, and deletion removes files only for attachments counted once.
 * New photo file names come from AttachmentNameFormat, keyed by the document type's short name.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.MerchEnumerableValuesManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

abstract public class BaseMerchandising<T extends IChangeable> extends ComplexDocument<T> {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so the one-document-per-day setting applies to every merchandising document in the
     * process; it is set through enableOneDocumentPerDay.
     */
    private static boolean oneDocumentPerDay;

    // -------------------------- наборы изображений --------------------------    
    private DocumentAttachmentsCollection _attachments = new DocumentAttachmentsCollection();

    // набор удаленных изображений
    private ArrayList<DocumentAttachment> _deleted = new ArrayList<DocumentAttachment>();

    /**
     * Transient, so it is not serialized and is rebuilt on the next call to
     * getMerchEnumerableValuesManager after the document is read back.
     */
    private transient MerchEnumerableValuesManager _merchEnumerableValuesManager;

    // -------------------------------- методы --------------------------------
    public BaseMerchandising() {
        super();
    }

    @Override
    public Document sample(Person from, Person contractor) {
        // The cast assumes the base sample returns a BaseMerchandising; any other result raises
        // ClassCastException here.
        BaseMerchandising<?> other = (BaseMerchandising<?>) super.sample(from, contractor);

        other.setAttachments(getAttachments().clone());

        // Each attachment of this document has its count raised by one. Delete removes a file only
        // at a count of exactly 1, so a raised count keeps the file on disk when one of the
        // documents is deleted.
        for (DocumentAttachment att : _attachments) {
            att.setCount(att.getCount() + 1);
        }

        return other;
    }

    @Override
    public void delete() {
        for (DocumentAttachment att : _attachments) {
            // Only attachments counted exactly once lose their file. A file that is already
            // missing still gets state 13, as a successful removal does. A failed removal is only
            // logged, and the attachment keeps its state.
            if (att.getCount() == 1) {
                File f = new File(att.getFullFileName());
                if (f.exists()) {
                    if (f.delete()) {
                        att.setState(13);
                    } else {
                        Logger.info(TAG, "Could not remove attachment");
                    }
                } else {
                    att.setState(13);
                }

            }
        }

        // The base deletion runs after the attachment files are handled, whether or not each file
        // removal succeeded.
        super.delete();
    }


    // --------------------- поддержка правил редактирования ---------------------

    private enum EditMode {
        NotSentOnly,
        All,
        TodayOnly;

        /**
         * Maps the attribute's id to a mode: 106002 gives All and 106003 gives TodayOnly. A null
         * attribute or any other id falls back to NotSentOnly.
         */
        static EditMode valueOf(AttributeValue attributeValue) {
            if (attributeValue != null) {
                final int id = attributeValue.id();
                switch (id) {
                    case 106002:
                        return All;
                    case 106003:
                        return TodayOnly;
                }
            }
            return NotSentOnly;
        }
    }

    /**
     * Static, so one edit mode governs every merchandising document until setEditMode is called
     * again.
     */
    private static EditMode _editMode = EditMode.NotSentOnly;

    public static void setEditMode(AttributeValue mode) {
        _editMode = EditMode.valueOf(mode);
    }


    // Если flag == true, то возможно создание только одного документа в день.
    public static void enableOneDocumentPerDay(boolean flag) {
        oneDocumentPerDay = flag;
    }

    //Возвращает true, если документ доступен только для чтения

    @Override
    public boolean isReadOnly() {
        // NotSentOnly makes the document read-only in states 5, 15 and 22 and editable otherwise.
        // All never locks it. TodayOnly locks it unless acceptDate falls on the current day, so a
        // document accepted yesterday is read-only.
        switch (_editMode) {
            case NotSentOnly: {

                if (getState() == 5 ||
                        getState() == 15 ||
                        getState() == 22)
                    return true;
                return false;
            }
            case All:
                return false;
            case TodayOnly:
                return !DateUtils.isToday(acceptDate());
        }
        return false;
    }


    public static boolean oneDocumentPerDay() {
        return oneDocumentPerDay;
    }

    //---------------------- Связанные акции ----------------------
    private int _promotionId;
    
    public void setRelatedPromotion(int id) {
    	_promotionId = id;
    }
    
    
    public int getRelatedPromotion() {
    	return _promotionId;
    }

    //---------------------- набор изображений ----------------------

    public DocumentAttachmentsCollection getAttachments() {
        return _attachments;
    }

    public void setAttachments(DocumentAttachmentsCollection attachments) {
        _attachments = attachments;
    }

    public DocumentAttachment addAttachment(String file) {
        // Uses attachment type 823 when no type is given.
        return addAttachment(file, 823);
    }

    public DocumentAttachment addAttachment(String file, int type) {

        // A file that is already attached is returned as is, with no new entry and no change mark.
        // The check compares the stored full file name with the argument exactly.
        for (DocumentAttachment att : _attachments) {
            if (att.getFullFileName().equals(file)) {
                return att;
            }
        }

        int id = _attachments.getNextFreeID();
        // The new attachment takes the collection's next free id, the local form of the path and
        // the current time. Its count starts at 1, so a later delete removes its file.
        DocumentAttachment attach = new DocumentAttachment(id, PathManager.getLocalPath(file), DateUtils.now(), type);
        attach.setCount(1);
        _attachments.set(attach);
        setChanged();
        return attach;
    }

    /**
     * The attachment with this id gets the new file; nothing happens when there is no such id.
     */
    public void replaceAttachment(int attachmentId, String file) {
        DocumentAttachment attach = _attachments.get(attachmentId);
        if (attach == null)
            return;

        attach.setFileName(PathManager.getLocalPath(file));
        attach.setFileDate(DateUtils.now());
        setChanged();
    }

    public boolean removeAttachment(DocumentAttachment attach) {
        // Recorded in the removed list so restoreAttachment can bring it back by item id until
        // clearDeletedAttachments runs.
        _deleted.add(attach);

        // Matches by file name and removes only the first match, passing the document's current
        // state to the collection's remove. Returns false when no name matches.
        for (int i = 0; i < _attachments.size(); i++) {
            DocumentAttachment at = _attachments.getAt(i);
            if (at != null
                    && at.getFileName().equals(
                    attach.getFileName())) {
                _attachments.remove(getState(), i);
                return true;
            }
        }

        return false;
    }

    /**
     * Listeners of changes of the merchandising values; Merchandising, whose value collection
     * reports its changes, keeps and notifies them.
     */
    public void addMerchItemsListener(Merchandising.MerchItemsListener listener) {
    }

    public void removeMerchItemsListener(Merchandising.MerchItemsListener listener) {
    }

    /**
     * Puts a removed attachment back; false when no removed attachment has this id.
     */
    public boolean restoreAttachment(int attachmentId) {
        // Searches the removed list by item id. The first match leaves that list, returns to the
        // collection through set and marks the document changed.
        for (int i = 0; i < _deleted.size(); i++) {
            DocumentAttachment attach = _deleted.get(i);
            if (attach.getItemID() == attachmentId) {
                _deleted.remove(i);
                _attachments.set(attach);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Enumerable values the document's rules allow; built on first use.
     */
    public MerchEnumerableValuesManager getMerchEnumerableValuesManager() {
        // Created from this document on the first call and cached, so later calls return the same
        // manager.
        if (_merchEnumerableValuesManager == null)
            _merchEnumerableValuesManager = MerchEnumerableValuesManager.create(this);
        return _merchEnumerableValuesManager;
    }

    /**
     * Returns the live list rather than a copy, so callers see the removed attachments directly
     * and can change them.
     */
    public ArrayList<DocumentAttachment> getDeletedAttachments() {
        return _deleted;
    }

    public void clearDeletedAttachments() {
        _deleted.clear();
    }

    public IAttachmentNameFormat getAttachmentFormat() {
        // A new format object is built on each call from the current document type's short name.
        return new AttachmentNameFormat(this.type());
    }

    @Override
    public boolean isMerchandising() {
        return true;
    }

    @Override
    public final boolean isPricing() {
        return false;
    }


    private static final String TAG = "BaseMerchandising";


    //-------------------- Формат имени файла -------------------------

    public static class AttachmentNameFormat implements IAttachmentNameFormat {
        private static final long serialVersionUID = 5216084338457030129L;
        protected String _name = null;

        public AttachmentNameFormat(DocumentType type) {
            // The short name is read once at construction and used for every name this object
            // generates.
            _name = type.getShortName();
        }

        @Override
        public String getName() {
            String path = PathManager.getAttachmentsTempPath();
            File f = new File(path);
            // Creates the temporary attachments folder, with any missing parents, before names are
            // built in it.
            if (!f.exists())
                f.mkdirs();

            Date now = DateUtils.now();
            // The first candidate is path/shortName_date_time.jpg, with the date and time in
            // ToString's file formats.
            String name = String.format("%s/%s_%s_%s.jpg", path, _name,
                    ToString.getFileDate(now), ToString.getFileTime(now));

            f = new File(name);
            int i = 1;
            // While the candidate exists, a counter suffix starting at 1 is added: if the plain
            // name and the _1 name both exist, the _2 name is returned. Locale.US keeps the
            // counter in ASCII digits. The name is only chosen here; no file is created.
            while (f.exists()) {
                name = String.format(Locale.US,
                        "%s/%s_%s_%s_%d.jpg",
                        path, _name,
                        ToString.getFileDate(now), ToString.getFileTime(now), i);
                i++;
                f = new File(name);
            }

            return name;
        }

    }
}
