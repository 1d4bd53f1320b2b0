/*
 * Stand-in for the bottom bar library (not served by any registry): what the bar reports.
 */
package com.irfaan008.irbottomnavigation;

public interface g {
    /** The centre button was tapped. */
    void a();

    /** Another item was tapped. */
    void a(int itemIndex, String itemName);

    /** The item already selected was tapped again. */
    void b(int itemIndex, String itemName);
}
