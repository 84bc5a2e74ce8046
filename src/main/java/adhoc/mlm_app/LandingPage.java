/*
 * Splash screen that waits one second and then opens MainActivity if the stored login preference
 * is "yes", or Login_initial otherwise, finishing itself either way.
 */
package adhoc.mlm_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class LandingPage extends AppCompatActivity{

    SharedPreferences sp;
    SharedPreferences.Editor ed;
    Handler h;
    Runnable r;
    /**
     * Shared across screens: Login_initial sets it from the server's flag field and reads the
     * extra profile fields only when it is "1".
     */
    static String profile_value="0";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        r=new Runnable() {
            @Override
            public void run() {
                sp= PreferenceManager.getDefaultSharedPreferences(LandingPage.this);
                String login=sp.getString("login","");
                if(login.equals("yes")){
                    Intent it=new Intent(LandingPage.this,MainActivity.class);
                    finish();
                    startActivity(it);
                }
                else{
                    Intent it=new Intent(LandingPage.this,Login_initial.class);
                    finish();
                    startActivity(it);
                }
            }
        };
        h=new Handler();
        h.postDelayed(r, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending run, so leaving within the first second does not open another
        // screen.
        h.removeCallbacks(r);
        super.onDestroy();
    }
}
