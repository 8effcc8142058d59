/*
 * Holds the chosen career code and loads that career's flattened pensum through the repository.
 * setCareerCode must come first, because getSolnonia reads whatever code is set at the time of the
 * call.
 */
package app.solnonia.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.dst.repository.SolnoniaRepository
import com.gmail.gmaniliapp.data.models.PensumItem

class SolnoniaViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = SolnoniaRepository(application)

    private var careerCode: String = ""

    fun getSolnonia(): MutableLiveData<List<PensumItem>> {
        return repository.loadSolnonia(careerCode)
    }

    fun setCareerCode(code: String) {
        careerCode = code
    }

}
