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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.m;
import com.google.firebase.database.n;
import com.google.firebase.database.q;
import com.dorvinex.common.ui.BoardEventListener;
import com.dorvinex.common.ui.ConfirmationDialog;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.common.AuthHelper;
import com.dorvinex.live.common.ReportIssueTask;
import com.dorvinex.live.common.helpers.ChatUtils;
import com.dorvinex.live.common.helpers.DrawableUtils;
import com.dorvinex.live.chat.pojo.Group;
import com.dorvinex.live.chat.pojo.Message;
import com.dorvinex.live.chat.pojo.User;
import com.dorvinex.live.ui.BaseFragment;
import com.dorvinex.live.ui.FollowChessLoginActivity;
import com.dorvinex.live.util.AnalyticsHelper;
import com.dorvinex.live.util.ThemeUtil;
import com.dorvinex.live.vo.TourneyVO;

import java.lang.ref.WeakReference;

import lib.chess.common.FeedbackHelper;
import lib.chess.common.image.ImageLoader;

public class ChatFragment extends BaseFragment implements BoardEventListener,
        ReportIssueTask.Callback {

    private static final char[] SCREEN_NAME_CHARS = new char[]{'C', 'h', 'a', 't', 'S', 'c', 'r', 'e', 'e', 'n'};

    private static final String SCREEN_NAME = new String(SCREEN_NAME_CHARS);

    private String tournamentId;

    private String tournamentName;

    private RecyclerView messageList;

    private LinearLayoutManager layoutManager;

    private FirebaseRecyclerAdapter<Message, MessageViewHolder> adapter;

    private ProgressBar progressBar;

    private EditText messageInput;

    private Button sendButton;

    private Button loginButton;

    Group group;

    /**
     * Shared by every bound row: each bind appends title and sender, hands the builder to
     * senderText, then empties it. The title span range, 0 to the title length, is only right if
     * the builder is empty when a row starts.
     */
    SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
    FirebaseUser currentUser;
    com.google.firebase.database.d_2 chatQueryRef;
    q chatListener;
    private com.google.firebase.database.d_2 chatRef;
    private Drawable userIcon;
    private Drawable twitterIcon;
    private boolean isVisibleToUser;
    private ImageLoader imageLoader;
    ForegroundColorSpan titleColorSpan;
    private Message selectedMessage;

    MessageActionListener actionListener = new MessageActionListener() {
        @Override
        public void onMessageActionRequested(int p) {
            if (currentUser != null) {
                String uuid = currentUser.B1();
                if (ThemeUtil.isChatAdmin(ChatFragment.this.A0(), uuid)) {
                    // Kept for onDialogPositiveClick, which reads its uuid, display name and id.
                    // Only chat admins get the dialog.
                    selectedMessage = adapter.H(p);
                    ConfirmationDialog.newInstance(ChatFragment.this, R.string.chat_actions, "Take action on this message/user?", R.string.admin_actions, R.string.cancel, 1).
                            g3(ChatFragment.this.z0(), "chatdlg");
                }
            }
        }
    };

    private void updateTitle() {
        // Only the visible fragment writes the action bar title; S2 calls this again once the
        // fragment becomes visible.
        if (isVisibleToUser) {
            // With a tournament name the generic chat title is used; otherwise the group's name,
            // which needs group to be set.
            if (!TextUtils.isEmpty(tournamentName)) {
                String title = X0(R.string.title_chat);
                actionBar.D(title);
            } else {
                actionBar.D(group.groupName);
            }
        }
    }

    // Shows the soft keyboard whenever the message input changes focus
    private void setupFocusListener() {
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the focus change has been handled.
                messageInput.post(new Runnable() {
                    @Override
                    public void run() {
                        if (t0() != null) {
                            InputMethodManager imm = (InputMethodManager) t0().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Sized from the intrinsic dimensions, so the drawable needs a positive intrinsic width
        // and height; Bitmap.createBitmap throws for zero or negative sizes, such as the -1
        // reported by drawables without an intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private String getSenderName(Message message) {
        // Empty or missing display names show as "--".
        return TextUtils.isEmpty(message.getDisplayName()) ? "--" : message.getDisplayName();
    }

    private void initViews(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarChat);

        messageList = (RecyclerView) rootView.findViewById(R.id.messageRecyclerView);
        layoutManager = new LinearLayoutManager(t0());
        layoutManager.L2(true);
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
                // Trimmed, so whitespace-only input such as three spaces keeps Send disabled.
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
                // Checked first; a signed-out user gets a toast and nothing is written.
                if (currentUser == null) {
                    Toast.makeText(A0(), X0(R.string.please_login_to_post_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(text)) {

                    int type;
                    User user = getAppState().chatUser;
                    // The generated key is both the child name and the key stored inside the
                    // message, so each written message carries its own id.
                    String key = chatRef.y().w();
                    // Without a chat profile the message goes out as type 0 with no title, so it
                    // renders with no icon and no title prefix.
                    if (user != null) {
                        type = user.type;
                    } else {
                        type = 0;
                    }
                    String name = currentUser.A1();
                    String title = null;
                    if (user != null) {
                        title = user.title;
                    }
                    Message message = new Message(key, text.toString(), currentUser.H1(),
                            name, n.a, type, title);
                    chatRef.v(key).z(message);

                    messageInput.setText("");
                    messageList.r1(0, 100);
                    AnalyticsHelper.logEvent(SCREEN_NAME, "Chat", "Chat_Sent", getAppState(), "");
                    String[] keys = new String[0];
                    Object[] values = new Object[0];
                    AnalyticsHelper.logCustomEvent(A0(), "Chat", keys, values);
                } else {
                    Toast.makeText(A0(), X0(R.string.empty_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static ChatFragment newInstance(TourneyVO tvo,
                                           Group group,
                                           User user) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tvo", tvo);
        // Only non-null values are stored; when "group" is absent, x1 falls back to
        // ChatUtils.getDefaultGroup.
        if (group != null) {
            bundle.putParcelable("group", group);
        }
        if (user != null) {
            bundle.putParcelable("users", user);
        }
        chatFragment.H2(bundle);
        return chatFragment;
    }

    private Drawable createIconDrawable(Drawable drawable) {
        Bitmap icon = drawableToBitmap(drawable);
        Resources resources = Q0();
        int size = resources.getInteger(R.integer.chat_icon_size);
        // Scales to chat_icon_size on both axes, so a non-square source is stretched to a square.
        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, size, size, false);
        Drawable iconDrawable = new BitmapDrawable(Q0(), scaledIcon);
        return iconDrawable;
    }

    private void setBubbleBackground(MessageViewHolder holder, Drawable drawable) {
        // setBackground exists from API 16; older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.bubbleLayout.setBackground(drawable);
        } else {
            holder.bubbleLayout.setBackgroundDrawable(drawable);
        }
    }

    private void loadMessages(String tourneyId, Group group) {
        com.google.firebase.database.g_2 firebaseDatabase = com.google.firebase.database.g_2.b();
        // groupType 2 reads from multichat/groups/{groupId}, apart from any tournament; every
        // other type nests under multichat/chat/{tourneyId}/{groupId}. Needs a non-null group,
        // which x1 assigns only when the fragment has arguments.
        if (group.groupType == 2) {
            chatRef = firebaseDatabase.d().v("multichat")
                    .v("groups").v(group.groupId);
        } else {
            chatRef = firebaseDatabase.d().v("multichat")
                    .v("chat").v(tourneyId).
                            v(group.groupId);
        }

        com.firebase.ui.database.e_2<Message> parser = new com.firebase.ui.database.e_2<Message>() {
            @Override
            public Message a(com.google.firebase.database.b snapshot) {
                Message message = snapshot.h(Message.class);
                if (message != null) {
                    // The id set here is what onDialogPositiveClick sends as msgkey; a snapshot
                    // that maps to null is returned as null.
                    message.setId(snapshot.e());
                }
                return message;
            }
        };
        m query = chatRef.h(100);
        com.firebase.ui.database.c_2.b optionsBuilder = new com.firebase.ui.database.c_2.b<Message>();
        optionsBuilder.b(query, parser);
        com.firebase.ui.database.c_2 options = optionsBuilder.a();
        this.adapter = new FirebaseRecyclerAdapter<Message, MessageViewHolder>(options) {
            @Override
            public MessageViewHolder z(ViewGroup viewGroup, int position) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_chat_message, viewGroup, false);
                return new MessageViewHolder(view, actionListener);
            }

            @Override
            protected void I(MessageViewHolder viewHolder, final int position, final Message message) {
                if (message.getText() != null) {
                    viewHolder.messageText.setText(message.getText());
                    viewHolder.messageText.setVisibility(TextView.VISIBLE);

                    int txtColor = Q0().getColor(R.color.dark_black);
                    int gravity = Gravity.START;
                    if (message.getUuid() != null) {

                        Drawable drawable = null;

                        if (!TextUtils.isEmpty(message.getTitle())) {
                            messageBuilder.append(message.getTitle()).append(' ');
                            messageBuilder.setSpan(titleColorSpan, 0, message.getTitle().length(), 0);
                        }

                        // Type 2 gets accent text, keeps start gravity and no bubble drawable, so
                        // setBubbleBackground below clears any background left on a reused holder.
                        if (message.getType() == 2) {
                            txtColor = Q0().getColor(R.color.colorAccent);
                            messageBuilder.append(getSenderName(message));
                        } else if (currentUser != null && message.getUuid().equals(currentUser.H1())) {
                            gravity = Gravity.END;

                            drawable = Q0().getDrawable(R.drawable.bubble_green);
                            drawable = DrawableUtils.tint(drawable, Q0().getColor(R.color.orange_chat));

                            messageBuilder.append(X0(R.string.you));
                        } else {

                            drawable = Q0().getDrawable(R.drawable.bubble_yellow);
                            drawable = DrawableUtils.tint(drawable,
                                    Q0().getColor(R.color.tw_solid_white));

                            messageBuilder.append(getSenderName(message));
                        }
                        int compDrawablePadding = Q0().getInteger(R.integer.chat_icon_padding);
                        // Every branch sets the compound drawable, including clearing it, because
                        // holders are reused across message types. Type 3 shows the twitter icon;
                        // types 1 and 2 the launcher icon.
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
                        // Must run after setText and before the next bind; without it every later
                        // sender label would carry this row's text as a prefix.
                        messageBuilder.delete(0, messageBuilder.length());

                        setBubbleBackground(viewHolder, drawable);
                    }
                    viewHolder.messageText.setTextColor(txtColor);
                    // The cast requires the stored timestamp to be a Long; any other stored type
                    // throws here.
                    String formattedDate = ChatUtils.formatTimestamp((Long) message.getTimestamp(), A0());
                    viewHolder.dateText.setText(formattedDate);
                }
                // Hidden explicitly when there is no image so a reused row does not keep the
                // previous message's picture.
                if (!TextUtils.isEmpty(message.getImg())) {
                    viewHolder.chatImage.setVisibility(ImageView.VISIBLE);
                    imageLoader.load(message.getImg(), viewHolder.chatImage);
                } else {
                    viewHolder.chatImage.setVisibility(ImageView.GONE);
                }
            }

            @Override
            public int n() {
                int count = super.n();
                // Hides the spinner only when the count is zero; a non-empty count leaves its
                // visibility unchanged.
                if (count == 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                return count;
            }
        };

        adapter.F(new RecyclerView.i_2() {
            @Override
            public void d(int positionStart, int itemCount) {
                super.d(positionStart, itemCount);
                int count = adapter.n();
                int lastVisiblePosition = layoutManager.f2();
                // Follows new messages only when no row was visible yet, or when the insert lands
                // at the end while the row just before it was the last one visible. For example,
                // count 50 and an insert at 49 while row 48 is last visible scrolls to 49; a user
                // scrolled further back stays put.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (count - 1) && lastVisiblePosition == (positionStart - 1))) {
                    messageList.n1(positionStart);
                }
            }
        });
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
    }

    @Override
    public void onDialogNegativeClick(int action) {

    }

    @Override
    public void A1(Menu menu, MenuInflater inflater) {
        // Cleared before inflating, so entries already in the menu do not remain alongside the
        // chat ones.
        menu.clear();
        super.A1(menu, inflater);
        inflater.inflate(R.menu.menu_chat, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Activity host = t0();
        // Resize mode keeps the input row above the soft keyboard.
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View rootView = layoutInflater.inflate(R.layout.fragment_chat, container, false);
        // Icons and the title span must exist before initViews, because binding rows reads them.
        userIcon = createIconDrawable(Q0().getDrawable(R.mipmap.ic_launcher));
        twitterIcon = createIconDrawable(Q0().getDrawable(R.drawable.twitter));
        titleColorSpan = new ForegroundColorSpan(
                Q0().getColor(R.color.tourney_ongoing));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void C1() {
        super.C1();
        // Both must be set before the listener is removed; either can still be null here.
        if (chatQueryRef != null && chatListener != null) {
            chatQueryRef.l(chatListener);
        }
    }

    @Override
    public boolean M1(MenuItem item) {
        if (item.getItemId() == R.id.report_issue) {
            ReportIssueDialog dialog = new ReportIssueDialog();
            dialog.R2(this, 2);
            dialog.g3(F0(), "repissdf");
        }
        return super.M1(item);
    }

    @Override
    public void S2(boolean isUserVisibleHint) {
        super.S2(isUserVisibleHint);
        this.isVisibleToUser = isUserVisibleHint;
        if (isUserVisibleHint && t0() != null) {
            updateTitle();
            AnalyticsHelper.trackScreen((MyApplication) t0().getApplication(), SCREEN_NAME);
            AnalyticsHelper.setCurrentScreen(t0(), "Chat", ChatFragment.class);
            if (currentUser != null) {
                AnalyticsHelper.logEvent(SCREEN_NAME, "Chat", "Chat_View", getAppState(),
                        currentUser.A1());
            }
        }
    }

    @Override
    public void V1() {
        super.V1();

        // Refreshed first because updateInputVisibility reads the user's name for the input hint.
        refreshCurrentUser();
        updateInputVisibility();

        // Paired with stopListening in X1, so the list receives updates only between these two
        // callbacks.
        adapter.startListening();
    }

    @Override
    public void X1() {
        super.X1();
        adapter.stopListening();
    }

    @Override
    public void onDialogPositiveClick(int action) {
        Intent intent = new Intent("com.followchess.chatactions");
        intent.putExtra("action", 1001);
        intent.putExtra("uuid", selectedMessage.getUuid());
        intent.putExtra("dname", selectedMessage.getDisplayName());
        intent.putExtra("msgkey", selectedMessage.getId());
        intent.putExtra("trncode", tournamentId);
        intent.setType("text/plain");
        T2(intent);
    }

    @Override
    public void onReportSuccess() {
        if (A0() != null) {
            Toast.makeText(A0(), R.string.report_issue_done, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReportFailure() {
        if (A0() != null) {
            Toast.makeText(A0(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    enum UserIssueType {
        games_not_working,
        wrong_video,
        abusive_chat,
        standings_issue,
        incorrect_result,
        other_issue,
    }

    public static class MessageViewHolder extends RecyclerView.b0 implements View.OnClickListener {

        TextView messageText;
        TextView dateText;
        TextView senderText;
        LinearLayout bubbleLayout;
        LinearLayout bubbleParent;
        ImageView chatImage;

        /**
         * Held weakly, so the holder alone does not keep the listener reachable; the fragment's
         * actionListener field holds the strong reference.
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
            int index = j();
            listenerRef.get().onMessageActionRequested(index);
        }
    }

    public interface MessageActionListener {
        void onMessageActionRequested(int position);
    }

    void updateInputVisibility() {
        if (AuthHelper.isSignedIn()) {
            showChatInput();
            // Relies on currentUser being non-null whenever AuthHelper reports a sign-in; V1
            // refreshes it just before calling this.
            messageInput.setHint(Y0(R.string.chat_as, currentUser.A1()));
        } else {
            showLoginPrompt();
        }
    }

    @Override
    public void r1(Bundle savedInstanceState) {
        super.r1(savedInstanceState);

        p1();

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(A0());
        analytics.c("trn", tournamentId);
    }

    @Override
    public void s1(int requestCode, int resultCode, Intent data) {
        super.s1(requestCode, resultCode, data);
        // 2 is the request code given to ReportIssueDialog from the menu handler.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String[] issueTypes = Q0().getStringArray(R.array.user_report_issues);
                int which = data.getIntExtra("pos", -1);
                String extra = data.getStringExtra("extra");
                // which indexes UserIssueType.values(), so the enum order has to match
                // R.array.user_report_issues, and "pos" must be a valid index: the -1 default
                // would throw.
                String type = UserIssueType.values()[which].name();
                // The last issue in the array opens the feedback flow with the user's uuid, null
                // when signed out, instead of filing a report.
                if (which == issueTypes.length - 1) {
                    String title = Y0(R.string.feedback_on, X0(R.string.app_name));
                    String uuid = null;
                    if (FirebaseAuth.getInstance().f() != null) {
                        uuid = FirebaseAuth.getInstance().f().H1();
                    }
                    FeedbackHelper.sendFeedback(A0(), title, uuid);
                } else {
                    AsyncTask<String, String, Integer> task = new ReportIssueTask(this);
                    String deviceInfo = AnalyticsHelper.getDeviceInfo(A0());
                    // The serial executor runs reports one after another; the task receives type,
                    // tournament id, extra text and device info in that order.
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, type, tournamentId, extra, deviceInfo);
                }
                String[] keys = {"trn", "issue_type"};
                Object[] values = {tournamentId, type};
                AnalyticsHelper.logCustomEvent(A0(), "IssueReported", keys, values);
            }
        }
    }

    public void showChatInput() {
        loginButton.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    public void showLoginPrompt() {
        messageInput.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login_to_chat);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(t0(), FollowChessLoginActivity.class);
                loginIntent.putExtra("flog", true);
                t0().startActivityForResult(loginIntent, 20);
            }
        });
    }

    public void refreshCurrentUser() {
        currentUser = FirebaseAuth.getInstance().f();
    }

    @Override
    public void x1(Bundle savedInstanceState) {
        super.x1(savedInstanceState);

        imageLoader = new ImageLoader(A0());

        I2(true);
        Bundle args = y0();
        if (args != null) {
            TourneyVO tvo = args.getParcelable("tvo");
            if (tvo != null) {
                tournamentId = tvo.id;
                tournamentName = tvo.name;
                int tvoSource = tvo.source;
            }
            if (args.containsKey("group")) {
                group = args.getParcelable("group");
                Toast.makeText(A0(), R.string.welcome_to_group, Toast.LENGTH_SHORT).show();
            } else {
                group = ChatUtils.getDefaultGroup(A0());
            }
        }
    }
}
