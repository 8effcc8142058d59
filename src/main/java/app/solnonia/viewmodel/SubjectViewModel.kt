package app.solnonia.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.gmail.gmaniliapp.data.database.ShareDatabase
import com.gmail.gmaniliapp.data.models.Evaluation
import com.gmail.gmaniliapp.data.models.Subject

class SubjectViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each call reads the subject's stored evaluations (by its current name) into a new LiveData.
     */
    fun getEvaluations(subject: Subject): MutableLiveData<List<Evaluation>> {
        val context = getApplication<Application>().applicationContext
        return MutableLiveData(ShareDatabase.getEvaluationsPerSubject(context, listOf(subject)))
    }

}
