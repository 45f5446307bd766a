/*
 * Keeps ViewModel instances alive across activity recreation by storing them in a UI-less fragment
 * that is retained and registered under one fixed tag. getViewModel finds that fragment in the
 * given FragmentManager, or adds it, and then asks it for a model. The fragment's store is keyed
 * by the model class's canonical name. On a miss it builds a new instance through the no-argument
 * constructor. The store is cleared only when the fragment itself is destroyed.
 */
package com.pelnenix.arch.lifecycle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;

public final class ViewModelHolderFragment extends Fragment implements TraceFieldInterface {
    private static final String FRAGMENT_TAG = ViewModelHolderFragment.class.getCanonicalName();

    private ViewModelStores mViewModelStores;

    public ViewModelHolderFragment() {
        super();
        mViewModelStores = new ViewModelStores();
        // Retaining the instance keeps mViewModelStores across configuration changes instead of
        // rebuilding it with the activity.
        setRetainInstance(true);
    }

    public static <T extends ViewModel> T getViewModel(FragmentManager fragmentManager, Class<T> modelClass) {
        ViewModelHolderFragment holderFragment = (ViewModelHolderFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (holderFragment == null) {
            holderFragment = new ViewModelHolderFragment();
            fragmentManager.beginTransaction().add(holderFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Running the add now lets a second call find the fragment by tag, so it does not add
            // another holder.
            fragmentManager.executePendingTransactions();
        }
        return holderFragment.get(modelClass);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewModelStores.clear();
    }

    private <T extends ViewModel> T get(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        ViewModel viewModel = mViewModelStores.get(canonicalName);

        // isInstance is false for null, so both a miss and a stored object of another class fall
        // through to creating a fresh instance.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        } else {
            if (viewModel != null) {
                CCLogger.warn(FRAGMENT_TAG, "attempt to retrive different viewModel class from the same key");
            }
        }

        T vm;
        try {
            vm = modelClass.newInstance();

        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass,e);
        }
        // Overwrites any mismatched entry under the same key.
        mViewModelStores.put(canonicalName, vm);
        return (T) vm;
    }
}
