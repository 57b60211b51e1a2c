/*
 * Holds one document type row loaded through PersistentFacade and answers capability questions
 * about it, either from bits of the _flag mask (see Mask) or from hard-coded lists of type ids.
 * Attributes, images and associations are each loaded on first use and then kept in fields for the
 * object's lifetime. Attribute reads check the type's own attributes first and fall back to the
 * current agent's attributes. Equality and hashing rest only on the id.
 */
package ru.pelraro.android.optimum.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.Recognition;

/**
* Entity documentType.
*/
@PersistentObject(table = "DocTypes")
public final class DocumentType implements Serializable, IEntity
{
    private static final long serialVersionUID = -2527538905806865561L;

    /**
     * Built by getAssociations: null means not yet computed, and an empty map means computed with
     * nothing found.
     */
    private Map<DocumentType, List<Attribute>> _associations;
    /**
     * Loaded on the first attributes() call and then kept; package-visible, so code in the same
     * package can read or replace it directly.
     */
    EntityAttributesCollection _attributes;
    /**
     * Filled on the first getImages() call and then kept.
     */
    ObjectImagesCollection _images;

    @DatabaseField(name = "DocTypeID")
    private int _id;
    @DatabaseField(name = "DocTypeName")
    private String _name;
    @DatabaseField(name = "DocTypeShortName")
    private String _nameShort = null;
    /**
     * Bit set tested against the Mask constants; a capability is on when its bit is set.
     */
    @DatabaseField(name = "DocAttrFlag")
    private int _flag;
    @DatabaseField(name = "Direction")
    private int _adjustment;
    @DatabaseField(name = "EXID")
    private String _exId;
    /**
     * The value 1 on a merchandising type marks it as a merchandising worksheet (see
     * isMerchandisingWorksheet).
     */
    @DatabaseField(name = "DocTypeOption")
    private int _option;
    @DatabaseField(name = "CentralStoreDirection")
    private int _centralStoreDirection;
    @DatabaseField(name = "ClientStoreDirection")
    private int _clientStoreDirection;

    @Override
    public String toString()
    {
        return name();
    }

    /**
    * @return identifier.
    */
    @Override
    public final int id()
    {
        return _id;
    }

    /**
    * @return type.
    */
    @Override
    public final int type()
    {
        // Fixed dictionary id that, paired with _id in an ObjId, keys this type's attributes and
        // images; it equals Entity.Type.DOCUMENT.
        return 9;
    }

    @Override
    public final String name()
    {
        return _name;
    }

    public String getShortName()
    {
        return _nameShort;
    }

    public int getCentralStoreDirection()
    {
        return _centralStoreDirection;
    }

    public int getClientStoreDirection()
    {
        return _clientStoreDirection;
    }

    /**
     * Types are read-only here: setUnchanged does nothing and isChanged always reports false.
     */
    @Override
    public final void setUnchanged()
    {
    }

    @Override
    public final boolean isChanged()
    {
        return false;
    }

    @Override
    public final EntityAttributesCollection attributes()
    {
        // The first call fetches the collection keyed by (type(), _id), and later calls reuse it.
        if (_attributes == null)
        {
            _attributes = PersistentFacade.getInstance()
                                          .get(EntityAttributesCollection.class,
                                               new ObjId(type(), _id));
        }
        return _attributes;
    }

    @Override
    public final int sortIndex()
    {
        return -1;
    }

    @Override
    public int hashCode()
    {
        // The hash is the raw id, so hashing and equals depend on nothing else.
        return _id;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
        {
            return true;
        }

        if (other == null || other.getClass() != getClass())
        {
            return false;
        }

        // Same class and same hashCode means same id, so two separately loaded instances of one
        // row are equal.
        return hashCode() == other.hashCode();
    }

    @Override
    public String exId()
    {
        return _exId;
    }

    /**
    * @return amount adjustment.
    */
    public final int amountAdjustment()
    {
        return _adjustment;
    }

    public final void setName(String name)
    {
        _name = name;
    }

    /**
     * Bit values for _flag; each is a distinct power of two, so they can be OR-ed together, as
     * isMerchandising does with Merchandising and Photo.
     */
    public class Mask
    {
        public final static int Report = 8;
        public final static int Merchandising = 16;
        public final static int Photo = 32;
        public final static int Document = 64;
        public final static int Selection = 128;
        public final static int Special = 512;
        public final static int LockKIS = 256;
        public final static int OwnFirmIgnore = 16384;
        public final static int AgentAsClient = 32768;
        public final static int PointsAsItems = 65536;
        public final static int Promotion = 524288;
        public final static int Recognition = 1048576;
        public final static int Realogram = 2097152;
        public final static int Planogram = 4194304;
    }

    public boolean isMerchandisingWorksheet()
    {
        // Needs both a Merchandising or Photo bit and _option equal to 1.
        return isMerchandising() && _option == 1;
    }
    public boolean isReport()
    {
        return (_flag & Mask.Report) > 0;
    }

    public final boolean isMerchandising()
    {
        // True when either bit is set; e.g. _flag 32 (Photo only) counts as merchandising and also
        // as camera use.
        return (_flag & (Mask.Merchandising | Mask.Photo)) > 0;
    }

    public final boolean isCameraUses()
    {
        return (_flag & Mask.Photo) > 0;
    }

    public final boolean isMml()
    {
        return _id == 207;
    }

    public boolean isPromotion()
    {
        return (_flag & Mask.Promotion) > 0;
    }

    /**
     * @return "short name" if not empty or else name()
     */
    public String getCaption()
    {
        // A whitespace-only short name counts as empty, so "  " falls back to the full name.
        if (_nameShort != null && _nameShort.trim().length() > 0)
        {
            return _nameShort;
        }

        return _name;
    }

    public boolean isScriptAffects()
    {
        switch (_id)
        {
            case 12:
            case 81:
                return false;
            case 56:
                // For id 56 the answer depends on Payment's availability setting rather than on
                // this type.
                return Payment.getAvailabilityCreationType() == 1;
            default:
                return true;
        }
    }

    public boolean canBeRecommended()
    {
        int id = _id;
        return id == 0 ||
                id == 1 ||
                id == 15 ||
                id == 81;
    }

    public boolean isExcludingAssortmentUses()
    {
        int id = _id;
        return id == 0 ||
                id == 1 ||
                id == 15;
    }

    public boolean isDocumentAction()
    {
        switch (_id) {
            case 17:
            case 227:
            case 236:
            case DocumentTypes2.EventEdit:
                return false;
            default:
                return true;
        }
    }

    public boolean isVisitRelated()
    {
        int id = _id;
        switch (id) {
            case 0:
            case 1:
            case 10:
            case 12:
            case 14:
            case 56:
            case 224:
            case 231:
            case 232:
            case 233:
            case 234:
            case 235:
                return true;
            default:
                // For unlisted ids, merchandising types count as visit-related unless the
                // AgentAsClient bit is set.
                return isMerchandising() && !isAgentRelated();
        }
    }

    public boolean isLegalPersonUses()
    {
        // Legal persons apply to any type that is neither merchandising nor in isInternalType's id
        // list.
        return !isMerchandising() && !isInternalType();
    }

    public boolean isInternalType()
    {
        switch (_id)
        {
            case 3:
            case 72:
            case 73:
            case 81:
            case 603:
                return true;
            default:
                return false;
        }
    }

    public boolean isShippingDatesUses()
    {
        int id = _id;
        return id == 0 ||
                id == 15 ||
                id == 81 ||
                id == 235;
    }

    public boolean isWarehouseUses()
    {
        int id = _id;
        return id == 0 ||
                id == 2 ||
                id == 81 ||
                id == 235 ||
                id == 14 ||
                id == 15;
    }

    public boolean isAgentVanWarehouseUses()
    {
        switch (_id)
        {
            case 72:
            case 73:
            case 81:
                return true;
            default:
                return false;
        }
    }

    public boolean isDebtChecking()
    {
        switch (_id) {
            case 0:
            case 1:
            case 12:
            case 14:
            case 15:
                return true;
        }

        return false;
    }

    public boolean canCreateBySample(Document parentDocument)
    {
        // These three kinds are excluded before any id is checked.
        if (isInternalType() || isAgentRelated() || isPromotion())
        {
            return false;
        }

        switch (_id) {
            case 2:
            case 3:
            case 12:
            case 56:
            case 72:
            case 73:
            case 80:
            case 223:
            case 603:
            case 673:
                return false;
            default:
                // the "do not create by sample" option applies only to documents of the current agent
                if (Persons.getAgent().equals(parentDocument.getAgent()))
                {
                    // This attribute is read only when the parent document belongs to the current
                    // agent.
                    AttributeValue optionDoNotCreateByCopy = attributes().getFirstValue(Attributes.ID.ATTR_DENY_CREATE_DOC_BYSAMPLE);
                    if (optionDoNotCreateByCopy != null)
                    {
                        // The attribute denies copying, so true yields false; if the attribute is
                        // missing, the code falls through to true.
                        return !optionDoNotCreateByCopy.getBoolean();
                    }
                }
                break;
        }
        // Reached for ids not excluded above when the parent belongs to another agent or the
        // attribute is absent.
        return true;
    }

    public boolean isProductPartsUses()
    {
        switch (_id) {
            case 0:
            case 1:
            case 15:
                return true;
        }
        return false;
    }

    public final boolean canChangeOwnFirm()
    {
        // Merchandising types never allow a change of own firm, whatever their id.
        if (isMerchandising())
        {
            return false;
        }
        switch (_id)
        {
            case 3:
            case 56:
            case 72:
            case 73:
            case 75:
            case 80:
            case 81:
            case 223:
            case 231:
            case 232:
            case 233:
            case 374:
                return false;
            default:
                return true;
        }
    }

    /**
     * @return Список типов продаж на основании которых можно формировать данный тип
     */
    public List<DocumentType> getSampleTypes()
    {
        // The HashSet merges duplicate references (types hash by id) and skips ids that do not
        // resolve to a type; the order of the result is not fixed.
        List<AttributeValue> types = attributes().valuesOf(Attributes.ID.ATTR_DOCTYPES_BY_SAMPLE);
        Set<DocumentType> set = new HashSet<DocumentType>();
        for (AttributeValue type : types)
        {
            DocumentType dt = DocumentType.get(type.id());
            if (dt != null)
            {
                set.add(dt);
            }
        }
        return new ArrayList<DocumentType>(set);
    }

    public boolean isOwnFirmPrefixUses()
    {
        // Inverted flag: the prefix is used unless the OwnFirmIgnore bit is set.
        return (_flag & Mask.OwnFirmIgnore) == 0;
    }

    public boolean isPersonalTradeRestrictionUses()
    {
        switch (_id) {
            case 0:
            case 1:
            case 15:
                return true;
        }
        return false;
    }

    public boolean isPresentationUses()
    {
        int id = _id;
        return id == 0 ||
                id == 1 ||
                id == 15;
    }

    /**
     * @return коллекция всех картинок для текущего типа док-та
     */
    public ObjectImagesCollection getImages()
    {
        if (_images == null)
        {
            // Loaded on the first call and kept afterwards.
            _images = ObjectsImages.getObjectImagesCollection(new ObjId(type(), id()));
        }
        return _images;
    }

    public static DocumentType get(int docTypeId)
    {
        // Each call asks the facade; nothing is cached in this class.
        return PersistentFacade.getInstance().get(DocumentType.class, docTypeId);
    }

    /**
     * These instance methods ignore this object and fetch a fixed type by id, like the static
     * powerPeriod.
     */
    public DocumentType mml()
    {
        return DocumentType.get(207);
    }

    public static DocumentType powerPeriod()
    {
        return DocumentType.get(200);
    }

    public DocumentType documents()
    {
        return DocumentType.get(225);
    }

    public DocumentType posm()
    {
        return DocumentType.get(234);
    }

    public DocumentType preOrder()
    {
        return DocumentType.get(15);
    }

    public DocumentType contract()
    {
        return DocumentType.get(673);
    }

    public boolean canCreateSaleAction()
    {
        switch (_id)
        {
            case 0:
            case 1:
            case 15:
                return true;
        }
        // Other ids are allowed only for merchandising types that do not use the camera.
        return isMerchandising() && !isCameraUses();
    }

    public boolean isVisitRequired()
    {
        int id = _id;
        // Every id except 15 and 673 requires a visit.
        return id != 15 && id != 673;
    }

    public boolean isAnketSV()
    {
        return _id == DocumentTypes2.AnketSV;
    }

    public final boolean isRecognition()
    {
        return (_flag & Mask.Recognition) > 0;
    }

    public final boolean isRealogram()
    {
        return (_flag & Mask.Realogram) > 0;
    }

    public final boolean isPlanogram()
    {
        return (_flag & Mask.Planogram) > 0;
    }

    public boolean isMerchandisingFieldsDependencyUsed()
    {
        // Only merchandising types without the camera bit read the attribute; all other types, and
        // a missing attribute, give false.
        if (isMerchandising() && !isCameraUses())
        {
            AttributeValue value = attributes().getFirstValue(Attributes.ID.MERCH_USE_FIELDS_DEPENDENCY);
            if (value != null)
            {
                return value.getBoolean();
            }
        }
        return false;
    }

    public Collection<DocumentType> getAssociatedTypes()
    {
        Map<DocumentType, List<Attribute>> associations = getAssociations();

        if (associations == null)
        {
            return Collections.emptyList();
        }

        // Returns the key view of the cached map, in insertion order, so callers see the same map
        // the type keeps.
        return associations.keySet();
    }

    /**
     * @return список атрибутов по которым ведется производительность
     */
    public List<Attribute> getAttributesToMerchandise()
    {
        // Recognition types take their attribute list from Recognition instead of the database.
        if (isRecognition())
        {
            return Recognition.getAttributesToMerchandise();
        }

        DbOperation operation;
        // Worksheets and other merchandising types load their attributes through different
        // queries.
        if (isMerchandisingWorksheet())
        {
            operation = DbOperations.getAttributesToMerchendiseWorksheet(_id);
        }
        else
        {
            operation = DbOperations.getAttributesToMerchendise(_id);
        }

        return PersistentFacade.getInstance().getCollection(Attribute.class, operation);
    }

    public ArrayList<Attribute> getBinaryAttributes()
    {
        DbOperation operation = DbOperations.getBinaryAttributesForDocType(_id);
        PersistentFacade persistentFacadeInstance = PersistentFacade.getInstance();
        return persistentFacadeInstance.getCollection(Attribute.class, operation);
    }

    public Map<DocumentType, List<Attribute>> getAssociations()
    {
        // Computed once; later calls return the cached map.
        if (_associations != null)
        {
            return _associations;
        }

        // Only ids 0, 1 and 15 parse associations; every other id falls through to the empty map
        // below.
        switch (_id)
        {
            case 0:
            case 1:
            case 15:
                // Any parse or lookup exception ends the loop: associations gathered before it are
                // kept and the rest are dropped.
                try
                {
                    // each value is "<docTypeId>:<attrId>;<attrId>;..."
                    List<AttributeValue> values = attributes().valuesOf(Attributes.ID.ATTR_ASSOCIATED_DOCUMENT_TYPE);
                    for (AttributeValue value : values)
                    {
                        // e.g. "5:11;12" splits into "5" and "11;12"; text without exactly one
                        // colon is skipped.
                        String[] configurational = value.getText().split(":");
                        if (configurational.length != 2)
                        {
                            continue;
                        }
                        int mtAssociated = Integer.parseInt(configurational[0]);
                        final DocumentType associatedType = get(mtAssociated);
                        // Only merchandising types can be associated.
                        if (!associatedType.isMerchandising())
                        {
                            continue;
                        }
                        // A null result means none of the listed attributes belongs to that type,
                        // so the type is not added.
                        List<Attribute> set = parseAttributeSet(associatedType, configurational[1]);
                        if (set != null)
                        {
                            if (_associations == null)
                            {
                                // Created on the first match and sized to the number of configured
                                // values.
                                _associations = new LinkedHashMap<DocumentType, List<Attribute>>(values.size());
                            }
                            _associations.put(associatedType, set);
                        }
                    }
                } catch (Exception ignored)
                {
                }
            default:
        }

        // The empty map marks the result as computed, so later calls return at once.
        if (_associations == null)
        {
            _associations = Collections.emptyMap();
        }

        return _associations;
    }

    /**
     * Keeps the listed attribute ids that are among the type's merchandise attributes, in listed
     * order, and returns null if none match; a non-numeric id throws NumberFormatException, which
     * getAssociations catches.
     */
    private static List<Attribute> parseAttributeSet(DocumentType type, String attributesList)
    {
        String[] attrs = attributesList.split(";");

        List<Attribute> typeAttributes = type.getAttributesToMerchandise();

        List<Attribute> set = null;
        for (int i = 0; i < attrs.length; ++i)
        {
            int idAttr = Integer.parseInt(attrs[i]);
            Attribute attribute = CollectionUtil.find(typeAttributes, idAttr);
            if (attribute == null)
            {
                continue;
            }

            // If the type has exactly one merchandise attribute and it was listed, that same list
            // object is returned.
            if (typeAttributes.size() == 1)
            {
                return typeAttributes;
            }

            if (set == null)
            {
                set = new ArrayList<Attribute>(attrs.length);
            }

            set.add(attribute);
        }
        return set;
    }

    public boolean isAgentRelated()
    {
        return (_flag & Mask.AgentAsClient) > 0;
    }

    public boolean isPointAsItems()
    {
        return (_flag & Mask.PointsAsItems) > 0;
    }

    public AttributeValue getAttributeValue(int attributeId)
    {
        AttributeValue value = attributes().getFirstValue(attributeId);
        // if not found at the type of a document we try to find the value on an agent
        if (value == null)
        {
            value = Persons.getAgentAttribute(attributeId);
        }
        return value;
    }

    public int getAttributeValueInteger(int attributeId)
    {
        AttributeValue value = getAttributeValue(attributeId);
        if (value != null)
        {
            return value.getInteger();
        }
        // A value missing on both the type and the agent gives 0, which getAttributeValueBoolean
        // reads as false.
        return 0;
    }

    public boolean getAttributeValueBoolean(int attributeId)
    {
        // Only positive integers count as true.
        return getAttributeValueInteger(attributeId) > 0;
    }

    public String getAttributeString(int attributeId)
    {
        // Same lookup order as getAttributeValue: the type's attributes first, then the agent's.
        AttributeValue value = attributes().getFirstValue(attributeId);
        if (value == null)
        {
            value = Persons.getAgentAttribute(attributeId);
        }
        if (value != null)
        {
            return value.getText();
        }
        // With no value on the type or the agent, the default string for this attribute id from
        // Attributes is returned.
        return Attributes.defaultStringValueFor(attributeId);
    }
}
