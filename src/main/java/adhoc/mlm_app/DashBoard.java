/*
 * Loads and shows dashboard figures for the user stored in default preferences. When
 * onActivityCreated runs and a network is connected, it starts an AsyncHttpTask that POSTs to the
 * dashboard URL with the URL-encoded user_id, with a progress dialog shown meanwhile. In the
 * background, parseResult turns the JSON reply into income, bonus, wallet and ten level strings
 * and posts them to the TextViews on the UI thread, returning "1" or "0". onPostExecute resets the
 * figures and reveals the empty layout for any result other than "1", then dismisses the dialog.
 * onStop and onDestroy cancel an unfinished task and close the dialog, which is why both are kept
 * in fields.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends Fragment {
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * Read from default preferences under "user_id"; an empty string is used when absent and is
     * still sent in the request.
     */
    String user_id;
    TextView income_txt,bonus_txt,wallet,active,fab2,fab3,fab4,fab5,fab6,fab7,fab8,
            fab9,fab10;
    /**
     * Written by parseResult on the background thread and then read by the UI-thread Runnable;
     * they are fields so that anonymous Runnable can reach them.
     */
    String bonus="0",income="0",walletstr="0";
    ProgressDialog pdialog;
    /**
     * Only the latest task is held; starting a new one first cancels an unfinished one so two
     * tasks never write the same views.
     */
    AsyncHttpTask as;
    LinearLayout nolistlayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up later in onActivityCreated, once getView() returns this inflated
        // layout.
        return inflater.inflate(R.layout.dashborad, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed=sp.edit();
        user_id=sp.getString("user_id","");
        income_txt=(TextView)getView().findViewById(R.id.income);
        bonus_txt=(TextView)getView().findViewById(R.id.bonus);
        wallet=(TextView)getView().findViewById(R.id.wallet);
        active=(TextView)getView().findViewById(R.id.active);
        fab2=(TextView)getView().findViewById(R.id.fab2);
        fab3=(TextView)getView().findViewById(R.id.fab3);
        fab4=(TextView)getView().findViewById(R.id.fab4);
        fab5=(TextView)getView().findViewById(R.id.fab5);
        fab6=(TextView)getView().findViewById(R.id.fab6);
        fab7=(TextView)getView().findViewById(R.id.fab7);
        fab8=(TextView)getView().findViewById(R.id.fab8);
        fab9=(TextView)getView().findViewById(R.id.fab9);
        fab10=(TextView)getView().findViewById(R.id.fab10);
        nolistlayout=(LinearLayout)getView().findViewById(R.id.novaluelayout);
        // Offline, no request is made and only a toast appears; the views keep their layout
        // defaults.
        if(isNetworkAvailable()) {
            if (as != null) {
                if (as.getStatus() != AsyncTask.Status.FINISHED) {
                    as.cancel(true);
                }
            }
            try{
                as=new AsyncHttpTask();
                // URLEncoder.encode declares UnsupportedEncodingException, hence the catch; for
                // example a user_id of "a b" is sent as "a+b".
                as.execute(ApplicationConstants.DashBoard + "&user_id="+URLEncoder.encode(user_id, "UTF-8"));
            }catch(Exception e){
                e.printStackTrace();
            }
        } else{
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Returns false when there is no active network (null) or it is not connected; it calls
     * getActivity, so it needs the fragment attached.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager cm=(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=cm.getActiveNetworkInfo();
        return (networkInfo !=null && networkInfo.isConnected());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("inside", "onDestroy");
        // Repeats the onStop cleanup; the status check skips a task that has already finished.
        if (as != null) {
            if (as.getStatus() != AsyncTask.Status.FINISHED) {
                as.cancel(true);

            }
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.e("inside", "onStop");
        // A cancelled AsyncTask does not run onPostExecute, so the dialog it would have dismissed
        // must be closed here or it stays on screen.
        if (as != null) {
            if (as.getStatus() != AsyncTask.Status.FINISHED) {
                as.cancel(true);

            }
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    /**
     * Inner, non-static class so it can reach the fragment's views, fields and getActivity.
     */
    public class AsyncHttpTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh dialog is created per run and stored in pdialog for the lifecycle callbacks;
            // being new, it is never already showing, so the block always runs.
            pdialog=new ProgressDialog(getActivity());
            if(!pdialog.isShowing()){
                pdialog.setCancelable(true);
                pdialog.setMessage("Processing");
                pdialog.show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Starts at "0" so an HTTP error or IOException leads onPostExecute to show the empty
            // state.
            String resp = "0";
            try {
                Log.e("url",""+params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // The timeout is in milliseconds, so 600000 is ten minutes; no read timeout is
                // set.
                urlconnection.setConnectTimeout(600000);
                int responseCode = urlconnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // The whole accumulated text is reparsed after each line; an incomplete JSON
                    // prefix fails inside parseResult and yields "0", so for a two-line body the
                    // first pass gives "0" and the second "1".
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        if (isCancelled()) {
                            // cancelled: the accumulated response is not parsed
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            // parseResult updates the views itself, so figures can appear before
                            // onPostExecute runs.
                            resp=parseResult(response.toString());
                            Log.e("result", resp);
                        }
                    }
                    return resp;
                }else{
                    return "0";
                }
            }catch(IOException e){
                e.printStackTrace();
            }
            // Reached only after an IOException; resp keeps whatever the last successful parse
            // returned.
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result","hjhjg"+result);
            // "1" covers both "Success" and "No Result"; for "No Result" the views are left
            // untouched and the empty layout stays hidden.
            if(!result.equals("1")){
                income_txt.setText("0.0");
                bonus_txt.setText("0.0");
                active.setText("No users");
                nolistlayout.setVisibility(View.VISIBLE);
            }
            // Runs for every result; when the task was cancelled this method is skipped and onStop
            // or onDestroy closes the dialog.
            pdialog.dismiss();
        }
        /**
         * All keys are read before any view update, so a "Success" reply missing any key, such as
         * "level10", throws JSONException, leaves every view unchanged and returns "0".
         */
        public String parseResult(String result){
            String resp="0";
            try{
                JSONObject response=new JSONObject(result);
                Log.e("response",response.toString());
                String responsemessege=response.getString("responseMessage");
                if(responsemessege.equals("Success")){
                    income=response.getString("income");
                    bonus=response.getString("bonus");
                    walletstr=response.getString("wallet");
                    String level1=response.getString("level1");
                    String level2=response.getString("level2");
                    String level3=response.getString("level3");
                    String level4=response.getString("level4");
                    String level5=response.getString("level5");
                    String level6=response.getString("level6");
                    String level7=response.getString("level7");
                    String level8=response.getString("level8");
                    String level9=response.getString("level9");
                    String level10=response.getString("level10");
                    resp="1";
                    // Views may only be changed on the UI thread, and this method runs on the
                    // background thread from doInBackground.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wallet.setText(walletstr);
                            income_txt.setText(income);
                            bonus_txt.setText(bonus);
                            // level1 goes to the active view and level2 to level10 go to fab2 to
                            // fab10 in order.
                            active.setText(level1);
                            fab2.setText(level2);
                            fab3.setText(level3);
                            fab4.setText(level4);
                            fab5.setText(level5);
                            fab6.setText(level6);
                            fab7.setText(level7);
                            fab8.setText(level8);
                            fab9.setText(level9);
                            fab10.setText(level10);

                        }
                    });
                }else if(responsemessege.equals("No Result")){
                    resp="1";
                }
                else{
                    // Shows the empty state here and also returns "0", so onPostExecute applies
                    // the same reset again.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Nothing to show", Toast.LENGTH_LONG).show();
                            income_txt.setText("0.0");
                            bonus_txt.setText("0.0");
                            active.setText("No users");
                            nolistlayout.setVisibility(View.VISIBLE);

                        }
                    });
                    resp="0";
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
            return resp;
        }

    }
    /**
     * Pops from the first back-stack entry inclusive, which removes every entry; nothing happens
     * when the stack is empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
