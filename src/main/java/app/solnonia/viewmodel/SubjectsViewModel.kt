/*
 * Builds the subjects list: each stored subject is paired with the evaluations read for that
 * subject alone. This makes one storage query per subject.
 */
package app.solnonia.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.gmail.gmaniliapp.data.database.ShareDatabase
import com.gmail.gmaniliapp.data.models.SubjectWithEvaluations

class SubjectsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each call reads the stored subjects, each with its evaluations, into a new LiveData.
     */
    fun getSubjects(): MutableLiveData<List<SubjectWithEvaluations>> {
        val context = getApplication<Application>().applicationContext
        val subjects = ShareDatabase.getSubjects(context).map { subject ->
            SubjectWithEvaluations(subject, ShareDatabase.getEvaluationsPerSubject(context, listOf(subject)))
        }
        // The pairs are copied into a MutableList before being put into a new LiveData on each
        // call.
        return MutableLiveData(subjects.toMutableList())
    }

}
