package ru.pelraro.android.optimum.logic;

/**
 * <code>HierarchyType</code> is a set of constants containing identifiers of
 * various hierarchies.
 */
public class HierarchyType
{
    /**
     * @see {@link HierarchyType#DOCUMENT_ATTRIBUTES}
     */
    public static final int PRODUCTS = 1;
    
    /**
     * The default hierarchy used for additional attributes of several document
     * types.
     */
    public static final int	DOCUMENT_ATTRIBUTES	= 30;
    /**
     * Hierarchy identifiers; these values are referenced by id elsewhere, so they must not be
     * renumbered.
     */
    public static final int SORTING				= 45;
    public static final int BLOCK_QUESTION      = 225;
    public static final int PROGRAM_COURSE      = 226;
    public static final int COURSE_TEST			= 230;
    
    public static final int WORKERS   = 231;
    
    public static final int PERFECT_STORE       = 327;
}
