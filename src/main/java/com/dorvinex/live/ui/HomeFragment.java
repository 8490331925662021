/*
 * Shows a two-page pager in which page 0 is a MultiBoardFragment and page 1 is a
 * GroupChatFragment, both built from the tourney, home value, poll flag and optional group that
 * newInstance stores in the arguments. onCreate loads or creates the signed-in user's record under
 * multichat/users and caches it on the application. onCreateView then wires the pager, its adapter
 * and a row of page dots. The first time a page above 0 is selected, a preference is written and
 * the dots are hidden, and setupDots hides them on every later view too. The adapter keeps weak
 * references to live pages so the board and chat getters can reach them.
 */
package com.dorvinex.live.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.chat.groupchat.GroupChatFragment;
import com.dorvinex.live.chat.pojo.Group;
import com.dorvinex.live.chat.pojo.User;
import com.dorvinex.live.chat.pojo.UserGroupInfo;
import com.dorvinex.live.vo.TourneyVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {


    public ViewPager viewPager;
    BoardPagerAdapter pagerAdapter;
    private static final String TAG=HomeFragment.class.getSimpleName();
    private LinearLayout dotsContainer;
    /**
     * Equals the adapter's page count, and the dots are only built when that count is above 1 and
     * chat has not yet been selected.
     */
    private int dotCount;
    private ImageView[] dots;
    /**
     * Assigned in setupDots during onCreateView and read by onPageSelected, so page events rely on
     * the view having been created first.
     */
    SharedPreferences prefs;

    /**
     * Each string field is null when its child is missing, because Firebase returns null for
     * absent values.
     */
    private User parseUser(com.google.firebase.database.DataSnapshot dataSnapshot) {
        List<UserGroupInfo> ugiArray=new ArrayList<UserGroupInfo>();
        User u=new User();

        u.displayName = (String) dataSnapshot.child("displayName").getValue();
        u.displayPic = (String) dataSnapshot.child("displayPic").getValue();
        u.uuid = (String) dataSnapshot.child("uuid").getValue();
        // groupList is assigned only when the child exists(). Otherwise it keeps the
        // User default.
        if (dataSnapshot.child("groupList").exists()) {
            for (com.google.firebase.database.DataSnapshot deepChildren2 : dataSnapshot.child("groupList").getChildren()) {
                // Firebase maps each child of groupList onto UserGroupInfo, and the list keeps the
                // snapshot's child order.
                UserGroupInfo ugi=deepChildren2.getValue(UserGroupInfo.class);
                ugiArray.add(ugi);
            }
            u.groupList = ugiArray;

        }


        return u;
    }

    /**
     * This function returns a new HomeFragment Object with the TourneyVO bundled to it.
     * @param tvo
     * @return HomeFragment Object
     */
    public static HomeFragment newInstance(Group group,TourneyVO tvo,String hf,int doPoll) {
        // The group key is only added when group is non-null, which is why getItem checks
        // containsKey before reading it.
        HomeFragment homeFragment=new HomeFragment();
        Bundle args=new Bundle();
        if(group!=null){
            args.putParcelable("group", group);
        }

        args.putParcelable("tvo",tvo);
        args.putString("homefed",hf);
        args.putInt("dopoll",doPoll);
        homeFragment.setArguments(args);
        return homeFragment;
    }



    private void onUserReady(){
    }
    private void togglePage(){
        // With two pages, 1 minus the current index flips between them: from page 0 it moves to 1,
        // and from 1 back to 0.
        viewPager.setCurrentItem((1 - viewPager.getCurrentItem()));
    }
    private void setupDots(View v){
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // contains() is true whenever the key exists, whatever its value, and onPageSelected only
        // ever writes true.
        if(prefs.contains("is_chat_selected")){//The user has swiped to chat screen hence the dots are not required.
            dotsContainer.setVisibility(View.GONE);
        }else{
            dotsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePage();
                }
            });
            // With getCount returning 2, two dots are built, each with 4-pixel left and right
            // margins.
            dotCount=pagerAdapter.getCount();
            if(dotCount<=1){
                dotsContainer.setVisibility(View.INVISIBLE);
            }else{
                dots=new ImageView[dotCount];
                // Clears any children the layout already holds so that only the built dots remain.
                dotsContainer.removeAllViews();
                for(int i=0;i<dotCount;i++){
                    dots[i]=new ImageView(getContext());
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselecteditem));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(4, 0, 4, 0);
                    dotsContainer.addView(dots[i],params);
                }
                // Page 0 is the one shown first, so its dot starts in the selected style.
                dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selecteditem));
            }
        }

    }

    private void loadUser(){
        // Callers must ensure a signed-in user exists, since getUid is called on it; onCreate
        // checks this first.
        final MyApplication mApplication=(MyApplication)getActivity().getApplication();
        final com.google.firebase.auth.FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The user is cached on the application, so the database is only read when no earlier load
        // has succeeded.
        if (mApplication.currentUser==null) {
            //Not processing this earlier hence create a user object and load it
            final String uid = firebaseUser.getUid();
            final com.google.firebase.database.FirebaseDatabase ref=mApplication.getFirebaseDatabase();
            ref.getReference().child("multichat").child("users").child(uid).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                    // On failure currentUser stays null and onUserReady is not called, so the next
                    // onCreate tries again.
                    android.util.Log.w(TAG, "Loading user record failed: " + databaseError.getMessage());
                }

                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        User u = parseUser(dataSnapshot);
                        mApplication.currentUser =u;
                        onUserReady();
                    } else {
                        // No stored record exists, so one is built from the sign-in profile and
                        // written back with setValue, letting the next load take the parse path.
                        User u = new User();

                        // Set raw user info from the signed-in account
                        u.uuid = uid;
                        u.displayName = firebaseUser.getDisplayName();
                        // displayPic is left unset when the account has no photo URL.
                        if (firebaseUser.getPhotoUrl() != null) {
                            u.displayPic = firebaseUser.getPhotoUrl().toString();
                        }
                        mApplication.currentUser =u;
                        ref.getReference().child("multichat").child("users").child(u.uuid).setValue(u);
                        onUserReady();
                    }
                }
            });
        }else{
            onUserReady();
        }

    }
    /**
     * The adapter must be set before setupDots, which reads its count and needs dotsContainer
     * already found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_board_view_pager, container, false);
        dotsContainer=(LinearLayout)v.findViewById(R.id.viewPagerCountDots);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        pagerAdapter = new BoardPagerAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        setupDots(v);
        return v;


    }
    /**
     * True while the pager is shown with more than one page, so Back can turn it to page 0.
     */
    public boolean isPagerEnabled() {
        return viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1;
    }

    /**
     * Returns null when page 0 is not instantiated or its weak reference has been cleared; the
     * cast matches what getItem(0) builds.
     */
    public MultiBoardFragment getBoardFragment() {
        return ((MultiBoardFragment) pagerAdapter
                .getRegisteredFragment(0));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final com.google.firebase.auth.FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // loadUser needs a signed-in user, so with nobody signed in the load is skipped.
        if (firebaseUser!=null){
            loadUser();
        }
        setHasOptionsMenu(true);
    }

    /**
     * This fetches the GroupChat instance from the ViewPager Adapter
     */
    public GroupChatFragment getChatFragment() {
        // Index 1 is the chat page built by getItem; this returns null when that page is not live.
        return ((GroupChatFragment) pagerAdapter
                .getRegisteredFragment(1));
    }

    @Override
    public void onPageSelected(int newPage) {
        // The flag is written only once and the dots are hidden at that moment, but the menu is
        // invalidated on every selection of a page above 0; returning to page 0 does neither.
        if(newPage>0){//Board page will be the 0th
            if(!prefs.getBoolean("is_chat_selected",false)){
                SharedPreferences.Editor editor=prefs.edit();
                editor.putBoolean("is_chat_selected",true);
                PrefsCompat.applyOrCommit(editor);
                dotsContainer.setVisibility(View.GONE);
            }
            getActivity().supportInvalidateOptionsMenu();
        }
    }



    private class BoardPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        /**
         * Keyed by pager position, with weak references so this map does not keep fragments alive
         * after the pager has released them.
         */
        private SparseArray<WeakReference<Fragment>> registeredFragments = new SparseArray<WeakReference<Fragment>>();

        public BoardPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            // The arguments are read again on each call, and the pager calls getItem only when it
            // has to create a page.
            TourneyVO tvo=getArguments().getParcelable("tvo");
            String hf=getArguments().getString("homefed");
            int doPoll =getArguments().getInt("dopoll");

            if ((i == 0)) {
                return MultiBoardFragment.newInstance(tvo,hf,doPoll);
            } else {
                return GroupChatFragment.newInstance(tvo,getArguments().containsKey("group")?(Group)getArguments().getParcelable("group"):null);

            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded after the superclass has created or restored the fragment, so the map
            // always holds the instance the pager shows.
            registeredFragments.put(position, new WeakReference<Fragment>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass destroys the page, which keeps the map in step with
            // the live pages.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
        @Override
        public int getCount() {
            // togglePage and the two getters assume exactly these two positions.
            return 2;
        }

        public Fragment getRegisteredFragment(int position) {
            // Returns null for a position that was never instantiated, has been destroyed, or
            // whose fragment has been collected.
            WeakReference<Fragment> wr = registeredFragments.get(position);
            if(wr!=null){
                return wr.get();
            }
            else{
                return null;
            }
        }
    }
}
