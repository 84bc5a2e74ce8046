/*
 * A fragment that reviews and places an order. It reads delivery details from the default shared
 * preferences and takes the product list (a JSON array string) and the total from its arguments.
 * The products are listed through Buy_GridAdapter. A click on buy starts AsyncHttpTask, which
 * posts everything to the BuyProduct endpoint. On success it empties the back stack and shows
 * ProductView. The task reads the delivery fields, user, total and pro_array straight from this
 * fragment, and the shared pdialog is closed either by the task's onPostExecute or by onStop.
 */
package adhoc.mlm_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buy extends Fragment {
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    ProgressDialog pdialog;
    String product_array;
    JSONArray pro_array;
    Button buy;
    int minteger = 1;
    RecyclerView HRecyclerView;
    Buy_GridAdapter adapter;
    JSONArray ja;
    /**
     * Delivery details filled in onActivityCreated; the buy click requires every one except dmob
     * to be non-empty, and the task sends all of them.
     */
    String daddress = "", dname = "", dmob = "", dcity = "", dstate = "", dcountry = "", dpin = "";
    String user;
    TextView address;
    TextView totaltext;
    ImageView image;
    /**
     * The current order task, kept so a tap while one is pending or running is ignored, and so
     * onStop can cancel it.
     */
    AsyncHttpTask as;
    /**
     * Order total received as a string argument, shown as-is and sent unchanged in the request.
     */
    String total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.buy, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing keys default to empty strings, and an empty delivery field makes the buy click
        // show Enter All Details instead of ordering.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed = sp.edit();
        user = sp.getString("user_id", "");
        dcity = sp.getString("dcity", "");
        dstate = sp.getString("dstate", "");
        dcountry = sp.getString("dcountry", "");
        dmob = sp.getString("dmobile", "");
        dname = sp.getString("dname", "");
        dpin = sp.getString("dpin", "");
        daddress = sp.getString("daddress", "");
        buy = (Button) getView().findViewById(R.id.buy);
        totaltext = (TextView) getView().findViewById(R.id.total);
        address = (TextView) getView().findViewById(R.id.address);
        HRecyclerView = (RecyclerView) getView().findViewById(R.id.horizontal_recycler_view);
        address.setText(dname + "\n" + daddress + "\n" + dcity + " " + dstate + " " + dcountry + "\n" + dpin + "\nMobile " + dmob);
        // Callers must supply product_array as a JSON array string, where an empty string is
        // allowed, together with total.
        product_array = getArguments().getString("product_array");
        total = getArguments().getString("total");
        totaltext.setText(total);
        try {
            // An empty string becomes an empty array, which shows no rows and makes the buy click
            // do nothing.
            if (!product_array.equals("")) {
                pro_array = new JSONArray(product_array);
            } else {
                pro_array = new JSONArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("product array", "" + pro_array.toString());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        HRecyclerView.setLayoutManager(llm);
        // The adapter reads the same pro_array that is later sent, so the listed rows are exactly
        // what gets ordered.
        adapter = new Buy_GridAdapter(getActivity(), pro_array);
        HRecyclerView.setAdapter(adapter);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: the delivery fields other than mobile must be filled,
                // the product list must be non-empty (otherwise nothing happens and no message
                // appears), and a network must be connected.
                if (!dpin.equals("") && !dname.equals("") && !daddress.equals("") && !dcountry.equals("") && !dstate.equals("") && !dcity.equals("")) {
                    if (pro_array.length() != 0) {
                        if (isNetworkAvailable()) {
                            // A pending or running task blocks a new one, so repeated taps send
                            // only one order.
                            if (as != null && as.getStatus() != AsyncTask.Status.FINISHED)
                                return;
                            as = new AsyncHttpTask();
                            as.execute(ApplicationConstants.BuyProduct);
                        } else
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(getActivity(), "Enter All Details", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected; it does not
     * check that the server answers.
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

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no success toast
        // or navigation follows a stopped screen; the dialog is closed here instead.
        if (as != null && as.getStatus() != AsyncTask.Status.FINISHED)
            as.cancel(true);
        if (pdialog != null && pdialog.isShowing())
            pdialog.dismiss();
    }

    /**
     * Popping the first entry inclusively removes every entry on the back stack; with an empty
     * stack nothing happens.
     */
    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Takes the endpoint URL as its single parameter and yields "1" for an accepted order or "0"
     * otherwise, including after any exception.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ja = new JSONArray();
            // Created on the UI thread and kept in the shared pdialog field so onPostExecute and
            // onStop can both dismiss it.
            pdialog = new ProgressDialog(getActivity());
            if (!pdialog.isShowing()) {
                // Cancelable only means Back hides the dialog; the request keeps running.
                pdialog.setCancelable(true);
                pdialog.setMessage("Processing");
                pdialog.show();
            }
        }


        @Override
        protected String doInBackground(String... params) {
            // Starting at "0" makes connection errors, a non-200 status and exceptions all report
            // failure.
            String result = "0";
            HttpURLConnection urlconnection;
            try {
                Log.e("url", "" + params[0]);
                URL url = new URL(params[0]);
                urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 600000 ms gives ten minutes to establish the connection; no read timeout is set
                // here.
                urlconnection.setConnectTimeout(600000);
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.connect();
                // The body has the shape {"key_val":[{...}]}, one object wrapped in an array, and
                // product_array goes in as a JSON string rather than a nested array.
                JSONObject json = new JSONObject();
                JSONArray to_send = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("address", daddress);
                jo.put("variable", "YOUR_API_KEY");
                jo.put("user_id", user);
                jo.put("name", dname);
                jo.put("city", dcity);
                jo.put("state", dstate);
                jo.put("country", dcountry);
                jo.put("mobile", dmob);
                jo.put("pin", dpin);
                jo.put("total", total);
                jo.put("product_array", pro_array.toString());
                to_send.put(jo);
                json.put("key_val", to_send);
                // The body is written as UTF-8 bytes and the stream is closed before the status is
                // read.
                DataOutputStream printout = new DataOutputStream(urlconnection.getOutputStream());
                printout.write(json.toString().getBytes("UTF-8"));
                printout.flush();
                printout.close();
                int statuscode = urlconnection.getResponseCode();
                Log.e("statuscode", "" + statuscode);
                if (statuscode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // parseResult runs on the accumulated text after every line, so for a
                    // multi-line body the early partial parses fail quietly and only the final,
                    // complete body decides the result.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        // Once the task is cancelled, lines are still read but no longer parsed,
                        // so result keeps its last value.
                        if (isCancelled()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            result = parseResult(response.toString());
                        }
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
            // Runs on the UI thread. Only "1" leads to navigation, but the dialog is dismissed in
            // every case.
            if (result.equals("1")) {
                Toast.makeText(getActivity(), "Successfully ordered", Toast.LENGTH_LONG).show();
                // The stack is emptied before the replace so Back cannot return to this order
                // screen.
                clearBackStack();
                ProductView fr = new ProductView();
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.content_frame, fr);
                fm.commit();
            }
            pdialog.dismiss();
        }

        /**
         * Both Success and No Result count as placed and give "1". Any other message shows a
         * failure toast and gives "0". Invalid JSON or a missing response_message key also gives
         * "0", but without a toast.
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
                    // parseResult is called from doInBackground, so the toast has to be posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity()
                                    .getBaseContext(), "Failed to place this order. Please try again", Toast.LENGTH_LONG).show();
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
