/*
 * Shows one order passed in through the fragment arguments: the delivery address, code, product,
 * status, quantity, price and image. onCreateView inflates the layout, and onActivityCreated reads
 * the arguments and fills the views. It also wires the OK button to pop this fragment off the back
 * stack.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class OrderDetails extends Fragment {
    String daddress,dcity,dstate,dcountry,dmob,dpin,dname;
    TextView address,product,price,status,qty,code;
    ImageView image;
    String pro_id,datestr,name,pricestr,status_str,imagestr,qtystr,codestr;
    Button ok;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.orderdetails, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed=sp.edit();
        // getArguments() must be set by the caller before this fragment is attached; otherwise
        // every getString call here throws a NullPointerException.
        dcity=getArguments().getString("dcity");
        dstate=getArguments().getString("dstate");
        dcountry=getArguments().getString("dcountry");
        dmob=getArguments().getString("dmobile");
        dname=getArguments().getString("dname");
        dpin=getArguments().getString("dpin");
        daddress=getArguments().getString("daddress");
        pro_id=getArguments().getString("id");
        datestr=getArguments().getString("date");
        name=getArguments().getString("product");
        pricestr=getArguments().getString("rate");
        status_str=getArguments().getString("status");
        imagestr=getArguments().getString("image");
        qtystr=getArguments().getString("qty");
        codestr=getArguments().getString("code");
        // This later read replaces the "rate" value, so the price shown comes from the "price"
        // key.
        pricestr=getArguments().getString("price");

        address=(TextView) getView().findViewById(R.id.address);
        code=(TextView)getView().findViewById(R.id.code);
        price=(TextView)getView().findViewById(R.id.price);
        product=(TextView)getView().findViewById(R.id.product);
        status=(TextView)getView().findViewById(R.id.status);
        qty=(TextView)getView().findViewById(R.id.qty);
        ok=(Button)getView().findViewById(R.id.ok);
        code=(TextView)getView().findViewById(R.id.code);
        image=(ImageView)getView().findViewById(R.id.image);

        // Builds four lines: name, street address, city/state/country separated by spaces, then
        // pin. A missing key shows as "null" through string concatenation.
        address.setText(dname+"\n"+daddress+"\n"+dcity+" "+dstate+" "+dcountry+"\n"+dpin);
        code.setText(codestr);
        product.setText(name);
        status.setText(status_str);
        qty.setText(qtystr);
        price.setText(pricestr);
        // Shows default_image while the picture loads and also when loading fails.
        Picasso.with(getActivity()).load(imagestr)
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(image);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the fragment that was on screen before this one was added with a
                // back-stack entry.
                getFragmentManager().popBackStack();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.e("Tab2","onStop");
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Pops back to the first back-stack entry inclusively, which empties the activity's fragment
     * back stack.
     */
    private void clearBackStack()
    {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first =manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
