/*
 * Stand-in for Firebase Auth (no registry serves it; sign-in is not rebuilt): the account this
 * device is signed in with comes from the system properties firebase.user.email,
 * firebase.user.name and firebase.user.photo; with no email set, nobody is signed in.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("firebase.user.email");
        if (email == null)
            return null;
        String photo = System.getProperty("firebase.user.photo");
        return new FirebaseUser(email, System.getProperty("firebase.user.name"),
                photo == null ? null : Uri.parse(photo));
    }
}
