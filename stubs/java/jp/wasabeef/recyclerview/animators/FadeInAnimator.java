/*
 * Stand-in for jp.wasabeef recyclerview-animators' FadeInAnimator (version 2.x is not served here):
 * hands on to RecyclerView's own DefaultItemAnimator, which fades rows in and out.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
