package app.solnonia.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recycler.drag.DraggableViewHolder
import com.gmail.gmaniliapp.R
import com.gmail.gmaniliapp.data.models.PensumItem

/**
 * A quarter's heading: its period text and its icon. Headers are never dragged or swiped.
 */
class SolnoniaHeaderHolder(itemView: View) : DraggableViewHolder<PensumItem>(itemView) {

    @JvmField
    val quarterText: TextView = itemView.findViewById(R.id.tv_quarter)

    @JvmField
    val quarterIcon: ImageView = itemView.findViewById(R.id.iv_quarter)

    override fun canDrag(): Boolean {
        return false
    }

    override fun canSwipe(): Boolean {
        return false
    }
}
