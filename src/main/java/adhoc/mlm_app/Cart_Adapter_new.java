/*
 * Drives a RecyclerView shopping cart in which rows of type 0 show one product with plus, minus
 * and remove controls, and a row of type 1 shows the order summary. Quantities are kept as strings
 * in qtyarray, which runs parallel to feedsList. Totals are rebuilt by summing (rate − discount) ×
 * qty and discount × qty over every entry except the last. Summary views live in static fields, so
 * product rows write totals into the most recently created summary row and into Cart.totalprice.
 * Removing an item updates both lists locally, refreshes Cart.Adapter and sends a request through
 * AsyncHttpTask1.
 */
package adhoc.mlm_app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart_Adapter_new extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int result;
    Context con;
    /**
     * Quantity strings held at the same indexes as feedsList. The field is static, so every
     * adapter instance reads and writes the list handed to the latest constructor call.
     */
    static List<String> qtyarray;
    /**
     * Working quantity used by the plus and minus handlers. It is shared by all rows and reset to
     * 1 on each product bind.
     */
    int minteger;
    /**
     * Running totals of discounted price and of discount. They are recomputed from scratch on each
     * bind and each accepted quantity change.
     */
    Double sum, discsum;
    /**
     * Holds the single product being sent to checkout, and is replaced with an empty array right
     * after it is passed on.
     */
    JSONArray product_array;
    static List<CartItem> feedsList;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * The last removal request, kept so that an unfinished one can be cancelled before a new one
     * starts.
     */
    AsyncHttpTask1 loaddatatask;
    String user_id, product_id;
    ProgressDialog pdialog1;
    /**
     * Both lists are kept by reference, so removals made here also change the caller's lists.
     */
    public Cart_Adapter_new(Context c, List<CartItem> t,List<String> qtyarrays) {
        con = c;
        feedsList = t;
        minteger = 1;
        product_array=new JSONArray();
        qtyarray=qtyarrays;
        // The default preferences supply the user_id sent with each removal request.
        sp= PreferenceManager.getDefaultSharedPreferences(con);
        ed=sp.edit();
        // qtyarrays.size() throws a NullPointerException when the list passed in is null.
        Log.e("ShareHistorySize", "" + qtyarrays.size());
    }

    @Override
    public int getItemCount() {
        Log.e("inside","getItemCount"+feedsList.size());
        return (null != feedsList ? feedsList.size() : 0);
    }
    @Override
    public int getItemViewType(int position) {
        if (null != feedsList) {
            CartItem object = feedsList.get(position);
            if (object != null) {
                return object.getType();
            }
        }
        return 0;
    }

    /**
     * Type 0 inflates the product layout and type 1 the summary layout. Any other type returns a
     * null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_grid, parent, false);
                holder = new CartViewHolder(v1);
                break;
            case 1:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartgridprice, parent, false);
                holder = new CartPriceViewHolder(v2);
                break;
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CartItem object = feedsList.get(position);
        if (object != null) {
            switch (object.getType()) {
                case 0:
                    try{
                        // A size of 1 means only the summary entry is left, so the summary card is
                        // hidden and the total reads zero. pricedetails is static and stays null
                        // until a summary holder exists, which is why the NullPointerException is
                        // caught and ignored here.
                        if(feedsList.size()==1) {
                            CartPriceViewHolder.pricedetails.setVisibility(View.GONE);
                            Cart.totalprice.setText("0/-");
                        }
                    }catch (Exception er){}
                    // Starting from zero lets the totals loop below rebuild the whole cart sum
                    // rather than add to a previous bind's figures.
                    minteger = 1;
                    sum = 0.0;
                    discsum = 0.0;
                    ((CartViewHolder) holder).product.setText(object.getName());
                    ((CartViewHolder) holder).img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("INSIDE","Item Clicked");
                            try {
                                // Builds one checkout entry from this item and its current
                                // quantity, using the position captured when the row was bound.
                                JSONObject jo=new JSONObject();
                                jo.put("product_id", object.getId());
                                jo.put("qty", qtyarray.get(position));
                                jo.put("code", object.getCode());
                                jo.put("product", object.getName());
                                jo.put("disc", object.getDiscount());
                                jo.put("image", object.getImage());
                                jo.put("price",object.getRate());
                                product_array.put(jo);
                                DeliveryAddress buy = new DeliveryAddress();
                                Bundle args = new Bundle();
                                args.putString("product_array", product_array.toString());
                                // The total passed on is the whole cart sum shown in
                                // Cart.totalprice, not just this item's price.
                                args.putString("total", Cart.totalprice.getText().toString());
                                buy.setArguments(args);
                                // The array is cleared after serialising, so the next tap sends
                                // only its own product.
                                product_array=new JSONArray();
                                FragmentTransaction fm = ((FragmentActivity)con).getSupportFragmentManager().beginTransaction();
                                // Adding to the back stack lets Back return from the delivery
                                // screen to the cart.
                                fm.addToBackStack("Cart_Details");
                                fm.replace(R.id.content_frame, buy);
                                fm.commit();
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                    ((CartViewHolder) holder).remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Falls back to an empty string when no user_id has been stored.
                            user_id=sp.getString("user_id","");
                            product_id=feedsList.get(position).getId();
                            String url=ApplicationConstants.RemoveCart+
                                    "&user_id="+user_id+"&product_id="+product_id;
                            if(isNetworkAvailable()) {
                                // The item is removed from both lists before the request runs, and
                                // the request's result does not put it back.
                                feedsList.remove(position);
                                qtyarray.remove(position);
                                try {
                                    // After a removal, a size of 1 means only the summary entry
                                    // remains.
                                    if (feedsList.size() == 1) {
                                        CartPriceViewHolder.pricedetails.setVisibility(View.GONE);
                                        Cart.totalprice.setText("0/-");
                                    } else
                                    {
                                        CartPriceViewHolder.pricedetails.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Cart.Adapter.notifyDataSetChanged();
                                // Cancels any unfinished earlier request, so only the newest
                                // removal keeps running.
                                if (loaddatatask != null && loaddatatask.getStatus() != AsyncTask.Status.FINISHED) {
                                    loaddatatask.cancel(true);
                                }
                                loaddatatask = new AsyncHttpTask1();
                                loaddatatask.execute(url);
                            }
                            else
                            {
                                Toast.makeText(con,"No internet Connection",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Both cache policies are disabled, so the image is fetched from the network
                    // on every bind. The default drawable is shown while loading and again on
                    // error.
                    Picasso.with(con).load(object.getImage())
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.default_image)
                            .placeholder(R.drawable.default_image).into(((CartViewHolder) holder).img);
                    ((CartViewHolder) holder).product.setText(object.getName());
                    ((CartViewHolder) holder).code.setText(object.getCode());
                    // amnt is the unit price after discount. With rate "100", discount "10" and
                    // qty "3", the row shows price 300.0, discprice 270.0 and disc 30.0.
                    // Double.parseDouble throws a NumberFormatException on any non-numeric string.
                    Double amnt = Double.parseDouble(object.getRate()) - Double.parseDouble(object.getDiscount());
                    ((CartViewHolder) holder).price.setText("" + Double.parseDouble(object.getRate())*Double.parseDouble(qtyarray.get(position)));
                    ((CartViewHolder) holder).discprice.setText("" + amnt*Double.parseDouble(qtyarray.get(position)));
                    ((CartViewHolder) holder).disc.setText("" + Double.parseDouble(object.getDiscount())*Double.parseDouble(qtyarray.get(position)));
                    ((CartViewHolder) holder).qty.setText(qtyarray.get(position));
                    // the last list entry is the price summary row, so it is left out of the totals
                    for (int i = 0; i < feedsList.size() - 1; i++) {
                        // For example, items (100, 10, qty 3) and (50, 0, qty 2) give sum = 90×3 +
                        // 50×2 = 370.0 and discsum = 30.0.
                        CartItem cartItem = feedsList.get(i);
                        sum = sum + (Double.parseDouble(cartItem.getRate()) - Double.parseDouble(cartItem.getDiscount())) * Double.parseDouble(qtyarray.get(i));
                        discsum = discsum + Double.parseDouble(cartItem.getDiscount())*Double.parseDouble(qtyarray.get(i));
                    }
                    // The summary views are static and may still be null if no summary row has
                    // been created yet.
                    try {
                        CartPriceViewHolder.total.setText("" + sum);
                        CartPriceViewHolder.totalnew.setText("" + sum);
                        CartPriceViewHolder.disctotal.setText("" + discsum);
                        Cart.totalprice.setText("" + sum);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ((CartViewHolder) holder).increase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // val is the available stock from getQty, and the candidate quantity
                            // is the displayed one plus 1. With stock 5 and 5 displayed, 6 > 5
                            // triggers the warning and 5 is stored again, so the display does not
                            // change.
                            int val=Integer.parseInt(object.getQty());
                            minteger=Integer.parseInt(((CartViewHolder) holder).qty.getText().toString())+1;
                            if(val<minteger)
                            {
                                Toast.makeText(con, "Sorry!!! This is the maximum available quantity", Toast.LENGTH_LONG).show();
                                minteger = minteger - 1;
                                qtyarray.set(position, "" + minteger);
                            }
                            else
                            {
                                String pr = "" + Double.parseDouble(object.getRate()) * minteger;
                                String dis = "" + Double.parseDouble(object.getDiscount()) * minteger;
                                String discpr = "" + (Double.parseDouble(object.getRate()) - Double.parseDouble(object.getDiscount()))*minteger;
                                ((CartViewHolder) holder).price.setText("" + pr);
                                ((CartViewHolder) holder).discprice.setText("" + discpr);
                                ((CartViewHolder) holder).disc.setText("" + dis);
                                ((CartViewHolder) holder).qty.setText("" + minteger);
                                qtyarray.set(position, "" + minteger);
                                // Totals are rebuilt from qtyarray for the whole cart instead of
                                // being adjusted by the one-unit change.
                                sum=0.0;
                                discsum=0.0;
                                for (int i = 0; i < feedsList.size() - 1; i++) {
                                    CartItem cartItem = feedsList.get(i);
                                    sum = sum + (Double.parseDouble(cartItem.getRate()) - Double.parseDouble(cartItem.getDiscount())) *Double.parseDouble(qtyarray.get(i));
                                    discsum = discsum + Double.parseDouble(cartItem.getDiscount())*Double.parseDouble(qtyarray.get(i));
                                }
                                CartPriceViewHolder.total.setText("" + sum);
                                CartPriceViewHolder.totalnew.setText("" + sum);
                                CartPriceViewHolder.disctotal.setText("" + discsum);
                                Cart.totalprice.setText("" + sum);
                            }
                        }
                    });
                    ((CartViewHolder) holder).decrease.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int val=Integer.parseInt(object.getQty());
                            // Going below 1 clamps to 1 and only stores the value. The row's texts
                            // and the totals are left untouched.
                            minteger = Integer.parseInt(((CartViewHolder) holder).qty.getText().toString())-1;
                            if(minteger<1)
                            {
                                minteger = 1;
                                qtyarray.set(position,""+minteger);
                            }
                            else
                            {
                                // Covers a displayed quantity already above stock. With stock 3
                                // and 6 displayed, the candidate 5 is still above 3, so the user
                                // is warned and 4 is stored, a drop of two in one tap.
                                if(val<minteger)
                                {
                                    Toast.makeText(con, "Sorry!!! "+val+" is the maximum available quantity", Toast.LENGTH_LONG).show();
                                    minteger = minteger - 1;
                                    qtyarray.set(position,""+minteger);
                                }
                                String pr = "" + Double.parseDouble(object.getRate()) * minteger;
                                String dis = "" + Double.parseDouble(object.getDiscount()) * minteger;
                                String discpr = "" + (Double.parseDouble(object.getRate()) - Double.parseDouble(object.getDiscount()))*minteger;
                                ((CartViewHolder) holder).price.setText("" + pr);
                                ((CartViewHolder) holder).discprice.setText("" + discpr);
                                ((CartViewHolder) holder).disc.setText("" + dis);
                                ((CartViewHolder) holder).qty.setText("" + minteger);
                                qtyarray.set(position,""+minteger);
                                sum=0.0;
                                discsum=0.0;
                                for (int i = 0; i < feedsList.size() - 1; i++) {
                                    CartItem cartItem = feedsList.get(i);
                                    sum = sum + (Double.parseDouble(cartItem.getRate()) - Double.parseDouble(cartItem.getDiscount())) *Double.parseDouble(qtyarray.get(i));
                                    discsum = discsum + Double.parseDouble(cartItem.getDiscount())*Double.parseDouble(qtyarray.get(i));
                                }
                                CartPriceViewHolder.total.setText("" + sum);
                                CartPriceViewHolder.totalnew.setText("" + sum);
                                CartPriceViewHolder.disctotal.setText("" + discsum);
                                Cart.totalprice.setText("" + sum);
                            }
                        }
                    });
                    break;
                // The item count leaves out the summary entry itself. sum and discsum are whatever
                // the last product-row bind or click left in the adapter fields.
                case 1:
                    ((CartPriceViewHolder) holder).items.setText("" + (feedsList.size() - 1));
                    ((CartPriceViewHolder) holder).total.setText("" + sum);
                    ((CartPriceViewHolder) holder).totalnew.setText("" + sum);
                    ((CartPriceViewHolder) holder).disctotal.setText("" + discsum);
                    Cart.totalprice.setText("" + sum);
                    try {
                        if (feedsList.size() == 1) {
                            CartPriceViewHolder.pricedetails.setVisibility(View.GONE);
                            Cart.totalprice.setText("0/-");
                        }
                    } catch (Exception er) {
                    }
        }
    }
    }
    /**
     * Returns true only when there is an active network that reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    /**
     * Looks up each product row's views once, so that binding only sets text and listeners.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {
        public CartItem fs;
        protected ImageView img;
        protected Button decrease;
        protected Button increase;
        protected TextView product;
        protected TextView code;
        protected TextView price;
        protected TextView discprice;
        protected TextView disc;
        protected TextView qty;
        protected LinearLayout remove;
        public CartViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            decrease = (Button) view.findViewById(R.id.decrease);
            increase = (Button) view.findViewById(R.id.increase);
            product = (TextView) view.findViewById(R.id.product);
            code = (TextView) view.findViewById(R.id.code);
            price = (TextView) view.findViewById(R.id.price);
            discprice = (TextView) view.findViewById(R.id.discprice);
            disc = (TextView) view.findViewById(R.id.disc);
            qty = (TextView) view.findViewById(R.id.qty);
            remove=(LinearLayout)view.findViewById(R.id.remove);
        }
    }
    /**
     * These fields are static, so each new summary holder overwrites them and all total updates go
     * to the most recently created summary row.
     */
    public static class CartPriceViewHolder extends RecyclerView.ViewHolder {
        protected static TextView items;
        protected static TextView total;
        protected static TextView disctotal;
        protected static TextView totalnew;
        protected static CardView pricedetails;
        public CartPriceViewHolder(View view) {
            super(view);
            items = (TextView) view.findViewById(R.id.items);
            disctotal=(TextView)view.findViewById(R.id.disctotal);
            total = (TextView) view.findViewById(R.id.total);
            totalnew = (TextView) view.findViewById(R.id.totalnew);
            pricedetails=(CardView)view.findViewById(R.id.pricedetails);
        }
    }
    /**
     * Posts a removal URL on a worker thread while a progress dialog is shown. It yields "1" for
     * an accepted reply, "0" for a rejected, non-200 or cancelled one, and "3" when an exception
     * is thrown.
     */
    public class AsyncHttpTask1 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A freshly created dialog is not showing, so the setup branch below always runs.
            pdialog1 = new ProgressDialog(con);
            if (!pdialog1.isShowing()) {
                // Being cancelable lets the user close the dialog with Back while the request
                // continues.
                pdialog1.setCancelable(true);
                pdialog1.setMessage("Processing");
                pdialog1.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("INSIde", "doInBackground");
            String result;
            try {
                result = "0";
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // The parameters travel in the URL query, and no request body is written. Only the
                // connect timeout is set, to 60 seconds.
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60000);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Reads the whole body line by line, adding a newline after each line before
                    // parsing.
                    while ((line = r.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    Log.e("iscancelled", "" + isCancelled());
                    if (isCancelled()) {
                        ((Activity) con).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        result = "0";
                    } else {
                        result = parseResult(response.toString());
                    }
                } else {
                    result = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception on the way, whether from the URL, the connection or reading, makes
                // the result "3".
                result = "3";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog. The result string is not used beyond this point.
            pdialog1.dismiss();
        }

        /**
         * "Success" and "No Result" both count as accepted ("1"). Any other message shows a toast
         * and gives "0". Unparseable JSON or a missing response_message key also gives "0",
         * without a toast.
         */
        public String parseResult(String result) {
            String resp = "0";
            try {
                JSONObject response = new JSONObject(result);
                String responsemessege = response.getString("response_message");
                Log.e("responsemessege", "" + response);
                if (responsemessege.equals("Success")) {
                    resp = "1";
                } else if (responsemessege.equals("No Result")) {
                    resp = "1";
                } else {
                    ((Activity) con).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(con, "Failed to update cart. Please try again", Toast.LENGTH_LONG).show();
                        }
                    });
                    resp = "0";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }
}
