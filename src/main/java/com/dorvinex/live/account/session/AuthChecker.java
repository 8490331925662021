package com.dorvinex.live.account.session;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.chat.pojo.User;

/**
 * Reads the signed-in user's chat profile (multichat/users/{uid}: name, picture, groups) into
 * MyApplication.currentUser, then tells the callback. A user without a profile stays without one.
 */
public class AuthChecker {

    public interface AuthCallback {
        void onAuthReady();
    }

    public void check(final MyApplication application, final AuthCallback callback) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        application.getFirebaseDatabase().getReference().child("multichat").child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            application.currentUser = snapshot.getValue(User.class);
                        }
                        callback.onAuthReady();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onAuthReady();
                    }
                });
    }
}
