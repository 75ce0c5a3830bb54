/*
 * Robolectric tests of the home screen against the backend that AppTest's backend field exposes.
 * Each test resets the city to Pune, builds HomeActivity and waits for its lists to fill with the
 * backend's projects. It then clicks views and checks three things: texts, the intents the app
 * starts (read in order from the application's shadow), and the leads and shortlists the backend
 * recorded. The static helpers and app are shared with ProfileListsTest through static imports,
 * and reset must run first because it sets app. Login is simulated by writing preferences, and a
 * login screen's answer is fed back with receiveResult.
 */
package com.belrilio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilio.AppController;
import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.HomeFragment;
import com.belrilio.features.homescreen.ProjectListActivity;
import com.belrilio.features.homescreen.left_drawer.DisclaimerActivity;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.search.HomeSearchActivity;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.webview.WebViewActivity;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.Preferences;
import com.google.gson.JsonObject;


import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home feed, its card actions, the bottom tabs, the city dialog and the left drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class HomeTest extends AppTest {
    /**
     * This field is static so the static helpers and ProfileListsTest can reach it. reset
     * reassigns it for every test because each test runs against a fresh application.
     */
    static Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        reset();
    }

    static void reset() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // Every feed checked below depends on the selected city. Tests that change it expect other
        // projects, such as Chennai's single featured project.
        Preferences.SaveSelectedCity(app, "Pune");
    }

    static void logIn(String user) {
        // The API key is derived as "key-" + user. contacted and backend.shortlist look users up
        // by that key, not by their id.
        Preferences.SaveIsLoggedIn(app, true);
        Preferences.SaveUserId(app, user);
        Preferences.SaveApiPublicKey(app, "key-" + user);
        Preferences.SaveUserName(app, "Asha");
    }

    static RecyclerView list(Activity activity, int id, int size) {
        // Waits until the RecyclerView exists and has exactly size attached rows, so a list with
        // more or fewer rows keeps waiting. size must equal what the backend returns for the
        // screen, for example 2 featured projects for Pune.
        waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getChildCount() == size);
        return activity.findViewById(id);
    }

    static String text(View view, int id) {
        // Throws ClassCastException if id is not a TextView, and NullPointerException if the view
        // has no such child.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static Intent started(Class<?> screen) {
        // Consumes the next started intent, so calls must follow the order in which the app
        // started its screens. If nothing was started, next is null and the test fails with a
        // NullPointerException.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static boolean contacted(String user, String listing) {
        for (JsonObject lead : backend.contacts()) {
            // A lead matches on the API key the app sent ("key-" + user) and on the listing's
            // string id, for example "L1003".
            if (lead.get("user").getAsString().equals("key-" + user) && lead.get("listing").getAsString().equals(listing)) {
                return true;
            }
        }
        return false;
    }

    static void contact(String user, int listing) throws IOException {
        // Posts through the app's own REST client and waits for the reply with execute(), so
        // backend state is ready before a screen loads. listing is the integer id, for example
        // 1006.
        ContactBody body = new ContactBody(user, "mobile_response", "HOME", new ListingDetails(null, null, null, listing), null, "", "", "");
        AppController.RestClient().postContact("key-" + user, body).execute();
    }

    private HomeActivity home() {
        // setup() takes the activity through create, start, resume and into a visible, laid-out
        // window.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void homeFeedShowsTheBackendsProjectsForTheSelectedCity() {
        HomeActivity home = home();
        RecyclerView featured = list(home, R.id.rv_buy_home_section, 2);
        assertEquals("Sahyadri Heights", text(featured.getChildAt(0), R.id.tvProjectTitle));
        assertEquals("Lakeview Residency", text(featured.getChildAt(1), R.id.tvProjectTitle));
        assertEquals("Sahyadri Greens", text(list(home, R.id.recyclerView, 2).getChildAt(0), R.id.tvProjectTitle));
        assertEquals("Pune", text(home, R.id.select_city));
        // These values come from their own replies, after the lists, so each one is awaited rather
        // than read once.
        waitFor(() -> text(home, R.id.homeRecommendedCount).equals("6 Properties"));
        waitFor(() -> text(home, R.id.collection_title1).equals("Ready to Move"));
        list(home, R.id.rv_featured_builders, 3);

        home.findViewById(R.id.collection_relative_layout1).performClick();
        // The first collection tile opens the project list keyed by the collection's slug.
        assertEquals("ready-to-move", started(ProjectListActivity.class).getStringExtra("collection_slug"));
    }

    @Test
    public void tappingACardOpensItsDetailScreenWithItsListingId() {
        HomeActivity home = home();
        list(home, R.id.rv_buy_home_section, 2).getChildAt(1).performClick();
        Intent detail = started(PropertyDetailActivity.class);
        // The second featured card is Lakeview Residency. Its listing goes out both as the string
        // "L1003" and as the number 1003, which String.valueOf compares whatever its boxed type.
        assertEquals("L1003", detail.getStringExtra("listingId"));
        assertEquals("1003", String.valueOf(detail.getExtras().get("listing_id_int")));
    }

    @Test
    public void shortlistingWhileLoggedInAddsItOnTheBackendAndTappingAgainRemovesIt() {
        logIn("shortlister");
        HomeActivity home = home();
        View star = list(home, R.id.recyclerView, 2).getChildAt(0).findViewById(R.id.ivShortlisted);
        // Logged in, the star posts straight to the backend under the key from logIn.
        star.performClick();
        // The app keeps the bookmark only once the reply is in; a tap before that would add it again.
        waitFor(() -> backend.shortlist("key-shortlister").contains("L1002") && BookmarkedItem.isPropertyBookmarked("L1002", home));
        star.performClick();
        // The second tap removes the bookmark, so the user's shortlist becomes empty again.
        waitFor(() -> backend.shortlist("key-shortlister").isEmpty());
    }

    @Test
    public void contactingTheBuilderWhileLoggedInPostsTheLeadAndThanks() {
        logIn("caller");
        HomeActivity home = home();
        // Logged in, the call button posts the lead at once. The thanks dialog is recognised by
        // its bt_cta view.
        list(home, R.id.rv_buy_home_section, 2).getChildAt(0).findViewById(R.id.ibCall).performClick();
        waitFor(() -> contacted("caller", "L1001"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_cta) != null);
    }

    @Test
    public void loggedOutCardActionsAskForLoginAndTheContactFollowsIt() {
        HomeActivity home = home();
        View card = list(home, R.id.rv_buy_home_section, 2).getChildAt(1);
        card.findViewById(R.id.ivShortlisted).performClick();
        // Logged out, the star opens login with after_login 6; below, the call button uses 2.
        assertEquals(6, started(AuthenticationActivity.class).getIntExtra("after_login", 0));

        card.findViewById(R.id.ibCall).performClick();
        // The call reaches the login screen only after asynchronous work. peek waits without
        // consuming, so started can then take the intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = started(AuthenticationActivity.class);
        assertEquals(2, login.getIntExtra("after_login", 0));
        logIn("late");
        // Returning the login intent's extras in the result lets home finish the contact for card
        // L1003 as the now logged-in user "late".
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(login.getExtras()));
        waitFor(() -> contacted("late", "L1003"));
    }

    @Test
    public void contactedTabListsWhatWasContactedAndBackReturnsHome() throws IOException {
        logIn("visitor");
        // Contacted before the screen is built, so the tab's first load already holds listing
        // 1006, Lakeview Towers.
        contact("visitor", 1006);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.navigation_contacted).performClick();
        RecyclerView contactedList = list(home, R.id.project_list_recycler_view, 1);
        assertEquals("Lakeview Towers", text(contactedList.getChildAt(0), R.id.tv_project_title));

        // A project contacted from another screen is listed on the way back.
        contact("visitor", 1004);
        // Taking the activity through stop and restart makes the tab load again, so listing 1004,
        // contacted meanwhile, brings the list to 2 rows.
        controller.pause().stop().restart().start().resume();
        list(home, R.id.project_list_recycler_view, 2);

        // Back from the contacted tab returns to the home tab instead of finishing. idle lets the
        // fragment change commit before the checks.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHomeSelected);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    /** A refresh asked for (as a city picked in search does) after home has gone: its delayed check is skipped. */
    @Test
    public void refreshAskedForAfterHomeHasGoneIsSkipped() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The flag is set while home exists, and then home is destroyed. The test has no
        // assertion: it passes if one second of looper time afterwards runs without throwing.
        Preferences.SaveKeyValue(app, "shouldRefresh", "1");
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void emptyContactedTabSaysSo() {
        HomeActivity home = home();
        home.findViewById(R.id.navigation_contacted).performClick();
        // With no user logged in nothing has been contacted, so the tab shows its empty layout.
        waitFor(() -> home.findViewById(R.id.nodatafoundlayout) != null && home.findViewById(R.id.nodatafoundlayout).isShown());
        assertEquals("No contacted Properties", text(home, R.id.nodatafoundtextview));
    }

    @Test
    public void recommendedAndChatTabs() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.navigation_get_recommendations).performClick();
        // Pune's recommendations hold six projects, the same number home's count shows as "6
        // Properties".
        list(home, R.id.project_list_recycler_view, 6);

        home.findViewById(R.id.navigation_chat).performClick();
        assertTrue(home.isChatSelected);
        // Pausing and resuming while chat is selected brings the selection back to the home tab
        // once the looper idles.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHomeSelected);
    }

    @Test
    public void hbaTabShowsAdvisoryListingsAndInterestOpensHbaSearchAfterLogin() {
        HomeActivity home = home();
        home.findViewById(R.id.navigation_hba).performClick();
        RecyclerView rooms = list(home, R.id.rv_hba_rooms, 1);
        assertEquals("Sahyadri Heights", text(rooms.getChildAt(0), R.id.tv_project_title));
        assertEquals("Pune", text(home, R.id.hba_city_textview));

        // Logged out, the interest button asks for login with action code 21. A successful result,
        // even with no extras, then opens search in HBA mode.
        home.findViewById(R.id.hba_i_am_interested_button).performClick();
        Intent login = started(AuthenticationActivity.class);
        assertEquals(21, login.getIntExtra("after_login", 0));
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(started(HomeSearchActivity.class).getBooleanExtra("is_hba", false));

        // The room card's call also needs login. Sending the login extras back posts the lead for
        // L1001, and as the latest lead its contactType is hba_response.
        rooms.getChildAt(0).findViewById(R.id.ib_call2).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent contactLogin = started(AuthenticationActivity.class);
        logIn("advised");
        shadowOf(home).receiveResult(contactLogin, Activity.RESULT_OK, new Intent().putExtras(contactLogin.getExtras()));
        waitFor(() -> contacted("advised", "L1001"));
        assertEquals("hba_response", backend.contacts().get(backend.contacts().size() - 1).get("contactType").getAsString());
    }

    @Test
    public void pickingACityInTheHeaderDialogReloadsTheFeedForIt() {
        HomeActivity home = home();
        list(home, R.id.rv_buy_home_section, 2);
        home.findViewById(R.id.city_select_layout).performClick();
        // idle lets the city dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chennai).performClick();
        assertEquals("Chennai", Preferences.GetSelectedCity(app));
        // Chennai's feed has a single featured project, and the HBA tab stays shown after the
        // switch.
        RecyclerView featured = list(home, R.id.rv_buy_home_section, 1);
        assertEquals("Coromandel Bay", text(featured.getChildAt(0), R.id.tvProjectTitle));
        assertTrue(home.findViewById(R.id.navigation_hba).isShown());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        HomeActivity home = home();
        // The drawer is a RecyclerView whose single row holds all of its content. Logged out, that
        // row greets with a generic text.
        View drawer = list(home, R.id.nav_drawer_menu_list, 1).getChildAt(0);
        assertEquals("Hey There !", text(drawer, R.id.nav_user_name));

        drawer.findViewById(R.id.disclaimer_textview).performClick();
        // Each row starts one screen, and started consumes the intents in click order while
        // checking each one's class and extra.
        started(DisclaimerActivity.class);
        drawer.findViewById(R.id.about_layout).performClick();
        assertEquals("https://estates.publisher.example/about/", started(WebViewActivity.class).getStringExtra("url"));
        drawer.findViewById(R.id.privacy_policy_text_view).performClick();
        assertEquals("https://homesite.example/privacy", started(WebViewActivity.class).getStringExtra("url"));
        drawer.findViewById(R.id.profile_layout).performClick();
        assertEquals("from_navigation", started(AuthenticationActivity.class).getStringExtra("SOURCE"));

        // The first click hides the "know more" section, so it starts out visible; the second
        // click shows it again.
        drawer.findViewById(R.id.more_options_layout).performClick();
        assertEquals(View.GONE, drawer.findViewById(R.id.knowmore_subcontainer).getVisibility());
        drawer.findViewById(R.id.more_options_layout).performClick();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.knowmore_subcontainer).getVisibility());

        drawer.findViewById(R.id.cityselector_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Bengaluru option stores the city as "Bangalore", and the feed reloads to that city's
        // single featured project.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bengaluru).performClick();
        assertEquals("Bangalore", Preferences.GetSelectedCity(app));
        assertEquals("Skyline Whitefield", text(list(home, R.id.rv_buy_home_section, 1).getChildAt(0), R.id.tvProjectTitle));
    }
}
