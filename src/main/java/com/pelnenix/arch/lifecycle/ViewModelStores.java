package com.pelnenix.arch.lifecycle;

import java.util.HashMap;

/**
 * The view models a {@link ViewModelHolderFragment} keeps, by key
 */
class ViewModelStores {

    private final HashMap<String, ViewModel> viewModels = new HashMap<>();

    ViewModel get(String key) {
        return viewModels.get(key);
    }

    void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = viewModels.put(key, viewModel);
        if (oldViewModel != null && oldViewModel != viewModel) {
            oldViewModel.onCleared();
        }
    }

    /**
     * Clears every view model and forgets them
     */
    void clear() {
        for (ViewModel viewModel : viewModels.values()) {
            viewModel.onCleared();
        }
        viewModels.clear();
    }
}
