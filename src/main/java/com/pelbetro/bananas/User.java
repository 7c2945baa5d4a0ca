package com.pelbetro.bananas;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's record, kept under users/id: the names of their favourite spots and their
 * profile picture, 1 to 10.
 */
public class User {
    private String id;
    private List<String> favorites = new ArrayList<String>();
    private int profilePicture = 1;

    public User() {
    }

    public User(String id) {
        this.id = id;
    }

    public List<String> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<String> favorites) {
        this.favorites = favorites;
    }

    public int getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(int profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void save() {
        FirebaseDatabase.getInstance().getReference("users").child(id).setValue(this);
    }
}
