/*
 * Shows the solnonia of the user's career as a list of grades, once the user has passed
 * authentication. onViewCreated assigns the list view and view model, and then checks
 * authentication. onAuthenticated fetches personal data, saves it and calls loadContent.
 * loadContent either sends the user back to authentication or observes the view model's solnonia.
 * That observer builds the list, or it opens a career dialog whose accept button stores a career
 * code and calls loadContent again. A reset menu action clears stored grades, and the lifecycle
 * callbacks cancel the pending request and dismiss the adapter's guide.
 */
package app.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.solnonia.viewmodel.SolnoniaViewModel
import app.recycler.drag.DefaultDragListener
import app.recycler.drag.DragHelper
import app.recycler.drag.DragTouchListener
import app.recycler.drag.DraggableAdapter
import app.ui.adapters.SolnoniaAdapter
import com.gmail.gmaniliapp.R
import com.gmail.gmaniliapp.data.database.SolnoniaDatabase
import com.gmail.gmaniliapp.data.models.PensumItem
import com.gmail.gmaniliapp.dst.models.DstSubject
import com.gmail.gmaniliapp.dst.selector.DstPersonalDataSelector
import com.gmail.gmaniliapp.utils.App
import com.gmail.gmaniliapp.utils.GuidePreferences
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * solnoniaAdapter is assigned only when a non-empty solnonia arrives, so every method that can run
 * before that checks isInitialized first.
 */
class SolnoniaFragment : AuthenticatedFragment() {

    private lateinit var rvSolnonia: RecyclerView
    private lateinit var solnoniaViewModel: SolnoniaViewModel
    private lateinit var solnoniaAdapter: SolnoniaAdapter
    /**
     * Assigned from the return of app.getPersonalData, and read by onFailure and onDestroy to tell
     * a cancelled request from a failed one.
     */
    private lateinit var personalDataCall: Call<DstPersonalDataSelector>

    /**
     * Builds a new adapter on each call, so a second non-empty delivery replaces the list's
     * adapter and drops its previous state.
     */
    private fun setupSolnoniaList(solnonia: List<PensumItem>) {
        val layoutManager = LinearLayoutManager(context)

        rvSolnonia.setHasFixedSize(true)
        rvSolnonia.layoutManager = layoutManager

        solnoniaAdapter = SolnoniaAdapter(activity)
        solnoniaAdapter.setItems(solnonia)
        rvSolnonia.adapter = solnoniaAdapter

        val dragListener = object : DefaultDragListener<PensumItem>() {
            override fun onItemClick(item: PensumItem, position: Int): Boolean {
                // A tap toggles the grade at the tapped adapter position, whatever the item's
                // type.
                solnoniaAdapter.toggleGrade(position)
                return true
            }

            override fun onItemLongClick(item: PensumItem, position: Int): Boolean {
                // Items that are not DstSubject ignore a long press, but the event is still
                // reported as handled.
                if (item is DstSubject) solnoniaAdapter.toggleSelection(item)
                return true
            }

            override fun onItemReleased(item: PensumItem, position: Int) {

            }
        }
        rvSolnonia.addOnItemTouchListener(DragTouchListener(dragListener))

        // Drag, swipe and scroll are all disabled, so the touch handling on this list comes down
        // to the taps and long presses above.
        val builder = DragHelper.Builder(rvSolnonia)
        builder.setDragEnabled(false)
        builder.setSwipeEnabled(false)
        builder.setScrollEnabled(false)
        builder.setSpanCount(3)
        builder.build()

        // Both of EmptyItemListener's callbacks have empty bodies, so adapter item events do
        // nothing here.
        solnoniaAdapter.setDragListener(EmptyItemListener())
    }

    /**
     * Every outcome hides the progress shown at the end of this method: errors hide it through
     * showMessageAndHideProgress, and success hides it through loadContent.
     */
    private fun fetchPersonalData() {
        val callback = object : Callback<DstPersonalDataSelector> {
            override fun onResponse(
                call: Call<DstPersonalDataSelector>,
                response: Response<DstPersonalDataSelector>
            ) {
                if (response.isSuccessful) {
                    if (response.body() == null)
                        listener.showMessageAndHideProgress(getString(R.string.generic_error))
                    else {
                        // The body was checked for null above. Personal data is saved before
                        // loadContent reads it back.
                        app.savePersonalData(response.body()!!.dstPersonal)
                        loadContent()
                    }
                } else
                    listener.showMessageAndHideProgress(getString(R.string.generic_error))
            }

            override fun onFailure(call: Call<DstPersonalDataSelector>, t: Throwable) {
                if (personalDataCall.isCanceled) return // Cancelled in onDestroy
                listener.showMessageAndHideProgress(getString(R.string.generic_error))
            }
        }

        listener.showProgress()
        // The call is kept so that onDestroy can cancel it if the fragment goes away before the
        // reply.
        personalDataCall = app.getPersonalData(callback)
    }

    private fun showCareerDialog() {
        val contentView = View.inflate(activity, R.layout.dialog_career, null)
        val careerLayout = contentView.findViewById<TextInputLayout>(R.id.til_career)
        val autoTextView = contentView.findViewById<AppCompatAutoCompleteTextView>(R.id.act_career)

        // Careers are read synchronously on the calling thread, with the database opened just for
        // this read and closed at once.
        val database = SolnoniaDatabase.getInstance(context)
        database.open()
        val careers = database.getCareers()
        database.close()

        val arrayAdapter = ArrayAdapter(activity, R.layout.act_dropdown_item, careers)

        // A threshold of 1 starts filtering the dropdown after a single character.
        autoTextView.threshold = 1
        autoTextView.inputType = InputType.TYPE_NULL // Disable keyboard
        autoTextView.setAdapter(arrayAdapter)

        // The positive button is given no listener here because CareerDialogListener sets its own
        // once the dialog is shown. A listener set that way keeps the dialog open when the input
        // is empty.
        val alertDialog =
            MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme).setView(
                contentView
            )
                .setTitle(getString(R.string.select_career))
                .setPositiveButton(resources.getString(R.string.accept), null)
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .create()

        alertDialog.setOnShowListener(
            CareerDialogListener(
                this,
                alertDialog,
                autoTextView,
                careerLayout
            )
        )
        alertDialog.show()
    }

    /**
     * Asks for confirmation before erasing the stored grades, and does nothing on "no".
     */
    private fun showResetDialog() {
        val dialog = MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
            .setTitle(getString(R.string.reset_solnonia))
            .setMessage(getString(R.string.confirmation_reset_solnonia))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                val database = SolnoniaDatabase.getInstance(context)
                database.open()
                database.clearSolnonia()
                database.close()

                // Zeroing the grades in memory makes the visible list match the cleared database
                // without reloading the solnonia.
                solnoniaAdapter.getAllItems().forEach { if (it is DstSubject) it.grade = 0 }
                solnoniaAdapter.notifyDataSetChanged()
            }
            .setNegativeButton(getString(R.string.no), null)
            .create()
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment would not take part in the options menu, and the reset
        // action would never arrive.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_solnonia, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The grades are only shown once a solnonia has loaded
        if (item.itemId == R.id.action_reset && ::solnoniaAdapter.isInitialized) showResetDialog()
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The adapter exists only once a solnonia has loaded, so the guide is dismissed only after
        // that.
        if (::solnoniaAdapter.isInitialized) solnoniaAdapter.dismissGuide()
        super.onPause()
    }

    override fun onAuthenticated() {
        fetchPersonalData()
    }

    /**
     * Shows progress and then either returns to authentication or attaches the solnonia observer.
     * Progress is hidden again only on the second path.
     */
    override fun loadContent() {
        listener.showProgress()

        val personalData = app.loadPersonalData()
        // A code of -1 means no career is stored, so the user goes back through authentication and
        // no solnonia is observed.
        if (personalData.careerCode == -1) {
            authenticate()
            return
        } else {
            // The code is padded to four digits: 42 becomes "0042", while 12345 stays "12345".
            solnoniaViewModel.setCareerCode(
                personalData.careerCode.toString().padStart(4, '0'))
            val solnonia = solnoniaViewModel.getSolnonia()
            // Observed once: a later load reaches the same observer, which sets up the list once
            // The fragment owns the observer, so it goes with the fragment and not the activity
            if (!solnonia.hasObservers()) solnonia.observe(this, Observer {
                // An empty solnonia opens the career dialog, and accepting that dialog calls
                // loadContent again.
                if (it.isEmpty()) {
                    listener.showMessage(getString(R.string.solnonia_not_found))
                    showCareerDialog()
                } else setupSolnoniaList(it)
            })
        }

        // Runs as soon as the observer is attached, so a solnonia delivered later is handled after
        // the progress is hidden.
        listener.hideProgress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvSolnonia = view.findViewById(R.id.rv_solnonia)
        // Scoped to this fragment, so the view model and its solnonia live as long as the fragment
        // does.
        solnoniaViewModel = ViewModelProvider(this).get(SolnoniaViewModel::class.java)
        // Authentication can lead to loadContent, which uses rvSolnonia and solnoniaViewModel,
        // so both are assigned first.
        checkAuthentication(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_solnonia, container, false)
    }

    /**
     * Only a request that has been executed is cancelled, and its onFailure then returns early
     * without an error message.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::personalDataCall.isInitialized && personalDataCall.isExecuted)
            personalDataCall.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guide is dismissed here as well as in onPause, so it is closed whichever of the two
        // runs.
        if (::solnoniaAdapter.isInitialized) solnoniaAdapter.dismissGuide()
    }

    /**
     * Passed to the adapter so that its item events have a listener that does nothing.
     */
    class EmptyItemListener : DraggableAdapter.ItemEventListener<PensumItem> {
        override fun onItemClicked(item: PensumItem, position: Int) {
        }

        override fun onItemMoved(item: PensumItem, fromPosition: Int, toPosition: Int) {
        }
    }

    /**
     * Holds the dialog and its input views so the positive button can check the input and report
     * an error before anything is saved.
     */
    private class CareerDialogListener(
        private val fragment: SolnoniaFragment,
        private val dialog: AlertDialog,
        private val careerInput: AppCompatAutoCompleteTextView,
        private val careerLayout: TextInputLayout
    ) :
        DialogInterface.OnShowListener {

        /**
         * The positive button is looked up once the dialog is showing, and its click listener
         * replaces the default one that would dismiss the dialog.
         */
        override fun onShow(dialogInterface: DialogInterface?) {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener(PositiveButtonListener(this))
        }

        private class PositiveButtonListener(private val parent: CareerDialogListener) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming removes spaces and control characters at both ends, so input made only
                // of those counts as empty.
                val career = parent.careerInput.text.toString().trim { it <= ' ' }

                // An empty choice shows an error on the layout and leaves the dialog open.
                if (career.isEmpty()) parent.careerLayout.error =
                    parent.fragment.getString(R.string.select_career)
                else {
                    parent.careerLayout.isErrorEnabled = false

                    val preferences =
                        GuidePreferences(parent.fragment.activity, "dst_preferences")
                    // The chosen entry must start with a number before " - ": for "0123 - Name",
                    // splitting gives "0123", and the stored code is 123.
                    preferences.putInt("career_code", career.split(" - ")[0].toInt())

                    // loadContent runs after the code is stored, and the dialog is dismissed only
                    // after that call returns.
                    parent.fragment.loadContent()
                    parent.dialog.dismiss()
                }
            }
        }
    }
}
