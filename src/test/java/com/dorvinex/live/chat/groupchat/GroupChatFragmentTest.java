package com.dorvinex.live.chat.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvinex.live.R;
import com.dorvinex.live.ui.AppTestSupport;
import com.dorvinex.live.ui.HomeFragment;
import com.dorvinex.live.ui.TabActivity;
import com.dorvinex.live.ui.TourneyListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupChatFragmentTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private TabActivity tab;

    @Before
    public void start() throws Exception {
        tab = AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }


    private void signIn() {
        NavigationView nav = (NavigationView) tab.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.btnLogin).performClick();
        AppTestSupport.completeSignIn(tab);
    }

    /** Taps the first live tournament and swipes to the chat, the second page of its screen. */
    private GroupChatFragment openChat() {
        TourneyListFragment list = tab.currentEventFragmentItem();
        AppTestSupport.waitUntil("the live tournaments", () -> list.listView.getAdapter() != null
                && list.listView.getAdapter().getCount() > 0);
        list.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        HomeFragment home = (HomeFragment) tab.getSupportFragmentManager().findFragmentByTag("viewpager");
        home.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getChatFragment();
    }

    private static void send(GroupChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.messageEditText)).setText(text);
        chat.getView().findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Spinner groupSpinner(GroupChatFragment chat) {
        Toolbar toolbar = (Toolbar) chat.getView().findViewById(R.id.tool);
        return (Spinner) toolbar.getMenu().findItem(R.id.spinner).getActionView();
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return names;
    }

    @Test
    public void twoMessagesSentToTheGroupAppearInOrder() {
        signIn();
        GroupChatFragment chat = openChat();
        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.messageRecyclerView);
        int before = list.getAdapter().getItemCount();
        send(chat, "first move is e4");
        send(chat, "then Nf3");
        assertEquals(before + 2, list.getAdapter().getItemCount());
        List<String> texts = AppTestSupport.texts(tab);
        assertTrue(texts.toString(), texts.indexOf("first move is e4") < texts.indexOf("then Nf3")
                && texts.indexOf("first move is e4") > 0 && texts.contains("You"));
    }

    @Test
    public void anEmptyMessageIsRefused() {
        signIn();
        GroupChatFragment chat = openChat();
        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.messageRecyclerView);
        int before = list.getAdapter().getItemCount();
        send(chat, "");
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());
        assertEquals(before, list.getAdapter().getItemCount());
    }

    @Test
    public void signedOutTheChatOffersItsLoginButton() {
        GroupChatFragment chat = openChat();
        View login = chat.getView().findViewById(R.id.chatlogin_btn);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.messageEditText).getVisibility());

        login.performClick();
        AppTestSupport.completeSignIn(tab);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.sendButton).getVisibility());
    }

    @Test
    public void aGroupCreatedByNameAppearsInTheSpinner() {
        signIn();
        GroupChatFragment chat = openChat();
        Spinner spinner = groupSpinner(chat);
        List<String> before = names(spinner);
        assertEquals("[Public, Premium, Create a group…]", before.subList(0, 3).toString());

        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.groupName_edit_text)).setText("Blitz friends");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        before.add("Blitz friends");
        assertEquals(before, names(groupSpinner(chat)));
    }
}
