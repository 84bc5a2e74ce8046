/*
 * Collects sign-up details from a form, checks them on the UI thread, and posts them as JSON to
 * the registration endpoint through the inner AsyncHttpTask. The Register click handler fills the
 * string fields and rebuilds the shared to_send array, then starts the task. The task reads
 * to_send on its background thread, sends it wrapped under "key_val", and reduces the server's
 * reply to "1" or "0". On "1" the activity finishes and opens Login_initial. The fields as and
 * pdialog are shared between activity and task, so a repeat click or onStop can cancel a running
 * request and close its progress dialog.
 */
package adhoc.mlm_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class Registration extends AppCompatActivity {

    SharedPreferences sp;
    SharedPreferences.Editor ed;

    EditText name, user, number, refer, password, cpassword, email;
    Button reg;
    TextView login;

    /**
     * Refreshed from the form on each Register click; address, landmark, dob, gender, pin and
     * father are never assigned from input here, so they stay empty and go out as empty strings.
     */
    String name_str = "", user_str = "", refer_str = "", number_str = "", password_str = "", cpassword_str = "", email_str = "",
            address_str = "", landmark_str = "", dob_str = "", gender_str = "", pin_str = "", father_str = "";

    /**
     * Latest request task, kept so a later click or onStop can cancel it while it is still pending
     * or running.
     */
    AsyncHttpTask as;
    /**
     * Created anew by each task's onPreExecute, then dismissed by onPostExecute or, if the task
     * was cancelled, by onStop.
     */
    ProgressDialog pdialog;
    /**
     * Payload the background thread reads; it holds exactly one object after each accepted click
     * and must be filled before execute is called.
     */
    JSONArray to_send;

    String otp, user_id, name_encode, address_encode, landmark_encode, father_encode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        ed = sp.edit();

        login = (TextView) findViewById(R.id.login);
        to_send = new JSONArray();

        name = (EditText) findViewById(R.id.name);
        user = (EditText) findViewById(R.id.user);
        number = (EditText) findViewById(R.id.number);
        refer = (EditText) findViewById(R.id.refer);
        password = (EditText) findViewById(R.id.password);
        cpassword = (EditText) findViewById(R.id.cpassword);
        email = (EditText) findViewById(R.id.email);
        reg = (Button) findViewById(R.id.reg);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Registration.this, Login_initial.class);
                // Finishing before starting Login_initial takes this screen off the back stack, so
                // Back from the login screen does not return here.
                finish();
                startActivity(i);
            }
        });

        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name_str = name.getText().toString();
                user_str = user.getText().toString();
                refer_str = refer.getText().toString();
                number_str = number.getText().toString();
                password_str = password.getText().toString();
                cpassword_str = cpassword.getText().toString();
                email_str = email.getText().toString();

                // String.matches must match the whole input, so only exactly ten digits pass:
                // "9876543210" is accepted, "98765 43210" and "+919876543210" are not.
                String mobilePattern = "[0-9]{10}";
                String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
                // All seven inputs must be non-empty; nothing is trimmed, so a field holding only
                // spaces counts as filled.
                if (!name_str.equals("") && !user_str.equals("") && !refer_str.equals("") && !number_str.equals("") && !password_str.equals("") && !cpassword_str.equals("") && !email_str.equals("")) {
                    // Checks run in this order and only the first failing one is reported, e.g. a
                    // short username hides a bad email.
                    if (user_str.length() < 6) {
                        Toast.makeText(Registration.this, "Username should be of atleast 6 letters", Toast.LENGTH_LONG).show();
                    } else if (!email_str.matches(emailPattern)) {
                        Toast.makeText(Registration.this, "Enter valid Email", Toast.LENGTH_LONG).show();
                    } else if (!number_str.matches(mobilePattern)) {
                        Toast.makeText(Registration.this, "Enter valid mobile number", Toast.LENGTH_LONG).show();
                    } else if (!password_str.equals(cpassword_str)) {
                        Toast.makeText(Registration.this, "Password Mismatch", Toast.LENGTH_LONG).show();
                    } else {
                        if (isNetworkAvailable()) {
                            // A request that is still pending or running is cancelled with
                            // interruption before the new one starts, so two registrations are not
                            // sent at once.
                            if (as != null) {
                                if (as.getStatus() != AsyncTask.Status.FINISHED) {
                                    as.cancel(true);
                                }
                            }
                            try {
                                // A fresh array each time, so an earlier attempt's object is not
                                // sent along with the new one.
                                to_send = new JSONArray();
                                as = new AsyncHttpTask();
                                JSONObject jo = new JSONObject();


                                jo.put("variable", "YOUR_REGISTRATION_KEY");
                                jo.put("username", user_str);
                                jo.put("referral_id", refer_str);
                                jo.put("father", father_str);
                                jo.put("name", name_str);
                                jo.put("gender", gender_str);
                                jo.put("mobile", number_str);
                                jo.put("address", address_str);
                                jo.put("landmark", landmark_str);
                                jo.put("dob", dob_str);
                                jo.put("pin", pin_str);
                                jo.put("password", password_str);
                                jo.put("email", email_str);

                                to_send.put(jo);

                                // The endpoint URL becomes params[0] in doInBackground; a
                                // JSONException from any put above is caught below and no request
                                // is made.
                                as.execute(ApplicationConstants.Registration);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(Registration.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Registration.this, "Enter All Fields", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: only Continue calls the default back handling, which
        // finishes the activity, while Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit from app")
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Registration.super.onBackPressed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        // Non-cancelable, so tapping outside or pressing Back does not dismiss the dialog without
        // a choice.
        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Tab2", "onStop");
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this is the step
        // that closes the dialog for a request cut short by leaving the screen.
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



    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(Registration.this);
            if (!pdialog.isShowing()) {
                // Cancelable lets Back close the dialog, but nothing cancels the request then, so
                // the reply is still handled.
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "0" on every failure path: a non-200 status, an exception, or an empty
            // response body.
            String result = "0";

            try {

                Log.e("url", params[0] + "");
                URL url = new URL(params[0]);

                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 600000 ms is ten minutes before the connection attempt gives up.
                urlconnection.setConnectTimeout(600000);
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.connect();

                JSONObject json = new JSONObject();

                // The body sent is {"key_val":[{...form fields...}]}, serialized as UTF-8 bytes
                // below.
                json.put("key_val", to_send);

                DataOutputStream printout = new DataOutputStream(urlconnection.getOutputStream());
                printout.write(json.toString().getBytes("UTF-8"));
                printout.flush();
                printout.close();

                if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String strLine = null;

                    // Each line is appended and the whole text so far is parsed again; only the
                    // parse after the last line sees the full body, and earlier partial JSON just
                    // yields "0" from parseResult.
                    while ((strLine = br.readLine()) != null) {
                        response.append(strLine);
                        // After cancellation, later lines no longer update result, so the value
                        // from the last parse before cancelling is returned.
                        if (this.isCancelled()) {
                            runOnUiThread(new Runnable() {
                                public void run() {

                                }
                            });
                        } else {
                            result = parseResult(response.toString());
                        }
                    }
                    return result;
                }
                result = "0";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only "1" moves on to login; for "0" the user stays on the form with the dialog
            // closed so they can correct and resubmit.
            if (result.equals("1")) {
                Intent i = new Intent(Registration.this, Login_initial.class);
                finish();
                startActivity(i);
            }
            pdialog.dismiss();
        }

        /**
         * Reads "response_message" and returns "1" only when it equals "Success" exactly
         * (case-sensitive). Any other message is shown as a toast, posted to the UI thread because
         * this runs in doInBackground. Invalid JSON or a missing key returns "0" without a toast.
         */
        public String parseResult(String result) {
            String resp="0";
            try {
                JSONObject response = new JSONObject(result);
                Log.e("response", response + "");
                final String responsemessege = response.getString("response_message");
                Log.e("responsemessege", responsemessege + "");
                if (responsemessege.equals("Success")) {
                    resp = "1";


                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(), responsemessege, Toast.LENGTH_LONG).show();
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



    /**
     * True only when an active network exists and reports connected; it says nothing about whether
     * the server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
