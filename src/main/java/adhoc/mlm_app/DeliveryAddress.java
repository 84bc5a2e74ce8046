/*
 * Collects a delivery address before passing an order on to the Buy fragment. On start it reads
 * profile fields and delivery fields (keys prefixed "d") from default preferences; when no
 * delivery city is stored it copies all seven profile values into the delivery keys and saves
 * them. Non-empty delivery values then fill the EditTexts. The continue button requires all seven
 * fields, saves them under the "d" keys and replaces content_frame with Buy, forwarding
 * product_array and total from this fragment's arguments unchanged.
 */
package adhoc.mlm_app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DeliveryAddress extends Fragment {

    EditText pin, name, mobile, address, city, state, country;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * Fields ending in "str" hold profile values; those ending in "strnew" hold what the user
     * typed at click time.
     */
    String citystr = "", statestr, countrystr, mobilestr, namestr, pinstr, addressstrnew, citystrnew = "", mobstrnew, statestrnew = "",
            countrystrnew = "", namestrnew, pinstrnew, address_str = "", product_array, total;
    Button continubtn;
    /**
     * Delivery values read from the "d" keys, defaulting to empty strings.
     */
    String dcity = "", dstate = "", dcountry = "", dmob = "", dpin = "", dname = "", daddress = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deliveryaddress, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed = sp.edit();
        pin = (EditText) getView().findViewById(R.id.pin);
        name = (EditText) getView().findViewById(R.id.name);
        mobile = (EditText) getView().findViewById(R.id.mobile);
        address = (EditText) getView().findViewById(R.id.address);
        city = (EditText) getView().findViewById(R.id.city);
        state = (EditText) getView().findViewById(R.id.state);
        country = (EditText) getView().findViewById(R.id.country);
        continubtn = (Button) getView().findViewById(R.id.continuebtn);
        // getArguments must return a bundle; a missing key gives null, which is forwarded to Buy
        // as null.
        product_array = getArguments().getString("product_array");
        total = getArguments().getString("total");
        citystr = sp.getString("city", "");
        statestr = sp.getString("state", "");
        countrystr = sp.getString("country", "");
        mobilestr = sp.getString("mobile", "");
        namestr = sp.getString("name", "");
        pinstr = sp.getString("pincode", "");
        address_str = sp.getString("address", "");

        dcity = sp.getString("dcity", "");
        dstate = sp.getString("dstate", "");
        dcountry = sp.getString("dcountry", "");
        dmob = sp.getString("dmobile", "");
        dname = sp.getString("dname", "");
        dpin = sp.getString("dpin", "");
        daddress = sp.getString("daddress", "");
        // Only dcity decides seeding: when it is empty all seven delivery keys are overwritten
        // from the profile, so a stored dname is replaced by the profile name.
        if (dcity.equals("")) {
            dcity = citystr;
            dstate = statestr;
            dcountry = countrystr;
            dmob = mobilestr;
            dpin = pinstr;
            dname = namestr;
            daddress = address_str;
            ed.putString("dcity", dcity);
            ed.putString("dstate", dstate);
            ed.putString("dcountry", dcountry);
            ed.putString("dmobile", dmob);
            ed.putString("dname", dname);
            ed.putString("dpin", dpin);
            ed.putString("daddress", daddress);
            ed.commit();
        }
        // Each block writes back the value it just read, so the store is unchanged; filling the
        // field is the visible effect, and empty values leave the layout's default text.
        if (!dname.equals("")) {
            name.setText(dname);
            ed.putString("dname", dname);
            ed.commit();
        }
        if (!dmob.equals("")) {
            mobile.setText(dmob);
            ed.putString("dmobile", dmob);
            ed.commit();
        }
        if (!daddress.equals("")) {
            address.setText(daddress);
            ed.putString("daddress", daddress);
            ed.commit();
        }
        // State and country are shown only when the city is non-empty, so a stored dstate with an
        // empty dcity is not displayed.
        if (!dcity.equals("")) {
            ed.putString("dcity", dcity);
            ed.putString("dstate", dstate);
            ed.putString("dcountry", dcountry);
            ed.commit();
            city.setText(dcity);
            state.setText(dstate);
            country.setText(dcountry);
        }
        if (!dpin.equals("")) {
            pin.setText(dpin);
            ed.putString("dpin", dpin);
            ed.commit();
        }
        continubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    citystrnew = city.getText().toString();
                    statestrnew = state.getText().toString();
                    countrystrnew = country.getText().toString();
                    pinstrnew = pin.getText().toString();
                    mobstrnew = mobile.getText().toString();
                    addressstrnew = address.getText().toString();
                    namestrnew = name.getText().toString();

                    // All seven fields must be non-empty; text is not trimmed, so a field holding
                    // only spaces passes.
                    if (!citystrnew.equals("") && !statestrnew.equals("") && !countrystrnew.equals("") && !pinstrnew.equals("") &&
                            !mobstrnew.equals("") && !addressstrnew.equals("") && !namestrnew.equals("")) {

                        // Saved before navigating so reopening this fragment prefills the latest
                        // input; dcity is then non-empty, so profile seeding no longer runs.
                        ed.putString("dcity", citystrnew);
                        ed.putString("dstate", statestrnew);
                        ed.putString("dcountry", countrystrnew);
                        ed.putString("dpin", pinstrnew);
                        ed.putString("dname", namestrnew);
                        ed.putString("daddress", addressstrnew);
                        ed.putString("dmobile", mobstrnew);
                        ed.commit();

                        Buy buy = new Buy();
                        Bundle args = new Bundle();
                        args.putString("product_array", product_array);
                        args.putString("total", total);
                        buy.setArguments(args);
                        FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                        // Added to the back stack as "Cart_Details", so Back returns to this
                        // address form.
                        fm.addToBackStack("Cart_Details");
                        fm.replace(R.id.content_frame, buy);
                        fm.commit();
                    } else {
                        Toast.makeText(getActivity(), "Enter All fields", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    // Exceptions are only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Tab2", "onStop");

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network (null) or it is not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void clearBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // Popping from the first entry inclusive empties the whole back stack; an empty stack
            // is left alone.
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
