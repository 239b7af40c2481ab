/*
 * Shows contact details for one of three parties, chosen by a company string passed in at
 * creation: a logo, a description, and buttons to call, email, open a website or open directions.
 * getInstance stores the string in the arguments, and onCreate reads it into mCompany.
 * onCreateView then inflates the layout, wires the button handlers and calls createList to fill in
 * per-company content and hide buttons that do not apply. Every branch compares mCompany to
 * "Toronto Eaton Centre" and "Cadillac Fairview", and any other value falls to a third default.
 * onResume logs the screen and lays a Shadow over the inflated view.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.view.SOWebView;
import com.ixvano.yorkdale.view.Shadow;

public class ContactsDetailFragment extends Fragment {
    public AppDelegate mAppDelegate;

    /**
     * Company key read from the arguments. Every handler and every createList branch calls equals
     * on it, so it must be non-null before onCreateView runs.
     */
    String mCompany;

    /**
     * Root of the inflated layout, kept so onResume can attach the Shadow to it and check whether
     * the current Shadow already belongs to it.
     */
    View v;

    Button settingContactCallButton, settingContactEmailButton, settingContactDirectionButton, settingContactWebsiteButton;
    TextView settingContactDetailTV;
    ImageView settingContactLogoIV;
    private SOWebView mWebView;
    private Shadow mShadow;

    // //////////////////////////////////////////////////////////
    // Life Cycle
    // //////////////////////////////////////////////////////////
    public static ContactsDetailFragment getInstance(String companyType) {
        // This factory is what puts "COMPANY" into the arguments. A fragment built with the bare
        // constructor has no arguments, so getArguments returns null and onCreate fails reading
        // from it.
        ContactsDetailFragment contactFragment = new ContactsDetailFragment();
        Bundle args = new Bundle();
        args.putString("COMPANY", companyType);
        contactFragment.setArguments(args);
        return contactFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to AppDelegate, whose data manager and settings fragment
        // the click handlers and onResume use.
        mAppDelegate = (AppDelegate) getActivity().getApplicationContext();

        mCompany = getArguments().getString("COMPANY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_contacts_detail, container,
                false);

        settingContactLogoIV = (ImageView) v
                .findViewById(R.id.settingContactLogoIV);
        settingContactDetailTV = (TextView) v
                .findViewById(R.id.settingContactDetailTV);
        settingContactDetailTV.setTextColor(getResources().getColor(
                R.color.black));
        settingContactCallButton = (Button) v
                .findViewById(R.id.settingContactCallButton);
        settingContactCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number;
                // Example: "Cadillac Fairview" yields "Call (555) 555-0101". Any other company
                // gets the third number, which carries no "Call " prefix.
                if (mCompany.equals("Toronto Eaton Centre"))
                    number = "Call (555) 555-0100";
                else if (mCompany.equals("Cadillac Fairview"))
                    number = "Call (555) 555-0101";
                else
                    number = "1-800-555-0102";

                // The event label keeps the raw string with its prefix, e.g. "Cadillac Fairview -
                // Call (555) 555-0101".
                mAppDelegate.mDataManager.recordEventWithCategory("Contact",
                        "Call", mCompany + " - " + number, 0);

                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call. For "Call (555) 555-0100" the URI becomes tel:(555) 555-0100, while
                // replace leaves the prefix-free third number unchanged.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // the dialer only gets the number, not the "Call " label
                callIntent.setData(Uri.parse("tel:" + number.replace("Call ", "")));
                startActivity(callIntent);
            }
        });

        settingContactEmailButton = (Button) v
                .findViewById(R.id.settingContactEmailButton);
        settingContactEmailButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that handle email
                        // messages. Each message gets a fixed subject, an empty body and one
                        // recipient picked by company below.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "Shopping Centre Android App");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                "");
                        if (mCompany.equals("Toronto Eaton Centre"))
                            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{"info@mall.example"});
                        else if (mCompany.equals("Cadillac Fairview"))
                            emailIntent.putExtra(
                                    Intent.EXTRA_EMAIL,
                                    new String[]{"care@leaser.example",});
                        else
                            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{"contact@developer.example"});
                        startActivity(Intent.createChooser(emailIntent,
                                "Send Email"));
                    }
                });

        settingContactWebsiteButton = (Button) v
                .findViewById(R.id.settingContactWebsiteButton);
        settingContactWebsiteButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url;
                        // Website URLs come from per-company string resources, and the chosen one
                        // is handed to addWebViewFragment on the settings fragment held by
                        // AppDelegate.
                        if (mCompany.equals("Toronto Eaton Centre")) {
                            url = getResources().getString(
                                    R.string.contact_mall_website);
                        } else if (mCompany.equals("Cadillac Fairview"))
                            url = getResources().getString(
                                    R.string.contact_leaser_website);
                        else
                            url = getResources().getString(
                                    R.string.contact_mf_website);

                        mAppDelegate.mDummySettingsFragment
                                .addWebViewFragment(url);
                    }
                });

        settingContactDirectionButton = (Button) v
                .findViewById(R.id.settingContactDirectionButton);
        // Hidden here for "Cadillac Fairview". createList hides it again for that company and also
        // for the default company, so it stays visible only for "Toronto Eaton Centre".
        if (mCompany.equals("Cadillac Fairview"))
            settingContactDirectionButton.setVisibility(View.GONE);
        settingContactDirectionButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View btn) {
                        // Connectivity is checked on each click rather than at setup, so a
                        // connection lost after the view was built still produces the toast.
                        if (!mAppDelegate.isInternetOn()) {
                            Toast.makeText(
                                    getActivity(),
                                    "You must be connected to the internet to use this feature",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String url = null;
                            // Only the "Toronto Eaton Centre" branch sets a URL. The button is
                            // gone for every other company, so every click that reaches here has
                            // the URL set.
                            if (mCompany.equals("Toronto Eaton Centre")) {
                                url = "https://www.google.ca/maps/place/Yorkdale+Shopping+Centre/@43.725887,-79.453206,17z/data=!3m1!4b1!4m2!3m1!1s0x882b32340d1980a1:0x9948d80f620f1eb9";
                            }

                            mAppDelegate.mDummySettingsFragment
                                    .addWebViewFragment(url);
                        }

                    }
                });
        // createList must run last because it changes the visibility of the email and direction
        // buttons, which have to be looked up by then.
        createList();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recorded on every resume, so each return to this screen counts again.
        mAppDelegate.mDataManager.recordScreen("Contact Details");
        mAppDelegate.mDataManager.recordEventWithCategory("Contact",
                "Details", mCompany, 0);

        // The Shadow is laid over the whole content view, once per view.
        if (mShadow == null || mShadow.getParent() != v) {
            // A new Shadow is built when none exists or when the existing one hangs on an older
            // view, as after onCreateView inflates a fresh layout. On a plain resume of the same
            // view the check fails, so shadows do not pile up.
            mShadow = new Shadow(getActivity());
            mShadow.mShadowWidth = (int) getResources().getDimension(
                    R.dimen.shadow_width);
            mShadow.mSecondaryShadowDrawable = getActivity().getResources()
                    .getDrawable(R.drawable.shadowright);
            // mContent points the Shadow at the view it covers. The cast below assumes the
            // layout's root is a ViewGroup.
            mShadow.mContent = v;
            ViewGroup.LayoutParams aboveParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) v).addView(mShadow, aboveParams);
        }
    }

    /**
     * Sets the logo, description and call-button label from per-company resources and hides
     * buttons that do not apply: email and direction for "Cadillac Fairview", direction for the
     * default company. It is called from onCreateView after all views are found, so the fields it
     * touches are non-null.
     */
    public void createList() {
        int companyLogo;
        String companyDetail;
        String companyCall;
        if (mCompany.equals("Toronto Eaton Centre")) {
            companyLogo = R.drawable.info_logo;
            companyDetail = getResources().getString(R.string.contact_mall_detail);
            companyCall = getResources().getString(R.string.contact_mall_call);
        } else if (mCompany.equals("Cadillac Fairview")) {
            companyLogo = R.drawable.contacts_property;
            companyDetail = getResources().getString(R.string.contact_leaser_detail);
            companyCall = getResources().getString(R.string.contact_leaser_call);
            settingContactEmailButton.setVisibility(View.GONE);
            settingContactDirectionButton.setVisibility(View.GONE);
        } else {
            companyLogo = R.drawable.contacts_mf;
            companyDetail = getResources().getString(R.string.contact_mf_detail);
            companyCall = getResources().getString(R.string.contact_mf_call);
            settingContactDirectionButton.setVisibility(View.GONE);
        }

        settingContactLogoIV.setImageResource(companyLogo);
        settingContactDetailTV.setText(companyDetail);
        // The button's label comes from a string resource, separate from the hard-coded number the
        // click handler dials.
        settingContactCallButton.setText(companyCall);

    }
}
