/*
 * Holds the server endpoints the app calls, plus a messaging project id and message key. Each
 * endpoint is the shared base url followed by a script name, and most also carry a fixed query
 * parameter named variable.
 */
package adhoc.mlm_app;

public interface ApplicationConstants
{
	public static String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";
	public static String MSG_KEY = "m";
	/**
	 * Every endpoint below is concatenated from this base when the interface initializes, so
	 * editing it here moves them all. Interface fields are implicitly final, so none can be
	 * changed at run time.
	 */
	public static String url = "https://www.shop.example/Android/";
	public static String Registration = url + "Registration.php";
	public static String APP_OFFERS_URL = url+"getDetails.php?variable=YOUR_LOOKUP_KEY";
	public static String getCountry = url + "getCountry.php?variable=YOUR_LOOKUP_KEY";
	public static String getCity = url + "getCity.php?variable=YOUR_LOOKUP_KEY";
	public static String Products = url + "Products.php?variable=YOUR_API_KEY";
	/**
	 * As an interface field this is implicitly final, so it always reads 0.
	 */
	public static int previoustotal = 0;
	public static String CatProduct = url + "CatProduct.php?variable=YOUR_API_KEY";
	public static String ProductDetails = url + "ProductDetails.php?variable=YOUR_API_KEY";
	public static String Cart = url + "Cart.php?variable=YOUR_API_KEY";
	public static String ViewCart = url + "ViewCart.php?variable=YOUR_API_KEY";
	public static String UpdateQty = url + "UpdateQty.php?variable=YOUR_API_KEY";
	public static String RemoveCart = url + "RemoveCart.php?variable=YOUR_API_KEY";
	/**
	 * Unlike most endpoints this one has no query string; Buy sends the variable value inside its
	 * JSON body instead.
	 */
	public static String BuyProduct = url + "BuyProducts.php";
	public static String OrderProduct = url + "OrderProduct.php?variable=YOUR_API_KEY";
	public static String EditProfile = url + "EditProfile.php";
	public static String Checkotp = url + "Checkotp.php?variable=YOUR_API_KEY";
	public static String ForgetPassword = url + "ForgotPassword.php?variable=YOUR_API_KEY";
	public static String Login = url + "Login.php?variable=YOUR_API_KEY";
	public static String Category = url + "Category.php?variable=YOUR_API_KEY";
	public static String PaymentHistory = url + "PaymentHistory.php?variable=YOUR_API_KEY";
	public static String DashBoard = url + "Dashboard.php?variable=YOUR_API_KEY";
}
