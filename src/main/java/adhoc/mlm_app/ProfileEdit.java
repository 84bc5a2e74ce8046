/*
 * A form screen that shows the user's stored profile from the default shared preferences, lets the
 * user pick a date of birth, and posts the edited profile as JSON to a server. The "from" argument
 * decides whether every field, only name, email and mobile, or nothing is prefilled. On the edit
 * button the form values are copied into this fragment's string fields, checked for blanks, packed
 * into to_send, and then sent by AsyncHttpTask. That task reads those same fields and to_send from
 * its own threads, so both must be filled before execute is called. On a "Success" reply the
 * values are written back to the preferences and the fragment pops itself off the back stack,
 * while onStop cancels a running task and closes its dialog.
 */
package adhoc.mlm_app;

import android.app.DatePickerDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEdit extends Fragment {
    /**
     * Preferences that both prefill the form and, through ed, receive the saved profile after a
     * successful update; keys here must match the keys read in onActivityCreated.
     */
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    RadioGroup rg;
    String userid;
    RadioButton rad1, rad2;
    EditText name, father, dob, email, mobile, account, address, branch, bank, ifsc, pan, nominee, age, relation, pin, city, state, country;
    Button edit;
    /**
     * Request payload holding one JSON object per edit click; it is rebuilt on each click and read
     * by AsyncHttpTask on its background thread.
     */
    JSONArray to_send;
    /**
     * The current request, kept so a new click or onStop can cancel one that has not finished.
     */
    AsyncHttpTask as;
    ProgressDialog pdialog;
    /**
     * Filled from the form on each edit click and read again in onPostExecute to save the profile,
     * so they must not change between the click and the server reply.
     */
    String citystrnew = "", statestrnew = "", countrystrnew = "", pinstr = "", statestr = "", genderstr = "", citystr = "", countrystr = "", namestr = "", fatherstr = "", dobstr = "",
            emailstr = "", mobilestr = "", addressstr = "", accountstr = "", branchstr = "", bankstr = "", ifscstr = "", panstr = "", nomineestr = "", agestr = "", relationstr = "";
    /**
     * Set from the fragment arguments; "edit" prefills every field, "update" prefills three, and
     * any other value leaves the form empty.
     */
    String from = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.profile_edit, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed = sp.edit();
        // Falls back to "0" when no user id has been stored, and that value is still sent to the
        // server.
        userid = sp.getString("user_id", "0");

        // The fragment must be created with arguments containing a "from" string, because it is
        // dereferenced without a null check below.
        from = getArguments().getString("from");
        rg = (RadioGroup) getView().findViewById(R.id.radiogroup);
        rad1 = (RadioButton) getView().findViewById(R.id.rad1);
        rad2 = (RadioButton) getView().findViewById(R.id.rad2);
        pin = (EditText) getView().findViewById(R.id.pin);
        name = (EditText) getView().findViewById(R.id.name);
        father = (EditText) getView().findViewById(R.id.father);
        dob = (EditText) getView().findViewById(R.id.dob);
        email = (EditText) getView().findViewById(R.id.email);
        mobile = (EditText) getView().findViewById(R.id.mobile);
        address = (EditText) getView().findViewById(R.id.address);
        account = (EditText) getView().findViewById(R.id.account);
        branch = (EditText) getView().findViewById(R.id.branch);
        bank = (EditText) getView().findViewById(R.id.bank);
        ifsc = (EditText) getView().findViewById(R.id.ifsc);
        pan = (EditText) getView().findViewById(R.id.pan);
        nominee = (EditText) getView().findViewById(R.id.nominee);
        age = (EditText) getView().findViewById(R.id.age);
        relation = (EditText) getView().findViewById(R.id.relation);
        city = (EditText) getView().findViewById(R.id.city);
        state = (EditText) getView().findViewById(R.id.state);
        country = (EditText) getView().findViewById(R.id.country);
        edit = (Button) getView().findViewById(R.id.edit);

        if (from.equals("edit")) {
            // These locals shadow the fields of the same names, so prefilling never changes the
            // values that onPostExecute later saves.
            String namestr = sp.getString("name", "");
            String fatherstr = sp.getString("father", "");
            String genderstr = sp.getString("gender", "");
            String emailstr = sp.getString("email", "");
            String mobilestr = sp.getString("mobile", "");

            String dobstr = sp.getString("dob", "");

            String citystr = sp.getString("city", "");
            String countrystr = sp.getString("country", "");
            String statestr = sp.getString("state", "");

            String addressstr = sp.getString("address", "");
            String pinstr = sp.getString("pincode", "");

            String panstr = sp.getString("pan", "");
            String accountstr = sp.getString("account", "");
            String bankstr = sp.getString("bank", "");
            String branchstr = sp.getString("branch", "");
            String ifscstr = sp.getString("ifsc", "");

            String nomineestr = sp.getString("nominee", "");
            String relationstr = sp.getString("relation", "");
            String agestr = sp.getString("age", "");

            name.setText(namestr);
            father.setText(fatherstr);
            // Any stored gender other than "Female", including an empty one, checks rad1.
            if (genderstr.equals("Female")) {
                rad2.setChecked(true);
            } else {
                rad1.setChecked(true);
            }
            email.setText(emailstr);
            mobile.setText(mobilestr);
            dob.setText(dobstr);
            city.setText(citystr);
            state.setText(statestr);
            country.setText(countrystr);
            nominee.setText(nomineestr);
            relation.setText(relationstr);
            age.setText(agestr);
            ifsc.setText(ifscstr);
            account.setText(accountstr);
            pan.setText(panstr);
            pin.setText(pinstr);
            bank.setText(bankstr);
            branch.setText(branchstr);
            address.setText(addressstr);
        } else if (from.equals("update")) {
            // The "update" path fills only the identity fields and leaves every other input blank
            // for the user to enter.
            String namestr = sp.getString("name", "");
            String emailstr = sp.getString("email", "");
            String mobilestr = sp.getString("mobile", "");

            name.setText(namestr);
            email.setText(emailstr);
            mobile.setText(mobilestr);
        }

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date because the device calendar supplies the
                // starting year, month and day.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // selectedmonth is zero-based; pad the displayed month (selectedmonth + 1) below 10
                        if (selectedmonth < 9) {
                            if (selectedday < 10) {
                                // Produces YYYY-MM-DD with zero padding; for example year 1990,
                                // month index 2 and day 5 gives "1990-03-05".
                                dob.setText(selectedyear + "-0" + (selectedmonth + 1) + "-0" + selectedday);
                            } else
                            {
                                dob.setText(selectedyear + "-0" + (selectedmonth + 1) + "-" + selectedday);
                            }

                        } else {

                            if (selectedday < 10) {
                                // Month index 11 and day 7 gives "1990-12-07", where only the day
                                // needs a leading zero.
                                dob.setText(selectedyear + "-" + (selectedmonth + 1) + "-0" + selectedday);
                            } else {
                                dob.setText(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);
                            }
                        }
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Select date");
                mDatePicker.show();

            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values go into fields rather than locals so that the async task's
                // onPostExecute can store exactly what was sent.
                namestr = name.getText().toString();
                fatherstr = father.getText().toString();
                dobstr = dob.getText().toString();
                emailstr = email.getText().toString();

                // When no button is checked the id is -1, the lookup gives null, and genderstr
                // becomes empty, which fails the blank check below; otherwise the button's label
                // text is sent as the gender.
                int selected = rg.getCheckedRadioButtonId();
                RadioButton gender = (RadioButton) getView().findViewById(selected);
                genderstr = gender == null ? "" : gender.getText().toString();

                mobilestr = mobile.getText().toString();
                addressstr = address.getText().toString();

                citystr = city.getText().toString();
                statestr = state.getText().toString();
                countrystr = country.getText().toString();
                pinstr = pin.getText().toString();

                bankstr = bank.getText().toString();
                branchstr = branch.getText().toString();
                accountstr = account.getText().toString();
                ifscstr = ifsc.getText().toString();
                panstr = pan.getText().toString();

                nomineestr = nominee.getText().toString();
                relationstr = relation.getText().toString();
                agestr = age.getText().toString();

                // Every field is required, but only exact empty strings are rejected, so input
                // made of spaces still passes.
                if (namestr.equals("") || dobstr.equals("") || fatherstr.equals("") || genderstr.equals("") || mobilestr.equals("") ||
                        addressstr.equals("") || citystr.equals("") || pinstr.equals("") || statestr.equals("") || countrystr.equals("") || emailstr.equals("")
                        || bankstr.equals("") || branchstr.equals("") || accountstr.equals("") || ifscstr.equals("") || panstr.equals("")
                        || nomineestr.equals("") || relationstr.equals("") || agestr.equals("")) {
                    Toast.makeText(getActivity(), "Enter All Fields", Toast.LENGTH_LONG).show();
                } else {
                    if (isNetworkAvailable()) {
                        // Cancels an earlier request that is still running, so only one task at a
                        // time writes to pdialog and the shared fields.
                        if (as != null && as.getStatus() != AsyncTask.Status.FINISHED) {
                            as.cancel(true);
                        }
                        try {
                            // A fresh array holding a single object is built on each click, so the
                            // request body never carries values from an earlier attempt.
                            to_send = new JSONArray();
                            as = new AsyncHttpTask();
                            JSONObject jo = new JSONObject();
                            jo.put("variable", "API_VARIABLE_PLACEHOLDER");
                            jo.put("name", namestr);
                            jo.put("user_id", userid);
                            jo.put("email", emailstr);
                            jo.put("father", fatherstr);
                            jo.put("gender", genderstr);
                            jo.put("mobile", mobilestr);
                            jo.put("address", addressstr);
                            jo.put("city", citystr);
                            jo.put("country", countrystr);
                            jo.put("state", statestr);
                            jo.put("pan", panstr);
                            jo.put("dob", dobstr);
                            jo.put("pin", pinstr);
                            jo.put("bank", bankstr);
                            jo.put("branch", branchstr);
                            jo.put("account", accountstr);
                            jo.put("ifsc", ifscstr);
                            jo.put("nominee", nomineestr);
                            jo.put("age", agestr);
                            jo.put("relation", relationstr);
                            to_send.put(jo);

                            // The URL comes from ApplicationConstants.EditProfile; to_send must
                            // already be complete here because doInBackground reads it.
                            as.execute(ApplicationConstants.EditProfile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The superclass call runs last, after all views and listeners have been set up.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Tab2", "onStop");
        // Stopping the screen cancels any unfinished request; a cancelled task skips
        // onPostExecute, so the dialog is closed here instead.
        if (as != null && as.getStatus() != AsyncTask.Status.FINISHED) {
            as.cancel(true);
        }
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    /**
     * Runs one profile update; it reads the enclosing fragment's to_send and string fields and
     * returns "1" for success or "0" for anything else.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is made on each run, so the isShowing check is always false and the
            // dialog is always shown.
            pdialog = new ProgressDialog(getActivity());
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "0" when the connection fails, the status is not 200, any exception is thrown,
            // or the reply cannot be parsed.
            String result = "0";
            try {
                Log.e("url", "" + params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 600000 milliseconds, which is a connect timeout of ten minutes.
                urlconnection.setConnectTimeout(600000);
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);

                urlconnection.connect();

                JSONObject json = new JSONObject();
                Log.e("tosend", to_send.toString());
                // The body sent is {"key_val":[{...profile fields...}]}, written as UTF-8 bytes.
                json.put("key_val", to_send);
                DataOutputStream printout = new DataOutputStream(urlconnection.getOutputStream());
                printout.write(json.toString().getBytes("UTF-8"));
                printout.flush();
                printout.close();

                // Only an HTTP 200 reply is read; any other status keeps the result at "0".
                if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // The growing reply is parsed again after each appended line, so for a reply
                    // that spans several lines the last parse of the full text decides the result.
                    // When the task is cancelled, parsing is skipped and the result keeps its last
                    // value.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        if (isCancelled()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                }
                            });
                        } else {
                            result = parseResult(response.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Preferences and LandingPage.profile_value change only on "1"; a failed reply just
            // closes the dialog and leaves the user on the form.
            if (result.equals("1")) {
                LandingPage.profile_value = "1";
                ed.putString("name", namestr);
                ed.putString("email", emailstr);
                ed.putString("father", fatherstr);
                ed.putString("gender", genderstr);
                ed.putString("mobile", mobilestr);
                ed.putString("address", addressstr);
                ed.putString("city", citystr);
                ed.putString("country", countrystr);
                ed.putString("state", statestr);
                ed.putString("pan", panstr);
                ed.putString("dob", dobstr);
                // The pin is stored under "pincode", which is the key onActivityCreated reads when
                // prefilling.
                ed.putString("pincode", pinstr);
                ed.putString("branch", branchstr);
                ed.putString("bank", bankstr);
                ed.putString("account", accountstr);
                ed.putString("ifsc", ifscstr);
                ed.putString("nominee", nomineestr);
                ed.putString("age", agestr);
                ed.putString("relation", relationstr);
                // commit writes synchronously on the UI thread, so the saved profile is in place
                // before the fragment is popped.
                ed.commit();

                Toast.makeText(getActivity(), "Profile Updated", Toast.LENGTH_LONG).show();
                // Returns to the previous screen in the back stack once the profile is saved.
                getFragmentManager().popBackStack();
            }
            // Runs on both success and failure so the progress dialog never stays open after a
            // reply.
            pdialog.dismiss();
        }

        /**
         * Maps the server's response_message to "1" only for "Success". "Already Exists" and any
         * other message show a toast and return "0", while malformed JSON or a missing key returns
         * "0" without a toast. The method runs on the background thread, so its toasts are posted
         * through runOnUiThread.
         */
        public String parseResult(String result) {
            String resp = "0";
            try {
                JSONObject jsonresponse = new JSONObject(result);
                String responsemessege = jsonresponse.getString("response_message");
                Log.e("responsemessege", "" + responsemessege);
                if (responsemessege.equals("Success")) {
                    resp = "1";
                } else if (responsemessege.equals("Already Exists")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(), "Existing Password", Toast.LENGTH_LONG).show();
                        }
                    });
                    resp = "0";
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(), "Failed To Edit your Profile", Toast.LENGTH_LONG).show();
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

    public boolean isNetworkAvailable() {
        // Checks the active network only; it reports whether the device has a connection, not
        // whether the server can be reached.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Pops the first back stack entry inclusively, which removes every entry above it as well and
     * leaves the activity's back stack empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // The check avoids asking for entry 0 when the stack is empty, where getBackStackEntryAt
        // would have no entry to return.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }
}
