/*
 * Holds the latest FixData as LiveData, shared through one lazily created instance; onCleared
 * drops that instance so the next getInstance builds a new one.
 */
package app.nmea;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class FixViewModel extends ViewModel {
    private MutableLiveData<FixData> data = new MutableLiveData<>();

    private static volatile FixViewModel instance;

    public static synchronized FixViewModel getInstance() {
        if (null == instance) {
            instance = new FixViewModel();
        }
        return instance;
    }

    public FixViewModel() {
        super();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        instance = null;
    }

    public LiveData<FixData> getLiveData() {
        return data;
    }

    public void update(FixData fixData) {
        // postValue may be called from any thread and delivers on the main thread; if several
        // posts arrive before delivery, observers see only the last.
        data.postValue(fixData);
    }
}
