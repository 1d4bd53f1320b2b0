/*
 * Stand-in: androidx's DefaultItemAnimator under the short name the screens use
 * (androidx.recyclerview.widget.c).
 */
package androidx.recyclerview.widget;

public class c extends DefaultItemAnimator {
}
