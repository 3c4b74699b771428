package com.allalin.pageslibrary.models;

import java.util.List;

/**
 * A multistate: a box of width x height that shows one of its states at a time, each state a
 * content file, with an optional row of indicator dots.
 */
public class TWXMultistate {

    private final int width;
    private final int height;
    private final List<String> states;
    private final boolean showScrollViewIndicator;
    private final double scrollViewIndicatorOpacity;
    private final String scrollViewIndicatorInactiveColor;
    private final String scrollViewIndicatorActiveColor;
    private final String scrollViewIndicatorBackgroundColor;

    public TWXMultistate(int width, int height, List<String> states, boolean showScrollViewIndicator,
                         double scrollViewIndicatorOpacity, String scrollViewIndicatorInactiveColor,
                         String scrollViewIndicatorActiveColor, String scrollViewIndicatorBackgroundColor) {
        this.width = width;
        this.height = height;
        this.states = states;
        this.showScrollViewIndicator = showScrollViewIndicator;
        this.scrollViewIndicatorOpacity = scrollViewIndicatorOpacity;
        this.scrollViewIndicatorInactiveColor = scrollViewIndicatorInactiveColor;
        this.scrollViewIndicatorActiveColor = scrollViewIndicatorActiveColor;
        this.scrollViewIndicatorBackgroundColor = scrollViewIndicatorBackgroundColor;
    }

    /** The width in pixels at this scale. */
    public int getWidth(double scale) {
        return (int) (width * scale);
    }

    /** The height in pixels at this scale. */
    public int getHeight(double scale) {
        return (int) (height * scale);
    }

    /** Each state's content file name. */
    public List<String> getStates() {
        return states;
    }

    public boolean isShowScrollViewIndicator() {
        return showScrollViewIndicator;
    }

    public double getScrollViewIndicatorOpacity() {
        return scrollViewIndicatorOpacity;
    }

    public String getScrollViewIndicatorInactiveColor() {
        return scrollViewIndicatorInactiveColor;
    }

    public String getScrollViewIndicatorActiveColor() {
        return scrollViewIndicatorActiveColor;
    }

    public String getScrollViewIndicatorBackgroundColor() {
        return scrollViewIndicatorBackgroundColor;
    }
}
