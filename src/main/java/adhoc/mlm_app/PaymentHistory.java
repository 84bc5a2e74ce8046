/*
 * Fetches a user's payment history for a chosen date range and shows the returned details array in
 * a grid. Two date fields are filled from picker dialogs as yyyy-MM-dd text. The Go button checks
 * that neither field still holds its placeholder and that a network is connected, cancels any
 * unfinished earlier request, then starts an AsyncHttpTask with the user id from default shared
 * preferences. The task shows a progress dialog and reads the response off the UI thread.
 * parseResult turns the response into a status code and leaves the details in ja, and
 * onPostExecute uses that code to either toast or rebuild the grid adapter from ja. onStop cancels
 * a running task and dismisses the dialog.
 */
package adhoc.mlm_app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistory extends Fragment {
    EditText from,to;
    Button go;
    GridView grid;
    /**
     * Written by parseResult on the background thread and read by onPostExecute on the UI thread
     * after the task ends.
     */
    JSONArray ja;
    Tree_GridAdapter Adapter;
    /**
     * Sorted string copy of the details; the grid adapter is given ja, not this list.
     */
    List<String> jsonValues;
    ProgressDialog pdialog;
    AsyncHttpTask loaddatatask;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    String user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.paymenthistory, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed = sp.edit();
        // Defaults to an empty string when no user_id has been stored.
        user=sp.getString("user_id","");
        // Starts empty, so a result that rebuilds the grid before any successful parse still hands
        // the adapter a valid array.
        ja=new JSONArray();
        from = (EditText) getView().findViewById(R.id.from);
        to = (EditText) getView().findViewById(R.id.to);
        go = (Button) getView().findViewById(R.id.go);
        grid=(GridView)getView().findViewById(R.id.grid);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date.
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Log.e("selectedmonth",""+selectedmonth);
                        // DatePicker months are zero-based, so selectedmonth 0..8 becomes 1..9
                        // after +1 and needs a leading zero; for example month 2 and day 5 give
                        // "-03-05", while month 10 and day 15 give "-11-15".
                        if(selectedmonth<9)
                        {
                            if (selectedday < 10) {
                                from.setText(selectedyear + "-0" + (selectedmonth+1) + "-0" + selectedday);
                            } else {
                                from.setText(selectedyear + "-0" + (selectedmonth+1) + "-" + selectedday);
                            }
                        }

                        else
                        {
                            if (selectedday < 10) {
                                from.setText(selectedyear + "-" + (selectedmonth+1) + "-0" + selectedday);
                            } else {
                                from.setText(selectedyear + "-" + (selectedmonth+1) + "-" + selectedday);
                            }
                        }
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Select date");
                mDatePicker.show();
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Same zero-padding as the from field, so both dates share the yyyy-MM-dd
                        // form sent to the server.
                        if(selectedmonth<9)
                        {
                            if (selectedday < 10) {

                                to.setText(selectedyear + "-0" + (selectedmonth+1) + "-0" + selectedday);
                            } else {
                                to.setText(selectedyear + "-0" + (selectedmonth+1) + "-" + selectedday);
                            }
                        }
                        else
                        {
                            if (selectedday < 10)
                            {
                                to.setText(selectedyear + "-" + (selectedmonth+1) + "-0" + selectedday);
                            }
                            else
                            {
                                to.setText(selectedyear + "-" + (selectedmonth+1) + "-" + selectedday);
                            }
                        }
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Select date");
                mDatePicker.show();
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromstr=from.getText().toString();
                String tostr=to.getText().toString();
                // The fields count as unset only while their text is exactly "From Date" or "To
                // Date".
                if(fromstr.equals("From Date"))
                {
                    Toast.makeText(getActivity(),"Select From Date",Toast.LENGTH_LONG).show();
                }
                else if(tostr.equals("To Date"))
                {
                    Toast.makeText(getActivity(),"Select To Date",Toast.LENGTH_LONG).show();
                }
                else {
                    if (isNetworkAvailable()) {
                        // Cancelling the unfinished task means AsyncTask calls onCancelled instead
                        // of onPostExecute for it, so only the newest request updates the grid and
                        // dialog field.
                        if (loaddatatask != null && loaddatatask.getStatus() != AsyncHttpTask.Status.FINISHED) {
                            loaddatatask.cancel(true);
                        }
                        loaddatatask = new AsyncHttpTask();
                        // The parameters begin with "&", so the base constant must already carry a
                        // query string; each value is percent-encoded by Uri.encode.
                        loaddatatask.execute(ApplicationConstants.PaymentHistory + "&user_id="+Uri.encode(user)+"&from="+Uri.encode(fromstr)+"&to="+Uri.encode(tostr));
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }


                }


            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pops every back-stack entry by popping inclusively down to the first one's id; it does
     * nothing when the stack is empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    /**
     * Called from doInBackground, so it runs off the UI thread and must post toasts through
     * runOnUiThread. It returns "s" on Success and on No Result, which leaves ja empty. It returns
     * "f" for an empty body, Request Failed or malformed JSON. Any other message keeps the initial
     * "1".
     */
    public String parseResult(String result) {
        // Parse the result
        JSONObject response;
        String resp = "1";
        String responsemessage;
        try {
            Log.e("result",""+result);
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
                response = new JSONObject(result);

                // getString throws JSONException when response_message is missing, which the catch
                // turns into "f".
                responsemessage = response.getString("response_message");

                if (responsemessage.equals("Success")) {
                    ja = response.optJSONArray("details");
                    jsonValues = new ArrayList<String>();
                    for (int i = 0; i < ja.length(); i++) {
                        jsonValues.add(ja.getString(i));

                    }
                    // Sorting is lexicographic on each element's string form.
                    Collections.sort(jsonValues);
                    resp = "s";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "00" matches no branch of showToast, so success shows no toast.
                            showToast("00");
                        }
                    });
                }
                else if (responsemessage.equals("Request Failed")) {
                    resp = "f";

                }
                else if (responsemessage.equals("No Result")) {
                    // a range without payments empties the grid rather than keep the last one
                    ja = new JSONArray();
                    resp = "s";


                }
            }
        } catch (final JSONException e1) {
            e1.printStackTrace();
            resp = "f";

        }

        return resp;
    }

    /**
     * Maps codes to messages: "1" no connection, "2" and "3" server busy, "4" no result; any other
     * code shows nothing.
     */
    public void showToast(final String status) {
        if (status.equals("1")) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        } else if (status.equals("2")) {
            Toast.makeText(getActivity(), "Server Busy", Toast.LENGTH_LONG).show();
        } else if (status.equals("3")) {
            Toast.makeText(getActivity(), "Server Busy", Toast.LENGTH_LONG).show();
        } else if (status.equals("4")) {
            Toast.makeText(getActivity(), "No Result", Toast.LENGTH_LONG).show();
        }
    }


    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("INSIde", "onPreExecute");
            // A new dialog is made for each run and stored in the shared field, so onStop and
            // onPostExecute dismiss the one for the latest task.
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
            // Codes returned here: "0" for a non-200 HTTP status (or a cancelled read), "3" for
            // any exception such as a timeout, otherwise parseResult's code.
            String result = "0";

            try {
                URL url = new URL(params[0]);
                Log.e("url", params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                // POST is used, but all parameters travel in the URL query and no body is written.
                urlConnection.setRequestMethod("POST");
                // Only a 60-second connect timeout is set; getResponseCode below opens the
                // connection and waits for the status.
                urlConnection.setConnectTimeout(60000);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A newline is appended after each line; JSON parsing ignores this
                        // whitespace.
                        response.append(line).append('\n');

                    }

                    Log.e("iscancelled", "" + isCancelled());
                    // A cancelled task skips parsing so ja is left as it was; result stays "0",
                    // but AsyncTask delivers it to onCancelled, not onPostExecute.
                    if (isCancelled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                            }
                        });
                    } else {
                        result = parseResult(response.toString());
                    }
                } else {
                    result = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "3";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before branching, so it closes whatever the outcome.
            pdialog.dismiss();
            Log.e("inside", "postexecute");


            // A failed request ("0" or "3") says so and keeps the grid. Every other result except
            // "f" rebuilds the grid from ja; for an unrecognised message, ja still holds the
            // previous array, or the empty one created in onActivityCreated.
            if (result.equals("0") || result.equals("3")) {
                showToast("3");
            } else if (!result.equals("f")) {
               Adapter=new Tree_GridAdapter(getActivity(),ja);
                grid.setAdapter(Adapter);
            }


        }
    }
    public boolean isNetworkAvailable() {
        // Needs the fragment to be attached, since getActivity supplies the system service.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    @Override
    public void onStop() {
        super.onStop();

        // Cancelling here keeps onPostExecute from touching the grid of a fragment that is no
        // longer visible; the dialog is dismissed too so it does not outlive the screen.
        if (loaddatatask != null && loaddatatask.getStatus()!= AsyncHttpTask.Status.FINISHED) {
            loaddatatask.cancel(true);
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }


}
