package com.gmail.gmaniliapp.dst.selector

import com.gmail.gmaniliapp.dst.models.DstScheduleEntry
import com.gmail.gmaniliapp.dst.models.DstScheduledSubject
import org.jsoup.nodes.Element
import pl.droidsonroids.jspoon.ElementConverter
import pl.droidsonroids.jspoon.annotation.Selector
import java.util.Calendar

/**
 * The enrollment data page: table #horario, a row per subject (code, section, name, credits,
 * status, then a cell per weekday from Monday to Friday reading "first-last classroom", the hour
 * blocks of the class).
 */
class DstEnrollmentDataSelector {

    @Selector("body", converter = ScheduleConverter::class)
    lateinit var schedule: List<DstScheduledSubject>

    class ScheduleConverter : ElementConverter<List<DstScheduledSubject>> {
        private val slot = Regex("(\\d+)-(\\d+)\\s+(.+)")

        override fun convert(node: Element, selector: Selector): List<DstScheduledSubject> =
            node.select("#horario tr.materia").map { row ->
                val cells = row.select("td").map { it.text().trim() }
                val (code, section, name, credits, status) = cells
                val schedule = cells.drop(5).mapIndexedNotNull { day, cell ->
                    slot.matchEntire(cell)?.destructured?.let { (first, last, classroom) ->
                        // The class ends where the block after its last one starts.
                        DstScheduleEntry(Calendar.MONDAY + day, first.toInt(), last.toInt() + 1, classroom)
                    }
                }
                DstScheduledSubject(code, section.toInt(), name, credits.toInt(), status, schedule)
            }
    }
}
