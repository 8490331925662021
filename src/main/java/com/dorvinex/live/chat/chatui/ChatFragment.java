/*
 * Displays a group chat, optionally tied to a tournament, and posts new messages to it, using a
 * Firebase Realtime Database list. onCreate reads the tournament and group from the arguments.
 * onCreateView prepares icons and views and builds a FirebaseRecyclerAdapter over the last 100
 * messages, and onStart and onStop turn that adapter's listening on and off. Signed-in users send
 * through the send button, which pushes a child under the same reference the adapter reads;
 * signed-out users see a login button instead. Group admins can tap a message to confirm and
 * launch an admin-actions intent, and the options menu opens an issue-report dialog whose result
 * onActivityResult handles.
 */
package com.dorvinex.live.chat.chatui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogResultListener;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.common.AuthHelper;
import com.dorvinex.live.common.ReportIssueTask;
import com.dorvinex.live.chat.group.GroupHelper;
import com.dorvinex.live.common.helpers.DrawableUtils;
import com.dorvinex.live.chat.pojo.Group;
import com.dorvinex.live.chat.pojo.Message;
import com.dorvinex.live.chat.pojo.User;
import com.dorvinex.live.chat.pojo.UserGroupInfo;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.BaseFragment;
import com.dorvinex.live.ui.FollowChessLoginActivity;
import com.dorvinex.live.vo.TourneyVO;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class ChatFragment extends BaseFragment implements DialogResultListener,
        ReportIssueTask.Callback {

    private static final char[] SCREEN_NAME_CHARS = new char[]{'C', 'h', 'a', 't', 'S', 'c', 'r', 'e', 'e', 'n'};

    /**
     * Screen name passed to AppUtils.trackScreen and trackTourneyPage when the chat is viewed or a
     * message is sent.
     */
    private static final String SCREEN_NAME = new String(SCREEN_NAME_CHARS);

    /**
     * Set from the TourneyVO argument in onCreate. It forms part of the database path for groups
     * whose type is not 2, and is sent with reports, admin actions and the trn analytics property.
     */
    private String tournamentId;

    /**
     * A non-empty name makes updateTitle show the generic chat title instead of the group name.
     */
    private String tournamentName;

    private RecyclerView messageList;

    private LinearLayoutManager layoutManager;

    /**
     * Created by loadMessages during onCreateView; onStart and onStop call it, so the view must
     * exist before the fragment starts.
     */
    private FirebaseRecyclerAdapter<Message, MessageViewHolder> adapter;

    private ProgressBar progressBar;

    private EditText messageInput;

    private Button sendButton;

    private Button loginButton;

    /**
     * Its groupId selects the database path and is matched for admin rights; set in onCreate from
     * the arguments or the default group.
     */
    Group group;

    /**
     * Scratch buffer for the sender line, shared by every bind; onBindViewHolder empties it after
     * each use so the next row starts from nothing.
     */
    SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
    /**
     * Cached by refreshCurrentUser, which onStart calls. Null means signed out, which blocks
     * sending and hides admin actions.
     */
    FirebaseUser currentUser;
    DatabaseReference chatQueryRef;
    ValueEventListener chatListener;
    /**
     * Read by the adapter's query and written by the send button; set in loadMessages.
     */
    private DatabaseReference chatRef;
    /**
     * The launcher and twitter icons are both built in onCreateView, scaled to chat_icon_size and
     * shown beside sender names according to message type.
     */
    private Drawable userIcon;
    private Drawable twitterIcon;
    /**
     * Mirrors the last setUserVisibleHint value and gates updateTitle.
     */
    private boolean isVisibleToUser;
    private Picasso imageLoader;
    /**
     * Colors the title prefix of a sender line; one instance is reused for every bind.
     */
    ForegroundColorSpan titleColorSpan;
    /**
     * Set by an admin tap and read by onPositiveClick when the dialog is confirmed.
     */
    private Message selectedMessage;

    /**
     * Passed to every MessageViewHolder, which holds it only weakly; this field keeps it reachable
     * while the fragment lives.
     */
    MessageActionListener actionListener = new MessageActionListener() {
        @Override
        public void onMessageActionRequested(int p) {
            if (currentUser != null) {
                if (isGroupAdmin()) {
                    // Kept for onPositiveClick, which reads its uuid, display name and id.
                    // Only chat admins get the dialog.
                    selectedMessage = adapter.getItem(p);
                    // Request action 1 goes to the dialog, but onPositiveClick ignores the action
                    // value and launches the admin intent for any confirmation.
                    ConfirmDialogFragment.newInstance(ChatFragment.this, R.string.chat_actions, "Take action on this message/user?", R.string.admin_actions, R.string.cancel, 1).
                            show(ChatFragment.this.getChildFragmentManager(), "chatdlg");
                }
            }
        }
    };

    private void updateTitle() {
        // Only the visible fragment writes the action bar title; setUserVisibleHint calls this
        // again once the fragment becomes visible.
        if (isVisibleToUser) {
            // A tournament chat gets the generic chat title; a group without a tournament name
            // shows its own groupName.
            if (!TextUtils.isEmpty(tournamentName)) {
                String title = getString(R.string.title_chat);
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle(group.groupName);
            }
        }
    }

    // Shows the soft keyboard whenever the message input changes focus
    private void setupFocusListener() {
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the request until the focus change has been handled; the activity
                // check skips it once the fragment is detached.
                messageInput.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs a drawable with positive intrinsic width and height, since createBitmap rejects sizes
     * of zero or less.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null or empty display names become "--" so the sender line always shows something after any
     * title.
     */
    private String getSenderName(Message message) {
        return TextUtils.isEmpty(message.getDisplayName()) ? "--" : message.getDisplayName();
    }

    /**
     * Order matters: loadMessages needs the layoutManager created just above, and the listeners
     * below need the input and buttons found after it.
     */
    private void initViews(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarChat);

        messageList = (RecyclerView) rootView.findViewById(R.id.messageRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages, which are appended last, at the bottom
        // next to the input.
        layoutManager.setStackFromEnd(true);
        loadMessages(tournamentId, group);

        messageInput = (EditText) rootView.findViewById(R.id.messageEditText);
        sendButton = (Button) rootView.findViewById(R.id.sendButton);
        loginButton = (Button) rootView.findViewById(R.id.chatlogin_btn);

        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text keeps send disabled; for example "  " trims to length 0.
                if (charSequence.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        setupFocusListener();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Editable text = messageInput.getText();
                // Checks the cached user, so it reflects the sign-in seen at the last
                // refreshCurrentUser call rather than the live auth state.
                if (currentUser == null) {
                    Toast.makeText(getContext(), getString(R.string.please_login_to_post_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only null or zero-length text reaches the empty-message toast; whitespace-only
                // text is already stopped by the TextWatcher disabling the button.
                if (!TextUtils.isEmpty(text)) {

                    int type;
                    User user = getApp().currentUser;
                    // push() generates the child key locally, so the message can carry its own key
                    // before it is written under chatRef/key.
                    String key = chatRef.push().getKey();
                    // The type and title come from the app's profile. Without a profile, type is 0
                    // and title null, which binds as a plain sender line with no icon and no
                    // colored prefix.
                    if (user != null) {
                        type = user.type;
                    } else {
                        type = 0;
                    }
                    String name = currentUser.getDisplayName();
                    String title = null;
                    if (user != null) {
                        title = user.title;
                    }
                    Message message = new Message(key, text.toString(), currentUser.getUid(),
                            name, ServerValue.TIMESTAMP, type, title);
                    // The write is not awaited; the new row appears through the adapter's query
                    // listener.
                    chatRef.child(key).setValue(message);

                    messageInput.setText("");
                    // Nudges the list 100 pixels further down toward the new message.
                    messageList.smoothScrollBy(0, 100);
                    AppUtils.trackTourneyPage(SCREEN_NAME, "Chat", "Chat_Sent", getApp(), "");
                    // This event carries no parameters.
                    String[] keys = new String[0];
                    Object[] values = new Object[0];
                    logCustomEvent("Chat", keys, values);
                } else {
                    Toast.makeText(getContext(), getString(R.string.empty_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * tvo is stored even when null; onCreate then leaves tournamentId and tournamentName null.
     */
    public static ChatFragment newInstance(TourneyVO tvo,
                                           Group group,
                                           User user) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tvo", tvo);
        // Only non-null values are stored; when "group" is absent, onCreate falls back to
        // GroupHelper.getDefaultGroup.
        if (group != null) {
            bundle.putParcelable("group", group);
        }
        if (user != null) {
            bundle.putParcelable("users", user);
        }
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    /**
     * Rasterizes the drawable, then scales it without filtering to a square of chat_icon_size
     * pixels. For example, with a size of 48 a 144x96 drawable becomes 48x48, so non-square icons
     * are stretched.
     */
    private Drawable createIconDrawable(Drawable drawable) {
        Bitmap icon = drawableToBitmap(drawable);
        Resources resources = getResources();
        int size = resources.getInteger(R.integer.chat_icon_size);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, size, size, false);
        Drawable iconDrawable = new BitmapDrawable(getResources(), scaledIcon);
        return iconDrawable;
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN); older versions use setBackgroundDrawable. A
     * null drawable clears the background.
     */
    private void setBubbleBackground(MessageViewHolder holder, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.bubbleLayout.setBackground(drawable);
        } else {
            holder.bubbleLayout.setBackgroundDrawable(drawable);
        }
    }

    private void loadMessages(String tourneyId, Group group) {
        FirebaseDatabase firebaseDatabase = getApp().getFirebaseDatabase();
        // groupType 2 reads from multichat/groups/{groupId}, apart from any tournament; every
        // other type nests under multichat/chat/{tourneyId}/{groupId}. Needs a non-null group,
        // which onCreate assigns only when the fragment has arguments.
        if (group.groupType == 2) {
            chatRef = firebaseDatabase.getReference().child("multichat")
                    .child("groups").child(group.groupId);
        } else {
            chatRef = firebaseDatabase.getReference().child("multichat")
                    .child("chat").child(tourneyId).
                            child(group.groupId);
        }

        SnapshotParser<Message> parser = new SnapshotParser<Message>() {
            @Override
            public Message parseSnapshot(DataSnapshot snapshot) {
                Message message = snapshot.getValue(Message.class);
                if (message != null) {
                    // The id set here is what onPositiveClick sends as msgkey; a snapshot
                    // that maps to null is returned as null.
                    message.setId(snapshot.getKey());
                }
                return message;
            }
        };
        // Only the last 100 children in key order are shown; push keys sort by creation time, so
        // these are the newest messages.
        Query query = chatRef.limitToLast(100);
        FirebaseRecyclerOptions.Builder<Message> optionsBuilder = new FirebaseRecyclerOptions.Builder<Message>();
        optionsBuilder.setQuery(query, parser);
        FirebaseRecyclerOptions<Message> options = optionsBuilder.build();
        // The adapter loads and updates its items itself once startListening is called in onStart.
        this.adapter = new FirebaseRecyclerAdapter<Message, MessageViewHolder>(options) {
            @Override
            public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
                // Inflated without attaching, because RecyclerView adds the row itself.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_chat_message, viewGroup, false);
                // Every holder shares the fragment's actionListener.
                return new MessageViewHolder(view, actionListener);
            }

            @Override
            protected void onBindViewHolder(MessageViewHolder viewHolder, final int position, final Message message) {
                // Rows without text skip the sender, bubble and date setup and only update the
                // image.
                if (message.getText() != null) {
                    viewHolder.messageText.setText(message.getText());
                    viewHolder.messageText.setVisibility(TextView.VISIBLE);

                    // Defaults are dark text at start gravity; type 2 and the user's own messages
                    // change them below.
                    int txtColor = getResources().getColor(R.color.dark_black);
                    int gravity = Gravity.START;
                    // The sender line and bubble are only set when the message has a uuid.
                    if (message.getUuid() != null) {

                        Drawable drawable = null;

                        if (!TextUtils.isEmpty(message.getTitle())) {
                            messageBuilder.append(message.getTitle()).append(' ');
                            // The title is appended first, so the span covers 0 to title length.
                            // For example, the title "GM" colors only the first two characters of
                            // "GM Alice".
                            messageBuilder.setSpan(titleColorSpan, 0, message.getTitle().length(), 0);
                        }

                        // Type 2 is checked before ownership: accent-colored text, start gravity
                        // and a null drawable, which clears the bubble background even for the
                        // user's own messages.
                        if (message.getType() == 2) {
                            txtColor = getResources().getColor(R.color.colorAccent);
                            messageBuilder.append(getSenderName(message));
                        } else if (currentUser != null && message.getUuid().equals(currentUser.getUid())) {
                            // The user's own messages sit at the end side with an orange-tinted
                            // green bubble and the localized "you" label instead of the name.
                            gravity = Gravity.END;

                            drawable = getResources().getDrawable(R.drawable.bubble_green);
                            drawable = DrawableUtils.tint(drawable, getResources().getColor(R.color.orange_chat));

                            messageBuilder.append(getString(R.string.you));
                        } else {

                            // Other users' messages use the yellow bubble tinted white, at start
                            // gravity.
                            drawable = getResources().getDrawable(R.drawable.bubble_yellow);
                            drawable = DrawableUtils.tint(drawable,
                                    getResources().getColor(R.color.tw_solid_white));

                            messageBuilder.append(getSenderName(message));
                        }
                        int compDrawablePadding = getResources().getInteger(R.integer.chat_icon_padding);
                        // Type 3 gets the twitter icon, types 1 and 2 the launcher icon, and any
                        // other type none. Clearing matters because holders are recycled.
                        if (message.getType() == 3) {
                            viewHolder.senderText.setCompoundDrawablesWithIntrinsicBounds(twitterIcon, null, null, null);
                            viewHolder.senderText.setCompoundDrawablePadding(compDrawablePadding);
                        } else if (message.getType() == 1 ||
                                message.getType() == 2) {
                            viewHolder.senderText.setCompoundDrawablesWithIntrinsicBounds(userIcon, null, null, null);
                            viewHolder.senderText.setCompoundDrawablePadding(compDrawablePadding);
                        } else {
                            viewHolder.senderText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }

                        viewHolder.bubbleParent.setGravity(gravity);

                        viewHolder.senderText.setText(messageBuilder);
                        // Emptied here because every bind shares messageBuilder.
                        messageBuilder.delete(0, messageBuilder.length());

                        setBubbleBackground(viewHolder, drawable);
                    }
                    viewHolder.messageText.setTextColor(txtColor);
                    // The time is 0 until the database has replaced the sender's placeholder.
                    String formattedDate = GroupHelper.formatTimestamp((Long) message.getTimestamp(), getContext());
                    viewHolder.dateText.setText(formattedDate);
                }
                // The image is handled apart from the text, so a message can show an image, text
                // or both.
                if (!TextUtils.isEmpty(message.getImg())) {
                    viewHolder.chatImage.setVisibility(ImageView.VISIBLE);
                    imageLoader.load(message.getImg()).into(viewHolder.chatImage);
                } else {
                    viewHolder.chatImage.setVisibility(ImageView.GONE);
                }
            }

            @Override
            public int getItemCount() {
                // With zero items the spinner is hidden here, since no row will bind.
                int count = super.getItemCount();
                if (count == 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                return count;
            }
        };

        // Scrolls to an insert only when no row is fully visible yet, or when the user was viewing
        // the row just before the newly added last one.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int count = adapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // For example, with 10 items after the insert, a new message at position 9 while
                // position 8 is fully visible scrolls to 9. If the user has scrolled up to
                // position 5, the list stays put.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (count - 1) && lastVisiblePosition == (positionStart - 1))) {
                    messageList.scrollToPosition(positionStart);
                }
            }
        });
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
    }

    /**
     * Cancelling the admin dialog needs no action; selectedMessage stays as it is until the next
     * tap.
     */
    @Override
    public void onNegativeClick(int action) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating menu_chat.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Activity host = getActivity();
        // Resize mode shrinks the window for the keyboard so the input row stays above it.
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View rootView = layoutInflater.inflate(R.layout.fragment_chat, container, false);
        // The icons and span are built before initViews, because the adapter's bind code created
        // there uses them.
        userIcon = createIconDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        twitterIcon = createIconDrawable(getResources().getDrawable(R.drawable.twitter));
        titleColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.tourney_ongoing));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatQueryRef != null && chatListener != null) {
            chatQueryRef.removeEventListener(chatListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog targets this fragment with request code 2, which onActivityResult matches.
        if (item.getItemId() == R.id.report_issue) {
            ReportIssueDialog dialog = new ReportIssueDialog();
            dialog.setTargetFragment(this, 2);
            dialog.show(getFragmentManager(), "repissdf");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisibleHint) {
        super.setUserVisibleHint(isUserVisibleHint);
        // Visibility is recorded even while detached; the activity check below skips only the
        // title and tracking.
        this.isVisibleToUser = isUserVisibleHint;
        if (isUserVisibleHint && getActivity() != null) {
            updateTitle();
            AppUtils.trackScreen((MyApplication) getActivity().getApplication(), SCREEN_NAME);
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Chat", ChatFragment.class.getSimpleName());
            // The view event is sent only for a signed-in user, with the display name as its
            // extra.
            if (currentUser != null) {
                AppUtils.trackTourneyPage(SCREEN_NAME, "Chat", "Chat_View", getApp(),
                        currentUser.getDisplayName());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The user is refreshed before updateInputVisibility, so the input hint uses the current
        // display name.
        refreshCurrentUser();
        updateInputVisibility();

        // Paired with stopListening in onStop, so the list receives updates only between these two
        // callbacks.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    public void onPositiveClick(int action) {
        // Implicit intent resolved by its action and text/plain type. It carries action 1001 with
        // the selected message's sender uuid, display name, message key and the tournament code.
        Intent intent = new Intent("com.followchess.chatactions");
        intent.putExtra("action", 1001);
        intent.putExtra("uuid", selectedMessage.getUuid());
        intent.putExtra("dname", selectedMessage.getDisplayName());
        intent.putExtra("msgkey", selectedMessage.getId());
        intent.putExtra("trncode", tournamentId);
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    public void onReportSuccess() {
        // Report callbacks may arrive after detach, so the toast needs a live context.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.report_issue_done, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReportFailure() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The constant names are sent as the issue type string, so renaming one changes the reported
     * value.
     */
    enum UserIssueType {
        games_not_working,
        wrong_video,
        abusive_chat,
        standings_issue,
        incorrect_result,
        other_issue,
    }

    /**
     * Row view holder; taps on the bubble or the text report the adapter position to the listener.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView messageText;
        TextView dateText;
        TextView senderText;
        LinearLayout bubbleLayout;
        LinearLayout bubbleParent;
        ImageView chatImage;

        /**
         * Weak, so the holder does not by itself keep the listener, and with it the fragment,
         * alive.
         */
        private final WeakReference<MessageActionListener> listenerRef;

        public MessageViewHolder(View v, MessageActionListener listener) {
            super(v);
            listenerRef = new WeakReference<MessageActionListener>(listener);
            messageText = (TextView) itemView.findViewById(R.id.messageTextView);
            dateText = (TextView) itemView.findViewById(R.id.messageDateTextView);
            senderText = (TextView) itemView.findViewById(R.id.messageSender);
            bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bubble_layout);
            bubbleParent = (LinearLayout) itemView.findViewById(R.id.bubble_parent);
            chatImage = (ImageView) itemView.findViewById(R.id.imgChat);

            bubbleLayout.setOnClickListener(this);
            messageText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives NO_POSITION (-1) while the row is being removed or rebound.
            int index = getAdapterPosition();
            listenerRef.get().onMessageActionRequested(index);
        }
    }

    public interface MessageActionListener {
        void onMessageActionRequested(int position);
    }

    void updateInputVisibility() {
        // Sign-in state comes from AuthHelper, not from the cached currentUser.
        if (AuthHelper.isSignedIn()) {
            showChatInput();
            // Relies on currentUser being non-null whenever AuthHelper reports a sign-in; onStart
            // refreshes it just before calling this.
            messageInput.setHint(getString(R.string.chat_as, currentUser.getDisplayName()));
        } else {
            showLoginPrompt();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        // Tags later analytics with the tournament id as the trn user property; it is null when
        // there was no TourneyVO.
        analytics.setUserProperty("trn", tournamentId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data.getIntExtra("pos", -1) >= 0) {
                String[] issueTypes = getResources().getStringArray(R.array.user_report_issues);
                int which = data.getIntExtra("pos", -1);
                String extra = data.getStringExtra("extra");
                // which indexes UserIssueType.values(), so the enum order has to match
                // R.array.user_report_issues; a result without "pos" is ignored above.
                String type = UserIssueType.values()[which].name();
                // The last list entry opens a feedback email, with the user's uid added to its
                // title when signed in, instead of running ReportIssueTask. For example, with six
                // entries pos 5 sends the email and pos 2 runs the task with type abusive_chat.
                if (which == issueTypes.length - 1) {
                    String title = getString(R.string.feedback_on, getString(R.string.app_name));
                    String uuid = null;
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        uuid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    }
                    CommonUtils.sendErrorEmail(getContext(), uuid == null ? title : title + " " + uuid);
                } else {
                    // SERIAL_EXECUTOR runs report tasks one at a time; the task reports back
                    // through onReportSuccess or onReportFailure.
                    AsyncTask<String, String, Integer> task = new ReportIssueTask(this);
                    String deviceInfo = CommonUtils.getNetworkDescription(getContext());
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, type, tournamentId, extra, deviceInfo);
                }
                // Logged on both paths, after the email or the task has been started.
                String[] keys = {"trn", "issue_type"};
                Object[] values = {tournamentId, type};
                logCustomEvent("IssueReported", keys, values);
            }
        }
    }

    /**
     * Called by updateInputVisibility when AuthHelper reports a sign-in.
     */
    public void showChatInput() {
        loginButton.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shown instead of the input when AuthHelper reports no sign-in.
     */
    public void showLoginPrompt() {
        messageInput.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login_to_chat);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(getActivity(), FollowChessLoginActivity.class);
                loginIntent.putExtra("flog", true);
                // Started through the activity with request code 20, so the result reaches the
                // host activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(loginIntent, 20);
            }
        });
    }

    public void refreshCurrentUser() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picasso.with returns the shared singleton, used for the chat images in onBindViewHolder.
        imageLoader = Picasso.with(getContext());

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            TourneyVO tvo = args.getParcelable("tvo");
            if (tvo != null) {
                tournamentId = tvo.id;
                tournamentName = tvo.name;
            }
            // Tests for the key rather than for null, matching newInstance, which omits the key
            // for a null group; the welcome toast shows only for an explicit group.
            if (args.containsKey("group")) {
                group = args.getParcelable("group");
                Toast.makeText(getContext(), R.string.welcome_to_group, Toast.LENGTH_SHORT).show();
            } else {
                group = GroupHelper.getDefaultGroup(getContext());
            }
        }
    }

    /** Whether the signed-in user administers this chat's group: one of their groups, marked admin. */
    private boolean isGroupAdmin() {
        User user = getApp().currentUser;
        if (user != null && user.groupList != null) {
            for (UserGroupInfo info : user.groupList) {
                // Only an entry for this chat's groupId counts; being admin of another group does
                // not.
                if (info.isAdmin && info.groupId.equals(group.groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An analytics event whose parameters are keys[i] = values[i]. */
    private void logCustomEvent(String name, String[] keys, Object[] values) {
        Bundle params = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            // Values are stringified, so null becomes "null"; values must be at least as long as
            // keys.
            params.putString(keys[i], String.valueOf(values[i]));
        }
        FirebaseAnalytics.getInstance(getContext()).logEvent(name, params);
    }
}
