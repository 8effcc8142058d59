/*
 * Loads a career's quarters from the Solnonia database and publishes them as one flat list,
 * through a LiveData that every call reuses.
 */
package app.dst.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.gmail.gmaniliapp.data.database.SolnoniaDatabase
import com.gmail.gmaniliapp.data.models.PensumItem

class SolnoniaRepository(private val application: Application) {

    private val solnonia = MutableLiveData<List<PensumItem>>()

    fun loadSolnonia(careerCode: String): MutableLiveData<List<PensumItem>> {
        val database = SolnoniaDatabase.getInstance(application.applicationContext)
        database.open()
        val data = database.getSolnonia(careerCode)
        database.close()

        // Flatten quarters and their subjects into a single list
        val items = mutableListOf<PensumItem>()
        // Example: quarters Q1 with subjects A and B, then Q2 with C, give the list Q1, A, B, Q2,
        // C, so each quarter comes right before its own subjects.
        data.forEach { quarter ->
            items.add(quarter)
            items.addAll(quarter.subjects)
        }

        solnonia.value = items

        return solnonia
    }

}
