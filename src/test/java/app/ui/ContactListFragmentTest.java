/*
 * Drives the contact list screen through its UI. shown() builds the activity first, then stores
 * credentials, creates and logs in a service, sets the account's domain and permission switches,
 * provisions two users and a group through Peer, and adds a ContactListFragment. The tests act as
 * a user would, through tabs, search, the long-press menu, the options menu, pickers and edit
 * forms, and check the outcome on the engine's users, groups and sent messages or on a local
 * broadcast. Each UI step is followed by idling the main looper, so posted work has finished
 * before the next step reads state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.cocosw.bottomsheet.BottomSheet;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageList;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.engine.Peer;

/**
 * The contact list screen on a logged-in service, in a PTTActivity built before the service (its
 * licence check waits); Peer plays the XDM server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {
    /**
     * Set by shown(); tests read the current fragment through it.
     */
    private PTTActivity activity;
    /**
     * Set by shown(); tests check the engine's users, groups and messages through it.
     */
    private PTTService service;

    @After
    public void tearDown() {
        // Cleared after each test because shown() stores credentials through the shared
        // preferences instance.
        PttPreferences.instance = null;
    }

    private ContactListFragment shown() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PTTService.class)); // the licence check waits
        // The activity exists before the service; the service created below is not bound to it,
        // which is why the attachment test assigns pttService by hand.
        activity = Robolectric.buildActivity(PTTActivity.class).create().start().resume().visible().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.RECORD_AUDIO");
        PttPreferences preferences = PttPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        // Committed before the service is created; the assertion below checks that it logged in
        // with them.
        preferences.commitPreferences();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        service = Robolectric.buildService(PTTService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isLoggedIn());
        service.getSettingsOrNull().setString(23, "ptt"); // the account's domain
        for (int key : new int[] {76, 77, 79, 83}) service.getSettingsOrNull().setBool(key, true); // may edit, share, map
        Peer.provision("sip:bob@ptt", "Bob", false);
        Peer.provision("sip:carol@ptt", "Carol", false);
        Peer.provision("sip:team@ptt", "Team", true, "sip:bob@ptt");
        ContactListFragment fragment = new ContactListFragment();
        activity.addFragment(fragment);
        // Idled so the fragment has loaded the three provisioned entries before the tests read its
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Reads the names in the adapter's current order, so the assertions check both content and
     * order.
     */
    private static List<String> names(ContactListFragment fragment) {
        ListAdapter adapter = fragment.contactListView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((PttpContact) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void listsTheServersContactsByTabReloadsOnChangesAndSearches() {
        ContactListFragment fragment = shown();
        // All three entries appear on the first tab, in this order.
        assertEquals(Arrays.asList("Bob", "Carol", "Team"), names(fragment));

        // On the second tab the group is absent, and a user provisioned while it shows appears
        // once the looper has run.
        fragment.tabLayout.getTabAt(1).select();
        Peer.provision("sip:dave@ptt", "Dave", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Bob", "Carol", "Dave"), names(fragment));

        // The query matches inside names: "ar" keeps only the entry named Carol.
        fragment.searchView.setQuery("ar", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Carol"), names(fragment));
    }

    /** Long-presses the row of the contact and picks the menu entry with this id. */
    private static void choose(ContactListFragment fragment, String name, long id) {
        // Long-presses every row whose name matches, then clicks the menu entry with the id. The
        // dialog's RecyclerView is measured and laid out by hand at 480 by 2000 pixels because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        ListAdapter rows = fragment.contactListView.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((PttpContact) rows.getItem(i)).getName())) rows.getView(i, null, fragment.contactListView).performLongClick();
        }
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        MaterialSimpleListAdapter items = (MaterialSimpleListAdapter) menu.getRecyclerView().getAdapter();
        RecyclerView list = menu.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int p = 0; p < items.getItemCount(); p++) {
            if (items.getItem(p).getId() == id) list.findViewHolderForAdapterPosition(p).itemView.performClick();
        }
        // Idled so the chosen action has run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the dialog shown last and lets its work run.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the messages stored for this user through the SWIG call; true hands ownership of the
     * returned native list to the wrapper.
     */
    private PttpMessageList sentTo(String uri) {
        PttpIm im = service.getInstantMessaging();
        return new PttpMessageList(PttpModuleJNI.PttpIm_getUserMessages(im.swigCPtr, im, uri), true);
    }

    @Test
    public void aContactAddedFromTheMenuIsSavedOnTheServerInTheUsersDomain() {
        shown();
        // Opens the add-contact form through the options menu; the form becomes the activity's
        // current fragment.
        shadowOf(activity).clickMenuItem(R.id.option_addcontact);
        shadowOf(Looper.getMainLooper()).idle();
        ContactFragment contact = (ContactFragment) activity.mCurrentFragment;
        contact.nameField.setText("Dave");
        // The user name is typed with spaces around it, yet the contact is found under
        // sip:dave@ptt, in the domain set by shown().
        contact.usernameField.setText(" dave ");
        contact.blockedBox.setChecked(true);
        contact.findChildView(R.id.saveContactButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PttpUser saved = service.findUser("sip:dave@ptt");
        assertEquals("Dave", saved.getName());
        assertEquals(2, PttpModuleJNI.PttpUser_getAccess(saved.swigCPtr, saved));
    }

    @Test
    public void deletingAContactRemovesItOnTheServerAndFromTheList() {
        ContactListFragment fragment = shown();
        // choose picks the entry by id and confirm accepts the dialog it opens; the engine then
        // holds no such user and the row is gone.
        choose(fragment, "Bob", 0);
        confirm();

        assertTrue(service.findUser("sip:bob@ptt").isEmpty());
        assertEquals(Arrays.asList("Carol", "Team"), names(fragment));
    }

    @Test
    public void deletingAGroupRemovesItOnTheServerAndFromTheList() {
        ContactListFragment fragment = shown();
        choose(fragment, "Team", 0);
        confirm();

        assertTrue(service.getGroup("sip:team@ptt").isEmpty());
        assertEquals(Arrays.asList("Bob", "Carol"), names(fragment));
    }

    @Test
    public void aNewGroupHasThePickedMembersAndTheUserAndIsSavedOnTheServer() {
        ContactListFragment fragment = shown();
        shadowOf(activity).clickMenuItem(R.id.option_newgroup);
        shadowOf(Looper.getMainLooper()).idle();
        ContactPickerFragment picker = (ContactPickerFragment) activity.mCurrentFragment;
        picker.adapter.getView(1, null, picker.listView).performClick(); // Carol
        // The floating button moves on to the group form with the checked contact.
        picker.floatingButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GroupFragment group = (GroupFragment) activity.mCurrentFragment;
        group.groupNameField.setText("Crew");
        ((RadioButton) group.findChildView(R.id.radio_chat)).setChecked(true);
        group.findChildView(R.id.saveGroupButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PttpGroup saved = null;
        // Finds the saved group by name among all the engine's groups.
        for (PttpGroup g : service.getPttp().getGroups()) if (g.getName().equals("Crew")) saved = g;
        List<String> members = new ArrayList<>();
        for (PttpUser u : saved.getMembers()) members.add(u.getUri());
        // The picked contact comes first, followed by the user's own contact.
        assertEquals(Arrays.asList("sip:carol@ptt", service.getPttp().getMyContact().getUri()), members);
        assertTrue(saved.hasFlag(0));
    }

    @Test
    public void talkToManyCountsAContactAgainstTheLimitOnlyWhileItIsChecked() {
        ContactListFragment fragment = shown();
        PttPreferences preferences = PttPreferences.getInstance(activity);
        // With a limit of 1, only one contact can be checked at a time.
        preferences.editor.putInt("max_adhoc_group_size", 1); // the account screen's ad hoc group size
        preferences.commitPreferences();
        shadowOf(activity).clickMenuItem(R.id.option_talktomany);
        shadowOf(Looper.getMainLooper()).idle();
        ContactPickerFragment picker = (ContactPickerFragment) activity.mCurrentFragment;
        View bob = picker.adapter.getView(0, null, picker.listView);
        // Checking and then unchecking the first contact must give back its place, so the second
        // contact can still be checked.
        bob.performClick(); // checked
        bob.performClick(); // and unchecked again
        picker.adapter.getView(1, null, picker.listView).performClick(); // Carol
        assertTrue(picker.adapter.allItems.get(1).checked);

        // After deselect all, select all checks contacts until the limit of 1 is reached, so only
        // the first is checked, and its checkbox view agrees.
        shadowOf(activity).clickMenuItem(R.id.option_deselect_all);
        shadowOf(activity).clickMenuItem(R.id.option_select_all); // the first contact is within the limit
        assertTrue(picker.adapter.allItems.get(0).checked);
        assertTrue(picker.adapter.allItems.get(0).checkBox.isChecked());
        assertFalse(picker.adapter.allItems.get(1).checked);
    }

    @Test
    public void sharingAGroupSendsAnAdvertToEachPickedUser() {
        ContactListFragment fragment = shown();
        // Sharing the group opens a picker; one user is checked and the action button sends.
        choose(fragment, "Team", 5);
        ContactPickerFragment picker = (ContactPickerFragment) activity.mCurrentFragment;
        picker.adapter.getView(0, null, picker.listView).performClick(); // Bob
        picker.actionButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PttpMessageList sent = sentTo("sip:bob@ptt");
        assertEquals(1, sent.size());
        assertEquals(3, sent.get(0).getType());
        // The sent message is read again as a group advert from its native pointer; false leaves
        // ownership with the message list.
        assertEquals("sip:team@ptt", new PttpGroupAdvert(PttpMessage.getCPtr(sent.get(0)), false).getGroup().getUri());
        // The user who was not picked receives nothing.
        assertEquals(0, sentTo("sip:carol@ptt").size());
    }

    @Test
    public void aCallbackRequestIsSentToTheUser() {
        ContactListFragment fragment = shown();
        // The callback request is sent straight from the menu, with no confirmation and no picker.
        choose(fragment, "Carol", 3);

        PttpMessageList sent = sentTo("sip:carol@ptt");
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).getType());
        assertFalse(sent.get(0).isFailed());
    }

    @Test
    public void theAttachmentButtonOfAChatOffersAnImageOrAVideo() {
        ContactListFragment fragment = shown();
        PttpSettings settings = service.getSettingsOrNull();
        for (int key : new int[] {61, 80, 81}) settings.setBool(key, true); // video, image and video attachments
        settings.setString(30, "https://media.ptt"); // where media messages are stored
        activity.pttService = service; // the chat's title reads the service the activity is bound to
        // Opens a chat from the contact's menu; its attachment button shows a bottom sheet.
        choose(fragment, "Bob", 2);
        ((MessagesViewerFragment) activity.mCurrentFragment).sendAttachmentButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Menu kinds = sheet.getMenu();
        // The sheet offers the image entry first and the video entry second.
        assertEquals(R.id.attach_image, kinds.getItem(0).getItemId());
        assertEquals(R.id.attach_video, kinds.getItem(1).getItemId());
        // Dismissed before leaving the chat so that no dialog stays open.
        sheet.dismiss();
        activity.onBackPressed(); // the chat's list reads this test's engine, which the next test no longer has
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs with Robolectric's large screen size qualifier.
     */
    @Test
    @Config(qualifiers = "large")
    public void showOnMapBroadcastsTheUsersPosition() {
        ContactListFragment fragment = shown();
        // The position is given in millionths of a degree: 48500000 and 11500000 arrive in the
        // broadcast Location as 48.5 and 11.5, as asserted below.
        Peer.location("sip:bob@ptt", 48500000, 11500000, 10);
        shadowOf(Looper.getMainLooper()).idle();
        List<Location> shown = new ArrayList<>();
        // Registered before the menu choice, so it catches the position broadcast that the choice
        // triggers.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getParcelableExtra("com.dornefen.ptt.map.activity.extra.DEFAULT_POSITON"));
            }
        }, new IntentFilter("com.dornefen.ptt.intent.action.SHOW_POSITION"));

        choose(fragment, "Bob", 4);

        // Exactly one broadcast, holding the peer's position.
        assertEquals(1, shown.size());
        assertEquals(48.5, shown.get(0).getLatitude(), 1e-9);
        assertEquals(11.5, shown.get(0).getLongitude(), 1e-9);
    }
}
