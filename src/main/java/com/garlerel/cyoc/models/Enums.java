package com.garlerel.cyoc.models;

public class Enums {

    /**
     * The way a face looks: left means the creator shows the photo mirrored; a face not yet
     * flipped is unknown.
     */
    public enum FaceDirection {
        right, left, unknown
    }
}
