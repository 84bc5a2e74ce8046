/*
 * Displays the signed-in user's profile from the default SharedPreferences and links to
 * ProfileEdit. Name, father, gender, dob, email, mobile and refer are always filled. When
 * LandingPage.profile_value is "1", the address, pan, bank and nominee sections are also filled
 * and made visible. The update label and the edit icon both open ProfileEdit in content_frame,
 * differing only in the from argument, and push it on the back stack as editprofile so that back
 * returns here.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Profile extends Fragment {
    /**
     * Display-only labels for stored profile values; nothing is edited in this fragment.
     */
    TextView name,gender,father,dob,email,mobile,refer,update,address,city,state,country,pin,pan,
    account,bank,branch,ifsc,nominee,age,relation;
    /**
     * Sections whose visibility is switched according to LandingPage.profile_value.
     */
    LinearLayout banklayout,communication,nomineelayout,profilelayout,fatherlayout,doblayout,genderlayout,editlayout;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    ImageView edit;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Missing keys read as empty strings, so unset values show as blank labels.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed=sp.edit();
        name=(TextView)getView().findViewById(R.id.name);
        edit=(ImageView)getView().findViewById(R.id.edit);
        editlayout=(LinearLayout) getView().findViewById(R.id.editlayout);
        gender=(TextView)getView().findViewById(R.id.gender);
        father=(TextView)getView().findViewById(R.id.father);
        dob=(TextView)getView().findViewById(R.id.dob);
        email=(TextView)getView().findViewById(R.id.email);
        address=(TextView)getView().findViewById(R.id.address);
        pan=(TextView)getView().findViewById(R.id.pan);
        pin=(TextView)getView().findViewById(R.id.pin);
        bank=(TextView)getView().findViewById(R.id.bank);
        branch=(TextView)getView().findViewById(R.id.branch);
        ifsc=(TextView)getView().findViewById(R.id.ifsc);
        account=(TextView)getView().findViewById(R.id.account);
        nominee=(TextView)getView().findViewById(R.id.nominee);
        age=(TextView)getView().findViewById(R.id.age);
        relation=(TextView)getView().findViewById(R.id.relation);
        refer=(TextView)getView().findViewById(R.id.refer);
        mobile=(TextView)getView().findViewById(R.id.mobile);
        city=(TextView)getView().findViewById(R.id.city);
        state=(TextView)getView().findViewById(R.id.state);
        country=(TextView)getView().findViewById(R.id.country);
        nomineelayout=(LinearLayout) getView().findViewById(R.id.nomineelayout);
        banklayout=(LinearLayout) getView().findViewById(R.id.banklayout);
        communication=(LinearLayout) getView().findViewById(R.id.communication);
        fatherlayout=(LinearLayout) getView().findViewById(R.id.fatherlayout);
        genderlayout=(LinearLayout) getView().findViewById(R.id.genderlayout);
        doblayout=(LinearLayout) getView().findViewById(R.id.doblayout);
        profilelayout=(LinearLayout) getView().findViewById(R.id.profilelayout);
        update=(TextView)getView().findViewById(R.id.update);
        String namestr=sp.getString("name","");
        String fatherstr=sp.getString("father","");
        String genderstr=sp.getString("gender","");
        String emailstr=sp.getString("email","");
        String mobilestr=sp.getString("mobile","");
        String referstr=sp.getString("refer","");
        String dobstr=sp.getString("dob","");
        name.setText(namestr);
        father.setText(fatherstr);
        dob.setText(dobstr);
        refer.setText(referstr);
        mobile.setText(mobilestr);
        email.setText(emailstr);
        gender.setText(genderstr);
        Log.e("landing",LandingPage.profile_value);
        // profile_value must be non-null here because equals is called on it. Any value other than
        // "1" leaves the sections at the visibility the layout gives them and their labels
        // unfilled.
        if(LandingPage.profile_value.equals("1")){
            // In the full view, editlayout is shown and profilelayout is hidden.
            editlayout.setVisibility(View.VISIBLE);
            profilelayout.setVisibility(View.GONE);
            String citystr=sp.getString("city","");
            String countrystr=sp.getString("country","");
            String statestr=sp.getString("state","");
            String addressstr=sp.getString("address","");
            // Pin comes from the pincode key, the same key the product screen uses as its default
            // delivery pin.
            String pinstr=sp.getString("pincode","");
            String panstr=sp.getString("pan","");
            String accountstr=sp.getString("account","");
            String bankstr=sp.getString("bank","");
            String branchstr=sp.getString("branch","");
            String ifscstr=sp.getString("ifsc","");
            String nomineestr=sp.getString("nominee","");
            String relationstr=sp.getString("relation","");
            String agestr=sp.getString("age","");
            nomineelayout.setVisibility(View.VISIBLE);
            banklayout.setVisibility(View.VISIBLE);
            communication.setVisibility(View.VISIBLE);
            profilelayout.setVisibility(View.GONE);
            genderlayout.setVisibility(View.VISIBLE);
            doblayout.setVisibility(View.VISIBLE);
            fatherlayout.setVisibility(View.VISIBLE);
            nominee.setText(nomineestr);
            relation.setText(relationstr);
            city.setText(citystr);
            state.setText(statestr);
            country.setText(countrystr);
            ifsc.setText(ifscstr);
            account.setText(accountstr);
            bank.setText(bankstr);
            branch.setText(branchstr);
            pan.setText(panstr);
            pin.setText(pinstr);
            address.setText(addressstr);
            age.setText(agestr);
        }
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes from=update; the edit icon below differs only in passing from=edit, and
                // ProfileEdit decides what each value means.
                ProfileEdit profileEdit=new ProfileEdit();
                android.support.v4.app.FragmentTransaction fm=getActivity().getSupportFragmentManager().beginTransaction();
                // The named back stack entry means back pops ProfileEdit and restores this
                // fragment.
                fm.addToBackStack("editprofile");
                Bundle args=new Bundle();
                args.putString("from","update");
                profileEdit.setArguments(args);
                fm.replace(R.id.content_frame,profileEdit);
                fm.commit();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileEdit profileEdit=new ProfileEdit();
                android.support.v4.app.FragmentTransaction fm=getActivity().getSupportFragmentManager().beginTransaction();
                fm.addToBackStack("editprofile");
                Bundle args=new Bundle();
                args.putString("from","edit");
                profileEdit.setArguments(args);
                fm.replace(R.id.content_frame,profileEdit);
                fm.commit();
            }
        });
        // The superclass call comes last here, after every view is bound and every listener is
        // set.
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Pops the oldest back stack entry inclusively, which also removes every entry above it and so
     * empties the stack.
     */
    private void clearBackStack() {
        android.support.v4.app.FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            android.support.v4.app.FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    /**
     * True only when there is an active network that reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null &&networkInfo.isConnected();
    }
}
