package com.quanelin.fitness.fragments;

/**
 * The videos of tile category "1" (the home screen's first video tile): the same screen as
 * VideosFragment1 (category "2") and VideosFragment2 (category "3").
 */
public class VideosFragment extends VideosFragment1 {

    public VideosFragment() {
        // Set in the constructor, so the category is in place before the screen loads its videos.
        videoTileCategory = "1";
    }
}
