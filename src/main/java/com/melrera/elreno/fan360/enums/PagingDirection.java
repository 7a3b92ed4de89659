package com.melrera.elreno.fan360.enums;

/**
 * Enum used to determine which direction a given set of items can scroll.
 */
public enum PagingDirection {
    /**
     * TOP allows scrolling up only, BOTTOM down only, BOTH either way and NONE neither.
     */
    TOP,
    BOTTOM,
    BOTH,
    NONE;

    /**
     * Returns true if the enum value allows scrolling up.
     *
     * @return true if this value allows scrolling up
     */
    public boolean canScrollUp() {
        return this == TOP || this == BOTH;
    }

    /**
     * Returns true if the enum value allows scrolling down.
     *
     * @return true if this value allows scrolling down
     */
    public boolean canScrollDown() {
        return this == BOTTOM || this == BOTH;
    }

    /**
     * Combines two PagingDirections into one that only allows a direction when both of them allow it.
     *
     * @param first the first direction
     * @param second the second direction
     * @return the combination of the two directions
     */
    public static PagingDirection combine(PagingDirection first, PagingDirection second) {
        boolean up = first.canScrollUp() && second.canScrollUp();
        boolean down = first.canScrollDown() && second.canScrollDown();
        // Intersection of the two permissions, e.g. combine(BOTH, TOP) is TOP and combine(TOP,
        // BOTTOM) is NONE. A null argument throws NullPointerException.
        return up && down ? BOTH : up ? TOP : down ? BOTTOM : NONE;
    }
}
