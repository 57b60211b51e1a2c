package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Класс для определения уникальности products в рамках дерева.
 */
public class DuplicatesChecker
{
    /**
     * Получаем из бд список продуктов, у которых есть дубли.
     */
    public DuplicatesChecker()
    {
        // The lookup may return null; an empty list keeps reset() and check() working.
        _ids = PersistentFacade.getInstance().getCollection(Integer.class, DbOperations.getDuplicatesProducts());
        if (_ids == null)
        {
            _ids = new ArrayList<Integer>();
        }
        _duplicates = new TreeMap<Integer, Boolean>();
    }

    /**
     * Перед началом обхода иерархии вызывается этот метод,
     * для подготовки коллекции.
     */
    public void reset()
    {
        _duplicates.clear();

        for (Integer id : _ids)
        {
            // Must run before each pass; without it, products seen in an earlier pass would be
            // rejected.
            _duplicates.put(id, false);
        }
    }

    /**
     * Функция проверки продукта на дубли.
     * @param item - ветка иерархии поиска.
     * @return true если проверка удачная.
     * false - если продукт не уникальный.
     */
    public boolean check(ProductTreeItem item)
    {
        Integer id = item.id();

        // Null means the product has no duplicates; false means not seen yet in this pass; true
        // means already seen.
        Boolean isInValidated = _duplicates.get(id);
        if (isInValidated == null)
        {
            return true;
        }
        else if (isInValidated)
        {
            return false;
        }
        // The first occurrence passes and marks the product, so each later occurrence fails.
        _duplicates.put(id, true);

        return true;
    }

    private List<Integer> _ids;
    // <productId, isValidated?>
    private Map<Integer, Boolean> _duplicates;
}
