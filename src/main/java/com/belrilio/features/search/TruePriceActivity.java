/*
 * Hosts a price-detail fragment for one listing and routes login results back to it. onCreate sets
 * up the toolbar and reads the launching intent; a listingId extra is required, otherwise the
 * activity finishes at once. The fragment asks this activity to set the title or to start login;
 * the login result then, depending on the request code, records the listing id in one of two
 * preference sets of project ids and asks the fragment to show prices or download a price
 * break-up. onDestroy resets the callback-interest flag and deletes all stored TruePriceUnit rows.
 */
package com.belrilio.features.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;

import io.realm.Realm;

import java.util.HashSet;
import java.util.Set;

public class TruePriceActivity extends AppCompatActivity implements TruePriceFragment.TruePriceFragmentListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private TruePriceFragment truePriceFragment;

    /**
     * Set from the intent and reused in onActivityResult as the id added to the interested or
     * not-interested project sets.
     */
    private int listing_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_true_price);
        ButterKnife.bind(this);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference here because setSupportActionBar has just installed the toolbar; the
        // up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // Only the presence of the key is checked, so an extra holding 0 still builds a fragment
        // for listing 0.
        if(intent.hasExtra("listingId")) {
            listing_id = intent.getIntExtra("listingId", 0);

            RafUtil.showLoadingDialog("Getting Price Info", this);

            String user_source = intent.getStringExtra("source");

            String project_locality = intent.getStringExtra("project_locality");

            long project_min_price = intent.getLongExtra("project_min_price", 0);
            long project_max_price = intent.getLongExtra("project_max_price", 0);
            // Areas are turned into strings for the fragment; an absent extra becomes "0".
            String project_min_area = String.valueOf(intent.getLongExtra("project_min_area", 0));
            String project_max_area = String.valueOf(intent.getLongExtra("project_max_area", 0));
            long project_possession_date = intent.getLongExtra("project_possession_date", 0);

            // Missing prices, areas and possession date arrive as 0, and a missing locality arrives
            // as null.
            truePriceFragment = TruePriceFragment.newInstance(listing_id, project_locality, project_min_price, project_max_price, project_possession_date, 1, user_source, project_min_area, project_max_area);

            // replace swaps out any fragment already in the container; commit is asynchronous, so
            // the fragment is attached after this method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.tp_fragment_container, truePriceFragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the activity, but the call still falls through to super and returns
        // its result.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActivityTitle(String title) {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void getLogin(int requestcode, String  contactType,String template) {
        Intent intent = new Intent(getApplicationContext(), AuthenticationActivity.class);
        intent.putExtra("pageType","True price");
        if(template != null && !template.equals("default")){
            intent.putExtra("",template);
        }
        intent.putExtra("contactType", contactType);
        intent.putExtra("after_login", requestcode);
        startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes other than 3 and 7 are handed straight to super.
        switch (requestCode) {

            // returned from login started to show the true price
            case 3:
                // Both cases do nothing unless the fragment exists and the user is now logged in,
                // so a cancelled login leaves the screen as it was.
                if (truePriceFragment != null && Preferences.IsLoggedIn(this)) {
                    truePriceFragment.showTruePrice();

                    truePriceFragment.getTruePrice(truePriceFragment.unitId, truePriceFragment.floorId);
                    if (Preferences.IsInterestedInCallback(this)) {
                        Set<String> interestedProjects = Preferences.GetIntrestedInCallbackProjects(this, Preferences.INTERESTED_IN_CALLBACK_LIST);
                        // The stored set can be absent the first time; a fresh set is used and the
                        // id added as text, for example listing 42 becomes "42", and a repeat id
                        // leaves the set unchanged.
                        if (interestedProjects == null) {
                            interestedProjects = new HashSet<>();
                        }
                        interestedProjects.add(listing_id+"");
                        Preferences.SaveInterestedInCallbackProjects(this, interestedProjects);
                        truePriceFragment.createTP_Lead("request-quote",truePriceFragment.getTemplate(),truePriceFragment.unitId,truePriceFragment.floorId);
                    } else {
                        Set<String> nointerestedProjects = Preferences.GetNotIntrestedInCallbackProjects(this, Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
                        if (nointerestedProjects == null) {
                            nointerestedProjects = new HashSet<>();
                        }
                        nointerestedProjects.add(listing_id+"");
                        Preferences.SaveNotInterestedInCallbackProjects(this, nointerestedProjects);
                        // The not-interested lead is sent without template, unit or floor.
                        truePriceFragment.createTP_Lead("request-quote-lead", null, null, null);
                    }
                    truePriceFragment.populateTPValues();
                }
                break;
            // returned from login started to download the price break-up
            case 7:
                // Unlike case 3 this path does not reveal or refetch the price; it only records
                // the choice and starts the download.
                if (truePriceFragment != null && Preferences.IsLoggedIn(this)) {
                    if (Preferences.IsInterestedInCallback(this)) {
                        Set<String> interestedProjects = Preferences.GetIntrestedInCallbackProjects(this, Preferences.INTERESTED_IN_CALLBACK_LIST);
                        if (interestedProjects == null) {
                            interestedProjects = new HashSet<>();
                        }
                        interestedProjects.add(listing_id+"");
                        Preferences.SaveInterestedInCallbackProjects(this, interestedProjects);
                        truePriceFragment.downloadPriceBreakUp("request-quote");
                    } else {
                        Set<String> nointerestedProjects = Preferences.GetNotIntrestedInCallbackProjects(this, Preferences.NOT_INTERESTED_IN_CALLBACK_LIST);
                        if (nointerestedProjects == null) {
                            nointerestedProjects = new HashSet<>();
                        }
                        nointerestedProjects.add(listing_id+"");
                        Preferences.SaveNotInterestedInCallbackProjects(this, nointerestedProjects);
                        truePriceFragment.downloadPriceBreakUp("request-quote-lead");
                    }

                }
                break;
        }

        // Passing the result to the base class lets it also be delivered to fragments that started
        // requests of their own.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so the next screen does not inherit a callback-interest choice made here.
        Preferences.SaveIsInterestedInCallback(getApplicationContext(), false);
        try {
            // All TruePriceUnit rows are removed in one transaction; any exception is caught so
            // activity destruction is not interrupted.
            Realm realm = RealmUtills.getRealm();
            realm.beginTransaction();
            realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }catch (Exception e){

        }
    }
}
