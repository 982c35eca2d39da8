package common.app.base.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/** LiveData holding a list, starting with an empty one. */
public class ListLiveData<T> extends MutableLiveData<List<T>> {
    public ListLiveData() {
        super(new ArrayList<T>());
    }
}
