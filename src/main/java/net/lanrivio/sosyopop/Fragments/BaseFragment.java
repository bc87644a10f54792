package net.lanrivio.sosyopop.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.lanrivio.sosyopop.R;

/**
 * A screen of the main container with its own toolbar view, which shows in the activity's toolbar
 * container while the screen does.
 */
public class BaseFragment extends Fragment {
    protected View view;
    protected View toolbarView;
    protected ViewGroup toolbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar = (ViewGroup) getActivity().findViewById(R.id.toolbar);
        initToolbarView();
        showToolbar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) showToolbar();
    }

    /**
     * By default the base toolbar, whose back button leaves the screen.
     */
    public void initToolbarView() {
        toolbarView = getToolbarViewByLayout(R.layout.base_toolbar);
        toolbarView.findViewById(R.id.categories_toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public View getToolbarViewByLayout(int layout) {
        return getActivity().getLayoutInflater().inflate(layout, toolbar, false);
    }

    private void showToolbar() {
        toolbar.removeAllViews();
        toolbar.addView(toolbarView);
    }
}
