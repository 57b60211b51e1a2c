/*
 * Exposes the fields of one ProductContentInfo as info-string values. getValue finds the Fields
 * constant whose tag equals the key and returns its text. Price and sum are formatted as money and
 * the quantities through ToString.amount, while name, comment and warehouse are returned as given.
 */
package ru.pelraro.android.optimum.logic.infostring;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class ProductContentInfoStorage extends Storage<ProductContentInfoStorage.Data> {
  
  /**
   * Wraps the product info read by the fields; getValue overwrites params on every call.
   */
  public static class Data {
      public Data(ProductContentInfo info) {
          this.info = info;
      }

    public String[] params;
    public ProductContentInfo info;
  }
  
  /**
   * Each constant maps a "Product.*" tag to one getter of the product info.
   */
  public static enum Fields implements EvaluableField<Data> {
	Name("Product.Name") {
      @Override
      public String evaluate(Data data) {
          return data.info.getName();
      }
    },Comment("Product.Comment") {
        @Override
        public String evaluate(Data data) {
            return data.info.getComment();
        }
    },StorageAmount("Product.Warehouse") {
        @Override
        public String evaluate(Data data) {
            return data.info.getStorageAmount();
        }
    },ItemPrice("Product.Price") {
        @Override
        public String evaluate(Data data) {
            return RounderUtils.money(data.info.getPrice());
        }
    },ReservedAmount("Product.ResAmount") {
        @Override
        public String evaluate(Data data) {
            return ToString.amount(data.info.getReservedAmount());
        }
    },RecommendedAmount("Product.RecAmount") {
        @Override
        public String evaluate(Data data) {
            return ToString.amount(data.info.getRecommendedAmount());
        }
    },ItemSum("Product.Sum") {
        @Override
        public String evaluate(Data data) {
            return RounderUtils.money(data.info.getSum());
        }
    }, LimitAmount("Product.Limit") {
        @Override
        public String evaluate(Data data) {
            return ToString.amount(data.info.getLimitAmount());
        }
    },MasterAmount("Product.MasterAmount") {
        @Override
        public String evaluate(Data data) {
            return ToString.amount(data.info.getMasterAmount());
        }
    },PosmAmount("Product.PosmAmount") {
        @Override
        public String evaluate(Data data) {
            return ToString.amount(data.info.getPosmAmount());
        }
    };

    /**
     * Redeclared abstract so each constant must supply its own evaluation.
     */
    @Override
    public abstract String evaluate(Data data);

    @Override
    public String tag() {
      return _tag;
    }
    
    private final String _tag;
    
    private Fields(String tag) {
      _tag = tag;
    }
    
    private Fields() {
      _tag = this.name();
    }

  }
  
  private final Data _data;
    
  public ProductContentInfoStorage(ProductContentInfo info) {
    _data = new Data(info);
  }

  @Override
  protected EvaluableField<Data>[]  createItems() {
    return Fields.values();
  }

  @Override
  public String getValue(String key, String[] params) {
    // A null key, an unknown key or a null field value all produce an empty string; the key match
    // is case-sensitive.
    if (key == null) {
      return new String();
    }

    _data.params = params;

    for(Fields info: Fields.values()) {
      if (info.tag().equals(key)) {
        String result = info.evaluate(_data);
        return result == null ? new String() : result;
      }
    }
    return new String();
  }

  @Override
  public String getValueList(String key, String[] params) {
    return getValue(key, params);
  }
  
  @Override
  public boolean checkConditions(String[] params) {
      // Never satisfied, so Is calls evaluated against this storage take their FALSE text.
      return false;
  }
  
  @Override
  protected Data createParams(String[] params) {
      // Returns null rather than a Data instance; getValue works on _data directly.
      return null;
  }
}
