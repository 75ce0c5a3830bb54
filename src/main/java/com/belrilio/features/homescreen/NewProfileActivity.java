/*
 * Profile screen with three rows that each open ProjectListActivity with an "Item Type" extra of
 * SHORTLISTED, CONTACTED or RECOMMENDATIONS. These are the same strings HomeBottomBarFragment
 * branches on. onCreate finds the views, attaches the row listeners and makes the toolbar the
 * action bar with an up arrow. onResume fills the header from the stored login state and shows the
 * login button only when logged out. Tapping up finishes the activity.
 */
package com.belrilio.features.homescreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.Preferences;

public class NewProfileActivity extends AppCompatActivity {

    public RelativeLayout myShortListedLayout;
    public RelativeLayout myContactedLayout;
    public RelativeLayout myRecommendedLayout;
    private RobotoBoldTextView profileNameTextview;
    private RobotoRegularTextView profileEmailTextview;
    private ImageView profileIcon;
    private RobotoButton profileLoginButton;

    public Toolbar profileToolBar;
    private ActionBar mActionBar;

    static {
        // Runs once when the class loads and turns on AppCompat's support for vector drawables
        // loaded from resources for the whole process, before any layout here inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);

        myShortListedLayout = findViewById(R.id.myshortlistedlayout);
        myContactedLayout = findViewById(R.id.mycontactedlayout);
        myRecommendedLayout = findViewById(R.id.myrecommendedlayout);
        profileNameTextview = findViewById(R.id.profilenametextview);
        profileEmailTextview = findViewById(R.id.profileemailtextview);
        profileIcon = findViewById(R.id.profileicon);
        profileLoginButton = findViewById(R.id.loginbutton);
        profileToolBar = findViewById(R.id.profiletoolbar);
        // The listener fields are instance initializers, so they already exist when onCreate
        // attaches them.
        myShortListedLayout.setOnClickListener(shortListedClickListner);
        myContactedLayout.setOnClickListener(contactedClickListener);
        myRecommendedLayout.setOnClickListener(recommendedClickListner);

        setSupportActionBar(profileToolBar);
        mActionBar = getSupportActionBar();
        // getSupportActionBar() returns the toolbar just set, so the up arrow shown here sends
        // android.R.id.home to onOptionsItemSelected.
        mActionBar.setDisplayHomeAsUpEnabled(true);


    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onResume() {
        super.onResume();

        // Login state is read on every resume, so returning from the login screen updates
        // these views.
        boolean isLoggedIn = Preferences.IsLoggedIn(this);
        if (isLoggedIn) {

            // Logged in: the plain profile icon plus the stored name and email, with the login
            // button hidden.
            profileIcon.setBackground(getResources().getDrawable(R.drawable.ic_rf_profile_48dp));

            String name = Preferences.GetUserName(this);
            String emailid = Preferences.GetUserEmail(this);
            profileNameTextview.setText(name);
            profileEmailTextview.setText(emailid);
            profileLoginButton.setVisibility(View.GONE);
        } else {

            // Logged out: a filled icon, prompt text and a visible login button.
            profileLoginButton.setVisibility(View.VISIBLE);
            profileIcon.setBackground(getResources().getDrawable(R.drawable.ic_rf_profile_filled_48dp));
            profileNameTextview.setText("Hey there!");
            profileEmailTextview.setText("Log-in to your account");
        }

        // Set on every resume, even while the button is hidden; attaching the same listener again
        // replaces it with itself.
        profileLoginButton.setOnClickListener(profileLoginClickListener);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:

                // finish() closes the screen, and the call to super below still runs and supplies
                // the return value.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Nothing here is started for a result; the refresh after login comes from onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Opens AuthenticationActivity with SOURCE "from_navigation" through startActivity; this
     * screen stays in the back stack, so returning resumes it and re-reads the login state.
     */
    View.OnClickListener profileLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent newIntent  = new Intent(NewProfileActivity.this, AuthenticationActivity.class);
            newIntent.putExtra("SOURCE", "from_navigation");
            startActivity(newIntent);
        }
    };

    /**
     * Each row listener starts a new ProjectListActivity and differs only in the "Item Type" value
     * it passes.
     */
    View.OnClickListener shortListedClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(NewProfileActivity.this, ProjectListActivity.class);
            intent.putExtra("Item Type", "SHORTLISTED");
            startActivity(intent);
        }
    };

    View.OnClickListener contactedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(NewProfileActivity.this, ProjectListActivity.class);
            intent.putExtra("Item Type", "CONTACTED");
            startActivity(intent);
        }
    };

    View.OnClickListener recommendedClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(NewProfileActivity.this, ProjectListActivity.class);
            intent.putExtra("Item Type", "RECOMMENDATIONS");
            startActivity(intent);
        }
    };


}
