/*
 * Lets the user finish a password reset: they type the one-time code and a new password twice, and
 * a background POST to the Checkotp address sends the code, the stored user_id and the password.
 * When the server answers Success, the app returns to the login screen. A second link asks the
 * ForgetPassword address to send the code again, using the phone and user name passed in through
 * the launching intent. Each request runs in its own AsyncTask held in an activity field with its
 * own dialog, so a repeated tap cancels the same kind of request if it is still running, and
 * onStop cancels both and dismisses their dialogs. Server replies are JSON objects judged by their
 * message field, and failures show up as toasts posted to the UI thread.
 */
package adhoc.mlm_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Enter_OTP extends AppCompatActivity{
    EditText otp,pass,cpass;
    TextView resend;
    Button submit;
    /**
     * Text is read from the form on each submit. phone and user come from the intent extras and
     * feed only the resend request.
     */
    String otpstr,user_id,pass_str="",cpass_str="",phone="",user="";
    /**
     * There is one progress dialog per task type: pdialog belongs to the code check and pdialog1
     * to the resend, and each is replaced by a new dialog in its task's onPreExecute.
     */
    ProgressDialog pdialog,pdialog1;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * Holds the latest task of each type, so a repeated tap or onStop can cancel one that is still
     * pending or running.
     */
    AsyncHttpTask as;
    AsyncHttpTask1 as1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter__otp);
        otp=(EditText)findViewById(R.id.otp);
        pass=(EditText)findViewById(R.id.pass);
        cpass=(EditText)findViewById(R.id.cpass);
        resend=(TextView)findViewById(R.id.resend);
        submit=(Button)findViewById(R.id.submit);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        ed=sp.edit();
        // Falls back to "1" when no user_id has been stored, and that value is then sent with the
        // code check.
        user_id=sp.getString("user_id","1");
        Log.e("user",""+user_id);
        Intent i=getIntent();
        // getExtras() returns null when the intent carries no extras, so this screen has to be
        // started with both phone and user supplied.
        phone=i.getExtras().getString("phone");
        user=i.getExtras().getString("user");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpstr=otp.getText().toString();
                pass_str=pass.getText().toString();
                cpass_str=cpass.getText().toString();
                // All three fields must be non-empty before anything else is checked. For example,
                // pass "abc" with cpass "abd" passes this test but stops at the mismatch toast
                // below, and nothing is sent.
                if(!otpstr.equals("") && !pass_str.equals("") && !cpass_str.equals("")){
                    if(!pass_str.equals(cpass_str)){
                        Toast.makeText(Enter_OTP.this,"Password Mismatch",Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (isNetworkAvailable()) {
                            // Only a task that has not finished is cancelled. cancel(true)
                            // interrupts its thread, and AsyncTask then skips its onPostExecute,
                            // so an older reply cannot navigate away.
                            if (as != null && as.getStatus() != AsyncTask.Status.FINISHED)
                                as.cancel(true);
                            as = new AsyncHttpTask();
                            // Each value goes through Uri.encode, so spaces, & or = in the code or
                            // password stay inside their own query parameter.
                            as.execute(ApplicationConstants.Checkotp + "&otp=" + Uri.encode(otpstr) + "&user_id=" + Uri.encode(user_id) + "&password=" + Uri.encode(pass_str));
                        } else {
                            Toast.makeText(Enter_OTP.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else{
                    Toast.makeText(Enter_OTP.this,"Enter All Fields",Toast.LENGTH_LONG).show();
                }
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()){
                    if(as1!=null && as1.getStatus()!= AsyncTask.Status.FINISHED)
                        as1.cancel(true);
                    as1=new AsyncHttpTask1();
                    // Reuses the phone and user name from the intent. The reply only ever shows a
                    // toast on failure and does not leave this screen.
                    as1.execute(ApplicationConstants.ForgetPassword + "&phone="+Uri.encode(phone)+"&username="+Uri.encode(user));
                }
                else{
                    Toast.makeText(Enter_OTP.this,"No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public void onBackPressed (){
        // Back returns to Login_otp: the activity finishes itself, starts that screen, and then
        // lets the default back handling run.
        Intent i=new Intent(this,Login_otp.class);
        finish();
        startActivity(i);
        super.onBackPressed();
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.e("inside","onStop");
        // A cancelled task never reaches its onPostExecute, so the dialog it would have dismissed
        // is closed here instead.
        if(as!=null && as.getStatus()!= AsyncTask.Status.FINISHED)
            as.cancel(true);
        if(pdialog!=null && pdialog.isShowing())
            pdialog.dismiss();
        if(as1!=null && as1.getStatus()!= AsyncTask.Status.FINISHED)
            as1.cancel(true);
        if(pdialog1!=null && pdialog1.isShowing())
            pdialog1.dismiss();
    }
    /**
     * Sends the code check on a worker thread and, on a Success reply, replaces this screen with
     * Login_initial.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(Enter_OTP.this);
            if (!pdialog.isShowing()) {
                // Being cancelable lets back close the dialog, but no cancel listener is set, so
                // the request keeps running.
                pdialog.setCancelable(true);
                pdialog.setMessage("Loading data from server");
                pdialog.show();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlconnection;
            String result = "0";
            try {
                // Only the part before the first ? is logged, which keeps the code and password in
                // the query out of the log.
                Log.e("url",""+params[0].split("\\?")[0]);
                URL url = new URL(params[0]);
                urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 10 * 60000 gives 600000 ms, a ten-minute limit on connecting; no read timeout is
                // set.
                urlconnection.setConnectTimeout(10 * 60000);
                // Any status other than 200 yields "0" without reading the body.
                if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {  //success
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line = null;
                    // the response read so far is parsed after every line; once cancelled, reading goes on without parsing
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        if (isCancelled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            continue;
                        }
                        // Because the growing buffer is parsed after each line, the result kept is
                        // the one from the last line read, when the buffer holds the whole body.
                        // An earlier prefix that is not valid JSON just yields "0" and is
                        // overwritten.
                        result = parseResult(response.toString());
                    }
                } else
                    result = "0";
            } catch (IOException e) {
                // An I/O failure leaves result at "0", or at the last value parsed before the
                // failure.
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On "0" the user stays here to retry, and parseResult has already posted any server
            // message.
            if(result.equals("1")){
                Intent it=new Intent(Enter_OTP.this,Login_initial.class);
                finish();
                startActivity(it);
            }
            pdialog.dismiss();
        }
        /**
         * Runs on the worker thread, so its toast is posted with runOnUiThread. It reads the
         * responseMessage key: "Success" maps to "1", any other text is shown as it is and maps to
         * "0", and malformed JSON or a missing key returns "0" with no toast.
         */
        public String parseResult(String result) {
            JSONObject response;
            String resp = "0";
            try {
                response = new JSONObject(result);

                final String responsemessege = response.getString("responseMessage");
                if (responsemessege.equals("Success"))
                    resp = "1";
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),responsemessege,Toast.LENGTH_LONG).show();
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
     * Sends the resend request using the same reading loop as AsyncHttpTask, but its reply never
     * changes screens.
     */
    public class AsyncHttpTask1 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog1 = new ProgressDialog(Enter_OTP.this);
            if (!pdialog1.isShowing()) {
                pdialog1.setCancelable(true);
                pdialog1.setMessage("Processing");
                pdialog1.show();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlconnection;
            String result = "0";
            try {
                Log.e("url",""+params[0].split("\\?")[0]);
                URL url = new URL(params[0]);
                urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                urlconnection.setConnectTimeout(10 * 60000);
                if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {  //success
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line = null;
                    // the response read so far is parsed after every line; once cancelled, reading goes on without parsing
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                        if (isCancelled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            continue;
                        }
                        result = parseResult(response.toString());
                    }
                } else
                    result = "0";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("1")){

            }
            pdialog1.dismiss();
        }
        /**
         * Both "Success" and "No Result" count as "1", so neither shows a toast. Any other message
         * shows a fixed "Failed" rather than the server's text.
         */
        public String parseResult(String result) {
            JSONObject response;
            String resp = "0";
            try {
                response = new JSONObject(result);

                final String responsemessege = response.getString("responseMessage");
                if(responsemessege.equals("Success"))
                    resp = "1";
                else if(responsemessege.equals("No Result"))
                    resp="1";
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),"Failed",Toast.LENGTH_LONG).show();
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
     * Returns true only when an active network exists and reports itself connected. Both buttons
     * check it and show a toast instead of starting a request when it is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
