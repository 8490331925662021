/*
 * Shares one selected TournamentDetails through a ViewModel: select stores it, and observers of
 * getSelected receive it.
 */
package com.dorvinex.live.vo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;

public class TourneyDetailsViewModel extends ViewModel {
    private final MutableLiveData<TournamentDetails> selected = new MutableLiveData<TournamentDetails>();

    public LiveData<TournamentDetails> getSelected() {
        return selected;
    }

    public void select(TournamentDetails item) {
        // setValue may only be called on the main thread, so select must be called from there.
        selected.setValue(item);
    }
}
