/*
 * Shows a product list with a spinner that filters it by category, loading both from the server
 * with AsyncTasks. On start the category list is requested. When it arrives, the spinner is filled
 * and the first page of all products is requested, and scrolling to the end appends further pages.
 * Picking a spinner entry starts a fresh list: that category's products, or all products for the
 * leading "Select" entry. Product replies are parsed on the UI thread into the shared productlist,
 * and a successful parse rebuilds the RecyclerView adapter over it. Missing network and server
 * errors show as toasts through showToast codes, and onStop cancels the running tasks and closes
 * the progress dialogs.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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

public class ProductView extends Fragment
{
    /**
     * The list the adapter is built over. The parsers append to it, onItemSelected replaces it
     * with a new empty list, and loadData clears it. The adapter on screen can therefore hold an
     * older list until a successful onPostExecute builds a new adapter from this field.
     */
    ArrayList<ProductItem> productlist;
    RecyclerView HRecyclerView;
    ShareHistory_Adapter HistoryAdapter;
    /**
     * Task handles are kept so that a new request can cancel an unfinished one and onStop can
     * cancel all three. loaddatatask serves all-products pages and scroll pages, datatask the
     * category filter, and loaddatatask1 the category list.
     */
    AsyncHttpTask loaddatatask;
    AsyncHttpTask1 datatask;
    AsyncHttpTask2 loaddatatask1;
    /**
     * pdialog belongs to the category-list task and pdialog2 to the category-filter task. The
     * all-products task shows no dialog.
     */
    ProgressDialog pdialog,pdialog2;
    /**
     * Static, so every instance of this fragment shares it. It is the page number sent by the
     * spinner's requests.
     */
    public static int current_page=0;
    boolean isfirstload =true;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    Spinner category;
    TextView text1;
    ArrayAdapter<String> dataAdapter;
    /**
     * catlist and catidlist are parallel: entry i of each holds the name and the id for spinner
     * position i.
     */
    ArrayList<String> catlist,namelist,catidlist;
    HashMap<String,String> HashMapForURL;
    Bitmap image;
    int flag=0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.product,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed = sp.edit();
       category=(Spinner)getView().findViewById(R.id.category);
        HRecyclerView =(RecyclerView)getView().findViewById(R.id.horizontal_recycler_view);
        productlist = new ArrayList<ProductItem>();
        catlist = new ArrayList<String>();
        catidlist = new ArrayList<String>();
        // Seeded so that position 0 is "Select" with id "0" before any category arrives.
        // parseResult1 appends after it, keeping both lists aligned.
        catlist.add("Select");
        catidlist.add("0");
        // This adapter is not attached here. The spinner gets an adapter only in
        // AsyncHttpTask2.onPostExecute, after the categories are loaded.
        dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,catlist);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // i is the spinner position, which indexes catidlist because both lists are
                // appended together.
                String catlist_id = catidlist.get(i);
                // The new list starts the result empty. If the request fails, the old adapter
                // stays on screen with the old items, because only a successful onPostExecute
                // builds an adapter from this field.
                productlist = new ArrayList<ProductItem>();
                String url;
                Log.e("catid",catlist_id);
                if(!catlist_id.equals("0"))
                {
                    flag=1;
                    // Example: id "7" with current_page 0 gives CatProduct +
                    // "&current_page=0&catid=7".
                    url = ApplicationConstants.CatProduct + "&current_page="+current_page+"&catid="+catlist_id;
                    Log.e("URL", url);
                    if (isNetworkAvailable())
                    {
                        // Only one list request runs at a time. Starting a new one cancels an
                        // unfinished one of either kind, and a cancelled task skips parsing and
                        // onPostExecute.
                        if (datatask != null && datatask.getStatus() != AsyncTask.Status.FINISHED)
                        {
                            datatask.cancel(true);
                        }
                        if (loaddatatask != null && loaddatatask.getStatus() != AsyncTask.Status.FINISHED)
                        {
                            loaddatatask.cancel(true);
                        }
                        datatask = new AsyncHttpTask1();
                        datatask.execute(url);
                    } else {
                        // Code "1" shows "No Internet Connection". No request is made, and the
                        // visible list stays as it was.
                        showToast("1");
                    }
                }else {
                    // The "Select" entry, id "0", fetches the unfiltered list at current_page.
                    url=ApplicationConstants.Products + "&current_page="+current_page;
                    Log.e("URL", url);
                    if (isNetworkAvailable())
                    {
                        if (loaddatatask != null && loaddatatask.getStatus() != AsyncTask.Status.FINISHED)
                        {
                            loaddatatask.cancel(true);
                        }
                        if (datatask != null && datatask.getStatus() != AsyncTask.Status.FINISHED)
                        {
                            datatask.cancel(true);
                        }
                        loaddatatask = new AsyncHttpTask();
                        loaddatatask.execute(url);
                    }else
                    {
                        showToast("1");
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

            final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            HRecyclerView.setLayoutManager(llm);
            // Until the first reply, the adapter wraps the empty productlist.
            HistoryAdapter = new ShareHistory_Adapter(getActivity(), productlist);
            HRecyclerView.setAdapter(HistoryAdapter);
            HistoryAdapter.notifyDataSetChanged();

        // Categories are fetched first. AsyncHttpTask2 then fills the spinner and calls loadData
        // for the first product page.
        String url = ApplicationConstants.Category;
        if (loaddatatask1 != null && loaddatatask1.getStatus() != AsyncTask.Status.FINISHED)
        {
            loaddatatask1.cancel(true);
        }
        loaddatatask1 = new AsyncHttpTask2();
        loaddatatask1.execute(url);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pops the oldest back stack entry and everything above it, which empties the back stack.
     * Nothing happens when the stack is already empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0)
        {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Restarts the unfiltered list: clears productlist, installs a fresh LinearLayoutManager with
     * an endless-scroll listener whose onLoadMore calls loadMoreData, and then fetches the first
     * page with AsyncHttpTask. The request always asks for page 0.
     */
    private void loadData(int current_page) {
        Log.e("Inside", "loadData");

        if (productlist.size() > 0) {
            productlist.clear();
        }
        productlist.clear();

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        HRecyclerView.setLayoutManager(lm);
        // The listener is built over the same manager that the RecyclerView now uses.
        HRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(lm) {
            @Override
            public void onLoadMore(int current_page) {
                Log.e("Inside", "addOnScrollListener");
                // The page number comes from EndlessRecyclerOnScrollListener.
                loadMoreData(current_page);
            }
        });
        isfirstload = true;

        // Example: ApplicationConstants.Products + "&current_page=0".
        String url = ApplicationConstants.Products + "&current_page=" + 0;
        Log.e("URL", url);
        if (isNetworkAvailable()) {
            if (loaddatatask != null && loaddatatask.getStatus() != AsyncTask.Status.FINISHED) {
                loaddatatask.cancel(true);
            }
            loaddatatask = new AsyncHttpTask();
            loaddatatask.execute(url);
        }else
        {
            showToast("1");
        }

    }

    /**
     * Unlike loadData, this does not clear productlist. The next page of the selected category, or
     * of all products under "Select", is appended, and the whole list is shown again in
     * onPostExecute.
     */
    private void loadMoreData(int current_page) {
        Log.e("Inside","loadMoreData");

        isfirstload = false;
        // The selected spinner position decides the URL. Position 0 ("Select", id "0") asks for
        // all products; any other position asks for that category. Example: id "7" and page 2 give
        // CatProduct + "&current_page=2&catid=7".
        String catid = catidlist.get(category.getSelectedItemPosition());
        String url = catid.equals("0") ? ApplicationConstants.Products + "&current_page=" + current_page
                : ApplicationConstants.CatProduct + "&current_page=" + current_page + "&catid=" + catid;
        Log.e("URL", url);
        if (isNetworkAvailable()) {
            if (loaddatatask != null && loaddatatask.getStatus() != AsyncTask.Status.FINISHED) {
                loaddatatask.cancel(true);
            }
            // Scroll pages reuse AsyncHttpTask, so parseResult handles them even when a category
            // is selected.
            loaddatatask = new AsyncHttpTask();
            loaddatatask.execute(url);
        } else {
            showToast("1");
        }
    }

    /**
     * Runs in onPostExecute on the UI thread, where runOnUiThread shows its toasts at once. Returns
     * "s" on success and "f" for an empty body, "Request Failed", "No Result" or a reply that is
     * not the expected JSON. Any other response_message returns "1" with no toast. Used for the
     * category-filtered product list.
     */
    public String parseResult2(String result)
    {
        String resp = "1";
        try
        {
            Log.e("result",""+result);
            // A null result would throw NullPointerException rather than JSONException. The
            // catch below takes it as well and yields "f".
            if(result.equals(""))
            {
                resp = "f";
                // This method already runs on the UI thread, so the post only queues the toast.
                // Code "2" shows "Server Busy".
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showToast("2");
                    }
                });
            }
            else
            {
                // A body that is not a JSON object, such as the task's "0" or "3" code, throws
                // JSONException here and ends in "f".
                JSONObject response = new JSONObject(result);
                // getString throws when "response_message" is missing, which also ends in "f".
                String responsemessage = response.getString("response_message");
                if (responsemessage.equals("Success"))
                {

                    // optJSONArray returns null when "details" is missing. posts.length() then
                    // throws NullPointerException, which the catch below turns into "f".
                    JSONArray posts = response.optJSONArray("details");
                    // Items are appended to the field productlist on the UI thread. The adapter is
                    // rebuilt right after, in onPostExecute.
                    for (int i = 0; i < posts.length(); i++)
                    {
                        // optJSONObject gives null for an element that is not an object.
                        // post.optString then throws NullPointerException and the reply becomes
                        // "f", though items added before that element stay in productlist.
                        JSONObject post = posts.optJSONObject(i);
                        ProductItem item = new ProductItem();
                        // optString yields an empty string for a missing key, so a product without
                        // "rate" is still added, with an empty rate.
                        item.setName(post.optString("name"));
                        item.setRate(post.optString("rate"));
                        // The same "image" value serves as both thumbnail and full image.
                        item.setThumbnail(post.optString("image"));
                        item.setImage(post.optString("image"));
                        item.setId(post.optString("product_id"));
                        item.setDescription(post.optString("description"));
                        item.setCode(post.optString("code"));
                        item.setDiscount(post.optString("discount"));
                        item.setQty(post.optString("qty"));
                        productlist.add(item);
                    }
                    // An empty "details" array still gives "s", so onPostExecute rebuilds the
                    // adapter over the list as it is.
                    Log.e("list", "" + String.valueOf(productlist));
                    resp = "s";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showToast has no branch for "00", so a success shows no toast.
                            showToast("00");
                        }
                    });
                }
                else if(responsemessage.equals("Request Failed"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showToast("3");
                        }
                    });
                }
                else if(responsemessage.equals("No Result"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showToast("4");
                        }
                    });

                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            // Called directly because the method is on the UI thread. Code "3" shows "Server
            // Busy".
            showToast("3");
            resp = "f";
        }
        return resp;
    }

    /**
     * Same mapping and return codes as parseResult2. Used by AsyncHttpTask for the first page of
     * all products and for the pages loaded on scroll.
     */
    public String parseResult(String result)
    {
        String resp = "1";
        try
        {
            Log.e("result",""+result);
            if(result.equals(""))
            {
                resp = "f";
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showToast("2");
                    }
                });
            }
            else
            {
                JSONObject response = new JSONObject(result);
                String responsemessage = response.getString("response_message");
                if (responsemessage.equals("Success"))
                {

                    JSONArray posts = response.optJSONArray("details");
                    for (int i = 0; i < posts.length(); i++)
                    {
                        JSONObject post = posts.optJSONObject(i);
                        ProductItem item = new ProductItem();
                        item.setName(post.optString("name"));
                        item.setRate(post.optString("rate"));
                        item.setThumbnail(post.optString("image"));
                        item.setImage(post.optString("image"));
                        item.setId(post.optString("product_id"));
                        item.setDescription(post.optString("description"));
                        item.setCode(post.optString("code"));
                        item.setDiscount(post.optString("discount"));
                        item.setQty(post.optString("qty"));
                        // Items are appended, so each scroll page grows the list. Example: a
                        // second page of 10 after a first page of 10 gives 20 items, all shown
                        // again by the new adapter.
                        productlist.add(item);
                    }
                    Log.e("list", "" + String.valueOf(productlist));
                    resp = "s";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("00");
                        }
                    });
                }
                else if(responsemessage.equals("Request Failed"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showToast("3");
                        }
                    });
                }
                else if(responsemessage.equals("No Result"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showToast("4");
                        }
                    });

                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            showToast("3");
            resp = "f";
        }
        return resp;
    }

    /**
     * Appends each category name and its id to catlist and catidlist in the same order, keeping
     * spinner position i aligned with id i. Unlike the product parsers, it runs on the background
     * thread of AsyncHttpTask2.doInBackground, so every toast is posted with runOnUiThread.
     * Success leaves the return value "1", and AsyncHttpTask2.onPostExecute fills the spinner
     * whatever the value.
     */
    public String parseResult1(String result)
    {
        String resp = "1";
        try
        {
            Log.e("result",""+result);
            if(result.equals(""))
            {
                resp = "f";
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showToast("2");
                    }
                });
            }
            else
            {
                JSONObject response = new JSONObject(result);
                String responsemessage = response.getString("response_message");
                if (responsemessage.equals("Success"))
                {

                    JSONArray posts = response.optJSONArray("details");
                    // Only JSONException is caught here. The NullPointerException from a missing
                    // "details" or a non-object element goes to the catch in doInBackground, which
                    // returns "3".
                    for (int i = 0; i < posts.length(); i++)
                    {
                        JSONObject post = posts.optJSONObject(i);
                        String cat = post.optString("category");
                        String id = post.optString("catid");
                        // Example: details [{"category":"Soap","catid":"4"}] makes catlist
                        // ["Select","Soap"] and catidlist ["0","4"].
                        catlist.add(cat);
                        catidlist.add(id);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("00");
                        }
                    });
                }
                else if(responsemessage.equals("Request Failed"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showToast("3");
                        }
                    });
                }
                else if(responsemessage.equals("No Result"))
                {
                    resp = "f";
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });

                }
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            resp = "f";
        }
        return resp;
    }

    /**
     * Maps a status code to a toast: "1" is No Internet Connection, "2" and "3" are Server Busy,
     * and "4" is No Result. Any other code, such as "00", shows nothing. Callers reach it on the
     * UI thread, either directly or through runOnUiThread.
     */
    public void showToast(String status)
    {
        if(status.equals("1"))
        {
            Toast toast = Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG);
            toast.show();
        }
        else if(status.equals("2"))
        {
            Toast toast = Toast.makeText(getActivity(), "Server Busy", Toast.LENGTH_LONG);
            toast.show();
        }
        else if(status.equals("3"))
        {
            Toast toast = Toast.makeText(getActivity(), "Server Busy", Toast.LENGTH_LONG);
            toast.show();
        }
        else if(status.equals("4"))
        {
            Toast toast = Toast.makeText(getActivity(), "No Result", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //Check network connection
    public boolean isNetworkAvailable()
    {
        // getActiveNetworkInfo returns null when there is no active network. Both that case and a
        // network that is not connected give false.
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    //Stop all asynctasks and dismiss dialogs
    @Override
    public void onStop()
    {
        // A cancelled AsyncTask never runs onPostExecute, so the dismiss in that method would
        // never happen. The dialogs are closed here instead.
        super.onStop();
        if (loaddatatask != null && loaddatatask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loaddatatask.cancel(true);
        }
        if (pdialog != null && pdialog.isShowing())
        {
            pdialog.dismiss();
        }
        if (datatask != null && datatask.getStatus() != AsyncTask.Status.FINISHED)
        {
            datatask.cancel(true);
        }
        if(loaddatatask1!= null && loaddatatask1.getStatus() != AsyncTask.Status.FINISHED)
        {
            loaddatatask1.cancel(true);
        }
        if (pdialog2 != null && pdialog2.isShowing())
        {
            pdialog2.dismiss();
       }
    }

    //AsynTask for loading the products of a category
    public class AsyncHttpTask1 extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("INSIde", "onPreExecute");
            // A freshly built ProgressDialog is never showing, so this check always passes and the
            // dialog is shown.
            pdialog2 = new ProgressDialog(getActivity());
            if (!pdialog2.isShowing()) {
                // Being cancelable lets the back key close the dialog, but the request keeps
                // running.
                pdialog2.setCancelable(true);
                pdialog2.setMessage("Loading data from server");
                pdialog2.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("INSIde", "doInBackground");
            String result = "0";
            try {
                // params[0] is the single URL passed to execute.
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                // The query travels in the URL, and the POST is sent with no body.
                urlConnection.setRequestMethod("POST");
                // 60000 ms, one minute, bounds only the connect step. No read timeout is set.
                urlConnection.setConnectTimeout(60000);
                int responsecode = urlConnection.getResponseCode();
                if (responsecode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null)
                    {
                        // Each line gets its newline back, so a two-line body becomes
                        // "line1\nline2\n". JSONObject accepts the trailing whitespace.
                        response.append(line).append("\n");
                    }
                    Log.e("iscancelled", "" + isCancelled());
                    // cancel(true) may interrupt the read, and a cancelled task never reaches
                    // onPostExecute, where the response is parsed on the UI thread that the
                    // adapter reads from. This keeps a stale request from appending to productlist.
                    result = response.toString();
                }
                else
                {
                    // Result codes from this task: "0" for a non-200 response, "3" for any
                    // exception, otherwise the response. These two are not JSON, so parsing them
                    // in onPostExecute shows "Server Busy" and gives "f", which keeps the list.
                    result = "0";
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                result = "3";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes even when the reply yields "f".
            pdialog2.dismiss();
            Log.e("inside", "postexecute");
            result = parseResult2(result);
            if (!result.equals("f"))
            {
                Log.e("productsize", "" + productlist.size());
                // A new adapter is needed because onItemSelected may have replaced productlist
                // with a list the old adapter does not hold.
                HistoryAdapter = new ShareHistory_Adapter(getActivity(), productlist);
                HRecyclerView.setAdapter(HistoryAdapter);
                HistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    //AsynTask for loading all data
    public class AsyncHttpTask extends AsyncTask<String, Void, String>
    {
        /**
         * No progress dialog is shown, so scroll loads add rows without covering the screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("INSIde", "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("INSIde", "doInBackground");
            String result = "0";
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60000);
                int responsecode = urlConnection.getResponseCode();
                if (responsecode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null)
                    {
                        response.append(line).append("\n");
                    }
                    Log.e("iscancelled", "" + isCancelled());
                    // parsed in onPostExecute, on the UI thread that the adapter reads from
                    result = response.toString();
                }
                else
                {
                    // A non-200 status gives "0", which parseResult cannot read as JSON, so it
                    // shows "Server Busy" and keeps the current list.
                    result = "0";
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                result = "3";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("inside", "postexecute");
            // Runs on the UI thread, so parseResult can append to productlist and call showToast
            // directly.
            result = parseResult(result);
            if (!result.equals("f"))
            {
                // Only a reply other than "f" replaces the adapter. On failure, the rows already
                // shown stay.
                HistoryAdapter = new ShareHistory_Adapter(getActivity(), productlist);
                HRecyclerView.setAdapter(HistoryAdapter);
                HistoryAdapter.notifyDataSetChanged();
            }
        }
    }


   //AsynTask for loading the categories, then the first page of products
   public class AsyncHttpTask2 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("INSIde", "onPreExecute");
            pdialog = new ProgressDialog(getActivity());
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("INSIde", "doInBackground");
            String result = "0";
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60000);
                int responsecode = urlConnection.getResponseCode();
                if (responsecode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null)
                    {
                        response.append(line).append("\n");
                    }
                    Log.e("iscancelled", "" + isCancelled());
                    // If the task was cancelled during the read, parseResult1 is skipped, no
                    // categories are appended, and result stays "0".
                    if (isCancelled())
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            }
                        });
                    }
                    else
                    {
                        // Parsed here on the background thread, so catlist and catidlist are
                        // filled before onPostExecute builds the spinner adapter over catlist.
                        result = parseResult1(response.toString());
                    }
                }
                else
                {
                    result = "0";
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                result = "3";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This runs whatever the result, even "0" or "3". The spinner always gets at least
            // "Select", and the first product page is always requested.
            pdialog.dismiss();
            dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,catlist);
            // The open dropdown uses its own row layout, separate from the closed spinner's item
            // layout.
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            category.setAdapter(dataAdapter);
            // current_page is passed in, but loadData asks for page 0 in any case.
            loadData(current_page);
        }
    }
}
