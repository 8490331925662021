package com.dorvinex.live.vo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model.TourneyDetailsVO;

public class TourneyDetailsViewModel extends ViewModel {
    private final MutableLiveData<TourneyDetailsVO> selected = new MutableLiveData<TourneyDetailsVO>();

    public LiveData<TourneyDetailsVO> getSelected() {
        return selected;
    }

    /**
     * setValue must be called on the main thread. Observers of getSelected receive every item
     * passed here, null included.
     */
    public void select(TourneyDetailsVO item) {
        selected.setValue(item);
    }
}
