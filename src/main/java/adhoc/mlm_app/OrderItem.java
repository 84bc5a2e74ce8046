/*
 * Plain holder for one ordered product: the product with its rate, status and date, the delivery
 * address split into name, address, city, state, country and pin, and the image, id, code, qty and
 * mobile. Every field is text, stored and returned through accessors with no checks.
 */
package adhoc.mlm_app;

/** One ordered product, as OrderProduct reads it from OrderProduct.php. */
public class OrderItem {
    private String product;
    private String rate;
    private String status;
    private String date;
    /**
     * The recipient's name from the delivery address. The product's own name is kept in product.
     */
    private String name;
    private String address;
    private String city;
    private String state;
    private String country;
    private String pin;
    private String image;
    private String id;
    private String code;
    private String qty;
    private String mobile;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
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

    /**
     * Mobile has a setter but no getter, so it cannot be read back through this class.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
