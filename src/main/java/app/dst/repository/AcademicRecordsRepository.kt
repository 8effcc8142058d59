/*
 * Loads academic records from the app database in one open-read-close pass and publishes them
 * through one LiveData that every call reuses.
 */
package app.dst.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.gmail.gmaniliapp.data.database.AppDatabase
import com.gmail.gmaniliapp.dst.models.DstAcademicRecords

class AcademicRecordsRepository (private val application: Application){

    private val academicRecords = MutableLiveData<DstAcademicRecords>()

    fun loadAcademicRecords() : MutableLiveData<DstAcademicRecords> {
        val database = AppDatabase.getInstance(application.applicationContext)
        database.open()
        val data = database.academicRecords
        database.close()

        // setValue must run on the main thread, so this method must too.
        academicRecords.setValue(data)

        return academicRecords
    }

}
