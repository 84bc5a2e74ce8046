/*
 * Login screen that sends the user name and password to the Login address on an AsyncTask. On a
 * Success reply it copies the first record of the returned details array into the default
 * SharedPreferences and opens MainActivity. Setting the login preference to "yes" there is what
 * lets LandingPage skip this screen on later launches. parseResult runs in the background and
 * stores the parsed array in the ja field, which onPostExecute then reads on the UI thread; both
 * use the single editor ed. Links lead to OTP login and to registration, and each finishes this
 * activity first.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_initial extends AppCompatActivity{
    EditText username,password;
    Button login,skip;
    TextView loginotp,register;
    String usernameStr,passwordStr,user_namestr="",user_id,type="",userid;
    String name,email,phone,pincode,address,landmark;
    ProgressDialog pdialog,pdialog1;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    AsyncHttpTask as;
    /**
     * Filled by parseResult with the details array of a Success reply; onPostExecute reads element
     * 0.
     */
    JSONArray ja;
    JSONObject jo;
    boolean flag=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        username=(EditText)findViewById(R.id.username);
        password=(EditText)findViewById(R.id.password);
        loginotp=(TextView)findViewById(R.id.otplogin);
        login=(Button)findViewById(R.id.login);
        register=(TextView)findViewById(R.id.register);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        user_id=sp.getString("user_id","1");
        ed=sp.edit();
        ed.putString("username",usernameStr);
        ed.putString("password",passwordStr);
        ed.commit();
        loginotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(Login_initial.this,Login_otp.class);
                finish();
                startActivity(it);
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(Login_initial.this,Registration.class);
                finish();
                startActivity(it);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameStr=username.getText().toString();
                passwordStr=password.getText().toString();
                // Both fields must be non-empty; otherwise only the toast is shown and no request
                // starts.
                if(!usernameStr.equals("") && !passwordStr.equals("")){
                    if(isNetworkAvailable()) {
                        // A login still running is cancelled before a new one starts, so only the
                        // latest attempt can store a session.
                        if(as!=null && as.getStatus()!= AsyncTask.Status.FINISHED)
                            as.cancel(true);
                        as = new AsyncHttpTask();
                        // Values are passed through Uri.encode, so characters such as & or spaces
                        // in the password do not break the query.
                        as.execute(ApplicationConstants.Login + "&username=" + Uri.encode(usernameStr) + "&password=" + Uri.encode(passwordStr));
                    }
                    else {
                        Toast.makeText(Login_initial.this, "No Internet Connection",Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(Login_initial.this,"Enter All Fields",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Returns true only when an active network exists and is connected; the login button shows a
     * toast instead of sending when it is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.e("inside","onStop");
        // A cancelled task skips onPostExecute, so the dialog it would have dismissed is closed
        // here.
        if(as!=null && as.getStatus()!= AsyncTask.Status.FINISHED)
            as.cancel(true);
        if(pdialog!=null && pdialog.isShowing())
            pdialog.dismiss();
    }
    /**
     * Performs the login request on a worker thread and, on success, saves the profile and opens
     * MainActivity.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each attempt, so a reply that fails leaves an empty array rather than data
            // from an earlier attempt.
            ja=new JSONArray();
            pdialog = new ProgressDialog(Login_initial.this);
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(true);
                pdialog.setMessage("Processing");
                pdialog.show();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlconnection;
            String result = "0";
            try {
                // Only the part before the first ? is logged, keeping the user name and password
                // out of the log.
                Log.e("url",""+params[0].split("\\?")[0]);
                URL url = new URL(params[0]);
                urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 10 * 60000 gives 600000 ms, a ten-minute limit on connecting.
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
                        // The buffer is parsed after every line, so the kept result comes from the
                        // last line, when the whole body has been read.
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
            // Every field below is read with getString, which throws JSONException when a key is
            // absent. Any missing key lands in the catch, so commit is skipped and no screen
            // opens.
            if(result.equals("1")){
                try {
                    // This local jo shadows the field of the same name, and only the first record
                    // is used even if the array holds several.
                    JSONObject jo=ja.getJSONObject(0);
                    user_id=jo.getString("user_id");
                    user_namestr=jo.getString("user_name");
                    String name=jo.getString("name");
                    String father=jo.getString("father");
                    String gender=jo.getString("gender");
                    String dob=jo.getString("dob");
                    String email=jo.getString("email");
                    String phone=jo.getString("mobile");
                    String pincode=jo.getString("pin");
                    String refer=jo.getString("referral_id");
                    String address=jo.getString("address");
                    // Stored in the static LandingPage.profile_value so other screens can read it.
                    // Only "1" brings in the address, bank and nominee fields below.
                    LandingPage.profile_value =jo.getString("flag");
                    if (LandingPage.profile_value.equals("1")) {
                        String city=jo.getString("city");
                        String state=jo.getString("state");
                        String country=jo.getString("country");
                        String pan=jo.getString("pan");
                        String account=jo.getString("account");
                        String ifsc=jo.getString("ifsc");
                        String bank=jo.getString("bank");
                        String branch=jo.getString("branch");
                        String nominee=jo.getString("nominee");
                        String relation=jo.getString("relation");
                        String age=jo.getString("age");
                        // City, state and country are saved under both the d-prefixed keys and the
                        // plain keys, as mobile, address, pin and name are further down.
                        ed.putString("dcity",city);
                        ed.putString("dstate",state);
                        ed.putString("dcountry",country);
                        ed.putString("city",city);
                        ed.putString("state",state);
                        ed.putString("country",country);
                        ed.putString("pan",pan);
                        ed.putString("account",account);
                        ed.putString("ifsc",ifsc);
                        ed.putString("bank",bank);
                        ed.putString("branch",branch);
                        ed.putString("nominee",nominee);
                        ed.putString("relation",relation);
                        ed.putString("age",age);
                    }
                    ed.putString("user_name",user_namestr);
                    // This "yes" is the value LandingPage checks to open MainActivity directly on
                    // the next start.
                    ed.putString("login","yes");
                    ed.putString("user_id",user_id);
                    ed.putString("mobile", phone);
                    ed.putString("address", address);
                    ed.putString("dmobile", phone);
                    ed.putString("dname",name);
                    ed.putString("dpin",pincode);
                    ed.putString("daddress",address);
                    ed.putString("refer",refer);
                    ed.putString("pincode", pincode);
                    ed.putString("email", email);
                    ed.putString("name", name);
                    ed.putString("father", father);
                    ed.putString("gender", gender);
                    ed.putString("dob", dob);
                    // commit writes synchronously before the next screen starts, so MainActivity
                    // can read the saved values.
                    ed.commit();
                    Intent it=new Intent(Login_initial.this,MainActivity.class);
                    finish();
                    startActivity(it);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Login_initial.this,"Login failed. Please try again",Toast.LENGTH_LONG).show();
                }
            }
            // Dismissed on both outcomes; a JSONException above only adds a toast.
            pdialog.dismiss();
        }
        /**
         * Runs on the worker thread and reads the response_message key. Success parses details
         * into ja and returns "1". No Result and any unknown message show the same
         * incorrect-credentials toast, and Blocked also commits login "no" and blocked "yes".
         * Unparseable JSON returns "0" with no toast.
         */
        public String parseResult(String result) {
            JSONObject response;
            String resp = "0";
            try {
                response = new JSONObject(result);

                final String responsemessege = response.getString("response_message");
                if (responsemessege.equals("Success")) {
                    String data = response.getString("details");
                    // The details value is read as text and parsed again, so ja is replaced only
                    // when it holds a valid array; otherwise the JSONException makes the result
                    // "0".
                    ja=new JSONArray(data);
                    resp = "1";
                }
                else if(responsemessege.equals("No Result")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),"Incorrect Username or Password.Try Again",Toast.LENGTH_LONG).show();
                        }
                    });
                    resp="0";
                }
                else if(responsemessege.equals("Blocked")){
                    // Committed at once from the worker thread, so a blocked account is marked
                    // logged out even though no screen changes.
                    ed.putString("login","no");
                    ed.putString("blocked","yes");
                    ed.commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Sorry! You Are Blocked", Toast.LENGTH_LONG).show();
                        }
                    });
                    resp = "0";
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),"Incorrect Username or Password.Try Again",Toast.LENGTH_LONG).show();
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
