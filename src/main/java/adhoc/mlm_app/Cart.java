/*
 * Shows the user's shopping cart as a vertical list fetched from a server, and passes the listed
 * items on to a delivery-address screen. onActivityCreated reads profile and delivery fields from
 * default shared preferences, then starts an AsyncHttpTask; its response is parsed on the UI
 * thread into productlist and qtyarray, which Cart_Adapter_new displays. The continue button and
 * onDestroy both walk the adapter's static feedsList and qtyarray, skipping the last row. The
 * button sends full item JSON to DeliveryAddress, while onDestroy posts product ids and quantities
 * through AsyncHttpTask1 when the network is up. onStop cancels unfinished tasks and closes their
 * progress dialogs.
 */
package adhoc.mlm_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends Fragment{

    /**
     * Quantities kept by index beside productlist; parseResult1 adds one entry here for each row
     * it adds there, taken from the "cartqty" field.
     */
    ArrayList<String> qtyarray;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * The current cart fetch; loadData and loadMoreData cancel an unfinished one before starting
     * another, and onStop cancels it too.
     */
    AsyncHttpTask loaddatatask;
    /**
     * The quantity update started in onDestroy, cancelled in onStop while still running.
     */
    AsyncHttpTask1 datatask;
    /**
     * Rows filled by parseResult1 and handed to Cart_Adapter_new in onActivityCreated; loadData
     * clears it before each fetch.
     */
    ArrayList<CartItem> productlist;
    ArrayList<Bitmap> bitmapList;
    ArrayList<String> namelist;
    ProgressDialog pdialog,pdialog1;
    String user_id;
    public static int current_page=0;
    /**
     * Static, so it is shared by every Cart instance; each onActivityCreated replaces it with a
     * new adapter.
     */
    static Cart_Adapter_new Adapter;
    Bitmap image;
    String namestr;
    String mobilestr,countrystr,statestr,citystr = "",pinstr;
    /**
     * Delivery fields read from the "d"-prefixed preference keys; they fall back to the profile
     * fields when no delivery city is stored.
     */
    String dname = "",daddress = "",dcity = "",dstate = "",dcountry = "",dpin = "",dmob = "",address_str = "";
    static Button continuebutton;
    TextView text1;
    /**
     * Its current text is sent to DeliveryAddress as the "total" argument.
     */
    static TextView totalprice;
    boolean isfirstload = true;
    LinearLayout noresultlayout,pricelayout;
    RecyclerView HRecyclerView;
    /**
     * Buffer of item JSON objects, filled by the continue handler and by onDestroy; AsyncHttpTask1
     * sends its text form in the request body.
     */
    JSONArray product_array;
    int flag=0;
    HashMap<String,String> HashMapForURL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cart, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        // Runs after onCreateView, so getView() returns the inflated cart layout that the lookups
        // below search.
        sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        ed = sp.edit();
        // Defaults to an empty string when no user is stored; the value is later appended to the
        // request URLs as is.
        user_id = sp.getString("user_id", "");
        product_array = new JSONArray();
        HRecyclerView = (RecyclerView)getView().findViewById(R.id.horizontal_recycler_view);
        productlist = new ArrayList<>();
        qtyarray = new ArrayList<>();
        noresultlayout = (LinearLayout)getView().findViewById(R.id.noresultlayout) ;
        pricelayout = (LinearLayout)getView().findViewById(R.id.pricelayout) ;
        totalprice = (TextView)getView().findViewById(R.id.totalprice) ;
        continuebutton = (Button)getView().findViewById(R.id.continuebutton) ;

        citystr = sp.getString("city", "");
        statestr = sp.getString("state", "");
        countrystr = sp.getString("country", "");
        mobilestr = sp.getString("mobile", "");
        namestr = sp.getString("name", "");
        pinstr = sp.getString("pincode", "");
        address_str = sp.getString("address", "");
        dcity = sp.getString("dcity", "");
        dstate = sp.getString("dstate", "");
        dcountry = sp.getString("dcountry", "");
        dmob = sp.getString("dmobile", "");
        dname = sp.getString("dname", "");
        dpin = sp.getString("dpin", "");
        daddress = sp.getString("daddress", "");
        // An empty dcity is taken to mean no delivery address is saved yet. In that case all seven
        // delivery fields are copied from the profile and written back, so later visits read them
        // from preferences. If the profile city is also empty, this copy runs again on every
        // visit.
        if(dcity.equals(""))
        {
            dcity = citystr;
            dstate = statestr;
            dcountry = countrystr;
            dmob = mobilestr;
            dpin = pinstr;
            dname = namestr;
            daddress = address_str;
            ed.putString("dcity",dcity);
            ed.putString("dstate",dstate);
            ed.putString("dcountry",dcountry);
            ed.putString("dmobile",dmob);
            ed.putString("dname",dname);
            ed.putString("dpin",dpin);
            ed.putString("daddress",daddress);
            // commit writes synchronously, so the stored values exist before the fetch below
            // starts.
            ed.commit();
        }
        // This layout manager is replaced right away by the one loadData installs.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        HRecyclerView.setLayoutManager(llm);


        // Starting the fetch before the adapter exists is fine: onPostExecute is posted to the UI
        // thread and cannot run until this method returns, and by then Adapter is set.
        loadData(current_page);
        Adapter = new Cart_Adapter_new(getActivity(),productlist,qtyarray);
        HRecyclerView.setAdapter(Adapter);
        // productlist is still empty here; rows appear when onPostExecute notifies the adapter
        // again.
        Adapter.notifyDataSetChanged();

        continuebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                    {
                        // Only rows before the last one are sent, because parseResult1 always ends
                        // its list with a type-1 placeholder. For example, a list of three entries
                        // sends two products, and a list holding only the placeholder sends
                        // nothing.
                        if(Cart_Adapter_new.feedsList.size() > 1){
                            for (int i = 0 ; i<Cart_Adapter_new.feedsList.size()-1;i++)
                            {
                                String product_id = Cart_Adapter_new.feedsList.get(i).getId();
                                String code = Cart_Adapter_new.feedsList.get(i).getCode();
                                String product = Cart_Adapter_new.feedsList.get(i).getName();
                                String price = Cart_Adapter_new.feedsList.get(i).getRate();
                                String disc = Cart_Adapter_new.feedsList.get(i).getDiscount();
                                String image = Cart_Adapter_new.feedsList.get(i).getImage();
                                // The quantity is looked up by the same index as the item, so the
                                // adapter's qtyarray must stay aligned with feedsList.
                                String quantity = Cart_Adapter_new.qtyarray.get(i);

                                JSONObject jo = new JSONObject();
                                jo.put("product_id", product_id);
                                jo.put("qty",quantity);
                                jo.put("code",code);
                                jo.put("product",product);
                                jo.put("disc",disc);
                                jo.put("image",image);
                                jo.put("price",price);
                                product_array.put(jo);
                            }
                            DeliveryAddress buy = new DeliveryAddress();


                            Bundle args = new Bundle();
                            // The items travel as JSON text in the Bundle, so DeliveryAddress must
                            // parse them back.
                            args.putString("product_array",product_array.toString());
                            args.putString("total",totalprice.getText().toString());
                            buy.setArguments(args);
                            // Reset after use; otherwise a second click would send every item
                            // twice.
                            product_array = new JSONArray();
                            android.support.v4.app.FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                            // Adding to the back stack lets Back return to this cart.
                            fm.addToBackStack("Cart_Details");
                            fm.replace(R.id.content_frame, buy);
                            fm.commit();
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Popping the first entry with POP_BACK_STACK_INCLUSIVE also removes every entry above it,
     * which empties the whole back stack.
     */
    private void clearBackStack()
    {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0)
        {
            android.support.v4.app.FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void loadData(int current_page)
    {
        Log.e("Inside","loadData");

        if(productlist.size() > 0)
        {
            productlist.clear();
        }
        // The cleared list shows no rows until the fetch result is parsed.
        productlist.clear();

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        HRecyclerView.setLayoutManager(lm);
        // Each call adds another listener to the same RecyclerView.
        // EndlessRecyclerOnScrollListener supplies the page number that is passed to loadMoreData.
        HRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(lm) {
            @Override
            public void onLoadMore(int current_page) {
                Log.e("Inside","addOnScrollListener");
                loadMoreData(current_page);
            }
        });
        isfirstload = true;
        // Joined with '&', so the ViewCart constant must already begin a query string; user_id is
        // not URL-encoded.
        String url = ApplicationConstants.ViewCart + "&user_id="+user_id;
        Log.e("URL",url);
        if(isNetworkAvailable())
        {
            // With cancel(true) the old task's result goes to onCancelled instead of
            // onPostExecute, so a stale response is never parsed into the list.
            if(loaddatatask!=null && loaddatatask.getStatus()!= AsyncTask.Status.FINISHED)
                loaddatatask.cancel(true);
            loaddatatask = new AsyncHttpTask();
            loaddatatask.execute(url);
        }
        else
        {
            // Code "1" shows the "No Internet Connection" toast.
            showToast("1");
        }
    }

    private void loadMoreData(int current_page)
    {
        Log.e("Inside","loadMoreData");
        // ViewCart sends the whole cart at once, so a loaded cart has no further page
        if (!productlist.isEmpty())
            return;
        // Marks a load-more fetch. This one uses the OrderProduct URL and, because of the check
        // above, runs only while no rows are loaded.
        isfirstload = false;
        String url = ApplicationConstants.OrderProduct + "&user_id="+user_id;
        Log.e("URL",url);
        if(isNetworkAvailable())
        {
            if(loaddatatask!=null && loaddatatask.getStatus()!= AsyncTask.Status.FINISHED)
                loaddatatask.cancel(true);
            loaddatatask = new AsyncHttpTask();
            loaddatatask.execute(url);
        }
        else
        {
            showToast("1");
        }
    }
    /**
     * Returns "s" when rows were added and "f" otherwise; the caller uses this to choose between
     * the list and the no-result layout. It is called from onPostExecute, so runOnUiThread here
     * runs each toast at once.
     */
    public String parseResult1(String result)
    {
        String resp = "";
        try
        {
            Log.e("result", ""+result);
            // An empty body gives "f" and a "Server Busy" toast; any other body that is not JSON
            // throws and is caught below, giving "f" with no toast.
            if(result.equals(""))
            {
                resp = "f";
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("2");
                    }
                });
            }
            else
            {
                JSONObject response = new JSONObject(result);
                String responsemessage = response.getString("response_message");
                // response_message is matched exactly: "Success" adds rows, "Request Failed" and
                // any other text give "f" with different toasts.
                if(responsemessage.equals("Success"))
                {
                    // optJSONArray returns null when "details" is missing; posts.length() then
                    // throws, and the catch block returns "f".
                    JSONArray posts = response.optJSONArray("details");

                    for (int i = 0; i<posts.length(); i++)
                    {
                        JSONObject post = posts.optJSONObject(i);
                        CartItem item = new CartItem();
                        item.setRate(post.optString("rate"));
                        item.setName(post.optString("name"));
                        item.setDescription(post.optString("description"));
                        item.setDiscount(post.optString("discount"));
                        item.setImage(post.optString("image1"));
                        item.setId(post.optString("product_id"));
                        item.setCode(post.optString("code"));
                        item.setQty(post.optString("qty"));
                        item.setType(0);
                        // The cart quantity comes from "cartqty", kept apart from the item's own
                        // "qty" field.
                        qtyarray.add(post.optString("cartqty"));
                        productlist.add(item);

                    }

                    // Placeholder row of type 1 appended after the products
                    CartItem item = new CartItem();
                    // With n products, the list ends with n+1 entries; this last row has type 1
                    // and rate "0".
                    item.setRate("0");
                    item.setName("dummy");
                    item.setDescription("description");
                    item.setDiscount("discount");
                    item.setImage("image1");
                    item.setId("product_id");
                    item.setCode("code");
                    item.setQty("qty");
                    item.setType(1);
                    productlist.add(item);
                    // Gives the placeholder its own quantity entry to match the row added just
                    // above.
                    qtyarray.add("1");
                    // get(0) always exists here because the placeholder has just been added.
                    Log.e("list", "" + productlist.get(0));
                    resp = "s";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "00" matches no branch in showToast, so a successful load shows no
                            // toast.
                            showToast("00");
                        }
                    });
                }
                else if(responsemessage.equals("Request Failed"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("3");
                        }
                    });
                }
                else
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("4");
                        }
                    });
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            resp = "f";
        }
        return resp;
    }
    public void showToast(String status)
    {
        // Returns quietly when the fragment is detached, because the toasts need an Activity
        // context.
        if(getActivity() == null)
            return;
        if(status.equals("1"))
        {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
        }
        else if(status.equals("2"))
        {
            Toast.makeText(getActivity(),"Server Busy",Toast.LENGTH_LONG).show();
        }
        else if(status.equals("3"))
        {
            Toast.makeText(getActivity(),"Server Busy",Toast.LENGTH_LONG).show();
        }
        else if(status.equals("4"))
        {
            Toast.makeText(getActivity(),"No Result",Toast.LENGTH_LONG).show();
        }
    }
    public boolean isNetworkAvailable()
    {
        // getActiveNetworkInfo reports the active default network only.
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected())
        {
            return true;
        }
        return false;
    }


    /**
     * Posts the buffered product_array for the current user and returns "1" on a "Success" or "No
     * Result" reply and "0" otherwise. Its onPostExecute only closes the dialog, so the result
     * does not change the screen.
     */
    public class AsyncHttpTask1 extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Kept in a field so that onStop can dismiss it.
            pdialog1 = new ProgressDialog(getActivity());
            // Skips showing the dialog while the activity is finishing, which is likely when the
            // task is started from onDestroy.
            if(!pdialog1.isShowing() && !getActivity().isFinishing())
            {
                pdialog1.setCancelable(true);
                pdialog1.setMessage("Processing");
                pdialog1.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "0";
            try
            {
                Log.e("url",""+params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection urlconnection = (HttpURLConnection)url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 600000 ms is a ten-minute connect timeout, against one minute in AsyncHttpTask.
                urlconnection.setConnectTimeout(600000);
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);

                urlconnection.connect();

                // The body takes the shape
                // {"key_val":[{"variable":…,"user_id":…,"product_array":"[…]"}]}; product_array is
                // nested as a JSON string, not as an array.
                JSONObject json = new JSONObject();
                JSONArray to_send = new JSONArray();
                JSONObject jo = new JSONObject();

                jo.put("variable","YOUR_API_VARIABLE");
                jo.put("user_id",user_id);
                jo.put("product_array",product_array.toString());

                to_send.put(jo);
                json.put("key_val", to_send);

                DataOutputStream printout = new DataOutputStream(urlconnection.getOutputStream ());
                printout.write(json.toString().getBytes("UTF-8"));
                printout.flush ();
                printout.close ();

                // Reading the response code completes the request after the body has been written
                // and closed.
                int statuscode = urlconnection.getResponseCode();
                Log.e("statuscode",""+statuscode);
                if(statuscode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators, and parseResult runs on the growing
                    // text after each line, so the parse of the full text decides the result. A
                    // one-line JSON reply is therefore parsed once.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        // When the task is cancelled, parsing is skipped for that line and result
                        // keeps its earlier value, while the loop still reads to the end.
                        if(isCancelled())
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                        else
                        {
                            Log.e("xvgxd",response.toString());
                            result = parseResult(response.toString());
                        }
                    }
                }
                else
                {
                    // A non-200 status gives "0"; an exception leaves "0" or the last parsed
                    // value.
                    result ="0";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            pdialog1.dismiss();



        }

        /**
         * "Success" and "No Result" both count as "1". Any other message shows a failure toast and
         * gives "0", and malformed JSON gives "0" with no toast.
         */
        public String parseResult(String result)
        {
            String resp = "0";
            try
            {
                JSONObject response = new JSONObject(result);
                String responsemessege = response.getString("response_message");
                Log.e("responsemessege",""+response);
                if (responsemessege.equals("Success"))
                {
                    resp = "1";
                }
                else if ((responsemessege.equals("No Result")))
                {
                    resp = "1";
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(), "Failed to update cart. Please try again", Toast.LENGTH_LONG).show();
                        }
                    });
                    resp = "0";
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }

    /**
     * Fetches the cart from the given URL. It returns the raw body, "0" for a non-200 status or
     * "3" after an exception, and leaves parsing to onPostExecute.
     */
    public class AsyncHttpTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.e("INSIde","onPreExecute");
            // Stored in a field so that onStop can dismiss it if the task is cancelled.
            pdialog = new ProgressDialog(getActivity());
            if(!pdialog.isShowing())
            {
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            Log.e("INSIde","doInBackground");
            String result = "0";
            try
            {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                // A POST with no body; every parameter travels in the URL.
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60000);
                int statuscode = urlConnection.getResponseCode();
                if (statuscode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Line breaks are kept, which JSON parsing ignores.
                        response.append(line).append('\n');
                    }

                    Log.e("iscancelled", "" + isCancelled());
                    // parsed in onPostExecute, on the UI thread that the adapter reads from
                    result = response.toString();
                }
                else
                {
                    result = "0";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // "3" marks a network or I/O failure and is handled like any unparsable result.
                result = "3";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // The dialog is dismissed before parsing, so it closes even when parsing fails.
            pdialog.dismiss();
            Log.e("inside","postexecute");
            // "0" and "3" from a failed request are not JSON, so they give "f" as well
            result = parseResult1(result);
            // A failure hides both the list and the price bar and shows the empty-cart layout.
            if(result.equals("f"))
            {
                HRecyclerView.setVisibility(View.GONE);
                noresultlayout.setVisibility(View.VISIBLE);
                pricelayout.setVisibility(View.GONE);

            }
            else
            {
                HRecyclerView.setVisibility(View.VISIBLE);
                noresultlayout.setVisibility(View.GONE);
                pricelayout.setVisibility(View.VISIBLE);
                // Scrolls toward the end of the list, where the placeholder row sits.
                HRecyclerView.smoothScrollToPosition(productlist.size());
                Adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds product_array with only product_id and qty for every row but the last placeholder,
     * and posts it through AsyncHttpTask1 so that quantity edits reach the server when the screen
     * goes away.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            if(Cart_Adapter_new.feedsList.size() > 1) {
                for (int i = 0; i < Cart_Adapter_new.feedsList.size() - 1; i++)
                {
                    String product_id = Cart_Adapter_new.feedsList.get(i).getId();
                    String quantity = Cart_Adapter_new.qtyarray.get(i);

                    JSONObject jo = new JSONObject();
                    jo.put("product_id", product_id);
                    jo.put("qty", quantity);
                    product_array.put(jo);
                }
                Log.e("productarray",""+ product_array);
                // The loop above has already added at least one object whenever feedsList holds
                // more than one row.
                if (product_array.length() > 0)
                {
                    String url = ApplicationConstants.UpdateQty;
                    Log.e("URL", url);
                    if (isNetworkAvailable())
                    {
                        if (datatask != null && datatask.getStatus() != AsyncTask.Status.FINISHED)
                            datatask.cancel(true);
                        datatask = new AsyncHttpTask1();
                        // execute calls onPreExecute synchronously on this thread, so its dialog
                        // is created while getActivity() is still available.
                        datatask.execute(url);
                    } else {
                        showToast("1");
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // super is called after the update is started so the fragment is still attached while the
        // task is set up.
        super.onDestroy();
    }

    /**
     * onStop comes before onDestroy, so a quantity update begun in onDestroy is not cancelled by
     * that same stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(loaddatatask!=null && loaddatatask.getStatus()!= AsyncTask.Status.FINISHED)
            loaddatatask.cancel(true);
        // A cancelled task never reaches onPostExecute, so its dialog has to be dismissed here.
        if(pdialog!=null && pdialog.isShowing())
            pdialog.dismiss();
        if(datatask!=null && datatask.getStatus()!= AsyncTask.Status.FINISHED)
            datatask.cancel(true);
        if(pdialog1!=null && pdialog1.isShowing())
            pdialog1.dismiss();
    }
}
