package com.gmail.gmaniliapp.dst.selector

import com.gmail.gmaniliapp.dst.models.DstPersonalData
import org.jsoup.nodes.Element
import pl.droidsonroids.jspoon.ElementConverter
import pl.droidsonroids.jspoon.annotation.Selector

/**
 * The personal data page; its career cell reads "code - name".
 */
class DstPersonalDataSelector {

    @Selector("body", converter = PersonalDataConverter::class)
    lateinit var dstPersonal: DstPersonalData

    class PersonalDataConverter : ElementConverter<DstPersonalData> {
        // A missing cell or code gives -1, the value for "no career".
        override fun convert(node: Element, selector: Selector): DstPersonalData = DstPersonalData(
            node.select("#datos td.carrera").text().split(" - ")[0].trim().toIntOrNull() ?: -1)
    }
}
