/*
 * Shows one product passed in through fragment arguments, keeps a delivery address in the default
 * SharedPreferences, and posts a purchase order for that product. onActivityCreated loads the
 * d-prefixed delivery keys, seeding them from the profile address keys when none are stored, then
 * binds the views and wires two taps: the edit icon opens a dialog that rewrites the delivery
 * fields and prefs, and buy starts AsyncHttpTask. The task reads the shared delivery fields,
 * qtystrnew, id and user on its background thread, sends them as JSON, and reduces the server's
 * response_message to "1" or "0" for onPostExecute. onStop cancels any running task and closes its
 * progress dialog.
 */
package adhoc.mlm_app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product_detailsnew extends Fragment {
    TextView product, price, qty, code,address;
    Button buy;
    int minteger = 1;
    /**
     * Most recent order task, kept so that a second buy tap or onStop can cancel one still
     * running.
     */
    AsyncHttpTask as;
    ProgressDialog pdialog;
    JSONArray ja;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    ImageView image,edit;
    /**
     * Profile values read from prefs; citystr, statestr, countrystr, pinstr, namestr, mobilestr
     * and address_str supply the defaults for the delivery fields below.
     */
    String id, rate, name, codestr, qtystr, imagestr, qtystrnew, user, citystr, statestr, countrystr, pinstr, namestr, mobilestr, address_str = "";
    /**
     * Current delivery address: buy checks these, the order request sends them, and the edit
     * dialog replaces them and stores them under dname, daddress, dcity, dstate, dcountry, dpin
     * and dmobile.
     */
    String dname = "", daddress = "", dcity = "", dstate = "", dcountry = "", dpin = "", dmob = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.buy, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing keys read as empty strings, so an empty string means "not set" throughout this
        // class.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        address_str = sp.getString("address", "");
        ed = sp.edit();
        user = sp.getString("user_id", "");
        citystr = sp.getString("city", "");
        statestr = sp.getString("state", "");
        countrystr = sp.getString("country", "");
        mobilestr = sp.getString("mobile", "");
        namestr = sp.getString("name", "");
        pinstr = sp.getString("pincode", "");
        dcity = sp.getString("dcity", "");
        dstate = sp.getString("dstate", "");
        dcountry = sp.getString("dcountry", "");
        dmob = sp.getString("dmobile", "");
        dname = sp.getString("dname", "");
        dpin = sp.getString("dpin", "");
        daddress = sp.getString("daddress", "");
        // An empty dcity is taken to mean no delivery address has been saved, so the profile
        // address is copied into the delivery fields and stored; if the profile city is empty too,
        // the delivery fields stay empty and this copy runs again on the next visit.
        if (dcity.equals("")) {
            dcity = citystr;
            dstate = statestr;
            dcountry = countrystr;
            dmob = mobilestr;
            dpin = pinstr;
            dname = namestr;
            daddress = address_str;
            ed.putString("dcity", dcity);
            ed.putString("dstate", dstate);
            ed.putString("dcountry", dcountry);
            ed.putString("dmobile", dmob);
            ed.putString("dname", dname);
            ed.putString("dpin", dpin);
            ed.putString("daddress", daddress);
            ed.commit();
        }
        buy = (Button) getView().findViewById(R.id.buy);
        price = (TextView) getView().findViewById(R.id.price);
        product = (TextView) getView().findViewById(R.id.product);
        code = (TextView) getView().findViewById(R.id.code);
        address=(TextView)getView().findViewById(R.id.address);
        qty = (TextView) getView().findViewById(R.id.qty);
        image = (ImageView) getView().findViewById(R.id.image);
        edit=(ImageView)getView().findViewById(R.id.edit);

        // The label is filled only when a city is known; otherwise it keeps the layout's text
        // until the dialog supplies an address.
        if(!dcity.equals("")){
            Log.e("dcity",dcity);
            address.setText(dname + "\n" + daddress + "\n" + dcity + " " + dstate + " " + dcountry + "\n" + dpin);
        }

        // getArguments() is dereferenced directly, so whoever opens this fragment must attach a
        // Bundle carrying these string keys.
        id = getArguments().getString("id");
        rate = getArguments().getString("price");
        name = getArguments().getString("name");
        codestr = getArguments().getString("code");
        qtystr = getArguments().getString("qty");
        imagestr = getArguments().getString("image");
        // Caching is turned off in memory and on disk, so the image is fetched on every display;
        // the default drawable shows while loading and when loading fails.
        Picasso.with(getActivity()).load(imagestr)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(image);
        price.setText(rate);
        code.setText(codestr);

        product.setText(name);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is captured into a field at tap time because the background task reads
                // it from there rather than from the view.
                qtystrnew = qty.getText().toString();
                // Quantity and six delivery fields must be non-empty; the mobile number is not
                // among the fields checked.
                if (!qtystrnew.equals("")&&!dpin.equals("")&&!dname.equals("") && !daddress.equals("")
                        && !dcountry.equals("") && !dstate.equals("") && !dcity.equals("")) {
                    if (isNetworkAvailable()) {

                        // A pending or running task is cancelled before a new one starts.
                        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled
                        // task, although its request may already have reached the server.
                        if (as != null && as.getStatus() != AsyncTask.Status.FINISHED) {
                            as.cancel(true);
                        }
                        as = new AsyncHttpTask();
                        as.execute(ApplicationConstants.BuyProduct);
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Enter All Details", Toast.LENGTH_LONG).show();
                }
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and outside touches cannot dismiss the dialog, so it closes only through a
                // valid submit.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.deliverydialog);
                // These locals shadow the fragment's name and address fields, which is why the
                // submit handler reaches the outer label through Product_detailsnew.this.
                final EditText name, mobile, address, city, state, country, pin;
                name = (EditText) dialog.findViewById(R.id.name);
                mobile = (EditText) dialog.findViewById(R.id.mobile);
                address = (EditText) dialog.findViewById(R.id.address);
                city = (EditText) dialog.findViewById(R.id.city);
                state = (EditText) dialog.findViewById(R.id.state);
                country = (EditText) dialog.findViewById(R.id.country);
                pin = (EditText) dialog.findViewById(R.id.pin);
                // Each non-empty delivery value prefills its box and is written back to prefs
                // unchanged.
                if (!dname.equals("")) {
                    name.setText(dname);
                    ed.putString("dname", dname);
                    ed.commit();
                }
                if (!dmob.equals("")) {
                    mobile.setText(dmob);
                    ed.putString("dmobile", dmob);
                    ed.commit();
                }
                if (!daddress.equals("")) {
                    address.setText(daddress);
                    ed.putString("daddress", daddress);
                    ed.commit();
                }
                if (!dcity.equals("")) {
                    ed.putString("dcity", dcity);
                    ed.putString("dstate", dstate);
                    ed.putString("dcountry", dcountry);
                    ed.commit();
                    city.setText(dcity);
                    state.setText(dstate);
                    country.setText(dcountry);
                }
                if (!dpin.equals("")) {
                    pin.setText(dpin);
                    ed.putString("dpin", dpin);
                    ed.commit();
                }


                Button ok = (Button) dialog.findViewById(R.id.submit);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name_del = name.getText().toString();
                        String pin_del = pin.getText().toString();
                        String mob_del = mobile.getText().toString();
                        String address_del = address.getText().toString();
                        // These locals shadow the fragment's profile fields of the same names;
                        // they hold only the dialog's input.
                        String citystr = city.getText().toString();
                        String statestr = state.getText().toString();
                        String countrystr = country.getText().toString();
                        Log.e("details",name_del+pin_del+ mob_del+ address_del+  citystr+ statestr+ countrystr);
                        // All seven boxes must be non-empty; otherwise the dialog stays open, a
                        // toast is shown and nothing is stored.
                        if (!name_del.equals("") && !pin_del.equals("") && !mob_del.equals("") && !address_del.equals("")
                                && !citystr.equals("") && !statestr.equals("") && !countrystr.equals("")) {
                            dialog.dismiss();
                            // The fields are updated here so the next buy sends the new address,
                            // and the prefs copy makes it the default on later visits.
                            dname = name_del;
                            dpin = pin_del;
                            dmob = mob_del;
                            daddress = address_del;
                            dcity = citystr;
                            dstate = statestr;
                            dcountry = countrystr;
                            ed.putString("dname", name_del);
                            ed.putString("dpin", pin_del);
                            ed.putString("dmobile", mob_del);
                            ed.putString("daddress", address_del);
                            ed.putString("dcity", citystr);
                            ed.putString("dstate", statestr);
                            ed.putString("dcountry", countrystr);
                            ed.commit();
                            // The label uses the same layout as the one built on load: name,
                            // address, then "city state country", then pin, each on its own line.
                            Product_detailsnew.this.address.setText(name_del + "\n" + address_del + "\n" + citystr + " " + statestr + " " + countrystr + "\n" + pin_del);
                        } else {
                            Toast.makeText(getActivity(), "Enter All fields", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * True only when there is an active network that reports itself connected; this does not show
     * that the order server is reachable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("inside", "onStop");
        // Stopping the fragment cancels a running order and closes its progress dialog, so neither
        // outlives the visible screen.
        if (as != null && as.getStatus() != AsyncTask.Status.FINISHED) {
            as.cancel(true);
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The task takes only the URL as a parameter and reads the fragment's fields directly, so it
     * sends whatever values they hold when the background step runs.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            ja = new JSONArray();
            // Each request gets a new cancelable progress dialog; back can hide it while the
            // request carries on.
            pdialog = new ProgressDialog(getActivity());
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(true);
                pdialog.setMessage("Processing");
                pdialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // "0" remains the result when the status is not 200 or no line of the reply parses. An
            // exception thrown partway returns whatever value result held at that point.
            String result = "0";
            try {
                Log.e("url", "" + params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 10 * 60 * 1000 ms is 600000 ms, a ten-minute connect timeout; no read timeout is
                // set.
                urlconnection.setConnectTimeout(10 * 60 * 1000);
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.connect();
                // Body shape: {"key_val":[{address, variable, product_id, user_id, name, qty,
                // city, state, country, mobile, pin}]}, one order object inside a one-element
                // array, written as UTF-8 bytes.
                JSONObject json = new JSONObject();
                JSONArray to_send = new JSONArray();
                JSONObject jobj = new JSONObject();
                jobj.put("address", daddress);
                Log.e("qtystrnew", qtystrnew);
                jobj.put("variable", "YOUR_API_VARIABLE");
                jobj.put("product_id", id);
                jobj.put("user_id", user);
                jobj.put("name", dname);
                jobj.put("qty", qtystrnew);
                jobj.put("city", dcity);
                jobj.put("state", dstate);
                jobj.put("country", dcountry);
                jobj.put("mobile", dmob);
                jobj.put("pin", dpin);
                to_send.put(jobj);

                json.put("key_val", to_send);
                DataOutputStream printout = new DataOutputStream(urlconnection.getOutputStream());
                printout.write(json.toString().getBytes("UTF-8"));
                printout.flush();
                printout.close();
                // getResponseCode blocks until the server answers the body that was just closed.
                int statuscode = urlconnection.getResponseCode();
                Log.e("statuscode", "" + statuscode);
                if (statuscode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // The whole buffer is parsed again after each line. In a reply that spans
                    // several lines, the early partial parses fail and yield "0", and only the
                    // final full text sets the kept value; a one-line reply is parsed once.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        // once cancelled, the rest of the response is read but no longer parsed
                        if (isCancelled()) {
                            continue;
                        }
                        result = parseResult(response.toString());

                    }
                } else {
                    result = "0";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only "1" counts as success: the toast appears and the back stack is popped through
            // the entry named Product_Details inclusive, which leaves this screen. Any other
            // result only closes the dialog, because parseResult has already shown any failure
            // message.
            if (result.equals("1")) {
                Toast.makeText(getActivity(), "Successfully ordered", Toast.LENGTH_LONG).show();
                getFragmentManager().popBackStack("Product_Details", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            pdialog.dismiss();

        }


        /**
         * Maps response_message as follows: "Success" and "No Result" both give "1"; any other
         * message shows a failure toast and gives "0"; invalid JSON or a missing key gives "0"
         * with no toast.
         */
        public String parseResult(String result) {
            JSONObject response;
            String resp = "0";
            try {
                response = new JSONObject(result);
                String responsemessege = response.getString("response_message");
                Log.e("responsemessege", "" + response);
                if (responsemessege.equals("Success")) {

                    resp = "1";

                } else if (responsemessege.equals("No Result")) {
                    resp = "1";

                } else {
                    // parseResult runs on the worker thread, so the toast is posted to the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(), "Failed to buy this product. Please try again", Toast.LENGTH_LONG).show();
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

    private void display(int number) {
        qty.setText("" + number);
    }

    /**
     * Pops the oldest back stack entry inclusively, which also removes every entry above it and so
     * empties the stack.
     */
    private void clearBackStack() {
        android.support.v4.app.FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            android.support.v4.app.FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
