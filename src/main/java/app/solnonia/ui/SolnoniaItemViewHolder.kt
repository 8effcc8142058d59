/*
 * Holder for one pensum row that looks up its views once at construction. bindItem is not
 * overridden, so filling those views is left to other code. It always allows dragging and never
 * swiping.
 */
package app.solnonia.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recycler.drag.DraggableViewHolder
import com.gmail.gmaniliapp.R
import com.gmail.gmaniliapp.data.models.PensumItem
import com.google.android.material.card.MaterialCardView

class SolnoniaItemViewHolder(itemView: View) : DraggableViewHolder<PensumItem>(itemView) {

    val cardContainer: MaterialCardView = itemView.findViewById(R.id.cv_container)
    val nameText: TextView = itemView.findViewById(R.id.tv_name)
    val codeText: TextView = itemView.findViewById(R.id.tv_code)
    val creditsText: TextView = itemView.findViewById(R.id.tv_credits)
    val dividerBar: View = itemView.findViewById(R.id.bar)
    /**
     * Because this is a real view, DraggableAdapter shows it and attaches the drag-start touch
     * listener while drag is enabled.
     */
    override val dragHandle: ImageView = itemView.findViewById(R.id.iv_drag)

    override fun canDrag(): Boolean {
        return true
    }

    override fun canSwipe(): Boolean {
        return false
    }

}
