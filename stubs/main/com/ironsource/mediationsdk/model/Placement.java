// Stand-in for the IronSource SDK (ad service): where in the game an ad is shown.
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
