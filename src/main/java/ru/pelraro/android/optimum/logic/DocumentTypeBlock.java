package ru.pelraro.android.optimum.logic;

/**
 * Заблокированные типы документов.
 */
public enum DocumentTypeBlock
{
    /**
     * Each constant pairs an attribute value code with the document type id it blocks; -1 matches
     * no type.
     */
    None(1102000, -1)
    {
        public boolean isBlocked(RoutePoint rp, DocumentType currentType)
        {
            return false;
        }
    },
    Invoice(1102001, 1),
    OrderMoneyback(1102002, 12),
    Order(40000776, 0),
    OrderAndPreorder(1102003, 0)
    {
        public boolean isBlocked(RoutePoint rp, DocumentType currentType)
        {
            // Blocks both type 15 and type 0; the stored id 0 is not used by this override.
            return (currentType.id() == 15
                    || currentType.id() == 0);
        }
    },
    Payment(1102004, 56),
    OrderUnplanned(1102005, 0)
    {
        public boolean isBlocked(RoutePoint rp, DocumentType currentType)
        {
            // Unplanned-order blocking applies only to route points created on the device;
            // otherwise nothing is blocked.
            if (rp != null && rp.isPdaCreated()) {
                return super.isBlocked(rp, currentType);
            }
            return false;
        }
    }

    ;

    /**
     * @param value код атрибута
     */
    private DocumentTypeBlock(int value, int docTypeID)
    {
        _value = value;
        _documentType = docTypeID;
    }

    public int getAttrValue()
    {
        return _value;
    }

    /**
     * Returns null for an unknown code; a plain linear search over the few constants.
     */
    public static DocumentTypeBlock valueOf(int value)
    {
        for (DocumentTypeBlock block : values())
        {
            if (block.getAttrValue() == value)
            {
                return block;
            }
        }
        return null;
    }

    /**
     * Вернет true если переданный тип текущего документа заблокирован.
     * @param rp точка маршрута
     * @param currentType текущий тип. Который нужно проверить.
     * @return Вернет true если переданный тип текущего документа заблокирован.
     */
    public boolean isBlocked(RoutePoint rp, DocumentType currentType)
    {
        return currentType.id() == _documentType;
    }

    private final int _value;
    private final int _documentType;
}
