/*
 * Exposes academic records to the UI through the repository; each getAcademicRecords call reloads
 * from the database and returns the same LiveData.
 */
package app.solnonia.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.dst.repository.AcademicRecordsRepository
import com.gmail.gmaniliapp.dst.models.DstAcademicRecords

class AcademicRecordsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AcademicRecordsRepository(application)

    fun getAcademicRecords(): MutableLiveData<DstAcademicRecords> {
        return repository.loadAcademicRecords()
    }

}
