package com.garlerel.cyoc.models;

/**
 * A tint colour ("#rrggbb") and its strength. Bills carry their own paper tint; the creator
 * offers the colours of creationTintOptions.
 */
public class Tint {

    public String color;
    public double strength;
    public boolean isBillTint;

    public Tint() {}

    public Tint(String color, double strength, boolean isBillTint) {
        this.color = color;
        this.strength = strength;
        this.isBillTint = isBillTint;
    }

    /**
     * Builds a new array on each call, in the order white, blue, pink, light blue, green, orange
     * (CreatorActivity.getAppliedColor indexes it).
     */
    public Tint[] creationTintOptions() {
        Tint[] tints = {
                new Tint("#ffffff", 1, false),
                new Tint("#0000ff", 1, false),
                new Tint("#ffc0cb", 1, false),
                new Tint("#add8e6", 1, false),
                new Tint("#008000", 1, false),
                new Tint("#ffa500", 1, false)
        };
        return tints;
    }
}
