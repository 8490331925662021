/*
 * Shows a live chat for a tourney or for a user group and lets a signed-in user post to it.
 * onCreate reads the TourneyVO and an optional Group from the arguments and loads the Firebase
 * user; onCreateView binds the views and loadMessages attaches a FirebaseRecyclerAdapter to the
 * last 100 messages under the group's path. The options menu builds a group spinner whose
 * selection reloads messages into a new adapter or opens CreateGroupDialogFragment, while the send
 * button pushes a Message to the current messagesRef. Signed-out users get a login button instead
 * of the input row, and onDestroy detaches the adapter and presence listener.
 */
package com.dorvinex.live.chat.groupchat;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.dorvinex.gift.GiftManager;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.common.helpers.DrawableUtils;
import com.dorvinex.live.chat.group.GroupHelper;
import com.dorvinex.live.chat.pojo.Group;
import com.dorvinex.live.chat.pojo.Message;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.DrawerSetupFragment;
import com.dorvinex.live.ui.MultiBoardFragment;
import com.dorvinex.live.ui.TabActivity;
import com.dorvinex.live.vo.TourneyVO;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.Calendar;
import java.util.List;

public class GroupChatFragment extends DrawerSetupFragment {

    private static final String TAG = GroupChatFragment.class.getSimpleName();
    private static final char[] SCREEN_NAME_CHARS = new char[]{'C', 'h', 'a', 't', 'S', 'c', 'r', 'e', 'e', 'n'};
    /**
     * Built once from the char array and passed as both name arguments to trackTourneyPage.
     */
    private static final String SCREEN_NAME = new String(SCREEN_NAME_CHARS);

    //active user
    FirebaseUser currentUser;

    /**
     * Paired with presenceListener; onDestroy removes the listener only when both are non-null.
     */
    DatabaseReference presenceRef;

    ValueEventListener presenceListener;

    /**
     * Created in initViews; the login button calls its signIn.
     */
    GiftManager giftHelper;

    /**
     * Shown when the login button is pressed and dismissed by showChatUi, so it stays up until the
     * chat UI is shown again.
     */
    ProgressDialog loadingDialog;

    /**
     * Passed as a Class to the adapter, which creates it from each inflated item_message view and
     * binds it in bindMessage.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView messageDate;
        LinearLayout bubbleLayout;
        LinearLayout bubbleParent;
        LinearLayout adminLayout;
        TextView adminMessageText;
        TextView messageSender;

        public MessageViewHolder(View v) {
            super(v);
            messageText = (TextView) itemView.findViewById(R.id.messageTextView);
            messageDate = (TextView) itemView.findViewById(R.id.messageDateTextView);
            messageSender = (TextView) itemView.findViewById(R.id.messageSender);
            bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bubble_layout);
            bubbleParent = (LinearLayout) itemView.findViewById(R.id.bubble_parent);
            adminLayout = (LinearLayout) itemView.findViewById(R.id.admin_layout);
            adminMessageText = (TextView) itemView.findViewById(R.id.adminMessage_text_view);
        }

    }

    /**
     * Raw FirebaseRecyclerAdapter that keeps the fragment to reach its progress bar, current user
     * and resources while binding.
     */
    static class MessageAdapter extends FirebaseRecyclerAdapter {


        private final GroupChatFragment fragment;

        public MessageAdapter(Class modelClass, int modelLayout, Class viewHolderClass, Query ref, GroupChatFragment fragment) {
            super(modelClass, modelLayout, viewHolderClass, ref);
            this.fragment = fragment;
        }

        @Override
        public int getItemCount() {
            // This is the only place that hides the progress bar, so it is hidden here once counted.
            // It runs on every count query.
            int count = super.getItemCount();
            fragment.progressBar.setVisibility(View.INVISIBLE);
            return count;
        }

        @Override
        protected Object parseSnapshot(DataSnapshot snapshot) {
            // Routes through parseMessage, which calls super.parseSnapshot, so there is no
            // recursion back into this override.
            return parseMessage(snapshot);
        }

        @Override
        protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Object model, int position) {
            // These casts hold because loadMessages builds the adapter with Message.class and
            // MessageViewHolder.class.
            Message msg = (Message) model;
            MessageViewHolder holder = (MessageViewHolder) viewHolder;
            bindMessage(holder, msg, position);
        }


        protected void bindMessage(MessageViewHolder holder, Message message, int position) {

            // A null message or text leaves the holder untouched, so a recycled view keeps what an
            // earlier bind set; the same goes for sender, gravity and bubble when uuid is null.
            if (message != null && message.getText() != null) {
                holder.messageText.setText(message.getText());
                holder.messageText.setVisibility(View.VISIBLE);


                if (message.getType() == 1) {
                }

                if (message.getUuid() != null) {
                    // Messages whose uuid equals the signed-in uid show as the user's own,
                    // right-aligned (END) in an orange-tinted green bubble; all others sit at
                    // START with the sender's display name in a white-tinted yellow bubble.
                    if (fragment.currentUser != null && message.getUuid().equals(fragment.currentUser.getUid())) {
                        holder.messageSender.setText(fragment.getString(R.string.you));
                        Drawable bubble = fragment.getResources().getDrawable(R.drawable.bubble_green);
                        Drawable tintedBubble = DrawableUtils.tint(bubble, fragment.getResources().getColor(R.color.orange_chat));
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.bubbleLayout.setBackground(tintedBubble);
                        } else {
                            holder.bubbleLayout.setBackgroundDrawable(tintedBubble);
                        }
                        holder.bubbleParent.setGravity(Gravity.END);

                    } else {

                        holder.bubbleParent.setGravity(Gravity.START);
                        holder.messageSender.setText(message.getDisplayName());

                        Drawable bubble = fragment.getResources().getDrawable(R.drawable.bubble_yellow);
                        Drawable tintedBubble = DrawableUtils.tint(bubble, fragment.getResources().getColor(R.color.tw_solid_white));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.bubbleLayout.setBackground(tintedBubble);
                        } else {
                            holder.bubbleLayout.setBackgroundDrawable(tintedBubble);
                        }
                    }
                }

                // Runs for every non-null text, even when uuid is null.
                String dateStr = GroupHelper.formatTimestamp(message.getTimestamp(), fragment.getContext());
                holder.messageDate.setText(dateStr);
            }
        }


        /**
         * stores the snapshot's key on the parsed message as its id
         */
        protected Message parseMessage(DataSnapshot snapshot) {
            // super.parseSnapshot builds the Message; the snapshot key, which is the push key, is
            // then stored as its id.
            Message msg = (Message) super.parseSnapshot(snapshot);
            if (msg != null) {
                msg.setId(snapshot.getKey());
            }
            return msg;
        }
    }

    /**
     * Set by loadMessages and read by the send button, so posts go to whichever group was loaded
     * last.
     */
    private DatabaseReference messagesRef;
    /**
     * Replaced on every loadMessages call; the old one is cleaned up first, and onDestroy cleans
     * up the last.
     */
    private FirebaseRecyclerAdapter<Message, MessageViewHolder> adapter;
    private ProgressBar progressBar;
    private EditText messageEditText;
    private Button sendButton;
    private Button loginButton;
    private RecyclerView messageList;
    private LinearLayoutManager layoutManager;

    private String tourneyName;
    private String tourneyId;
    private ShimmerTextView titleView;

    // keeps the spinner from reacting to the selection made when the menu is built
    private boolean spinnerReady = false;
    /**
     * Comes from the arguments or GroupHelper's default in onCreate, then changes with the
     * spinner.
     */
    Group selectedGroup;
    /**
     * Keeps tracking to one call per fragment instance, although the options menu can be built
     * many times.
     */
    private boolean analyticsSent;
    /**
     * Value 1 shows the title through MultiBoardFragment.setTitle; any other value sets plain
     * text.
     */
    private int tourneyType;

    /**
     * The tourney is required, since onCreate reads its fields; without a group the fragment falls
     * back to GroupHelper's default.
     */
    public static GroupChatFragment newInstance(TourneyVO selTourney, Group selectedGroup) {
        GroupChatFragment fragInfo = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putParcelable("tvo", selTourney);
        if (selectedGroup != null) args.putParcelable("group", selectedGroup);
        fragInfo.setArguments(args);
        return fragInfo;
    }

    /**
     * group must be non-null; groupType 2 reads multichat/groups/{groupId}, any other type reads
     * multichat/chat/{tourneyId}/{groupId}, e.g. tourney "t1" and group "g" give
     * multichat/chat/t1/g.
     */
    private void loadMessages(String tourneyId, Group group) {

        FirebaseDatabase database = ((MyApplication) getActivity().getApplication()).getFirebaseDatabase();

        //set the group
        if (group.groupType == 2) {
            messagesRef = database.getReference().child("multichat").child("groups").child(group.groupId);
        } else {
            messagesRef = database.getReference().child("multichat").child("chat").child(tourneyId).child(group.groupId);
        }
        Class<Message> messageClass = Message.class;
        Class<MessageViewHolder> messageViewHolderClass = MessageViewHolder.class;
        // query limited to 100 messages
        Query query = messagesRef.limitToLast(100);
        // Cleaning up the previous adapter stops its listener on the old path before the list
        // switches to the new one.
        if (adapter != null) {
            adapter.cleanup();
        }
        adapter = new MessageAdapter(messageClass, R.layout.item_message, messageViewHolderClass, query, GroupChatFragment.this);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int msgCount = adapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the user is at the bottom of the list, scroll
                // to the bottom of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (msgCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    messageList.scrollToPosition(positionStart);
                }
            }
        });
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);

    }



    private void showKeyboardOnFocus() {
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                messageEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
    }

    /**
     * progressBar, messageList and layoutManager must be set before loadMessages, since it uses
     * the latter two and the adapter's getItemCount hides the progress bar.
     */
    private void initViews(View root) {
        progressBar = (ProgressBar) root.findViewById(R.id.progressBarChat);
        messageList = (RecyclerView) root.findViewById(R.id.messageRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom of the screen on first
        // layout.
        layoutManager.setStackFromEnd(true);
        loadMessages(tourneyId, selectedGroup);
        messageEditText = (EditText) root.findViewById(R.id.messageEditText);
        sendButton = (Button) root.findViewById(R.id.sendButton);
        loginButton = (Button) root.findViewById(R.id.chatlogin_btn);
        giftHelper = new GiftManager(getActivity());
        // The same choice runs again in onActivityCreated.
        if (currentUser == null) {
            showLoginPrompt();
        } else {
            showChatUi();
        }
        // set some listeners

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
                // Trimming means text of only spaces, e.g. "   ", keeps the send button disabled.
                if (charSequence.toString().trim().length() > 0) {

                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        showKeyboardOnFocus();
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Editable message = messageEditText.getText();
                // Signed-out users get a toast and nothing is written.
                if (currentUser == null) {
                    Toast.makeText(getContext(), getString(R.string.please_login_to_post_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(message)) {
                    // The push key is generated locally and used both as the Message id and as its
                    // child key, so the id always matches its path; the timestamp is the device
                    // clock in milliseconds.
                    String key = messagesRef.push().getKey();
                    Message newMessage = new Message(key, message.toString(), currentUser.getUid(), currentUser.getDisplayName(), Calendar.getInstance().getTimeInMillis(), 0);

                    messagesRef.child(key).setValue(newMessage);

                    // Clear input box
                    messageEditText.setText("");
                } else {
                    Toast.makeText(getContext(), getString(R.string.empty_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenceRef != null && presenceListener != null) {
            presenceRef.removeEventListener(presenceListener);
        }
        if (adapter != null) {
            adapter.cleanup();
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Re-arms the guard so the selection made by the next menu build is ignored.
        spinnerReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window w = getActivity().getWindow();
        // ADJUST_RESIZE makes the window shrink for the keyboard so the input row stays visible.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        titleView = (ShimmerTextView) rootView.findViewById(R.id.txtTitle);
        toolbar = (Toolbar) rootView.findViewById(R.id.tool);
        initViews(rootView);
        return rootView;
    }

    public void loadCurrentUser() {
        // Null when signed out; only the field changes, so the caller must switch the UI with
        // showChatUi or showLoginPrompt.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Without this, onCreateOptionsMenu and so the group spinner would never be built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, tourneyId and selectedGroup stay null and loadMessages would then
        // fail on the group.
        if (args != null) {
            TourneyVO tvo = (TourneyVO) args.getParcelable("tvo");
            tourneyId = tvo.id;
            tourneyName = tvo.name;
            tourneyType = tvo.g;
            if (args.containsKey("group")) {
                selectedGroup = (Group) args.getParcelable("group");
                // The welcome toast shows only when a group was passed in explicitly.
                Toast.makeText(getContext(), R.string.welcome_to_group, Toast.LENGTH_SHORT).show();
            } else {
                selectedGroup = GroupHelper.getDefaultGroup(getContext());
            }
        }

        loadCurrentUser();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat, menu);

        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));
        // Names come from the same list, so spinner position n always maps to groups.get(n).
        final List<Group> groups = GroupHelper.buildGroupList(tourneyName, getActivity().getApplication());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, GroupHelper.getGroupNames(groups, getContext()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int pos = GroupHelper.findGroupIndex(groups, selectedGroup);
        // This selection reaches onItemSelected later; spinnerReady being false makes it only arm
        // the guard.
        spinner.setSelection(pos);

        final boolean isPro = TabActivity.isProUser();
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spinnerReady) {
                            // At position 1 with isPro true, a centered toast shows and the
                            // selection goes back to 0, which fires this listener again and loads
                            // groups.get(0).
                            if (position == 1) {
                                if (isPro) {
                                    Toast mToast = Toast.makeText(getContext(), R.string.msg_premium_only, Toast.LENGTH_LONG);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                    mToast.show();
                                    spinner.setSelection(0);
                                    return;
                                }
                            } else if (position == 2) { // 2 opens the create-group dialog
                                CreateGroupDialogFragment dialog = CreateGroupDialogFragment.newInstance();
                                dialog.show(getActivity().getSupportFragmentManager(), "CreateGroupDialogFragment");
                                return;
                            }

                            selectedGroup = groups.get(position);
                            loadMessages(tourneyId, selectedGroup);

                        }
                        spinnerReady = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Runs after the spinner setup, on the first menu build only.
        if (!analyticsSent) {
            AppUtils.trackTourneyPage(SCREEN_NAME, SCREEN_NAME, tourneyId, getApp(), null);
            analyticsSent = true;
        }


    }

    /**
     * Hides the login button, shows the input row and closes the sign-in progress dialog if one is
     * open.
     */
    public void showChatUi() {
        loginButton.setVisibility(View.GONE);
        // set mode back
        messageEditText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Hides the input row and wires the login button to show a progress dialog and start sign-in
     * through giftHelper.
     */
    public void showLoginPrompt() {
        messageEditText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login_to_chat);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadingDialog = ProgressDialog.show(getContext(),
                        getString(R.string.login_to_chat),
                        getString(R.string.msg_pls_wait));

                giftHelper.signIn(90);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses the title and user state loaded in onCreate, so currentUser reflects sign-in only
        // if loadCurrentUser ran again before this.
        super.onActivityCreated(savedInstanceState);
        // make sure all of the pieces of info are set properly
        String name = tourneyName;
        if (tourneyType == 1) {
            MultiBoardFragment.setTitle(titleView, name);
        } else {
            titleView.setText(name);
        }
        if (currentUser == null) {
            showLoginPrompt();
        } else {
            showChatUi();
        }
    }
}
