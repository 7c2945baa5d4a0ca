package com.pelbetro.bananas;

/**
 * A spot on the map. nImg counts its pictures in storage: image "1" is the palm picture saved with
 * the spot, so a new spot starts at 1.
 */
public class Banana {
    private String id;
    private String name;
    private double lat;
    private double lng;
    private int nImg;

    public Banana() {
    }

    public Banana(String id, String name, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.nImg = 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getnImg() {
        return nImg;
    }

    public void setnImg(int nImg) {
        this.nImg = nImg;
    }
}
