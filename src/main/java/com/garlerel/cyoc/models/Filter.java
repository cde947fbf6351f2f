package com.garlerel.cyoc.models;

/**
 * A picture filter; UIImageEx turns the id into a GPU filter.
 */
public class Filter {

    public String id;
    public String name;

    public Filter() {}

    public Filter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a new array on each call, in the order CreatorActivity.getAppliedFilter indexes it.
     */
    public Filter[] allItems() {
        Filter[] filters = {
                new Filter("cmyk-halftone", "CMYK Halftone"),
                new Filter("color-invert", "Color Invert"),
                new Filter("instant", "Instant"),
                new Filter("process", "Process"),
                new Filter("transfer", "Transfer"),
                new Filter("posterize", "Posterize"),
                new Filter("sepia", "Sepia")
        };
        return filters;
    }
}
