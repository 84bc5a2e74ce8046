/*
 * Shows one product's details, taken from the fragment's arguments, loads its gallery images from
 * the server, and posts an add-to-cart request when the buy button is pressed. onActivityCreated
 * fills the text views, works out the discounted price and starts AsyncHttpTask against the
 * product-details endpoint. That task stores the returned "details" array in the shared field ja,
 * and its onPostExecute inflates one gallery item per image URL. The buy button starts
 * AsyncHttpTask1, which posts the product id, the stored user id and a quantity of 1, and on
 * success clears the back stack and swaps in ProductView. onStop and onDestroy cancel whichever
 * task is still running and dismiss its dialog.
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
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an arguments Bundle with the string keys id, desc, name, rate, disc, image, qty and
 * code, all read in onActivityCreated.
 */
public class Product extends Fragment {
    /**
     * Replaced by the "id" argument; an empty value means no details request is made and the buy
     * button only shows a toast.
     */
    String pro_id = "";
    String desc;
    String rate;
    String name;
    String disc;
    String qty;
    TextView text1,rs1,rs2,off,code,price,discount,discprice,description;
    ProgressDialog pdialog,pdialog1;
    AsyncHttpTask as;
    AsyncHttpTask1 as1;
    SharedPreferences sp;
    ArrayList<String> namelist;
    /**
     * Shared between AsyncHttpTask's steps: reset in onPreExecute, filled by parseResult on the
     * worker thread, then read in onPostExecute.
     */
    JSONArray ja;
    String user;
    Button buy;
    /**
     * One static span instance, reused each time the original price is struck through.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    SharedPreferences.Editor ed;

    private LinearLayout mGallery;
    private HorizontalScrollView horizontalScrollView;
    private LayoutInflater mInflater;
    private int mImgIds[];
    String imagestr;
    String discprice_str;
    String procode="";
    Bitmap image;
    ArrayList<Bitmap> bitmapList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is not attached here; its views are looked up in onActivityCreated, once
        // getView() returns this inflated tree.
        return inflater.inflate(R.layout.demo_new,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed=sp.edit();

        // Falls back to an empty string when no "user_id" is stored, and that value is sent
        // unchanged in the cart request.
        user=sp.getString("user_id","");
        text1= (TextView) getView().findViewById(R.id.name1);
        discount= (TextView) getView().findViewById(R.id.disc);
        price= (TextView) getView().findViewById(R.id.price);
        description= (TextView) getView().findViewById(R.id.desc);
        discprice= (TextView) getView().findViewById(R.id.discprice);
        buy= (Button) getView().findViewById(R.id.buy);
        code= (TextView) getView().findViewById(R.id.code);
        rs1= (TextView) getView().findViewById(R.id.rs1);
        rs2= (TextView) getView().findViewById(R.id.rs2);
        off= (TextView) getView().findViewById(R.id.off);

        // getArguments() must be non-null, and disc, rate and pro_id are later compared with
        // equals, so a missing key for any of them throws a NullPointerException.
        pro_id = getArguments().getString("id");
        desc = getArguments().getString("desc");
        name  = getArguments().getString("name");
        rate  = getArguments().getString("rate");
        disc  = getArguments().getString("disc");
        imagestr  = getArguments().getString("image");
        qty = getArguments().getString("qty");
        procode = getArguments().getString("code");

        code.setText(procode);
        text1.setText(name);
        description.setText(desc);

        // Only the exact text "0" counts as no discount: the plain rate is shown and the struck
        // price, discount, off label and both currency labels are hidden. A value such as "0.00"
        // falls to the next branch instead.
        if(disc.equals("0")){
            discprice.setText(rate);
            price.setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
            off.setVisibility(View.GONE);
            rs1.setVisibility(View.GONE);
            rs2.setVisibility(View.GONE);
        }
        else if (!rate.equals("") && !disc.equals("")){
            price.setVisibility(View.VISIBLE);
            discount.setVisibility(View.VISIBLE);
            off.setVisibility(View.VISIBLE);
            rs1.setVisibility(View.VISIBLE);
            rs2.setVisibility(View.VISIBLE);
            Double rateval = Double.parseDouble(rate);
            Double discval = Double.parseDouble(disc);
            Double discpriceval = (rateval - discval);
            // String.format uses the default locale, so the decimal separator can differ between
            // devices.
            discprice_str = String.format("%.2f", discpriceval);
            discprice.setText(""+discprice_str);
            discount.setText(disc);
            // Show the original price struck through
            price.setText(rate, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) price.getText();
            // The span runs from index 0 to the full length of the rate text, so the whole
            // original price is crossed out.
            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, rate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The gallery is fetched only when a product id was passed in.
        if (!pro_id.equals("")) {

            if (isNetworkAvailable()) {
                // Any earlier unfinished details task is cancelled before a new one replaces it in
                // the field.
                if (as != null) {
                    if (as.getStatus() != AsyncTask.Status.FINISHED) {
                        as.cancel(true);
                    }
                }
                as = new AsyncHttpTask();
                // The product id is appended to the endpoint constant as an extra "&product_id="
                // parameter.
                as.execute(ApplicationConstants.ProductDetails + "&product_id="+pro_id);

            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pro_id.equals("")) {
                    Toast.makeText(getActivity(), "Enter All Details", Toast.LENGTH_LONG).show();
                } else {
                    if (isNetworkAvailable()) {
                        if (as1 != null) {
                            if (as1.getStatus() != AsyncTask.Status.FINISHED) {
                                as1.cancel(true);
                            }
                        }
                        as1 = new AsyncHttpTask1();
                        // Only the URL is passed in; the JSON request body is built inside
                        // doInBackground from pro_id and user.
                        as1.execute(ApplicationConstants.Cart);

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        super.onActivityCreated(savedInstanceState);
    }

        /**
         * Stops only the details task and its dialog; the cart task and pdialog1 are handled in
         * onDestroy.
         */
        @Override
    public void onStop() {
        super.onStop();
            Log.e("Tab2", "onStop");
            if (as != null) {
                if (as.getStatus() != AsyncTask.Status.FINISHED) {
                    as.cancel(true);
                }
            }
            if (pdialog != null) {
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

    }



    @Override
    public void onDestroy() {
        if (as1 != null && as1.getStatus() != AsyncTask.Status.FINISHED)
            as1.cancel(true);
        if (pdialog1 != null && pdialog1.isShowing())
            pdialog1.dismiss();
        super.onDestroy();
    }

    /**
     * Sends a POST with no body to the given URL and reports "1" or "0" through parseResult;
     * onPostExecute builds the image gallery from ja.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starting from an empty array means a "No Result" reply, or a failed parse, adds no
            // gallery items.
            ja = new JSONArray();
            // The dialog can be cancelled by the user, but cancelling it does not cancel the task.
            pdialog = new ProgressDialog(getActivity());
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }
        }

        @Override
        protected String doInBackground(String... urlString) {
            // The result stays "0" on a non-200 status or an IOException.
            String result1 = "0", str = "";
            int responeCode = -1;
            try {
                Log.e("url", "" + urlString[0]);
                URL url = new URL(urlString[0]);

                HttpURLConnection urlconnection = (HttpURLConnection) url
                        .openConnection();
                urlconnection.setRequestMethod("POST");
                // 600000 ms is a ten-minute connect timeout.
                urlconnection.setConnectTimeout(600000);


                responeCode = urlconnection.getResponseCode();
                if (responeCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    // The accumulated response is re-parsed after every line read
                    while ((str = br.readLine()) != null) {
                        response.append(str);
                        // After cancellation the remaining lines are still read but no longer
                        // parsed, so the result keeps its last parsed value; the posted Runnable
                        // does nothing.
                        if (isCancelled()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            // A partial JSON text fails to parse and parseResult returns "0", so
                            // the parse of the last line read, the complete text, decides the
                            // result.
                            result1 = parseResult(response.toString());
                        }
                    }
                } else {
                    result1 = "0";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result1;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "1" covers both "Success" and "No Result"; for "No Result" ja is still the empty
            // array from onPreExecute, so the gallery stays empty.
            if (result.equals("1")) {
                try {

                        mInflater = LayoutInflater.from(getActivity());
                        namelist = new ArrayList();
                        mGallery = (LinearLayout) getView().findViewById(R.id.id_gallery);
                        Log.e("ja.length()", "" + ja.length());
                        // Each detail object adds four URLs, image1 to image4, in that order. A
                        // missing key throws JSONException, which skips the gallery loop entirely
                        // and leaves it empty.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            String image1 = jo.getString("image1");
                            String image2 = jo.getString("image2");
                            String image3 = jo.getString("image3");
                            String image4 = jo.getString("image4");
                            namelist.add(image1);
                            namelist.add(image2);
                            namelist.add(image3);
                            namelist.add(image4);

                            Log.e("image", image1 + image2 + image3 + image4);
                        }
                        for (int i = 0; i < namelist.size(); i++) {
                                View view = mInflater.inflate(R.layout.pro_gallery,
                                        mGallery, false);

                                ImageView img = (ImageView) view
                                        .findViewById(R.id.id_index_gallery_item_image);
                                // Picasso is told to skip disk and memory caching, so images are
                                // fetched again for each view; default_image is shown while
                                // loading and on error.
                                Picasso.with(getActivity())
                                        .load(namelist.get(i))
                                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .error(R.drawable.default_image)
                                        .placeholder(R.drawable.default_image)
                                        .into(img);
                                mGallery.addView(view);
                        }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The dialog is dismissed whatever the result.
            pdialog.dismiss();
        }

        /**
         * Maps response_message: "Success" parses the "details" value into ja and returns "1"; "No
         * Result" returns "1"; any other message posts a "Failed" toast on the UI thread and
         * returns "0". A JSON error, such as a missing key, also returns "0".
         */
        public String parseResult(String result1) {
            String resp = "0";
            try {
                JSONObject response = new JSONObject(result1);
                String responsemessege = response.getString("response_message");
                if (responsemessege.equals("Success")) {
                    String data = response.getString("details");
                    ja = new JSONArray(data);

                    resp = "1";
                } else if (responsemessege.equals("No Result")) {
                    resp = "1";
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(), "Failed", Toast.LENGTH_LONG).show();
                        }
                    });
                    resp = "0";

                }
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                return resp;
            }
        }
    }
    /**
     * True only when there is an active network and it reports itself connected; a null network
     * info counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the add-to-cart request for pro_id and the current user, then navigates to ProductView
     * when parseResult1 reports success.
     */
    public class AsyncHttpTask1 extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            pdialog1 = new ProgressDialog(getActivity());
            if (!pdialog1.isShowing()) {
                pdialog1.setCancelable(true);
                pdialog1.setMessage("Processing");
                pdialog1.show();
            }
        }

        @Override
        protected String doInBackground(String... urlString) {
            String result1 = "0", str = "";
            try {
                Log.e("url", "" + urlString[0]);
                URL url = new URL(urlString[0]);

                HttpURLConnection urlconnection = (HttpURLConnection) url
                        .openConnection();
                urlconnection.setRequestMethod("POST");
                urlconnection.setConnectTimeout(600000);


                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.connect();
                // The body has the shape
                // {"key_val":[{"variable":…,"product_id":…,"user_id":…,"qty":"1"}]}, with one item
                // in the array.
                JSONObject json = new JSONObject();
                JSONArray to_send = new JSONArray();
                JSONObject jo = new JSONObject();

                jo.put("variable","YOUR_API_KEY");
                jo.put("product_id",pro_id);
                jo.put("user_id",user);
                jo.put("qty","1");


                to_send.put(jo);

                Log.e("sfsgkj", "" + to_send);

                json.put("key_val", to_send);

                DataOutputStream printout = new DataOutputStream(
                        urlconnection.getOutputStream());
                // The JSON text is written as raw UTF-8 bytes; DataOutputStream.write adds no
                // length prefix.
                printout.write(json.toString().getBytes("UTF-8"));

                printout.flush();
                printout.close();

                // The response code is read only after the body has been flushed and the stream
                // closed.
                int statuscode = urlconnection.getResponseCode();
                Log.e("statuscode", "" + statuscode);
                if (statuscode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    // As in AsyncHttpTask, the text read so far is parsed after each line, so the
                    // parse of the complete response sets the result.
                    while ((str = br.readLine()) != null) {
                        response.append(str);
                        if (isCancelled()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            result1 = parseResult1(response.toString());
                        }
                    }
                } else {
                    result1 = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result1;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the back stack is emptied before ProductView replaces content_frame. The
            // transaction is not added to the back stack, so Back does not return to this product.
            if (result.equals("1")) {
                Toast.makeText(getActivity(), "Added to cart", Toast.LENGTH_LONG).show();
                clearBackStack();
                Fragment fr = new ProductView();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fr);
                ft.commit();
            }
            // pdialog1 is dismissed whatever the result.
            pdialog1.dismiss();

        }

        /**
         * Same mapping as parseResult but with no payload: "Success" and "No Result" give "1"; any
         * other message shows a cart-failure toast and gives "0", as does a JSON error.
         */
        public String parseResult1(String result1) {
            String resp = "0";
            try {
                JSONObject response = new JSONObject(result1);
                String responsemessege = response.getString("response_message");
                Log.e("responsemessege",""+response);
                if (responsemessege.equals("Success")) {
                    resp = "1";
                } else if (responsemessege.equals("No Result")) {
                    resp = "1";
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(), "Failed to cart this product. Please try again", Toast.LENGTH_LONG).show();

                        }
                    });
                    resp = "0";
                }
                return resp;
            } catch (JSONException e) {
                e.printStackTrace();
                return resp;
            }
        }
    }
    /**
     * Pops back to and including the first back-stack entry, which removes every entry; it does
     * nothing when the stack is already empty.
     */
    private void clearBackStack() {
        android.support.v4.app.FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {

            android.support.v4.app.FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    }

}
