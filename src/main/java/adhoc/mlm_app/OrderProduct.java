/*
 * Lists the current user's orders in a vertical RecyclerView and fetches further pages as the user
 * scrolls. loadData clears productlist and requests the first page, and loadMoreData requests a
 * later page. Both run AsyncHttpTask, whose doInBackground only downloads text. parseResult then
 * runs in onPostExecute on the UI thread and appends OrderItem objects to productlist, the same
 * list the Order_Adapter shows. The user id comes from default shared preferences, and at most one
 * request task is live at a time.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProduct extends Fragment {
    String user_id;
    ProgressDialog pdialog;
    ArrayList<OrderItem> productlist;
    /**
     * Static, so it is shared by every instance of this fragment. Here it is only passed to
     * loadData.
     */
    public static int current_page = 0;
    ArrayList<String> namelist;
    Bitmap image;
    RecyclerView HRecyclerView;
    Order_Adapter Adapter;
    ArrayList<Bitmap> bitmapList;
    HashMap<String, String> HashMapForURL;
    TextView text1;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    AsyncHttpTask loaddatatask;
    LinearLayout spinnerlayout,noresultlayout;
    /**
     * true while the first page is loading and false for scroll-triggered pages. onPostExecute
     * uses it to decide between the empty-result view and the list.
     */
    boolean isfirstload=true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed=sp.edit();
        // Defaults to an empty string when no id has been saved, and it is still appended to the
        // request URL.
        user_id=sp.getString("user_id","");
        HRecyclerView = (RecyclerView) getView().findViewById(R.id.horizontal_recycler_view);
        productlist=new ArrayList<OrderItem>();
        noresultlayout=(LinearLayout)getView().findViewById(R.id.noresultlayout);
        spinnerlayout=(LinearLayout)getView().findViewById(R.id.spinnerlayout);
        spinnerlayout.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        HRecyclerView.setLayoutManager(llm);
        // The request starts before the adapter exists. onPostExecute is queued on the UI thread
        // and cannot run until this method returns, so Adapter is set by then.
        loadData(current_page);
        Adapter = new Order_Adapter(getActivity(), productlist);
        HRecyclerView.setAdapter(Adapter);
        Adapter.notifyDataSetChanged();
        super.onActivityCreated(savedInstanceState);
    }

    private void clearBackStack()
    {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first =manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    /**
     * Downloads one page of orders and hands the raw text to onPostExecute, which parses it and
     * refreshes the list or shows the empty view.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("INSIde","onPreExecute");
            pdialog=new ProgressDialog(getActivity());
            if(!pdialog.isShowing())
            {
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }
        }
        @Override
        protected String doInBackground(String... para) {
            Log.e("INSIde","doInBackground");
            String result="0";
            try
            {
                URL url = new URL(para[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // 60 * 1000 ms is a one-minute connect timeout.
                urlConnection.setConnectTimeout(60 * 1000);
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null)
                    {
                        // Lines are rejoined with "\n", so the JSON parser sees the body much as
                        // it was sent.
                        response.append(line).append("\n");
                    }
                    Log.e("iscancelled",""+isCancelled());
                    // parsed in onPostExecute, on the UI thread that the adapter reads from
                    result=response.toString();
                }
                else
                    result= "0";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception, including a bad URL, yields "3", which parseResult cannot read as
                // JSON.
                result="3";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even if parsing fails.
            pdialog.dismiss();
            Log.e("inside", "postexecute");
            // "0" and "3" from a failed request are not JSON, so they show "Server Busy" and give
            // "f"; a later page that brings nothing keeps the list
            result=parseResult(result);
            if(result.equals("f") && isfirstload)
            {
                HRecyclerView.setVisibility(View.GONE);
                noresultlayout.setVisibility(View.VISIBLE);
            }
            else
            {
                HRecyclerView.setVisibility(View.VISIBLE);
                noresultlayout.setVisibility(View.GONE);
                Adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Starts a fresh listing: it empties productlist and then requests the first page. The
     * current_page parameter is not used in the request.
     */
    private void loadData(final int current_page) {
        Log.e("Inside","loadData");
        if(productlist.size()>0) {
            productlist.clear();
        }
        productlist.clear();
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        HRecyclerView.setLayoutManager(lm);
        // A new layout manager and a scroll listener are installed for each call. Each onLoadMore
        // page number from the listener goes to loadMoreData.
        HRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(lm) {
            @Override
            public void onLoadMore(int current_page) {
                Log.e("Inside", "addOnScrollListener");
                loadMoreData(current_page);
            }
        });
        isfirstload=true;
        // The first request carries no current_page parameter.
        String url = ApplicationConstants.OrderProduct + "&user_id=" + user_id;
        Log.e("URL", url);
        if (isNetworkAvailable()) {
            // Cancelling an unfinished task also drops its results, because items are added only
            // in onPostExecute, which a cancelled task skips.
            if (loaddatatask != null)
                if (loaddatatask.getStatus() != AsyncTask.Status.FINISHED)
                    loaddatatask.cancel(true);
            loaddatatask = new AsyncHttpTask();
            loaddatatask.execute(url);
        } else {
            showToast("1");
        }
    }

    /**
     * Requests one more page and marks it as not the first load, so an empty page leaves the list
     * in place.
     */
    private void loadMoreData(int current_page)
    {
        Log.e("Inside","loadMoreData");
        isfirstload=false;
        // With user_id "42" and page 2, this appends "&user_id=42&current_page=2" to the
        // OrderProduct constant.
        String url = ApplicationConstants.OrderProduct + "&user_id=" + user_id + "&current_page=" + current_page;
        Log.e("URL", url);
        if (isNetworkAvailable()) {
            if (loaddatatask != null)
                if (loaddatatask.getStatus() != AsyncTask.Status.FINISHED)
                    loaddatatask.cancel(true);
            loaddatatask = new AsyncHttpTask();
            loaddatatask.execute(url);
        } else {
            showToast("1");
        }

    }
    /**
     * Returns "s" when at least one item was added, otherwise "f". It runs on the UI thread from
     * onPostExecute, so changes to productlist match what the adapter reads.
     */
    public String parseResult(String result)
    {
        String resp="f";
        try
        {
            Log.e("result",""+result);
            // An empty body shows "Server Busy"; runOnUiThread runs the toast at once because this
            // is already the UI thread.
            if(result.equals(""))
            {
                resp="f";
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("2");
                    }
                });
            }
            else {
                JSONObject response = new JSONObject(result);
                final String responsemessage = response.getString("response_message");
                if (responsemessage.equals("Success")) {
                    // optJSONArray returns null when "details" is absent or not an array, and
                    // posts.length() then throws into the catch below.
                    JSONArray posts = response.optJSONArray("details");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.optJSONObject(i);
                        OrderItem item = new OrderItem();
                        item.setProduct(post.optString("product"));
                        item.setRate(post.optString("price"));
                        item.setStatus(post.optString("status"));
                        item.setDate(post.optString("date"));
                        item.setName(post.optString("name"));
                        item.setAddress(post.optString("address"));
                        item.setCity(post.optString("city"));
                        item.setState(post.optString("state"));
                        item.setCountry(post.optString("country"));
                        item.setPin(post.optString("pin"));
                        item.setMobile(post.optString("mobile"));
                        item.setImage(post.optString("image"));
                        item.setId(post.optString("product_id"));
                        item.setCode(post.optString("code"));
                        item.setQty(post.optString("qty"));
                        // Items are appended without clearing, so each page adds to the ones
                        // already shown.
                        productlist.add(item);
                    }
                    Log.e("list",""+productlist);
                    // A "Success" reply with an empty "details" array counts as no result.
                    resp=posts.length()>0 ? "s" : "f";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "00" matches no branch in showToast, so no toast appears.
                            showToast("00");
                        }
                    });
                }
                else if (responsemessage.equals("Request Failed"))
                {
                    resp="f";
                }
                else
                {
                    resp="f";
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            // Any parse error shows "Server Busy" and gives "f".
            showToast("3");
            resp="f";
        }
        return resp;
    }
    /**
     * Maps status codes to messages: "1" is no connection, "2" and "3" are server busy, and "4" is
     * no result. Any other code shows nothing.
     */
    public void showToast(String status) {
        if(status.equals("1"))
        {
            Toast.makeText(getActivity(), "No Internet Connection",Toast.LENGTH_LONG).show();
        }
        else
        {
            if(status.equals("2"))
            {
                Toast.makeText(getActivity(), "Server Busy",Toast.LENGTH_LONG).show();
            }
            else
            {
                if (status.equals("3"))
                    Toast.makeText(getActivity(), "Server Busy",Toast.LENGTH_LONG).show();
                else {
                    if (status.equals("4")) {
                        Toast.makeText(getActivity(), "No Result",Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    /**
     * Returns true only for a connected active network; a null active network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the fragment cancels the pending page request and closes its dialog.
        // onPostExecute will not run for a cancelled task, so this is where the dialog gets
        // dismissed.
        if(loaddatatask != null )
            if(loaddatatask.getStatus() != AsyncTask.Status.FINISHED)
                loaddatatask.cancel(true);
        if(pdialog!=null && pdialog.isShowing())
        {
            pdialog.dismiss();
        }
    }

}
