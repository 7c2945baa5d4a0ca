package com.google.firebase.auth;

/**
 * Stand-in for Firebase sign-in, which is not served here: one local account, signed in when the
 * app's process starts, until signOut.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser = new FirebaseUser("local");

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
