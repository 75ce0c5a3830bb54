/*
 * Runs a search screen whose toolbar search box turns each typed prefix into a Retrofit request
 * for suggestions. Responses are parsed with Gson and shown as grouped, highlighted rows in an
 * expandable list. The group titles in titleList and the children in textList are shared state:
 * every show method clears or extends them in place before notifying the adapter, and onChildClick
 * later reads them back by title to decide where a tap leads. One field holds the in-flight
 * suggestion call, so each new request cancels the last. With the is_hba extra it instead loads a
 * flat project list, and a tap there sends a contact request rather than opening another screen.
 */
package com.belrilio.features.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.belrilio.R;
import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.features.homescreen.SearchCriteria;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Builder;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.City;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Listing;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Locality;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Message;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.SearchSuggestionApi;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own query-text listener and child-click listener, so both typing and tapping route
 * back into the methods below.
 */
public class HomeSearchActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, ExpandableListView.OnChildClickListener {
    private Toolbar toolbar;
    /**
     * Group titles in display order. Index i is the groupPosition the list reports for the i-th
     * group, and each title is also the key into textList.
     */
    private List<String> titleList = new ArrayList<>();
    /**
     * Children per group title. Builder children embed the company id after a #!# separator, so
     * their text is not plain display text.
     */
    private HashMap<String, List<Spannable>> textList = new HashMap<>();
    private ExpandableListView mSearchResultList;
    private SearchListAdapter mSearchListAdapter;
    /**
     * The pending suggestion or top-suggestion request. Each new request cancels it first, so only
     * the latest one is meant to fill the list.
     */
    private Call<ResponseBody> newSuggestionsCall;
    /**
     * Message behind the list now shown. A tap in a project group looks up the listing at the
     * tapped row's index here.
     */
    private Message result;
    /**
     * Set once from the is_hba intent extra in onCreate. It switches the first load, the hint text
     * and what clearing the query shows.
     */
    private boolean isHba= false;
    /**
     * Display names for HBA mode, added in the same order as hbaListings, so one child position
     * indexes both lists alike.
     */
    List<Spannable> hbaProjects = new ArrayList<>();
    /**
     * Listings from the HBA search, appended in result order. The click handler reads builder,
     * landmark and package data from here by child position.
     */
    final ArrayList<Listing> hbaListings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSearchResultList = (ExpandableListView) findViewById(R.id.search_result_list);
        isHba=getIntent().getBooleanExtra("is_hba",false);
        // The adapter gets these very list and map instances, so later in-place edits followed by
        // notifyDataSetChanged redraw it. Assigning new collections to the fields would detach
        // them from the adapter.
        mSearchListAdapter = new SearchListAdapter(this,
                titleList, textList,isHba);
        mSearchResultList.setAdapter(mSearchListAdapter);

        mSearchResultList.setOnChildClickListener(this);

        //To show Top Suggestions to the users
        loadTopSuggestion();
    }

    /**
     * Chooses the first content. In HBA mode it runs a network search for projects in the selected
     * city. Otherwise it shows a cached top-suggestion Message if one is stored, and fetches a
     * fresh one if not.
     */
    private void loadTopSuggestion(){

        if(isHba){
            HashMap<String,String> map = new HashMap<>();

            String city = Preferences.GetSelectedCity(this);
            map.put("city", city);
            // All values are strings because the search request takes a String map. isHbaActive is
            // sent as 1 and sortparam as none.
            map.put("isHbaActive","1");
            map.put("sortparam","none");


            getHbaListings(map);
        }else{
            final Message message =
                    Preferences.getSavedObjectFromPreference(this,  "TOP_SUGGESTION_LIST");
            // Only a missing cached Message causes a request; a stored one is shown at once with
            // no network call.
            if(message==null){
                getTopSuggestions();
            }else{
                showTopSuggestions(message);
            }
        }

    }

    /**
     * Adds the stored user and calling-queue ids only when they are non-empty and always sets
     * finalPrice. It then sets city again from the application context, over the value the caller
     * put.
     */
    private void getHbaListings(Map<String, String> map) {
        String public_key = Preferences.GetApiPublicKey(this);
        final String userId = Preferences.GetUserId(this);
        final String callingQueueId = Preferences.GetCallingQueueId(this);


        if (!userId.isEmpty()) {
            map.put("userId", userId);
        }

        if (!callingQueueId.isEmpty()) {
            map.put("callingQueueId", callingQueueId);
        }
        map.put("finalPrice", "true");
        map.put("city", com.belrilio.utils.Preferences.GetSelectedCity(getApplicationContext()));

        Call<SearchExactApi> call = AppController.RestClient().getSearchExact(public_key, map);
        // The request runs asynchronously, and Retrofit on Android delivers this callback on the
        // main thread, which is why it can touch the list directly.
        call.enqueue(new retrofit2.Callback<SearchExactApi>() {
            @Override
            public void onResponse(Call<SearchExactApi> call, Response<SearchExactApi> response) {
                try {


                    // A non-200 or empty response skips parsing, but showHbaListing below still
                    // runs. The screen then shows the group header with whatever hbaListings
                    // already holds.
                    if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {

                        SearchExactApi searchExactApiResponse=response.body();
                        if (searchExactApiResponse != null && searchExactApiResponse.getMessage() != null && searchExactApiResponse.getMessage().getResult() != null) {
                            for (int i=0; i< searchExactApiResponse.getMessage().getResult().size();i++){
                                // Each result is copied inside its own try. An item that throws,
                                // such as one whose integer id is null when toString is called, is
                                // left out while the rest are kept.
                                try {
                                Listing listing=new Listing();
                                // The integer id is stored as a string; the HBA click branch turns
                                // it back into an int with Integer.parseInt.
                                listing.setListingIdInt(searchExactApiResponse.getMessage().getResult().get(i).getListingIdInt().toString());
                                listing.setName(searchExactApiResponse.getMessage().getResult().get(i).getListingName());
                                listing.setPackageDisplayName(searchExactApiResponse.getMessage().getResult().get(i).getPackageDisplayName());
                                listing.setBuilderName(searchExactApiResponse.getMessage().getResult().get(i).getBuilderName());
                                listing.setLandMark(searchExactApiResponse.getMessage().getResult().get(i).getLandmark());
                                hbaListings.add(listing);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                showHbaListing(hbaListings);

            }

            // A network failure shows and retries nothing, so the project list stays empty.
            @Override
            public void onFailure(Call<SearchExactApi> call, Throwable t) {

            }
        });
    }

    /**
     * Empties both collections in place and redraws, leaving a blank list until a later response
     * refills it.
     */
    private void showInitialData() {
        titleList.clear();
        textList.clear();
        mSearchListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Expanding the item right away keeps the search box open as soon as the screen appears.
        searchItem.expandActionView();
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setGravity(Gravity.END);
            searchView.setOnQueryTextListener(this);
            searchView.setIconifiedByDefault(false);
            // The hint names locations, projects and builders only in normal mode; HBA mode gets
            // an empty hint.
            if (!isHba) {
                searchView.setQueryHint(getString(R.string.search_loc_prjt_bldr));
            }else{
                searchView.setQueryHint("");
            }
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // The maximum width is taken from the toolbar as it measures when the menu is created.
            searchView.setMaxWidth(toolbar.getWidth());
        }
        EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        searchItem.getActionView().setX(-63);

        // Collapsing the search action closes the whole screen with finish(), so leaving the
        // search box leaves search itself.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                finish();
                return false;
            }
        });

        // The SearchView is tied to this activity's searchable configuration through
        // SearchManager.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(
                    new ComponentName(this, HomeSearchActivity.class)));
            searchView.setIconifiedByDefault(false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-empty submitted query refetches suggestions for it. An empty one drops the pending
     * call, clears the list and reloads top suggestions from the network, and this path does so
     * even in HBA mode. Returning false lets the SearchView also run its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!query.isEmpty()) {
            getSuggestions(query);
        } else {
            if (newSuggestionsCall != null)
                newSuggestionsCall.cancel();

            showInitialData();
            getTopSuggestions();
        }
        return false;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke starts a new request. Clearing the field drops any pending one, empties
        // the list and refetches top suggestions from the network rather than using the cached
        // copy. In HBA mode the project list is shown again instead.
        if (!newText.isEmpty()) {
            getSuggestions(newText);
        } else {
            if (newSuggestionsCall != null)
                newSuggestionsCall.cancel();

            showInitialData();
            if (isHba) {
                // Passing null makes showHbaListing reuse the names already held in hbaProjects,
                // so the project group returns without a new request.
                showHbaListing(null);
            } else {
                getTopSuggestions();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen counts as another view.
        AnalyticsApplication.TrackScreenView("Search Page");

    }

    /**
     * Requests top suggestions for the selected city only, with no prefix, and hands the parsed
     * Message to showTopSuggestions.
     */
    private void getTopSuggestions() {
        Map<String, String> map = new ArrayMap<>();

        // Cancelling first keeps an older prefix request from refilling the list after the top
        // suggestions arrive.
        if (newSuggestionsCall != null)
            newSuggestionsCall.cancel();

        map.put("city", Preferences.GetSelectedCity(this));
        final String public_key = Preferences.GetApiPublicKey(this);
        newSuggestionsCall = AppController.RestClient().getTopSuggestions(public_key, map);

        newSuggestionsCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.code() == 200) {



                    // The body is read as raw text and parsed with Gson here. IOException from
                    // reading and runtime errors from a null body or bad JSON are only printed,
                    // and the list is left as it was.
                    try {
                        String response_json = response.body().string();
                        SearchSuggestionApi searchSuggestionApiResponse =
                                new Gson().fromJson(response_json, SearchSuggestionApi.class);

                         showTopSuggestions(searchSuggestionApiResponse.getMessage());
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }

                } else if (response.code() == 404) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("Top suggestion is failing");
            }
        });
    }

    /**
     * Sends the trimmed query as the prefix for the selected city. The same trimmed text later
     * marks matches in each name.
     */
    private void getSuggestions(final String query) {

        // Length is measured before trimming, so the started-typing event fires whenever the field
        // holds exactly one character. That includes the first keystroke and deleting back down to
        // one.
        if (query.length() == 1) {
            trackMixPanelEvent("Search Bar Started Typing In");
        }

        // Cancelling the previous call keeps a reply for an earlier, shorter prefix from
        // overwriting results for the current one.
        if (newSuggestionsCall != null)
            newSuggestionsCall.cancel();


        Map<String, String> map = new ArrayMap<>();
        map.put("prefix", query.trim());
        map.put("city", Preferences.GetSelectedCity(this));
        final String public_key = Preferences.GetApiPublicKey(this);
        newSuggestionsCall = AppController.RestClient().getSearchSuggestions(public_key, map);

        newSuggestionsCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.code() == 200) {


                    try {
                        String response_json = response.body().string();
                        SearchSuggestionApi searchSuggestionApiResponse =
                                new Gson().fromJson(response_json, SearchSuggestionApi.class);

                        // query is captured by the callback, so each reply is highlighted with the
                        // prefix that produced it, not with whatever is typed now.
                        showSuggestions(searchSuggestionApiResponse.getMessage(), query.trim());
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }

                } else if (response.code() == 404) {

                }
            }

            // Retrofit reports cancelled calls through onFailure, and nothing happens here. A
            // superseded request therefore leaves the list untouched.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }


    /**
     * Every event sent through this helper carries pageType set to search page.
     */
    private void trackMixPanelEvent(String event) {
        Map<String, String> eventAttr = new HashMap<>();
        eventAttr.put("pageType", "search page");
        MixPanelUtil.trackEvent(event, eventAttr);
    }


    /**
     * Rebuilds the list as up to four groups in fixed order: Cities, Localities, Builders,
     * Projects. Empty groups are skipped, and the query is highlighted in each name. A null
     * Message leaves the current list untouched. Any exception, such as a null group list, is
     * swallowed after the groups added so far.
     */
    private void showSuggestions(Message result, String query_was) {
        try {

            if (result != null) {
                trackMixPanelEvent("Search Bar Results Shown");
                this.result = result;
                titleList.clear();
                textList.clear();
                // This first redraw shows the cleared list; the second one further down shows the
                // refilled groups.
                mSearchListAdapter.notifyDataSetChanged();

                if (!result.getCities().isEmpty()) {
                    titleList.add("Cities");
                    List<Spannable> cities = new ArrayList<>();
                    for (City city : result.getCities()) {
                        cities.add(getWordsHighlighted(city.getQueryableName(), query_was));
                    }

                    // The key is the title just appended, so each child list is stored under its
                    // own group name.
                    textList.put(titleList.get(titleList.size() - 1), cities);
                }

                if (!result.getLocalities().isEmpty()) {
                    titleList.add("Localities");
                    List<Spannable> localities = new ArrayList<>();
                    for (Locality locality : result.getLocalities()) {
                        localities.add(getWordsHighlighted(locality.getQueryableName(), query_was));
                    }
                    textList.put(titleList.get(titleList.size() - 1), localities);
                }
                // Builder entries carry "name#!#companyId" so the id can be recovered on click
                if (!result.getBuilders().isEmpty()) {
                    titleList.add("Builders");
                    List<Spannable> builders = new ArrayList<>();
                    for (Builder builder : result.getBuilders()) {
                        // String.valueOf turns the highlighted Spannable back into plain text, so
                        // builder rows carry no colour. For example, name Name with id 42 becomes
                        // Name#!#42, which onChildClick splits into Name and 42.
                        String name = String.valueOf(getWordsHighlighted(builder.getQueryableName(), query_was));
                        String id = builder.getCompanyIdInt();
                        Spannable data = new SpannableString(name + "#!#" + id);
                        builders.add(data);

                    }
                    textList.put(titleList.get(titleList.size() - 1), builders);
                }
                // Projects are added in listing order with no filtering. This keeps each row's
                // position equal to its index in result.getListings(), which the click handler
                // depends on.
                if (!result.getListings().isEmpty()) {
                    titleList.add("Projects");
                    List<Spannable> projects = new ArrayList<>();
                    for (Listing listing : result.getListings()) {
                        projects.add(getWordsHighlighted(listing.getQueryableName(), query_was));
                    }
                    textList.put(titleList.get(titleList.size() - 1), projects);
                }


                mSearchListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends the single HBA group without clearing titleList first, so callers clear it when a
     * fresh list is wanted. hbaProjects is not emptied here, so each non-null call adds names
     * after those already present.
     */
    private  void  showHbaListing(ArrayList<Listing> listings){

        titleList.add("Select Your Projects");
        if(listings != null && listings.size()>0) {
            for (Listing listing : listings) {
                hbaProjects.add(new SpannableString(listing.getName()));
            }
        }
        // The map entry points at the same hbaProjects list object, so names added to it later
        // also show after the next redraw.
        textList.put(titleList.get(titleList.size() - 1), hbaProjects);


        mSearchListAdapter.notifyDataSetChanged();

    }
    /**
     * Follows the same rebuild pattern as showSuggestions, with Popular titles in the order
     * Localities, Projects, Builders. There is no Cities group and no highlighting, and builder
     * rows use the same name#!#id form.
     */
    private void showTopSuggestions(Message result) {
        try {

            if (result != null) {
                trackMixPanelEvent("Search Bar Results Shown");
                this.result = result;
                titleList.clear();
                textList.clear();

                mSearchListAdapter.notifyDataSetChanged();

                //Getting Popular Localities
                if (!result.getLocalities().isEmpty()) {
                    titleList.add("Popular Localities");
                    List<Spannable> localities = new ArrayList<>();
                    for (Locality locality : result.getLocalities()) {
                        localities.add(new SpannableString(locality.getQueryableName()));
                    }
                    textList.put(titleList.get(titleList.size() - 1), localities);
                }
                //Getting Popular Listings
                if (!result.getListings().isEmpty()) {
                    titleList.add("Popular Projects");
                    List<Spannable> projects = new ArrayList<>();
                    for (Listing sLisitng : result.getListings()) {
                        projects.add(new SpannableString(sLisitng.getQueryableName()));
                    }
                    textList.put(titleList.get(titleList.size() - 1), projects);
                }
                //Getting Popular Builders
                if (!result.getBuilders().isEmpty()) {
                    titleList.add("Popular Builders");
                    List<Spannable> builders = new ArrayList<>();
                    for (Builder builder : result.getBuilders()) {
                        String name = builder.getQueryableName();
                        String id = builder.getCompanyIdInt();
                        Spannable data = new SpannableString(name + "#!#" + id);
                        builders.add(data);
                    }
                    textList.put(titleList.get(titleList.size() - 1), builders);
                }




                mSearchListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the first case-insensitive occurrence of wordToSpan and colours it with colorAccent.
     * For example, Whitefield with field gives start 5 and end 10. With no match, indexOf gives
     * -1, setSpan throws IndexOutOfBoundsException, and the caught exception leaves the text
     * uncoloured.
     */
    public Spannable getWordsHighlighted(String wordWhole, String wordToSpan) {
        Spannable spanRange = new SpannableString(wordWhole);
        try {

            int indexOfStartSpan = wordWhole.toLowerCase().indexOf(wordToSpan.toLowerCase());
            int indexOfEndSpan = indexOfStartSpan + wordToSpan.length();
            spanRange.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                    indexOfStartSpan, indexOfEndSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } catch (IndexOutOfBoundsException ignored) {

        }
        return spanRange;
    }

    /**
     * Routes a tap by the title of the tapped group, so the case labels must match the titles
     * written by the show methods exactly. Most branches save the choice to Preferences, open the
     * next screen, finish this one and then log a selection event.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        String group_name = titleList.get(groupPosition);

        Intent intent = new Intent(this, SearchFilterActivity.class);
        intent.putExtra("from_activity", "1");
        //Saving last searched City Name
        com.belrilio.utils.Preferences.saveLastSearchCityName(this, com.belrilio.utils.Preferences.GetSelectedCity(this));


        // The cView extra is passed on only when the caller sent SRP_MAP, and only that value is
        // forwarded.
        if (getIntent() != null && getIntent().hasExtra("cView") &&
                getIntent().getStringExtra("cView").equals("SRP_MAP")) {

            intent.putExtra("cView", "SRP_MAP");
        }

        switch (group_name) {

            case "Localities":
            case "Popular Localities": {

                com.belrilio.utils.Preferences.saveLastSearchCategory(this, "Localities");

                // toString drops any highlight spans. Trimming before saving keeps stray spaces
                // out of the stored locality.
                String locality = textList.get(group_name).get(childPosition).toString();
                ArrayList<String> localities = new ArrayList<>();
                localities.add(locality.trim());
                // A criteria object holding just this locality is saved under search_criteria and
                // the same list also travels in the intent.
                SearchCriteria searchCriteria = new SearchCriteria();
                searchCriteria.setLocalities(localities);
                com.belrilio.utils.Preferences.saveSearchCriteria(this, "search_criteria", searchCriteria);

                intent.putStringArrayListExtra("localities", localities);
                intent.putExtra("city", com.belrilio.utils.Preferences.GetSelectedCity(this));

                startActivity(intent);
                finish();
                trackItemClickOnMixPanel("localities", locality);
                break;
            }
            case "Builders":
            case "Popular Builders": {

                com.belrilio.utils.Preferences.saveLastSearchCategory(this, "Builders");

                // Builders open SRPActivity with their own intent, so the SearchFilterActivity
                // intent built above goes unused here. The cView check is therefore repeated for
                // srpIntent.
                Intent srpIntent = new Intent(this, SRPActivity.class);
                // Index 0 is the display name and index 1 the company id, relying on the name#!#id
                // form written when the list was built.
                String[] selected_builder = textList.get(group_name).get(childPosition).toString().split("#!#");


                com.belrilio.utils.Preferences.saveLastSearchBuilderID(this, selected_builder[1]);
                com.belrilio.utils.Preferences.saveLastSearchBuilderName(this, selected_builder[0]);

                srpIntent.putExtra("builderName", selected_builder[0]);
                srpIntent.putExtra("builderId", selected_builder[1]);


                if (getIntent() != null && getIntent().hasExtra("cView") &&
                        getIntent().getStringExtra("cView").equals("SRP_MAP")) {

                    srpIntent.putExtra("cView", "SRP_MAP");
                }

                startActivity(srpIntent);

                finish();

                trackItemClickOnMixPanel("builderName", selected_builder[0]);

                break;
            }
            case "Projects":
            case "Popular Projects":
                com.belrilio.utils.Preferences.saveLastSearchCategory(this, "Projects");
                // childPosition indexes result.getListings() directly. This lines up because both
                // project groups are built from that list in order.
                if (result != null) {

                    Intent listingIntent = new Intent(this, PropertyDetailActivity.class);
                    com.belrilio.utils.Preferences.saveLastSearchListingID(this, result.getListings().get(childPosition).getId());
                    com.belrilio.utils.Preferences.saveLastSearchListingName(this, result.getListings().get(childPosition).getName());

                    listingIntent.putExtra("listingId", result.getListings().get(childPosition).getId());

                    // A calling-queue id is requested only while the response-generated flag is
                    // false. The request runs in the background while the detail screen opens.
                    if(!Preferences.isResponseGeneratedFlag(this)){
                        generateCallingQueueID(result.getListings().get(childPosition).getId());
                    }
                    // The detail screen receives both the listing id and its integer form.
                    listingIntent.putExtra("listing_id_int", result.getListings().get(childPosition).getListingIdInt());
                     startActivity(listingIntent);
                    finish();
                    trackItemClickOnMixPanel("Listing", textList.get(group_name).get(childPosition).toString());
                }

                break;

            // Saves the tapped city and sets shouldRefresh to 1, then finishes without starting
            // another screen.
            case "Cities": {
                String city = textList.get(group_name).get(childPosition).toString();
                com.belrilio.utils.Preferences.SaveSelectedCity(this, city.trim());
                com.belrilio.utils.Preferences.SaveKeyValue(this, "shouldRefresh", "1");
                finish();
                trackItemClickOnMixPanel("city", city);
                break;
            }
            // The tapped text is passed as the city extra to SearchFilterActivity.
            case "Popular Searches": {
                String popular_city = textList.get(group_name).get(childPosition).toString();

                intent.putExtra("city", popular_city);
                startActivity(intent);
                finish();

                trackItemClickOnMixPanel("city", popular_city);

                break;
            }
            // Rebuilds the tapped project's details from hbaListings and sends a contact request
            // through ContactBody.callContactApi. Install-referrer UTM values travel with it, and
            // this activity stays open.
            case "Select Your Projects": {
                System.out.println("Hba Projects");
                System.out.println("Print child position "+childPosition);
                // Only the integer listing id is set; the other three ListingDetails arguments are
                // null.
                ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.parseInt(hbaListings.get(childPosition).getListingIdInt()));
                final String responseSource = Preferences.getInstallReferrerUtmSource(this);
                final String responseMedium = Preferences.getInstallReferrerUtmMedium(this);
                final String responseCampaign = Preferences.getInstallReferrerUtmCampaign(this);
                ListingBuilder listingBuilder=new ListingBuilder();
                listingBuilder.setBuilderName(hbaListings.get(childPosition).getBuilderName());
                listingBuilder.setListingName(hbaListings.get(childPosition).getName());
                listingBuilder.setListingAddress(hbaListings.get(childPosition).getLandMark());

                try {
                    MixPanelUtil.trackPreferenceSelected("HBA", "Default", null, null, null);
                    // The contact body takes the stored user id, the fixed values mobile_response
                    // and home-contactbuilder, the listing details and the three UTM values.
                    ContactBody contactBody= new ContactBody(
                            Preferences.GetUserId(this),
                             "mobile_response",
                            "home-contactbuilder", listingDetails, null, responseSource, responseMedium, responseCampaign);
                    contactBody.callContactApi(this,hbaListings.get(childPosition).getPackageDisplayName(),listingBuilder,true);
                } catch (Exception e) {
                    System.out.println("Exception  " + e.getMessage());

                }
                break;
            }
        }
        return false;
    }


    /**
     * Posts the user's contact details as JSON to the calling queue and stores the returned id.
     * Logged-in users send their saved mobile number and country code. Otherwise the number
     * entered before registration is required, and without it the method returns before any
     * request.
     */
    public void generateCallingQueueID(String listingId) {
        String mobileNumber = "";
        String name = "";
        String email = "";
        String country_code;

        Map<String, Object> map = new ArrayMap<>();

        String numberForFailerUser = com.belrilio.utils.Preferences.GetMobileNumberBeforeRegistration(this);

        if (com.belrilio.utils.Preferences.IsLoggedIn(this)) {

            mobileNumber = com.belrilio.utils.Preferences.GetMobileNumber(this);
            country_code = com.belrilio.utils.Preferences.GetCountryCode(this);


        } else {
            if (numberForFailerUser == null || numberForFailerUser.isEmpty()) {
                return;
            }
            mobileNumber = com.belrilio.utils.Preferences.GetMobileNumberBeforeRegistration(this);
            country_code = com.belrilio.utils.Preferences.getCountryCodeBeforeRegistration(this);


        }

        name = com.belrilio.utils.Preferences.GetUserName(this);
        email = com.belrilio.utils.Preferences.GetUserEmail(this);

        String cityName = com.belrilio.utils.Preferences.GetSelectedCity(this);

        String responseSource = com.belrilio.utils.Preferences.getInstallReferrerUtmSource(this);
        String responseMedium = com.belrilio.utils.Preferences.getInstallReferrerUtmMedium(this);
        String responseCampaign = com.belrilio.utils.Preferences.getInstallReferrerUtmCampaign(this);


        // Each UTM field is added only when non-empty, so absent values leave their key out of the
        // JSON instead of sending blanks.
        if (responseSource != null && !responseSource.isEmpty()) {
            map.put("externalSource", responseSource);
        }

        if (responseMedium != null && !responseMedium.isEmpty()) {
            map.put("externalMedium", responseMedium);
        }

        if (responseCampaign != null && !responseCampaign.isEmpty()) {
            map.put("externalCampaign", responseCampaign);
        }

        map.put("countryCode", country_code);
        map.put("city", cityName);
        map.put("unencryptedMobile", mobileNumber);
        map.put("name", name);
        map.put("unencryptedEmail", email);


        // listingId is included only when one is given; the other fields are always sent.
        if (listingId != null && !listingId.isEmpty()) {
            map.put("listingId", listingId);
        }
        // JSONObject built from the map gives one flat object, for example with keys countryCode,
        // city, unencryptedMobile, name, unencryptedEmail and listingId.
        RequestBody body =
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        new JSONObject(map).toString());


        final String apiKey = "YOUR_CALLING_QUEUE_API_KEY";

        Call<ResponseBody> getResponse = AppController.RestClient().sendToCallingQueue(apiKey, body);
        getResponse.enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {

                        String response_json = response.body().string();
                        // The response field must be an integer, or getInt throws and nothing is
                        // saved. For example, {"response":57} is saved as the string 57.
                        JSONObject object = new JSONObject(response_json);
                        com.belrilio.utils.Preferences.SaveCallingQueueId(HomeSearchActivity.this,
                                object.getInt("response") + "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (response.code() == 401) {

                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
            }
        });

    }


    /**
     * Logs which kind of result was picked and its text, with pageType set to search page, under
     * the Search Bar Autosuggest Select event.
     */
    private void trackItemClickOnMixPanel(String resultType, String resultValue) {
        Map<String, String> eventAttr = new HashMap<>();
        eventAttr.put("resultType", resultType);
        eventAttr.put("resultValue", resultValue);
        eventAttr.put("pageType", "search page");
        MixPanelUtil.trackEvent("Search Bar Autosuggest Select", eventAttr);
    }
}
