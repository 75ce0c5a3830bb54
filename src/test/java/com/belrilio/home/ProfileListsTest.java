/*
 * Robolectric tests of the profile screen, the project list screen in its item types, and the
 * dashboard. They reuse HomeTest's static helpers and its app field, so HomeTest.reset must run
 * before each test. projectList builds ProjectListActivity with the "Item Type" extra, which
 * chooses the list it loads. Tests set up backend state first, such as contacts through contact or
 * a shortlist through the REST client. They then build the screen, wait for its rows, and check
 * texts, started intents or empty states.
 */
package com.belrilio.home;

import static com.belrilio.home.HomeTest.app;
import static com.belrilio.home.HomeTest.contact;
import static com.belrilio.home.HomeTest.contacted;
import static com.belrilio.home.HomeTest.list;
import static com.belrilio.home.HomeTest.logIn;
import static com.belrilio.home.HomeTest.started;
import static com.belrilio.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrilio.AppController;
import com.belrilio.AppTest;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.homescreen.ProjectListActivity;
import com.belrilio.features.profile.MyDashboardActivity;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.utils.Preferences;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The profile, the project lists and the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ProfileListsTest extends AppTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Sets HomeTest.app and the Pune city that every imported helper and list here depends on.
        HomeTest.reset();
    }

    private static ProjectListActivity projectList(String type) {
        // The item types used here are RECOMMENDATIONS, CONTACTED, SHORTLISTED and
        // collection_category. The collection test builds its own intent because it needs more
        // extras.
        Intent intent = new Intent(app, ProjectListActivity.class).putExtra("Item Type", type);
        return Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
    }

    @Test
    public void profileRowsOpenTheUsersProjectLists() throws IOException {
        logIn("profiler");
        // Listing 1004 is contacted before any screen loads, so it becomes the contacted list's
        // only row, Wakad Villas.
        contact("profiler", 1004);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.right_menu_profile_layout).performClick();
        // The profile is built from the intent home started, so it gets whatever extras home
        // passed.
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class, started(NewProfileActivity.class)).setup().get();
        assertEquals("Asha", text(profile, R.id.profilenametextview));
        assertEquals(View.GONE, profile.findViewById(R.id.loginbutton).getVisibility());

        profile.findViewById(R.id.mycontactedlayout).performClick();
        Intent contacted = started(ProjectListActivity.class);
        assertEquals("CONTACTED", contacted.getStringExtra("Item Type"));
        ProjectListActivity lists = Robolectric.buildActivity(ProjectListActivity.class, contacted).setup().get();
        // The contacted row opens ProjectListActivity with type CONTACTED; building it from that
        // very intent checks the row's own wiring.
        assertEquals("Wakad Villas", text(list(lists, R.id.project_list, 1).getChildAt(0), R.id.tv_project_title));
    }

    /** Logged out, the profile offers the login; back on it after logging in, it greets the user. */
    @Test
    public void profileShowsTheUserOnReturnFromLogin() {
        ActivityController<NewProfileActivity> controller = Robolectric.buildActivity(NewProfileActivity.class).setup();
        NewProfileActivity profile = controller.get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.loginbutton).getVisibility());
        profile.findViewById(R.id.loginbutton).performClick();
        assertEquals("from_navigation", started(AuthenticationActivity.class).getStringExtra("SOURCE"));

        logIn("back");
        // Stopping and restarting brings the profile back to the front, as a return from the login
        // screen would. It then shows the name that logIn wrote.
        controller.pause().stop().restart().start().resume();
        assertEquals("Asha", text(profile, R.id.profilenametextview));
        assertEquals(View.GONE, profile.findViewById(R.id.loginbutton).getVisibility());
    }

    @Test
    public void contactFromAListAfterLoginPostsTheLead() {
        ProjectListActivity lists = projectList("RECOMMENDATIONS");
        // Logged out, the call button on the first of the six recommendations asks for login.
        list(lists, R.id.project_list, 6).getChildAt(0).findViewById(R.id.ibCall).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = started(AuthenticationActivity.class);
        logIn("listed");
        shadowOf(lists).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(login.getExtras()));
        // The login intent carries the listing id without its "L", so the expected lead is "L"
        // plus that extra.
        waitFor(() -> contacted("listed", "L" + login.getStringExtra("listingId")));
    }

    @Test
    public void aCollectionListsItsListingsOfTheCity() {
        Intent intent = new Intent(app, ProjectListActivity.class).putExtra("Item Type", "collection_listing_category")
                .putExtra("collection_slug", "plots").putExtra("collection_name", "Plots and Land");
        ProjectListActivity collection = Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
        list(collection, R.id.project_list, 2);
        // srpResults is read directly. Its second entry is a post_requirement entry, not a
        // listing, yet it takes a row, which makes 2 rows.
        assertEquals("Deccan Plots Hinjewadi", collection.srpResults.get(0).getListingName());
        assertEquals("post_requirement", collection.srpResults.get(1).getAdditionalProperties().get("type"));
    }

    /** The collections home loaded are listed in full, the first one with its picture too. */
    @Test
    public void collectionsListShowsTheFirstCollectionsImage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The collections list shows what home loaded, so home must have its collections before
        // the list is built.
        waitFor(() -> text(home, R.id.collection_title1).equals("Ready to Move"));
        ProjectListActivity collections = projectList("collection_category");
        View first = list(collections, R.id.project_list, 4).getChildAt(0).findViewById(R.id.iv_collection);
        // Waits until the first row's image view has tag "" and rotation 0. The contacted list
        // test below waits for the same tag on every row.
        waitFor(() -> "".equals(first.getTag()) && first.getRotation() == 0);
    }

    /** Every contacted project gets its picture, not only the rows bound last. */
    @Test
    public void contactedListShowsEveryRowsImage() throws IOException {
        logIn("many");
        // Contacts listings 1001 to 1006, so the contacted list has six rows.
        for (int listing = 1001; listing <= 1006; listing++) {
            contact("many", listing);
        }
        RecyclerView rows = list(projectList("CONTACTED"), R.id.project_list, 6);
        // Each of the six rows is checked, not only the rows bound last.
        for (int i = 0; i < 6; i++) {
            View image = rows.getChildAt(i).findViewById(R.id.iv_project_image);
            waitFor(() -> "".equals(image.getTag()));
        }
    }

    @Test
    public void emptyListsShowTheirEmptyState() {
        // Delhi has no recommendations on the backend, so that list is empty; a new user's
        // contacted list is empty too.
        Preferences.SaveSelectedCity(app, "Delhi");
        ProjectListActivity recommended = projectList("RECOMMENDATIONS");
        waitFor(() -> recommended.findViewById(R.id.none_data_found_layout).isShown());
        assertEquals("No Recommended Property", text(recommended, R.id.dataFoundTextTitle));

        logIn("nobody");
        ProjectListActivity contactedList = projectList("CONTACTED");
        waitFor(() -> contactedList.findViewById(R.id.none_data_found_layout).isShown());
        assertEquals("No contacted property", text(contactedList, R.id.dataFoundTextTitle));
    }

    @Test
    public void shortlistListAndDashboardTabs() throws IOException {
        logIn("dash");
        // Shortlists L1005 directly, so the list has one row, whose long title is shown cut as
        // "Deccan Plots Hin...".
        AppController.RestClient().addToShortlist("key-dash", "L1005").execute();
        ProjectListActivity shortlist = projectList("SHORTLISTED");
        assertEquals("Deccan Plots Hin...", text(list(shortlist, R.id.project_list, 1).getChildAt(0), R.id.tv_project_title));
        // Waits for the local bookmark count to reach 1 before the dashboard is built, since its
        // first tab title shows that count.
        waitFor(() -> BookmarkedItem.getFavPropertiesCount(app) == 1);

        MyDashboardActivity dashboard = Robolectric.buildActivity(MyDashboardActivity.class).setup().get();
        TabLayout tabs = dashboard.findViewById(R.id.dashboard_tabs);
        assertEquals("SHORTLISTED (1)", tabs.getTabAt(0).getText().toString());
        list(dashboard, R.id.contactRecycleView, 1);
        // For this user, tab 2 lists five rows and tab 1 shows the empty layout; each wait checks
        // the state after its tab is selected.
        tabs.getTabAt(2).select();
        list(dashboard, R.id.contactRecycleView, 5);
        tabs.getTabAt(1).select();
        waitFor(() -> dashboard.findViewById(R.id.nodatafoundlayout) != null && dashboard.findViewById(R.id.nodatafoundlayout).isShown());
    }
}
