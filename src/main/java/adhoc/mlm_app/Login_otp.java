/*
 * Lets the user ask for a password-reset one-time code by entering a phone number or a user name.
 * The click handler stores both inputs in the phone and userstr fields and starts an
 * AsyncHttpTask, which posts them to the ForgetPassword endpoint on a background thread. On a
 * "Success" reply, parseResult saves the returned user_id in default shared preferences.
 * onPostExecute then reads the same phone and userstr fields to open Enter_OTP. The task is kept
 * in the as field so a new click or onStop can cancel an unfinished request.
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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_otp extends AppCompatActivity {
    Button submit;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    String user_id;
    EditText phonenum,user;
    ProgressDialog pdialog;
    String phone="";
    String userstr="";
    AsyncHttpTask as;
    JSONArray ja;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_otp);
        phonenum=(EditText)findViewById(R.id.phone);
        user=(EditText)findViewById(R.id.user);
        submit=(Button)findViewById(R.id.submit);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        ed=sp.edit();

        // Reads both fields on every click, so what gets sent is whatever is typed at submit time.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone=phonenum.getText().toString();
                userstr=user.getText().toString();
                // The request needs only one of the two values; it is refused only when both
                // fields are empty.
                if(phone.equals("")&&userstr.equals(""))
                {
                    Toast.makeText(Login_otp.this,"Please Enter Your Phone Number or UserName",Toast.LENGTH_LONG).show();
                }
                else
                {
                    if(isNetworkAvailable())
                    {
                        // Cancels an unfinished earlier request. AsyncTask skips onPostExecute for
                        // a cancelled task, so only the newest request can open the OTP screen.
                        if(as != null )
                            if(as.getStatus() != AsyncTask.Status.FINISHED)
                                as.cancel(true);
                        as=new AsyncHttpTask();
                        // Both parameters are always appended, and Uri.encode escapes them; with
                        // phone "98 7" and an empty user name this gives
                        // "&phone=98%207&username=".
                        as.execute(ApplicationConstants.ForgetPassword + "&phone="+Uri.encode(phone)+"&username="+Uri.encode(userstr));
                    }
                    else
                    {
                        Toast.makeText(Login_otp.this,"No Internet Connection",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ja=new JSONArray();
            pdialog=new ProgressDialog(Login_otp.this);
            // A newly built dialog is not yet showing, so this branch always runs. Because it is
            // cancelable, the back key closes only the dialog and the request keeps running.
            if(!pdialog.isShowing())
            {
                pdialog.setCancelable(true);
                pdialog.setMessage("Processing");
                pdialog.show();
            }
        }
        @Override
        protected String doInBackground(String... para) {
            // Stays "0" when the connection throws or the status is not 200, and onPostExecute
            // then does nothing but dismiss the dialog.
            String result="0";
            try
            {
                Log.e("url",""+para[0]);
                URL url=new URL(para[0]);
                HttpURLConnection urlconnection=(HttpURLConnection)url.openConnection();
                urlconnection.setRequestMethod("POST");
                // 10*60*1000 ms is a ten-minute connect timeout.
                urlconnection.setConnectTimeout(10*60*1000);
                if(urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br=new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder response=new StringBuilder();

                    String line;
                    // Re-parses the whole text gathered so far after each line. A reply split over
                    // several lines fails to parse until its last line arrives, and that last
                    // parse sets the result.
                    while((line=br.readLine()) != null)
                    {
                        response.append(line);
                        // Once cancelled, later lines are still read but no longer parsed, so
                        // result keeps its last parsed value.
                        if (isCancelled())
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                }
                            });
                        } else
                            result=parseResult(response.toString());
                    }
                }
                else
                    result= "0";
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "1" is returned by parseResult only for a "Success" reply.
            if(result.equals("1"))
            {
                Intent i=new Intent(Login_otp.this,Enter_OTP.class);
                i.putExtra("phone",phone);
                i.putExtra("user",userstr);
                // Finishing this screen first keeps it off the back stack, so going back from the
                // OTP screen does not return here.
                finish();
                startActivity(i);

            }
            pdialog.dismiss();
        }

        /**
         * Runs on the background thread and returns "1" or "0". A missing "responseMessage" or
         * "user_id" key throws JSONException, which leaves "0".
         */
        public String parseResult(String result) {
            String resp="0";
            try {
                JSONObject response = new JSONObject(result);
                final String responsemessege = response.getString("responseMessage");
                Log.e("response", responsemessege);
                if(responsemessege.equals("Success"))
                {
                    String data=response.getString("user_id");
                    // commit writes synchronously, so the id is stored before onPostExecute starts
                    // the next screen.
                    ed.putString("user_id",data);
                    ed.commit();
                    resp="1";
                }
                else
                {
                    // Toasts must be shown from the UI thread, and this code runs in
                    // doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),responsemessege,Toast.LENGTH_LONG).show();
                        }
                    });
                    resp="0";
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return resp;
        }
    }
    /**
     * Returns true only when there is an active network that reports itself connected; a null
     * active network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed()
    {
        // Back always leads to Login_initial, started explicitly, with this screen finished first.
        Intent i=new Intent(Login_otp.this,Login_initial.class);
        finish();
        startActivity(i);
        super.onBackPressed();
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.e("inside", "onStop");
        // Leaving the screen cancels a pending request, so it cannot navigate later. The dialog is
        // dismissed here because a cancelled task never reaches onPostExecute.
        if(as != null )
            if(as.getStatus() != AsyncTask.Status.FINISHED)
                as.cancel(true);
        if(pdialog!=null && pdialog.isShowing())
        {
            pdialog.dismiss();
        }
    }
}
