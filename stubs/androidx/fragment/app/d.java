/*
 * Stand-in: androidx's Fragment under the short name the screens use (androidx.fragment.app.d).
 * Each short member hands on to the real Fragment; the lifecycle calls the short hooks.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class d extends Fragment {

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    /** setUserVisibleHint */
    public void a(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        a(isVisibleToUser);
    }

    /** onResume */
    public void a() {
        super.onResume();
    }

    @Override
    public void onResume() {
        a();
    }

    /** onStart */
    public void b() {
        super.onStart();
    }

    @Override
    public void onStart() {
        b();
    }

    /** onStop */
    public void c() {
        super.onStop();
    }

    @Override
    public void onStop() {
        c();
    }

    public final FragmentActivity n() {
        return getActivity();
    }

    public final Context l() {
        return getContext();
    }

    public final Resources t() {
        return getResources();
    }

    public final j u() {
        return new j(getParentFragmentManager());
    }

    public final String b(int resId) {
        return getString(resId);
    }

    public final void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }
}
