/*
 * Lets the user pick a locality or a builder by typing into a search field, and returns the choice
 * to the calling activity as a result Intent. The "type" extra decides which of the two
 * single-group lists is built. The options menu opens an expanded SearchView; its text changes go
 * to getSuggestions, which cancels any pending call and queries the suggestions API with the
 * trimmed prefix and the selected city. The reply is parsed with Gson, and showSuggestions
 * rebuilds titleList and textList, which the adapter reads directly. It also keeps the Message in
 * result, so onChildClick can look up child localities by position before finishing with
 * RESULT_OK.
 */
package com.belrilio.features.search;

import android.app.Activity;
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Builder;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Locality;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Message;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.SearchSuggestionApi;
import com.belrilio.utils.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFromSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        ExpandableListView.OnChildClickListener{

    private Toolbar toolbar;
    /**
     * The single outstanding suggestions request. Each new query, and each clearing of the text,
     * cancels it first, so a slower earlier reply cannot overwrite newer rows.
     */
    private Call<ResponseBody> newSuggestionsCall;
    private Message result;

    private ExpandableListView mSearchResultList;
    private SearchListAdapter mSearchListAdapter;
    private List<String> titleList = new ArrayList<>();
    /**
     * Maps each group title to its rows. These same instances are handed to SearchListAdapter, so
     * they are changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    private HashMap<String, List<Spannable>> textList = new HashMap<>();

    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_from_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Expected to be "get_locality" or "get_builders". Any other value leaves the list without
        // a group, and the menu setup then finishes the activity.
        type = getIntent().getStringExtra("type");
        mSearchResultList = (ExpandableListView) findViewById(R.id.app_drawer_recycler);

        mSearchListAdapter = new SearchListAdapter(this, titleList, textList, false);
        mSearchResultList.setAdapter(mSearchListAdapter);
        mSearchResultList.setOnChildClickListener(this);

        showInitialData();
    }

    /**
     * Resets the list to just the group header with no rows, the state shown before typing and
     * after the text is cleared.
     */
    private void showInitialData(){
        titleList.clear();
        textList.clear();

        if(type.equals("get_locality")){
            titleList.add("Localities");
            textList.put(titleList.get(0), new ArrayList<>());
        }else if(type.equals("get_builders")){
            titleList.add("Builders");
            textList.put(titleList.get(0), new ArrayList<>());
        }

        mSearchListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.search_view);
        // Shifts the search view 45 pixels left and expands it at once. This runs before the
        // expand listener is attached, so that listener's false return does not block this first
        // expansion.
        searchItem.getActionView().setX(-45);
        searchItem.expandActionView();

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Reaches the SearchView's inner text field to make its text and hint white at 14sp.
        EditText searchEditText = (EditText) searchView.findViewById(com.facebook.common.R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchEditText.setHintTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);

        if(type.equals("get_builders")){
            searchView.setQueryHint(getString(R.string.query_hint_search_a_builder));
        }else if(type.equals("get_locality")){
            searchView.setQueryHint(getString(R.string.query_hint_search_locality));
        }else{
            // An unknown type closes the screen, though the rest of this method still runs and
            // returns true.
            finish();
        }

        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchView.setMaxWidth(toolbar.getWidth());

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view leaves the screen. Returning false suppresses the
                // collapse itself, which no longer matters once the activity is finishing.
                finish();
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, AddFromSearchActivity.class)));
        searchView.setIconifiedByDefault(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A submit is handled like a text change: non-empty text queries again, and empty text cancels
     * and resets. Returning false leaves SearchView's default submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if(!query.isEmpty()){
            //need to call the suggestions apis
            getSuggestions(query);

        }else {
            //cancel the api call
            if (newSuggestionsCall != null) {
                newSuggestionsCall.cancel();
            }
            showInitialData();
        }
        return false;
    }


    /**
     * Fires on every keystroke, so each character starts a new request, and getSuggestions cancels
     * the previous one.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if(!newText.isEmpty()){
            //need to call the suggestions apis
            getSuggestions(newText);

        }else {
            //cancel the suggestions api call
            if (newSuggestionsCall != null) {
                newSuggestionsCall.cancel();
            }
            showInitialData();
        }
        return false;
    }

    private void getSuggestions(final String query){

        if (newSuggestionsCall != null) {
            newSuggestionsCall.cancel();
        }

        // The prefix is trimmed, and the callback highlights with the same trimmed text, so typing
        // " park" both queries and highlights "park".
        Map<String, String> map = new ArrayMap<>();
        map.put("prefix", query.trim());
        map.put("city", Preferences.GetSelectedCity(this));

        final String public_key = Preferences.GetApiPublicKey(this);
        newSuggestionsCall = AppController.RestClient().getSearchSuggestions(public_key, map);
        newSuggestionsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only an HTTP 200 with a body is parsed. body().string() reads and consumes the
                // whole body, and a read or parse error is printed while the list stays as it was.
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        String response_json = response.body().string();
                        SearchSuggestionApi searchSuggestionApiResponse = new Gson().fromJson(response_json, SearchSuggestionApi.class);
                        showSuggestions(searchSuggestionApiResponse.getMessage(), query.trim());

                    } catch (IOException | RuntimeException e1) {
                        e1.printStackTrace();
                    }
                } else if (response.code() == 404) {

                }
            }

            // Cancelled calls also end here; like network failures, they change nothing on screen.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Rebuilds the single group for the current type and keeps the header even when nothing
     * matched, so the list always has one group. A null result leaves the current rows untouched.
     * Any exception, such as a null localities or builders list, is swallowed after the lists were
     * already cleared.
     */
    private void showSuggestions(Message result, String query_was){
        try {
            if (result != null) {
                titleList.clear();
                textList.clear();
                mSearchListAdapter.notifyDataSetChanged();

                if(type.equals("get_locality")){
                    if(!result.getLocalities().isEmpty()){
                        titleList.add("Localities");
                        List<Spannable> localities = new ArrayList<>();
                        for(Locality locality : result.getLocalities()){
                            localities.add(getWordsHighlighted(locality.getQueryableName(), query_was));
                        }
                        textList.put(titleList.get(0), localities);
                    }else{
                        titleList.add("Localities");
                        textList.put(titleList.get(0), new ArrayList<>());
                    }
                } else if(type.equals("get_builders")){
                    if(!result.getBuilders().isEmpty()){
                        titleList.add("Builders");
                        List<Spannable> builders = new ArrayList<>();
                        for(Builder builder : result.getBuilders()){
                            // String.valueOf keeps only the characters, so builder rows carry no
                            // highlight span. The id is appended after the #!# separator, as in
                            // "Sample Homes#!#42", and onChildClick splits it back out.
                            String name = String.valueOf(getWordsHighlighted(builder.getQueryableName(), query_was));
                            String id = builder.getCompanyIdInt();
                            Spannable data = new SpannableString(name + "#!#" + id);
                            builders.add(data);
                        }
                        textList.put(titleList.get(0), builders);
                    }else{
                        titleList.add("Builders");
                        textList.put(titleList.get(0), new ArrayList<>());
                    }
                }

                mSearchListAdapter.notifyDataSetChanged();

                // Stored only after the rows are built, so result and the displayed rows come from
                // the same reply; onChildClick depends on this when it indexes getLocalities() by
                // childPosition.
                this.result = result;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Colours the first case-insensitive match of highlightText; "park" in "Green Park" gives
     * start 6 and end 10. With no match, indexOf returns -1, setSpan throws
     * IndexOutOfBoundsException, and the text comes back without colour.
     */
    public Spannable getWordsHighlighted(String text, String highlightText) {
        Spannable span = new SpannableString(text);
        try {
            int startIndex = text.toLowerCase().indexOf(highlightText.toLowerCase());
            int endIndex = startIndex + highlightText.length();
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSecondary)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
        }
        return span;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only one group ever exists, so groupPosition picks that header, and its name selects the
        // branch below. False is returned even though the activity is already finishing.
        String group_name = titleList.get(groupPosition);
        switch (group_name){
            case "Localities" : {
                // toString drops the highlight span, and the name is trimmed before it goes back
                // as "locality_name".
                String selected_locality = textList.get(group_name).get(childPosition).toString();
                Intent locality = new Intent();
                locality.putExtra("locality_name", selected_locality.trim());

                // Relies on the children having been added in the same order as
                // result.getLocalities().
                // The filter screen splits this on ",", so a JSON array is joined without the
                // brackets and spaces of its toString().
                Object childLocalities = result.getLocalities().get(childPosition).getChildLocalities();
                if(childLocalities instanceof List){
                    locality.putExtra("neighbor_localities", TextUtils.join(",", (List<?>) childLocalities));
                } else if(childLocalities != null){
                    locality.putExtra("neighbor_localities", childLocalities.toString());
                }

                setResult(Activity.RESULT_OK, locality);
                finish();
                break;
            }
            case "Builders" : {
                String selected_builder = textList.get(group_name).get(childPosition).toString();
                // Splitting "Sample Homes#!#42" gives the name at index 0 and the id at index 1,
                // which go back as builderName and builderId.
                String[] builder_info = selected_builder.split("#!#");
                Intent builder = new Intent();
                builder.putExtra("builderName", builder_info[0]);
                builder.putExtra("builderId", builder_info[1]);

                setResult(Activity.RESULT_OK, builder);
                finish();
                break;
            }
        }
        return false;
    }
}
