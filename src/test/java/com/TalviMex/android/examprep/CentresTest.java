/*
 * Robolectric tests drive the nearest-centre screens against seeded data. A place is typed and its
 * suggestion tapped, and the centre list is then checked for order and contents through the
 * adapter's static list. The helpers pickPlace, listNearConnaughtPlace and row bring a list to a
 * known state before a test taps on into the map, profile or enquiry screens. One place is seeded
 * before each test and cleared after it, so every test starts from the same suggestions. The map
 * test answers Google's renderer with dynamic proxies that record the options of each added
 * marker.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.adapters.NearestCentreAdapter;
import com.TalviMex.android.examprep.classes.NearestCentreEnquiry;
import com.TalviMex.android.examprep.classes.NearestCentreList;
import com.TalviMex.android.examprep.classes.NearestCentreMapActivity;
import com.TalviMex.android.examprep.classes.NearestCentreProfile;
import com.TalviMex.android.examprep.model.CentreListingHandler;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Nearest centres: the list near a place, the course filter, the map's markers, a centre's pages and the enquiry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CentresTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Seeded before each test so that typing "connaught" has a suggestion to offer. Its
        // coordinates are the point the list is ordered by nearness to.
        Places.seedPlace("cp", "Connaught Place", "New Delhi, Delhi", 28.6315, 77.2167);
    }

    @After
    public void tearDown() {
        // Clears the seeded place so that it cannot leak into a later test.
        Places.clearSeededPlaces();
    }

    private static List<String> names() {
        // Reads the names from the adapter's static list, so they reflect the last list loaded in
        // this process. Their order is kept, and the tests rely on it to check nearness.
        return NearestCentreAdapter.list.stream().map(CentreListingHandler::getName).collect(Collectors.toList());
    }

    /** Types a place and taps its suggestion, as a person does. */
    private void pickPlace(NearestCentreList list, String typed) {
        AutoCompleteTextView city = list.findViewById(R.id.city);
        city.requestFocus();
        city.setText(typed);
        // Suggestions arrive after filtering, not at once. The drop-down is opened only after at
        // least one has come, otherwise there is no item 0 to click.
        idleUntil(() -> city.getAdapter().getCount() > 0);
        city.showDropDown();
        // Gives the popup time to lay out its rows before item 0 is clicked.
        idleFor(300);
        // With only the seeded place, the first suggestion is that place.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // The list becomes visible once centres for the picked place have loaded, which is the
        // state every caller expects on return.
        idleUntil(() -> list.findViewById(R.id.centerList).getVisibility() == View.VISIBLE);
    }

    private NearestCentreList listNearConnaughtPlace() {
        NearestCentreList list = launch(NearestCentreList.class, new Intent());
        pickPlace(list, "connaught");
        return list;
    }

    private View row(NearestCentreList list, int position) {
        // A holder exists only for a row that is laid out. An off-screen position gives null here
        // and this throws, so callers use the top rows.
        return ((RecyclerView) list.findViewById(R.id.centerList)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void picksAPlaceFromTheDashboardAndListsCentresNearestFirst() {
        // Enters through login and the dashboard rather than a direct launch, so the screen opens
        // under a logged-in user.
        Dashboard home = logIn("asha", "asha123");
        NearestCentreList list = (NearestCentreList) area(home, "Nearest centres");
        pickPlace(list, "connaught");
        assertEquals("Connaught Place, New Delhi, Delhi", ((AutoCompleteTextView) list.findViewById(R.id.city)).getText().toString());
        // no category opened yet: the course is the user's first category
        assertEquals("Engineering Entrance", ((TextView) list.findViewById(R.id.courseEdit)).getText().toString());
        // Exactly these four centres, in this order, nearest to the picked place first.
        assertEquals(List.of("Sunrise Coaching Centre", "Bluebell Tutorials", "Harbour Point Academy", "Lakeside Learning Hub"), names());
        // The second row shows the name, the address and the distance with a km suffix.
        assertTrue(texts(row(list, 1)).containsAll(List.of("Bluebell Tutorials", "DLF Phase 1, Block C", "26.7km")));
    }

    /** Play services cannot connect here: the screen takes the fix from the device's location manager, a later one or one known when it opens. */
    @Test
    public void theDevicesLocationListsCentresInDistanceOrder() {
        // The permission is granted and the GPS provider enabled before setup, so the screen can
        // register for updates as it opens.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<NearestCentreList> screen = Robolectric.buildActivity(NearestCentreList.class, new Intent()).setup();
        idleFor(500);
        // With no fix yet, the list stays empty and the prompt to enter a location is shown.
        assertTrue(NearestCentreAdapter.list.isEmpty());
        assertTrue(texts(screen.get()).contains("Enter a location"));
        Location gurugram = new Location(LocationManager.GPS_PROVIDER);
        gurugram.setLatitude(28.4595);
        gurugram.setLongitude(77.0266);
        gurugram.setTime(System.currentTimeMillis());
        // A fix delivered after the screen opened fills the list without any place being typed.
        shadowOf(manager).simulateLocation(gurugram);
        idleUntil(() -> !NearestCentreAdapter.list.isEmpty());
        // From this point five centres come back, against four for the seeded place, so both the
        // set and the order depend on where the search is centred.
        assertEquals(List.of("Bluebell Tutorials", "Sunrise Coaching Centre", "Riverbend Coaching", "Harbour Point Academy", "Deccan Ridge Classes"), names());
        // Each distance must parse as a plain number, in non-decreasing order. The starting value
        // is below any distance, so the first one passes.
        double last = -1;
        for (CentreListingHandler c : NearestCentreAdapter.list) {
            double km = Double.parseDouble(c.getDistance());
            assertTrue(c.getName(), km >= last);
            last = km;
        }
        // Once destroyed, the screen must have removed its location listener; any listener left
        // over would still receive fixes.
        screen.destroy();
        assertEquals(List.of(), shadowOf(manager).getLocationUpdateListeners());

        // A fresh launch, with the fix already known to the location manager, lists centres
        // without a new update.
        NearestCentreList again = launch(NearestCentreList.class, new Intent());
        idleUntil(() -> texts(again.findViewById(R.id.centerList)).contains("Bluebell Tutorials"));
        assertEquals("Bluebell Tutorials", texts(row(again, 0)).get(0));
    }

    @Test
    public void aCourseFilterNarrowsTheList() {
        NearestCentreList list = listNearConnaughtPlace();
        // Opens the course picker; its rows are read from the latest dialog's recycler.
        list.findViewById(R.id.courseEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView courses = dialog.findViewById(R.id.common_list);
        idleUntil(() -> courses.getAdapter() != null && courses.getChildCount() > 0);
        boolean ticked = false;
        // Only laid-out children are scanned, and the loop stops as soon as a match is found.
        for (int i = 0; i < courses.getChildCount() && !ticked; i++) {
            View r = courses.getChildAt(i);
            // The assignment inside the condition both records the match and guards the click.
            if ((ticked = texts(r).contains("Graduate Engineering Aptitude"))) r.findViewById(R.id.check_box).performClick();
        }
        // Fails if the course was not among the visible rows.
        assertTrue(ticked);
        dialog.findViewById(R.id.submit).performClick();
        idleUntil(() -> list.findViewById(R.id.centerList).getVisibility() == View.VISIBLE);
        // After filtering, two of the earlier four have dropped out and one centre new to the list
        // appears, still ordered by distance.
        assertEquals(List.of("Sunrise Coaching Centre", "Deccan Ridge Classes", "Lakeside Learning Hub"), names());
        // The chosen course's name is now shown on the screen.
        assertTrue(texts(list).contains("Graduate Engineering Aptitude"));
    }

    /** Plays Google's map renderer: every call is answered with another such object; the options of added markers are kept. */
    private static Object renderer(Class<?> type, List<MarkerOptions> added) {
        // Each call is answered by its return type: an interface type gets another recording
        // proxy, so chained calls never meet null; boolean gives false, int 0, float 0f, and
        // anything else null. All proxies share the one list, so markers added through any of them
        // are kept in call order.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // args[0] is taken to be the MarkerOptions passed to addMarker.
            if (m.getName().equals("addMarker")) added.add((MarkerOptions) args[0]);
            Class<?> r = m.getReturnType();
            if (r.isInterface()) return renderer(r, added);
            if (r == boolean.class) return false;
            // The casts to Object keep the ternary from promoting its branches to float. Without
            // them an int return would come back as a Float, and the null branch would be unboxed.
            return r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        });
    }

    private static void initialise(Class<?> factory, List<MarkerOptions> added) throws Exception {
        // Finds each static void method taking a single interface and calls it with a recording
        // proxy. On the map factories this gives their static calls a delegate to answer them.
        for (Method m : factory.getDeclaredMethods())
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == void.class && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface())
                m.invoke(null, renderer(m.getParameterTypes()[0], added));
    }

    @Test
    public void theMapAddsAMarkerPerCentreNearThePlace() throws Exception {
        NearestCentreList list = listNearConnaughtPlace();
        // The GPS area of the first row opens the map screen.
        row(list, 0).findViewById(R.id.gps_linear).performClick();
        NearestCentreMapActivity map = (NearestCentreMapActivity) next(list);
        idleUntil(() -> map.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        List<MarkerOptions> added = new ArrayList<>();
        // Both factories are primed before onMapReady, since camera updates and marker icons built
        // there go through them.
        initialise(CameraUpdateFactory.class, added);
        initialise(BitmapDescriptorFactory.class, added);
        // onMapReady is called by hand with a GoogleMap over the recording delegate, because no
        // real map loads here.
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) renderer(IGoogleMapDelegate.class, added)));
        // Three markers, titled by centre name in the order they were added. This set differs from
        // the four centres in the list.
        assertEquals(List.of("Sunrise Coaching Centre", "Riverbend Coaching", "Bluebell Tutorials"), added.stream().map(MarkerOptions::getTitle).collect(Collectors.toList()));
        // The latitude is a double, so it is compared within 1e-9. The snippet holds the centre's
        // address.
        assertEquals(28.57, added.get(1).getPosition().latitude, 1e-9);
        assertEquals("B-22 Sector 18", added.get(1).getSnippet());
    }

    @Test
    public void aCentresProfileOpensItsCoursesFacilitiesReviewsAndTestimonials() {
        NearestCentreList list = listNearConnaughtPlace();
        // The rl area of the row opens the profile, not the map.
        row(list, 0).findViewById(R.id.rl).performClick();
        NearestCentreProfile profile = (NearestCentreProfile) next(list);
        idleUntil(() -> profile.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        // The header shows the name, address, opening days, hours and rating.
        assertTrue(texts(profile).containsAll(List.of("Sunrise Coaching Centre", "14 Barakhamba Road, Connaught Place", "Mon - Sat", "08:00 AM to 08:00 PM", "4.0")));
        // pages[i] belongs to entries[i]: a page's title, and a line that appears only once that
        // page's data has loaded.
        String[][] pages = {{"Courses", "Engineering Entrance"}, {"Facilities", "Doubt-clearing desk"}, {"Reviews", "Teachers clear every doubt patiently."}, {"Testimonials", "Ananya, rank 312"}};
        int[] entries = {R.id.courses_layout, R.id.facilities_layout, R.id.reviews_layout, R.id.testimonials_layout};
        for (int i = 0; i < entries.length; i++) {
            profile.findViewById(entries[i]).performClick();
            Activity page = next(profile);
            // Copied into an effectively final local, because the lambda cannot capture pages[i]
            // while i changes.
            String expected = pages[i][1];
            idleUntil(() -> texts(page).contains(expected));
            assertTrue(texts(page).contains(pages[i][0]));
            // Only on the courses page: tapping the first course opens a dialog with its batch and
            // fee.
            if (i == 0) {
                ((RecyclerView) page.findViewById(R.id.course_recyclerView)).getChildAt(0).performClick();
                idleFor(300);
                assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("Engineering Entrance", "Weekend batch", "\u20B9 18,000")));
            }
        }
    }

    @Test
    public void anEnquiryChecksItsFieldsAndIsStored() {
        // Launched directly with a centre id; the thank-you message later names the centre with
        // this id.
        NearestCentreEnquiry form = launch(NearestCentreEnquiry.class, new Intent().putExtra("centre_id", "2"));
        // An empty submit is refused, and the snackbar names the first missing field, the name.
        form.findViewById(R.id.submitButton).performClick();
        idleUntil(() -> snackText(form) != null);
        assertEquals("Please enter name", snackText(form).trim());
        snackGone(form);
        View root = form.getWindow().getDecorView();
        type(root, R.id.nameEdit, "Kiran");
        type(root, R.id.mobileEdit, "9810012345");
        // An address with no dot after the at sign is refused as invalid even when the name and
        // mobile are filled in.
        type(root, R.id.emailEdit, "kiran@example");
        form.findViewById(R.id.submitButton).performClick();
        idleUntil(() -> snackText(form).contains("valid email"));
        type(root, R.id.emailEdit, "kiran@example.com");
        type(root, R.id.messageEdit, "Is there a weekend batch?");
        form.findViewById(R.id.submitButton).performClick();
        // Only the third submit stores anything: exactly one enquiry record, whose comment field
        // holds the message.
        idleUntil(() -> server.stored("centre_enquiries").size() == 1);
        assertEquals("Is there a weekend batch?", server.stored("centre_enquiries").get(0).get("comment").getAsString());
        // The thank-you dialog names the person, the centre and the mobile number entered.
        idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Thank you, Kiran. Riverbend Coaching will call you on 9810012345 soon."));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void reviewsPageOnScrollAndEmptyPagesHideTheirEntries() {
        Activity reviews = launch(com.TalviMex.android.examprep.classes.NearestCentreReviews.class, new Intent().putExtra("centre_id", "1"));
        RecyclerView rv = reviews.findViewById(R.id.review_recyclerView);
        // The first page holds five reviews.
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        // Scrolling far past the end loads the next page, which brings the count to seven.
        rv.scrollBy(0, 5000);
        idleUntil(() -> rv.getAdapter().getItemCount() == 7);
        // Centre 5 has reviews but no testimonials, so only the testimonials entry is hidden.
        NearestCentreProfile profile = launch(NearestCentreProfile.class, new Intent().putExtra("centre_id", "5"));
        idleUntil(() -> texts(profile).contains("Deccan Ridge Classes"));
        assertEquals(View.GONE, profile.findViewById(R.id.testimonials_layout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.reviews_layout).getVisibility());
    }
}
