/*
 * Plain holder for one cart row. Each field is set and read through its own accessor, with no
 * checks or conversions. Rate, discount and qty therefore stay as the text they were given, and
 * any arithmetic on them happens in the code that reads them.
 */
package adhoc.mlm_app;

/** One row of the cart: a product (type 0) or the price summary row (type 1). */
public class CartItem {
    private String rate;
    private String name;
    private String discount;
    private String image;
    private String id;
    private String code;
    private String qty;
    /**
     * Row kind as returned by getType. The class places no limit on it, so any int is stored as
     * given.
     */
    private int type;
    private String description;

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
