/*
 * Plain holder for one catalogue product: name, rate, discount, quantity, code, description and
 * image links, all kept as text. Accessors store and return them unchanged, with no parsing or
 * checks.
 */
package adhoc.mlm_app;

/** One product of the catalogue, as ProductView reads it from Products.php and CatProduct.php. */
public class ProductItem {
    private String name;
    private String rate;
    private String image;
    private String id;
    private String description;
    private String code;
    private String discount;
    private String qty;
    private String thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    /**
     * Thumbnail can only be set; the class offers no way to read it back.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
