/*
 * Parses the academic records page into DstAcademicRecords: jspoon hands the body element to
 * AcademicRecordsConverter, which reads the summary totals into stats and each quarter block into
 * a DstQuarter with its subjects. The totals row needs at least eight integer cells for the
 * destructuring, and any date, index, credit or section cell that doesn't parse throws from
 * convert.
 */
package com.gmail.gmaniliapp.dst.selector

import com.gmail.gmaniliapp.dst.models.DstAcademicRecords
import com.gmail.gmaniliapp.dst.models.DstAcademicRecordsStats
import com.gmail.gmaniliapp.dst.models.DstQuarter
import com.gmail.gmaniliapp.dst.models.DstSubject
import com.gmail.gmaniliapp.utils.extensions.component6
import com.gmail.gmaniliapp.utils.extensions.component7
import com.gmail.gmaniliapp.utils.extensions.component8
import com.gmail.gmaniliapp.utils.extensions.parse
import org.jsoup.nodes.Element
import pl.droidsonroids.jspoon.ElementConverter
import pl.droidsonroids.jspoon.annotation.Selector

/**
 * The academic records page: a summary table (#resumen) and one div.trimestre per quarter with its
 * name, dates, subjects and indices.
 */
class DstAcademicRecordsSelector {

    /**
     * Selecting body gives the converter the whole page, so one pass reads both the summary and
     * every quarter.
     */
    @Selector("body", converter = AcademicRecordsConverter::class)
    lateinit var dstAcademicRecords: DstAcademicRecords

    class AcademicRecordsConverter : ElementConverter<DstAcademicRecords> {
        override fun convert(node: Element, selector: Selector): DstAcademicRecords {
            // Elements.text() joins every match with spaces, so a missing index, a non-numeric one
            // or more than one .indice all give 0.0 instead of failing.
            val grade = node.select("#resumen .indice").text().toDoubleOrNull() ?: 0.0
            // Subjects and credits: total, approved, retired and failed.
            val (subjects, credits, approvedSubjects, approvedCredits, retiredSubjects, retiredCredits,
                failedSubjects, failedCredits) = node.select("#resumen tr.totales td").map { it.text().toInt() }
            // Progress is approved credits over total credits: 90 approved of 120 gives 0.75. Zero
            // total credits gives 0.0 instead of dividing by zero.
            val stats = DstAcademicRecordsStats(grade, subjects, credits, approvedSubjects, approvedCredits,
                retiredSubjects, retiredCredits, failedSubjects, failedCredits,
                if (credits != 0) approvedCredits.toDouble() / credits else 0.0)

            // Each div.trimestre becomes one DstQuarter in page order; its .fechas text must split
            // into two halves that both parse as dd/MM/yyyy, or the !! below throws.
            val quarters = node.select("div.trimestre").map { quarter ->
                // "dd/MM/yyyy - dd/MM/yyyy"
                val (start, end) = quarter.select(".fechas").text().split(" - ")
                // Arguments follow DstQuarter's constructor order: name, start, end, quarterly and
                // cumulative index, two fixed values, then one DstSubject per tr.asignatura built
                // from its first five cells.
                DstQuarter(
                    quarter.select("h3").text(),
                    start.parse("dd/MM/yyyy")!!,
                    end.parse("dd/MM/yyyy")!!,
                    quarter.select(".indices .trimestral").text().toDouble(),
                    quarter.select(".indices .acumulado").text().toDouble(),
                    1,
                    false,
                    quarter.select("tr.asignatura").map { row ->
                        val (code, name, subjectCredits, subjectGrade, status) = row.select("td").map { it.text() }
                        // A retired subject has no grade: it counts as 0.
                        DstSubject(code = code, name = name, credits = subjectCredits.toInt(),
                            grade = subjectGrade.toIntOrNull() ?: 0, status = status)
                    }.toMutableList()
                )
            }
            // map gives a List; DstAcademicRecords takes a MutableList, hence the copy.
            return DstAcademicRecords(stats, quarters.toMutableList())
        }
    }
}
